package unnamed;

public class ExportSourceMenu {
}
