package unnamed;

public class ExportJob {
}
