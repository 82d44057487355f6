package app.core;

public abstract class Loader2<T> {
}
