package unnamed;

public class FileMissingException {
}
