package unnamed;

public class FileElementList {
}
