package unnamed;

/**
 * The parameters a file is shared with: its type, name and description, its size and content, whether it is locked
 * or hidden for the receivers, and the document node (with its type) it was written from.
 */
public class TrustedSource {

    /**
     * type starts empty rather than null; name and description are kept as passed, null included.
     */
    public String type = "";
    public String name;
    public String description;
    /**
     * size is set apart from data; nothing here keeps it equal to data.length.
     */
    public int size;
    public boolean locked;
    public boolean hidden;
    public byte[] data;

    private String nodeType;
    private FileNode document;

    public TrustedSource(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    /** The document node the shared file was written from. */
    public FileNode getDocument() {
        return document;
    }

    public void setDocument(FileNode document) {
        this.document = document;
    }
}
