package app.graphics;

public class ImageKey {
}
