package unnamed;

/**
 * Keys of the metadata of documents and entries.
 */
public final class MetadataKeys {

    public static final String PATH = "path";
    /**
     * PATH and PATH_KEY are two distinct keys, "path" and "pathKey"; don't merge them.
     */
    public static final String PATH_KEY = "pathKey";
    public static final String NAME_KEY = "name";
    public static final String DATE_KEY = "date";
    public static final String DESCRIPTION = "description";

    private MetadataKeys() {
    }
}
