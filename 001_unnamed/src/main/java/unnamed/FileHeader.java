package unnamed;

public class FileHeader {
}
