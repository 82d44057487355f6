package unnamed;

public class ExportForwardAction {
}
