package app.layer;

public @interface Injected {
}
