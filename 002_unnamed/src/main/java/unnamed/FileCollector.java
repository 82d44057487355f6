package unnamed;

public class FileCollector {
}
