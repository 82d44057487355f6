package unnamed;

public class FolderChooser {
}
