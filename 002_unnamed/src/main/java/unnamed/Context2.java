package unnamed;

import geometry.Point3dExt;
import geometry.Point3fExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * The context a document is loaded and shown in: its elements by id and name, the views attached to it, its display
 * scale. Loaders hand it to the items they parse; one context at a time is the current one.
 */
public class Context2 {

    /**
     * Volatile so that makeCurrent on one thread is seen by current() and lookup on others.
     */
    private static volatile Context2 current;

    /**
     * Keyed by id; adding an element whose id is taken replaces the old one, which keeps its
     * position in the order.
     */
    private final Map<Long, Element2> elements = new LinkedHashMap<>();
    private final Map<Attachment2, List<Object>> attached = new EnumMap<>(Attachment2.class);
    private double scale = 1.0;
    private boolean hidingEnabled;
    private ChangeNotice node;
    private ItemRegistry2 registry;

    /** The context of the active document, if there is one. */
    public static Optional<Context2> current() {
        return Optional.ofNullable(current);
    }

    /** The context's elements as a root that a visitor goes through (one node each, in order); null without any. */
    public ElementIndex getRoot() {
        // Built over a copy, so later additions and removals do not change an index already handed
        // out.
        return elements.isEmpty() ? null : new ElementIndex(new ArrayList<>(elements.values()));
    }

    /** The material the context's points are placed in: that of its root node; null without one. */
    public Material3 getOffset() {
        return node != null ? node.getItem() : null;
    }

    /** The elements of a context as nodes that a visitor goes through. */
    public static final class ElementIndex {
        private final List<ElementView> nodes = new ArrayList<>();

        ElementIndex(List<Element2> elements) {
            for (Element2 element : elements) {
                // Every node is made without a parent.
                nodes.add(new ElementView(null, element));
            }
        }

        /** Hands each node to the visitor in turn, until it answers false. */
        public void forEachElement(java.util.function.Predicate<ElementView> visitor) {
            for (ElementView node : nodes) {
                if (!visitor.test(node)) {
                    return;
                }
            }
        }
    }

    /** Makes this the current context. */
    public void makeCurrent() {
        current = this;
    }

    /** Writes the point as "x, y, z". */
    /** The descriptor file of the configuration's project: the package's descriptor in its install folder. */
    public static java.io.File resolveBaseFile(AppConfig config) {
        // A package uses its install folder; any other configuration uses its project folder.
        java.nio.file.Path folder = config instanceof ContentPackage pkg ? pkg.getDefaultPath() : config.getProjectDir();
        return resolve(folder, InstallKind.MYP);
    }

    /** The package's descriptor file of the project kind, or of the site kind when base is not set. */
    public static java.io.File resolveFile(ContentPackage pkg, boolean base) {
        return resolve(pkg.getDefaultPath(), base ? InstallKind.MYP : InstallKind.SITE_MYP);
    }

    private static java.io.File resolve(java.nio.file.Path folder, InstallKind kind) {
        // Without a folder, the bare file name is used, which java.io.File resolves against the
        // working directory.
        return folder == null ? new java.io.File(kind.getFileName()) : folder.resolve(kind.getFileName()).toFile();
    }

    public static String formatPoint(Point3fExt point) {
        if (point == null) {
            return "";
        }
        // Locale.ROOT keeps the decimal point whatever the default locale is. For example, (1.5,
        // 0, -2) gives "1.5, 0.0, -2.0".
        return String.format(Locale.ROOT, "%s, %s, %s", point.x, point.y, point.z);
    }

    public void addElement(Element2 element) {
        elements.put(element.getId(), element);
    }

    public boolean removeElement(Element2 element) {
        // The two-argument remove takes the entry out only when the id maps to an element equal to
        // this one, so another element with the same id stays.
        return elements.remove(element.getId(), element);
    }

    /** The element with this id, or null. */
    public Element2 find(long id) {
        return elements.get(id);
    }

    /** The first element with this name, or null. */
    public Element2 lookup(String name) {
        if (name == null) {
            return null;
        }
        for (Element2 element : elements.values()) {
            if (name.equals(element.getName())) {
                return element;
            }
        }
        return null;
    }

    /**
     * The element of the current context named as the configuration, or null when there is no current context or
     * no such element; names compare without case when ignoreCase is set.
     */
    public static Element2 lookup(AppConfig config, boolean ignoreCase) {
        // Read once into a local so that the check and the search see the same context.
        Context2 context = current;
        // A configuration without a name never matches.
        if (config == null || context == null || config.getName() == null) {
            return null;
        }
        if (!ignoreCase) {
            return context.lookup(config.getName());
        }
        for (Element2 element : context.elements.values()) {
            if (config.getName().equalsIgnoreCase(element.getName())) {
                return element;
            }
        }
        return null;
    }

    public Element2 findElement(String name) {
        return lookup(name);
    }

    /** The element named prefix + name, or null. */
    public Element2 findElement(String name, String prefix) {
        return lookup(prefix == null ? name : prefix + name);
    }

    /** Attaches a view of the given kind to this context. */
    public void attach(Attachment2 kind, Object view) {
        attached.computeIfAbsent(kind, k -> new ArrayList<>()).add(view);
    }

    public boolean detach(Attachment2 kind, Object view) {
        List<Object> views = attached.get(kind);
        return views != null && views.remove(view);
    }

    /** The views of the given kind attached to this context. */
    public List<Object> findAttached(Attachment2 kind) {
        List<Object> views = attached.get(kind);
        // A read-only view that reflects later attachments; an unknown kind gives an empty list.
        return views == null ? Collections.emptyList() : Collections.unmodifiableList(views);
    }

    public double getScale() {
        return scale;
    }

    /** Sets the display scale; with refresh, the attached views are repainted. */
    public void setScale(double scale, boolean refresh) {
        this.scale = scale;
        if (refresh) {
            attached.values().forEach(views -> views.forEach(view -> {
                // Only views that are AWT components are repainted; others are skipped.
                if (view instanceof java.awt.Component) {
                    ((java.awt.Component) view).repaint();
                }
            }));
        }
    }

    /** Pixels per world unit at the given point: the context's scale. */
    public double scaleAt(Point3dExt point, Object view) {
        // The same scale applies at every point and for every view.
        return scale;
    }

    /** The root node of the document's page tree. */
    public ChangeNotice getNode() {
        return node;
    }

    /** The notices of the context: the root of its node tree, or null without one. */
    public ChangeNotice getNotices() {
        return node;
    }

    /** The tracks of the context, its named nodes: the root of its node tree, or null without one. */
    public ChangeNotice getTracks() {
        return node;
    }

    public void setNode(ChangeNotice node) {
        this.node = node;
    }

    /** The registry of the items loaded in this context. */
    public ItemRegistry2 getRegistry() {
        return registry;
    }

    public void setRegistry(ItemRegistry2 registry) {
        this.registry = registry;
    }

    public boolean isHidingEnabled() {
        return hidingEnabled;
    }

    public void setHidingEnabled(boolean hidingEnabled) {
        this.hidingEnabled = hidingEnabled;
    }

    /** The station worked on: the only one; with any, the first one when there are several. Null when none fits. */
    public Element2 findDocument(boolean any) {
        synchronized (elements) {
            // One element is returned even without any. With several elements and any not set, the
            // result is null.
            if (elements.size() == 1 || (any && !elements.isEmpty())) {
                return elements.values().iterator().next();
            }
        }
        return null;
    }
}
