package unnamed;

public class KeyedCellRenderer {
}
