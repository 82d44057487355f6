package app.graphics;

public class EmptySource {
}
