package unnamed;

public class ImageInfo {
}
