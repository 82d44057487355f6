package unnamed;

public class ImageClickListener {
}
