package unnamed;

public class FileSystemHandle {
}
