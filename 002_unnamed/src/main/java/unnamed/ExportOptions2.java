package unnamed;

public class ExportOptions2 {
}
