package unnamed;

public class ColumnCell {
}
