package app.graphics;

public class ImageRegistry {
}
