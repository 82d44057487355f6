package unnamed;

public class FileDetector {
}
