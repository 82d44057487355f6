package app.graphics;

public abstract class Loader2<T> {
}
