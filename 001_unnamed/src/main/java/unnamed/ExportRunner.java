package unnamed;

public class ExportRunner {
}
