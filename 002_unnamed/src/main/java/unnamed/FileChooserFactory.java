package unnamed;

public class FileChooserFactory {
}
