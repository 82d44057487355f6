package unnamed;

public class FileConfig {
}
