package app.graphics;

public class CacheEvent {
}
