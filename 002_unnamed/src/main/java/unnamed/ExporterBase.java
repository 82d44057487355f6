package unnamed;

public class ExporterBase {
}
