package unnamed;

public class ImageDocument {
}
