package unnamed;

public interface ValidationStatusSource {

	boolean isOwnedBy(FileRecord item);

	ExportType getStatus( FileRecord item );
}
