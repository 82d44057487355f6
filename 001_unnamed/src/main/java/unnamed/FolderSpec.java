package unnamed;

public class FolderSpec {
}
