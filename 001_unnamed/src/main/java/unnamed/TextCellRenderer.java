package unnamed;

public class TextCellRenderer {
}
