package unnamed;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The results groups of a project: one analysis per element type (subscriptions, validation process...) under
 * which the results of the runs are kept, and the analyses attached under those groups, by id, so that they can be
 * attached to the documents that show them.
 */
public class ActionRunner {

    private final Map<ElementType3, Analysis2> groups = new EnumMap<>(ElementType3.class);
    private final Map<Long, Analysis2> analyses = new LinkedHashMap<>();
    private long nextId = 1;

    /**
     * Weak keys: a configuration's runner is dropped once nothing else holds the configuration.
     * Keys are matched by equals. Only of() guards this map.
     */
    private static final Map<AppConfig, ActionRunner> RUNNERS = new WeakHashMap<>();

    /**
     * Runs the action of the setting for the layer: the action is performed with an event from the setting, whose
     * command is the layer's name (the setting's name without a layer). False when there is no enabled action to run.
     */
    public static boolean run(EditableItem item, Layer2 layer, javax.swing.Action action) {
        // A null or disabled action is never fired.
        if (item == null || action == null || !action.isEnabled()) {
            return false;
        }
        String command = layer != null ? layer.getName() : item.getName();
        action.actionPerformed(new java.awt.event.ActionEvent(item, java.awt.event.ActionEvent.ACTION_PERFORMED, command));
        return true;
    }

    /** The results groups of the configuration, made on first use. */
    public static synchronized ActionRunner of(AppConfig config) {
        return RUNNERS.computeIfAbsent(config, c -> new ActionRunner());
    }

    /**
     * The results group of the element type (the project's folder of that kind), made on first use and named after
     * the type; null for no type.
     */
    public Analysis2 findAnalysis(ElementType3 type) {
        // The NULL constant counts as no type.
        if (type == null || type == ElementType3.NULL) {
            return null;
        }
        Analysis2 group = groups.get(type);
        if (group == null) {
            // A new group is named after the enum constant.
            group = new Analysis2(type.name());
            setGroup(type, group);
        }
        return group;
    }

    /** The results group of the element type, made on first use. */
    public Analysis2 getAnalysis(ElementType3 type) {
        return findAnalysis(type);
    }

    /** The group of the files imported automatically, made on first use. */
    public Analysis2 getAutoImportAnalysis() {
        return findAnalysis(ElementType3.AutoloadFiles);
    }

    private Analysis2 current;

    /** The group new results go to: the one last made current; null before one is. */
    public Analysis2 getCurrent() {
        return current;
    }

    public void setCurrent(Analysis2 current) {
        this.current = current;
    }

    /** The current analysis; with create, a new one kept by this runner is made current when there is none. */
    public Analysis2 getRecord(boolean create) {
        if (current == null && create) {
            Analysis2 record = new Analysis2();
            register(record);
            current = record;
        }
        return current;
    }

    /** Makes the analysis (null: none) the current one; with notify, it is marked modified. */
    public void process(Analysis2 analysis, boolean notify) {
        current = analysis;
        if (notify && analysis != null) {
            analysis.setModified(new java.util.Date());
        }
    }

    /** The results group of the entry's element type, made on first use; null for no type. */
    public Analysis2 getTarget(ElementType4 type) {
        return type == null ? null : findAnalysis(ElementType3.forName(type.name()));
    }

    /** Makes group the results group of the element type; the group and what it holds are kept by this runner. */
    public void setGroup(ElementType3 type, Analysis2 group) {
        groups.put(type, group);
        group.setElementType(type);
        register(group);
        for (Analysis2 child : group.getChildren()) {
            register(child);
        }
    }

