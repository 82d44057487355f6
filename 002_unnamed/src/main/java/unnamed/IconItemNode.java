package unnamed;

public class IconItemNode {
}
