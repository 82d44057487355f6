package unnamed;

public class ExportTaskAction {
}
