package unnamed;

public class FileListComboBox {
}
