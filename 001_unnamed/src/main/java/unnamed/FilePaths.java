package unnamed;

public class FilePaths {
}
