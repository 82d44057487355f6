package unnamed;

public class ImageLink {
}
