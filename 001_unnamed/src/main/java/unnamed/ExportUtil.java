package unnamed;

public class ExportUtil {
}
