package unnamed;

public class ExportOptionsPanel {
}
