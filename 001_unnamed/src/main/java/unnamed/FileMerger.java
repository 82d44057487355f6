package unnamed;

public class FileMerger {
}
