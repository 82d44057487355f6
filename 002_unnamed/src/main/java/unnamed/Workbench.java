package unnamed;

/**
 * The workbench of the item tree: its root group, the group selected in it (where new groups and
 * placed items go) and its services (the factory of its groups and its clock).
 */
public final class Workbench {

    /**
     * Made when the class loads, before any root, since getRoot builds the root with its factory.
     */
    private static final Services services = new Services();
    private static GroupNode root;
    private static GroupNode selected;

    private Workbench() {
    }

    public static Services getServices() {
        return services;
    }

    /** The root group of the item tree, made on first use. */
    public static synchronized GroupNode getRoot() {
        if (root == null) {
            // Made under the class lock, so concurrent first callers all get the same root.
            root = services.getFactory().create("Workbench", 0, 0L, null).build();
        }
        return root;
    }

    /** The group selected in the workbench; the root group while none is. */
    public static synchronized GroupNode getSelected() {
        // Never null: setSelected(null) returns the selection to the root.
        return selected != null ? selected : getRoot();
    }

    public static synchronized void setSelected(GroupNode node) {
        selected = node;
    }

    /** What the workbench offers its menus: the factory of its groups and its clock. */
    public static final class Services {
        private final GroupNodeFactory factory = new GroupNodeFactory();
        private final PlaybackClock clock = new PlaybackClock();

        public GroupNodeFactory getFactory() {
            return factory;
        }

        public PlaybackClock getClock() {
            return clock;
        }
    }
}
