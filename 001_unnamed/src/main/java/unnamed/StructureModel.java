package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The documents shown by the structure tree and the current one: their groups make the tree's structure, new groups
 * are numbered after the groups of the current document.
 */
public class StructureModel {

    /**
     * Copy-on-write: a loop over the list sees a snapshot and does not fail when documents are
     * added or removed during it.
     */
    private final List<Document2> documents = new CopyOnWriteArrayList<>();
    private Document2 currentDocument;

    public List<Document2> getDocuments() {
        return Collections.unmodifiableList(documents);
    }

    public void addDocument(Document2 document) {
        // Null and documents already present are ignored, so each document appears once in the
        // tree.
        if (document != null && !documents.contains(document)) {
            documents.add(document);
        }
    }

    public void removeDocument(Document2 document) {
        documents.remove(document);
        // A removed chosen document stops being current, and getCurrentDocument then falls back to
        // the first document.
        if (currentDocument == document) {
            currentDocument = null;
        }
    }

    /** The document worked on: the one chosen, else the first one; null without documents. */
    public Document2 getCurrentDocument() {
        if (currentDocument != null) {
            return currentDocument;
        }
        return documents.isEmpty() ? null : documents.get(0);
    }

    public void setCurrentDocument(Document2 document) {
        // Adds the document if missing, so the chosen document is kept among the documents. Null
        // only clears the choice.
        addDocument(document);
        this.currentDocument = document;
    }

    /** The number of groups of the current document, its root group left out; 0 without document. */
    public int getItemCount() {
        Document2 document = getCurrentDocument();
        if (document == null) {
            return 0;
        }
        // An array so the lambda can change the count. The root group is counted here and
        // subtracted below, so a document with only its root gives 0.
        int[] count = {0};
        document.forEachNode(group -> count[0]++);
        return count[0] - 1;
    }

    /** The document of the given id among those of the application's structure model; null if none has it. */
    public static Document2 findDocument(long id) {
        AppContext3 context = AppContext3.getInstance();
        // Without an application context there are no documents to search.
        if (context == null) {
            return null;
        }
        // The first document with the id wins.
        for (Document2 document : context.getStructureModel().documents) {
            if (document.getId() == id) {
                return document;
            }
        }
        return null;
    }

    /**
     * The tree of the structure: for the group structure, the group trees of the documents; for the site structure,
     * one node per document holding its group tree.
     */
    public TreeNode2 buildTree(StructureKind kind) {
        TreeNode2 root = new TreeNode2();
        for (Document2 document : documents) {
            TreeNode2 groups = buildGroupTree(document.getRootGroup());
            // For the site structure each document node holds its group tree: root, document, root
            // group, groups. Otherwise the root group trees sit directly under the root.
            if (kind == StructureKind.SITE_STRUCTURE) {
                TreeNode2 node = new TreeNode2();
                node.setNode(new TransferableNode(document));
                node.addChild(groups);
                root.addChild(node);
            } else {
                root.addChild(groups);
            }
        }
        return root;
    }

    private static TreeNode2 buildGroupTree(AppState group) {
        TreeNode2 node = new TreeNode2();
        node.setNode(new TransferableNode(group));
        // Walks a copy of the children, so a change to the group's child list during the build
        // does not disturb the loop.
        for (AppState child : new ArrayList<>(group.getChildren())) {
            node.addChild(buildGroupTree(child));
        }
        return node;
    }
}
