package unnamed;

public interface ValidationStatusSource {

	boolean isOwnedBy(FileRecord item);

	Context2 getStatus( FileRecord item );
}
