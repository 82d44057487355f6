package unnamed;

public class FileFilterTask {
}
