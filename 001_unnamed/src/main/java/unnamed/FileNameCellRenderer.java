package unnamed;

public class FileNameCellRenderer {
}
