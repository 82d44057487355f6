package unnamed;

public class FieldTableModel {
}
