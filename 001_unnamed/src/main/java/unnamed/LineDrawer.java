package unnamed;

public class LineDrawer {
}
