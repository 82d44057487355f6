package unnamed;

public class ImageUtils {
    private ImageUtils() {
    }
}
