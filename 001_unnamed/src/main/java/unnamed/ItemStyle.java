package unnamed;

public class ItemStyle {
}