    /** Keeps the analysis by its id (one is given to an analysis without id) and makes this runner its source. */
    public void register(Analysis2 analysis) {
        // A negative id means none: one is given. A given id pushes nextId past it, so registering
        // id 7 makes the next generated id 8.
        if (analysis.getId() < 0) {
            analysis.setId(nextId++);
        } else {
            nextId = Math.max(nextId, analysis.getId() + 1);
        }
        // A second analysis under the same id replaces the first in this map.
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
            // Identity check: another analysis kept under the same id does not count.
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

    /**
     * A new item of the source's kind, in its context and material, named name, with the source's label, colour,
     * scale and a copy of its transform. An item of a kind that can't be made empty is derived as a plain item.
     */
    public static Item5 derive(Item5 source, String name) {
        Item5 item;
        try {
            // Needs an accessible no-argument constructor; a missing or inaccessible one, or one
            // that throws, yields a plain Item5.
            item = source.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            item = new Item5();
        }
        item.init(source.getContext(), source.getMaterial());
        item.setName(name, true);
        item.setLabel(source.getLabel());
        item.setColor(source.getColor(), false, false);
        item.setScale(source.getScale());
        // A copy, so the derived item moves independently of its source.
        item.setTransform(new geometry.Transform(source.getTransform()));
        return item;
    }

    /** A new tree element without value, labelled label, for the content of a new layer. */
    public static Element4 create(String label) {
        return new Element4(null, label);
    }

    /** Moves the item into the target layer: it leaves every other layer of the target's layer tree. */
    public static void moveToGroup(Item5 item, Layer2 target) {
        Layer2 root = target;
        // Climbing to the root lets the item leave every layer of the tree, not only the target's
        // ancestors.
        while (root.getParent() != null) {
            root = root.getParent();
        }
        removeFromTree(root, item);
        target.addItem(item);
    }

    private static void removeFromTree(Layer2 layer, Item5 item) {
        layer.removeItem(item);
        for (Layer2 child : layer.getChildren()) {
            removeFromTree(child, item);
        }
    }

    /**
     * Moves the layer into the target's group (beside the target) when sibling, else under the target. A material
     * (when not null) is given to the layer moved; with notify the group it went to tells its listeners of the change
     * of the type given (a structure change when null).
     */
    public static void moveItems(Layer2 layer, Layer2 target, boolean sibling, Material3 material, boolean notify,
            ChangeType type) {
        // A top-level target has no group to join, so the layer goes under the target even when
        // sibling is asked.
        Layer2 group = sibling && target.getParent() != null ? target.getParent() : target;
        // If the layer is the group or one of its ancestors, the move would make a cycle, so
        // nothing moves.
        for (Layer2 up = group; up != null; up = up.getParent()) {
            if (up == layer) {
                return; // a layer can't go under itself
            }
        }
        group.addSubLayer(layer);
        if (material != null) {
            layer.setMaterial(material);
        }
        if (notify) {
            group.getNotifier().fire(type != null ? type : ChangeType.STRUCTURE_MODIFIED, group, false);
        }
    }

    /** The number of analyses this runner keeps. */
    public int getCount() {
        return analyses.size();
    }

    /** The top analysis of this runner: the first kept one without parent; one is made and kept when there is none. */
    public Analysis2 getRootNode() {
        // Registration order: the first kept analysis without parent wins.
        for (Analysis2 analysis : analyses.values()) {
            if (analysis.getParent() == null) {
                return analysis;
            }
        }
        Analysis2 root = new Analysis2();
        register(root);
        return root;
    }

    /**
     * Makes and keeps an analysis named name in the state given, under the analysis kept under the parent id (at the
     * top when none is kept under it), of the element type (of none when null).
     */
    public Analysis2 addEntry(String name, int state, long parentId, ElementType3 type) {
        Analysis2 entry = new Analysis2(name);
        entry.setState(state);
        if (type != null) {
            entry.setElementType(type);
        }
        // The parent is looked up before the entry gets its id, so the entry can never be found as
        // its own parent.
        Analysis2 parent = analyses.get(parentId);
        register(entry);
        if (parent != null) {
            parent.addChild(entry);
        }
        return entry;
    }

    /** True when the analysis belongs to the results groups of a runner (its source keeps it). */
    public static boolean isTracked(Analysis2 analysis) {
        return analysis != null && analysis.getSource() != null && analysis.getSource().holds(analysis);
    }

    /** The objects of the type (see {@link Item5#getTypeId()}) in the analyses this runner keeps and their children. */
    public List<Item5> getItems(int typeId) {
        List<Item5> found = new ArrayList<>();
        for (Analysis2 analysis : getAnalyses()) {
            analysis.visitItems(item -> {
                // Items seen in several analyses are listed once, in the order first met; contains
                // is a linear scan.
                if (item.getTypeId() == typeId && !found.contains(item)) {
                    found.add(item);
                }
            });
        }
        return found;
    }
}
