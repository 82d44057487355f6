package app.core;

public class EmptyDescriptor {
}
