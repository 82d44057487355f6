package unnamed;

public class FileIndex {
}
