package unnamed;

public class ImageContext {
}
