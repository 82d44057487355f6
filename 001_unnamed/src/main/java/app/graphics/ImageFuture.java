package app.graphics;

public class ImageFuture {
}
