package unnamed;

public class FileWatchValidator {
}
