package unnamed;

public class ImageMeta {
}
