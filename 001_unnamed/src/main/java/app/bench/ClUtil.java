package app.bench;

public class ClUtil {
}
