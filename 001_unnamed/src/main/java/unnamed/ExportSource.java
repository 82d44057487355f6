package unnamed;

import annotations.Nullable2;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.function.Predicate;

/**
 * A node of the structure tree that can be exported: it has a name, a file in a directory, child sources, the
 * entities it holds and observers per node property.
 */
public class ExportSource extends PathNode implements TreeItem, Bindable {

    /** On by default: the axis parsers then check their bounds and stop at the matching axis. */
    private static volatile boolean active = true;
    /** On by default: the progress pane then checks hasNext before each child and element. */
    private static volatile boolean strict = true;
    private static volatile boolean relaxed;

    @Nullable2
    protected Locator2 locator;
    @Nullable2
    protected String location;
    @Nullable2
    protected Sheet image;
    @Nullable2
    protected ExportSource parentSource;
    protected final List<ExportSource> children = new ArrayList<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected final List<Object> elements = new ArrayList<>();
    protected String name;
    protected String title;
    protected String fileName;
    @Nullable2
    protected Path directory;
    @Nullable2
    protected Path baseDirectory;
    @Nullable2
    protected ViewerSettings viewerSettings;
    @Nullable2
    protected Projector3 viewState;
    @Nullable2
    protected ExportSource touchVariant;
    @Nullable2
    protected MenuProvider menuProvider;
    protected boolean nameShown = true;
    protected boolean activated;
    private final Map<NodeProperty, List<Observer>> observers = new EnumMap<>(NodeProperty.class);

    public ExportSource() {
    }

    public ExportSource(Locator2 locator, String location, Sheet file) {
        this.locator = locator;
        this.location = location;
        this.image = file;
        if (file != null) {
            this.fileName = file.getFileName();
        }
    }

    /** the locator that selects this structure in its document's tree: its own, else its document's */
    public Locator2 getNavigator() {
        return locator != null ? locator : getSettings();
    }

    /** a copy of the given source's fields */
    public ExportSource(ExportSource source) {
        copyFields(source);
    }

    // ---- global mode flags

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static boolean isStrict() {
        return strict;
    }

    public static void setStrict(boolean value) {
        strict = value;
    }

    public static boolean isRelaxed() {
        return relaxed;
    }

    public static void setRelaxed(boolean value) {
        relaxed = value;
    }

    /** a tree item standing for one geometry */
    private static TreeItem itemFor(Geometry2 item) {
        return new TreeItem() {
            @Override
            public String toString() {
                return String.valueOf(item);
            }
        };
    }

    /** adds a point cloud geometry to the tree as an item of its node */
    public static void addPointCloud(TreeNode2 tree, Geometry2 item) {
        tree.addItem(new TransferableNode(itemFor(item)));
    }

    /** adds a geometry that loads on its own to the tree as a child node */
    public static void addAutoload(TreeNode2 tree, Geometry2 item) {
        TreeNode2 node = new TreeNode2();
        node.setNode(new TransferableNode(itemFor(item)));
        tree.addChild(node);
    }

    // ---- fields

