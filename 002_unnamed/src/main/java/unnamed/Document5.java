package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A document of the session: its root item, the analysis made of it, and the documents it holds (a session's
 * document holds the documents opened in it).
 */
public class Document5 {
    private Item root;
    /**
     * The analysis stays null until it is set, and the name is empty meanwhile.
     */
    private Analysis2 analysis;
    private final List<Document5> documents = new ArrayList<>();

    public Document5(Item root) {
        this.root = root;
    }

    public Item getRoot() {
        return root;
    }

    public Analysis2 getAnalysis() {
        return analysis;
    }

    public void setAnalysis(Analysis2 analysis) {
        this.analysis = analysis;
    }

    /** The documents held by this one. */
    public List<Document5> getDocuments() {
        return Collections.unmodifiableList(documents);
    }

    /** The name of the document: the name of its analysis; empty without one. */
    public String getName() {
        return analysis != null ? analysis.getName() : "";
    }

    /** The document opened last in this one; this one when it holds none. */
    public Document5 getDocument() {
        // Documents are only appended, so the last one in the list is the one opened last.
        return documents.isEmpty() ? this : documents.get(documents.size() - 1);
    }

    private final Geometry2.ChangeChannel events = new Geometry2.ChangeChannel();

    /** The channel that tells the document's listeners of its changes. */
    public Geometry2.ChangeChannel getEvents() {
        return events;
    }

    public void addDocument(Document5 document) {
        // Null, this document and duplicates are ignored, so each held document appears once and
        // getDocument never returns null.
        if (document != null && document != this && !documents.contains(document)) {
            documents.add(document);
        }
    }

    private final ActionRunner settings = new ActionRunner();

    /** The document's folders, one per element type (imported files, autoloaded files...). */
    public ActionRunner getSettings() {
        return settings;
    }
}
