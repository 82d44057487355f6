package unnamed;

public class EdgeFinder {
}
