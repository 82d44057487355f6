package unnamed;

public class FileUtils3 {
}
