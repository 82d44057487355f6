package unnamed;

public class FileLines {
}
