package unnamed;

public class FileSelectDialog {
}
