package unnamed;

public class ContentController {
}
