package unnamed;

public class ExportSource {
}
