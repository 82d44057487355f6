package unnamed;

public class FileSourcePanel {
}
