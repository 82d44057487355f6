package app.graphics;

public class ImageSource2 {
}
