package unnamed;

public class FileRenderer {
}
