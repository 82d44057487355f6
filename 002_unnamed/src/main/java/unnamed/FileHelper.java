package unnamed;

public class FileHelper {
}