    public void copyFields(ExportSource other) {
        this.locator = other.locator;
        this.location = other.location;
        this.image = other.image;
        this.name = other.name;
        this.title = other.title;
        this.fileName = other.fileName;
        this.directory = other.directory;
        this.baseDirectory = other.baseDirectory;
        this.viewerSettings = other.viewerSettings;
        this.viewState = other.viewState;
        this.touchVariant = other.touchVariant;
        this.menuProvider = other.menuProvider;
        this.nameShown = other.nameShown;
        this.entities.clear();
        this.entities.addAll(other.entities);
        this.elements.clear();
        this.elements.addAll(other.elements);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title != null ? title : name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Path getDirectory() {
        return directory;
    }

    public void setDirectory(Path directory) {
        this.directory = directory;
    }

    /** the directory that relative image names resolve against: the base directory, else the own directory */
    public Path getBaseDirectory() {
        return baseDirectory != null ? baseDirectory : directory;
    }

    public void setBaseDirectory(Path baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    /** the path of the file, or only its name */
    public String getPath(boolean absolute) {
        if (fileName == null) {
            return location;
        }
        if (absolute && directory != null) {
            return directory.resolve(fileName).toAbsolutePath().toString();
        }
        return fileName;
    }

    public boolean hasModel() {
        return fileName != null && !fileName.isEmpty();
    }

    public boolean hasImage() {
        return image != null;
    }

    @Nullable2
    public Sheet getImage() {
        return image;
    }

    public void setImage(Sheet image) {
        this.image = image;
    }

    public ViewerSettings getViewerSettings() {
        return viewerSettings;
    }

    public void setViewerSettings(ViewerSettings viewerSettings) {
        this.viewerSettings = viewerSettings;
    }

    public Projector3 getViewState() {
        return viewState;
    }

    public void setViewState(Projector3 viewState) {
        this.viewState = viewState;
    }

    /** the variant of this node shown on touch screens, this node if it has none */
    public ExportSource getTouchVariant() {
        return touchVariant != null ? touchVariant : this;
    }

    public void setTouchVariant(ExportSource touchVariant) {
        this.touchVariant = touchVariant;
    }

    public MenuProvider getMenuProvider() {
        return menuProvider != null ? menuProvider : (parentSource != null ? parentSource.getMenuProvider() : null);
    }

    public void setMenuProvider(MenuProvider menuProvider) {
        this.menuProvider = menuProvider;
    }

    // ---- tree

    public List<ExportSource> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public List<ExportSource> getChildSources() {
        return getChildren();
    }

    public void addChild(ExportSource child) {
        if (child.parentSource != null) {
            child.parentSource.children.remove(child);
        }
        child.parentSource = this;
        children.add(child);
    }

    /** the topmost source above this one */
    public ExportSource getRoot() {
        ExportSource node = this;
        while (node.parentSource != null) {
            node = node.parentSource;
        }
        return node;
    }

    /** calls the visitor on every child until it returns false; false if it was stopped */
    public boolean forEachNode(Predicate<ExportSource> visitor) {
        for (ExportSource child : new ArrayList<>(children)) {
            if (!visitor.test(child)) {
                return false;
            }
        }
        return true;
    }

    /** calls the visitor on this source and all below it, depth first, until it returns false */
    public boolean processEach(Predicate<ExportSource> visitor) {
        if (!visitor.test(this)) {
            return false;
        }
        for (ExportSource child : new ArrayList<>(children)) {
            if (!child.processEach(visitor)) {
                return false;
            }
        }
        return true;
    }

    /** Same as {@link #processEach}: this source and all below it, depth first, until the visitor returns false. */
    public boolean visitAll(Predicate<ExportSource> visitor) {
        return processEach(visitor);
    }

    /** true when this source or one below it holds entities */
    public boolean isUsed() {
        return getTotal() > 0;
    }

    /** number of entities held by this source and all below it */
    public int getTotal() {
        int total = entities.size();
        for (ExportSource child : children) {
            total += child.getTotal();
        }
        return total;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public List<Entity> getItems() {
        return entities;
    }

    /** The entity of the given page index held by this source or one below it, or null. */
    public Entity getEntity(int index) {
        for (Entity entity : entities) {
            if (entity != null && entity.getPageIndex() == index) {
                return entity;
            }
        }
        for (ExportSource child : children) {
            Entity found = child.getEntity(index);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public List<Object> getElements() {
        return elements;
    }

    /** opens a source on the projector's view, named and placed as the projector, and makes it active */
    public static ExportSource open(Projector3 view) {
        ExportSource source = new ExportSource();
        source.setViewState(view);
        source.setName(view.getName());
        source.setTitle(view.getTitle());
        source.setDirectory(view.getDirectory());
        source.activate();
        return source;
    }

    /** makes this source the active one of its tree */
    public void activate() {
        getRoot().processEach(node -> {
            node.activated = false;
            return true;
        });
        activated = true;
    }

    public boolean isActivated() {
        return activated;
    }

    /** removes this source with its children from the tree; true if anything changed */
    public boolean runWith(DeleteNodeTask task) {
        return removeItem();
    }

    // ---- observers

    public void addObserver(NodeProperty property, Observer observer) {
        observers.computeIfAbsent(property, p -> new ArrayList<>()).add(observer);
    }

    public void removeObserver(NodeProperty property, Observer observer) {
        List<Observer> list = observers.get(property);
        if (list != null) {
            list.remove(observer);
        }
    }

    protected void notifyObservers(NodeProperty property, Object value) {
        List<Observer> list = observers.get(property);
        if (list == null) {
            return;
        }
        Observable source = new Observable();
        for (Observer observer : new ArrayList<>(list)) {
            observer.update(source, value);
        }
    }

    // ---- PathNode

    @Override
    public PathNode getParent() {
        return parentSource;
    }

    @Override
    public boolean allowsChild(PathNode container) {
        return container instanceof ExportSource;
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public boolean isNameShown() {
        return nameShown;
    }

    @Override
    public void setNameShown(boolean flag, boolean toWatch) {
        this.nameShown = flag;
        if (toWatch) {
            notifyObservers(NodeProperty.SHOWNAME, flag);
        }
    }

    @Override
    protected boolean removeItem() {
        boolean changed = !children.isEmpty() || parentSource != null;
        for (ExportSource child : new ArrayList<>(children)) {
            child.removeItem();
        }
        if (parentSource != null) {
            parentSource.children.remove(this);
            parentSource = null;
        }
        return changed;
    }

    @Override
    protected boolean canBeParentOf(PathNode node) {
        return node instanceof ExportSource && node != this;
    }

    @Override
    protected boolean canHaveChild(PathNode node) {
        return canBeParentOf(node);
    }

    @Override
    public boolean isFolder() {
        return !children.isEmpty();
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
