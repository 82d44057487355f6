package unnamed;

public class ExportConfigPanel {
}
