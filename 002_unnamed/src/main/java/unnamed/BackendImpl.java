package unnamed;

/**
 * The background task of one document: it reports on the document's panel and knows the document it works for.
 */
public class BackendImpl extends BackgroundTask {

    /**
     * Fixed at construction, so the task always answers for this one document.
     */
    private final DocumentSession document;

    public BackendImpl(DocumentSession document, ProgressPanel panel) {
        super(panel);
        this.document = document;
    }

    /** The document the task works for. */
    public DocumentSession getSession() {
        return document;
    }
}
