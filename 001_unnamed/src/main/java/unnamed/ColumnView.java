package unnamed;

public class ColumnView {
}
