package unnamed;

public class FileChooserDialog3 {
}
