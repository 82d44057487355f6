package unnamed;

public class ItemTableNode {
}
