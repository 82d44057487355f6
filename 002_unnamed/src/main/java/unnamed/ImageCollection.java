package unnamed;

public class ImageCollection {
}
