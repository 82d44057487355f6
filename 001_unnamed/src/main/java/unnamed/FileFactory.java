package unnamed;

public class FileFactory {
}
