package unnamed;

public class ExportToolAction {
}
