package unnamed;

public class ImageData {
}
