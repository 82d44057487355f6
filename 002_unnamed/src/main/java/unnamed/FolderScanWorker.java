package unnamed;

public class FolderScanWorker {
}
