package unnamed;

public class ImageDropTarget {
}
