package unnamed;

public class ItemPart {
}
