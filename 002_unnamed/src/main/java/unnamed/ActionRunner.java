package unnamed;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The results groups of a project: one analysis per element type (subscriptions, validation process...) under
 * which the results of the runs are kept, and the analyses attached under those groups, by id, so that they can be
 * attached to the documents that show them.
 */
public class ActionRunner {

    private final Map<ElementType3, Analysis2> groups = new EnumMap<>(ElementType3.class);
    private final Map<Long, Analysis2> analyses = new LinkedHashMap<>();
    private long nextId = 1;

    /** The results group of the element type; null if the project has none. */
    public Analysis2 findAnalysis(ElementType3 type) {
        return type == null ? null : groups.get(type);
    }

    /** The results group of the entry's element type; null if the project has none. */
    public Analysis2 getTarget(ElementType4 type) {
        return type == null ? null : findAnalysis(ElementType3.forName(type.name()));
    }

    /** Makes group the results group of the element type; the group and what it holds are kept by this runner. */
    public void setGroup(ElementType3 type, Analysis2 group) {
        groups.put(type, group);
        register(group);
        for (Analysis2 child : group.getChildren()) {
            register(child);
        }
    }

    /** Keeps the analysis by its id (one is given to an analysis without id) and makes this runner its source. */
    public void register(Analysis2 analysis) {
        if (analysis.getId() < 0) {
            analysis.setId(nextId++);
        } else {
            nextId = Math.max(nextId, analysis.getId() + 1);
        }
        analyses.put(analysis.getId(), analysis);
        analysis.setSource(this);
    }

    /** The analysis kept under the id; null if none. */
    public Analysis2 getAnalysis(long id) {
        return analyses.get(id);
    }

    /** The analyses kept by this runner, in the order they came. */
    public List<Analysis2> getAnalyses() {
        return new ArrayList<>(analyses.values());
    }

    /** True when the analysis or one of its parents is kept by this runner. */
    public boolean holds(Analysis2 analysis) {
        for (Analysis2 a = analysis; a != null; a = a.getParent()) {
            if (analyses.get(a.getId()) == a) {
                return true;
            }
        }
        return false;
    }

    /**
     * Attaches the analysis kept under the id to the document: it becomes the document's analysis, or a child of
     * it when the document has one already. False when no analysis is kept under the id or there is no document.
     */
    public boolean attach(long id, Document5 document, boolean notify) {
        Analysis2 analysis = analyses.get(id);
        if (analysis == null || document == null) {
            return false;
        }
        Analysis2 root = document.getAnalysis();
        if (root == null) {
            document.setAnalysis(analysis);
        } else if (root != analysis) {
            root.addChild(analysis);
        }
        if (notify) {
            analysis.setModified(new java.util.Date());
        }
        return true;
    }

    /** True when the analysis belongs to the results groups of a runner (its source keeps it). */
    public static boolean isTracked(Analysis2 analysis) {
        return analysis != null && analysis.getSource() != null && analysis.getSource().holds(analysis);
    }
}
