package app.core;

public class ClCounter {
}
