package unnamed;

public class TileNode {
}
