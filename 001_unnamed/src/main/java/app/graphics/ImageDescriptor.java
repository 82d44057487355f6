package app.graphics;

public class ImageDescriptor {
}
