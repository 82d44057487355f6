package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * <p>The internal model of our document.</p>
 */
public class DocumentModel implements SequenceListener {
    private PropertyBag history = new PropertyBag();

    public PropertyBag getHistory() {
        return history;
    }

    /**
     * A list of listeners.
     */
    private final EventListenerList listeners = new EventListenerList();

    /**
     * The root node of our model.
     */
    protected ModelNode rootNode;

    /**
     * An app context.
     */
    protected AppContext3 environment;

    public AppContext3 getEnvironment() {
        return environment;
    }

    /**
     * A reference to the project we are handling.
     */
    protected Project project = null;

    public Project getProject() {
        return project;
    }

    /**
     * Creates a new document model and builds it from the given bonds.
     * 
     * @param project    A {@link Project} we're dealing with.
     * @param environment An {@link AppContext3} object.
     * @param initialBonds A {@link List} of {@link Bond}s.
     */
    public DocumentModel(Project project, AppContext3 environment, List<Bond> initialBonds) {
        this.project = project;

        // Store the environment context
        this.environment = environment;

        // Build the model from the initial bonds
        rebuild(initialBonds);
    }

    /**
     * Adds the given listener to our listener list, unless it is already there.
     *
     * @param listener A {@link ModelListener4} object.
     */
    public void addListener(ModelListener4 listener) {
        int flag = BaseItem.flagA();
        ModelListener4[] l = listeners.getListeners(ModelListener4.class);

        // Does l contain listener?
        boolean doesContain = false;

        // a zero flag skips the bound check on the first pass
        for (int i = 0; (i == 0 && flag == 0) || i < l.length; i++) {
            if (l[i] == listener) {
                doesContain = true;
                break;
            }
        }

        if (!doesContain) {
            listeners.add(ModelListener4.class, listener);
        }
    }

    /**
     * Removes the given listener from our listener list.
     *
     * @param listener A {@link ModelListener4} that may appear in our list of
     *                 listeners.
     */
    public void removeListener(ModelListener4 listener) {
        listeners.remove(ModelListener4.class, listener);
    }

    /**
     * Returns the listeners registered with this model.
     *
     * @return An array of {@link ModelListener4} objects.
     */
    public ModelListener4[] getEventListeners() {
        return listeners.getListeners(ModelListener4.class);
    }

    /**
     * Obtains a snapshot of the current model.
     *
     * @return A copy of the structure of the model.
     */
    public TreeNode2 createSnapshot() {
        // Create a new root for the snapshot
        TreeNode2 snapshot = new TreeNode2();

        snapshot.setNode(new TransferableNode(null));

        // Fill it from the root node, if there is one
        if (rootNode != null) {
            rootNode.fill(snapshot);
        }

        return snapshot;
    }

    /**
     * Rebuilds the model with one node for each of the given bonds.
     *
     * @param rootBonds A {@link List} of {@link Bond}s, may be {@code null}.
     */
    public void rebuild(List<Bond> rootBonds) {
        // Create the root node for the model
        rootNode = new ModelNode(this);
        int flag = BaseItem.flagA();
        rootNode.setNode(null);

        if (rootBonds == null) {
            return;
        }

        // Add all the root bond nodes to the model; a zero flag skips the first hasNext() check
        Iterator<Bond> iterator = rootBonds.iterator();
        if (flag == 0 || iterator.hasNext()) {
            do {
                Bond bond = iterator.next();
                ModelNode modelNode = new ModelNode(this);
                modelNode.setNode(bond);
                rootNode.addChild(modelNode);
            } while (iterator.hasNext());
        }
    }

    @Override
    public void onEvent1(TreeEvent event) {
        // Obtain the associated project
        Project project = (Project) event.get(strings[9]);

        // Notify the listeners, if any
        if (getEventListeners() != null && getEventListeners().length > 0) {
            EventPayload2 payload = new EventPayload2();
            payload.put(strings[4], this);
            payload.put(strings[9], project);

            for (ModelListener4 listener : listeners.getListeners(ModelListener4.class)) {
                listener.onRefresh(payload);
            }
        }
    }

    @Override
    public void onEvent2(TreeEvent event) {
        // Obtain the associated project
        Project project = (Project) event.get(strings[9]);

        // Rebuild the model from the event's bonds
        rebuild((ArrayList<Bond>) event.get(strings[10]));

        // Notify the listeners, if any
        if (getEventListeners() != null && getEventListeners().length > 0) {
            EventPayload2 payload = new EventPayload2();
            payload.put(strings[4], this);
            payload.put(strings[9], project);

            for (ModelListener4 listener : listeners.getListeners(ModelListener4.class)) {
                listener.onRefresh(payload);
            }
        }
    }

    @Override
    public void onEvent3(TreeEvent event) {
        // Obtain the associated project
        Project project = (Project) event.get(strings[9]);

        // Notify the listeners, if any
        if (getEventListeners() != null && getEventListeners().length > 0) {
            EventPayload2 payload = new EventPayload2();
            payload.put(strings[4], this);
            payload.put(strings[9], project);
            payload.put(strings[7], event.get(strings[2]));

            for (ModelListener4 listener : listeners.getListeners(ModelListener4.class)) {
                listener.onRefresh(payload);
            }
        }
    }

    @Override
    public void onEvent4(TreeEvent event) {
        // Obtain the associated project
        Project project = (Project) event.get(strings[9]);

        // Notify the listeners, if any
        if (getEventListeners() != null && getEventListeners().length > 0) {
            EventPayload2 payload = new EventPayload2();
            payload.put(strings[4], this);
            payload.put(strings[9], project);
            payload.put(strings[6], event.get(strings[8]));

            for (ModelListener4 listener : listeners.getListeners(ModelListener4.class)) {
                listener.onRefresh(payload);
            }
        }
    }

    @Override
    public void onEvent5(TreeEvent event) {
    }

    @Override
    public void onEvent6(TreeEvent event) {
    }

    @Override
    public void onEvent7(TreeEvent event) {

    }

    @Override
    public void onEvent8(TreeEvent event) {
    }

    @Override
    public void onEvent9(TreeEvent event) {
        // Obtain the project and the new bond
        Project project = (Project) event.get(strings[9]);
        Bond newBond = (Bond) event.get(strings[0]);
        if (newBond == null) {
            return;
        }

        // Add the bond to the root node
        rootNode.addNode(newBond);

        // Notify the listeners, if any
        if (getEventListeners() != null && getEventListeners().length > 0) {
            EventPayload2 payload = new EventPayload2();
            payload.put(strings[4], this);
            payload.put(strings[9], project);
            payload.put(strings[0], event.get(strings[0]));

            for (ModelListener4 listener : listeners.getListeners(ModelListener4.class)) {
                listener.onAdded(payload);
            }
        }
    }

    @Override
    public void onEvent10(TreeEvent event) {
        // Obtain the associated project
        Project project = (Project) event.get(strings[9]);

        // Notify the listeners, if any
        if (getEventListeners() != null && getEventListeners().length > 0) {
            EventPayload2 payload = new EventPayload2();
            payload.put(strings[4], this);
            payload.put(strings[9], project);
            payload.put(strings[0], event.get(strings[0]));

            for (ModelListener4 listener : listeners.getListeners(ModelListener4.class)) {
                listener.onRemoved(payload);
            }
        }
    }

    @Override
    public void onEvent11(TreeEvent event) {
        // Obtain the associated project
        Project project = (Project) event.get(strings[1]);
        Bond b = (Bond) event.get(strings[3]);

        // Notify the listeners, if any
        if (getEventListeners() != null && getEventListeners().length > 0) {
            EventPayload2 payload = new EventPayload2();
            payload.put(strings[11], this);
            payload.put(strings[9], project);
            payload.put(strings[5], b);

            for (ModelListener4 listener : listeners.getListeners(ModelListener4.class)) {
                listener.onRemoved(payload);
            }
        }
    }

    @Override
    public void onEvent12(TreeEvent event) {
        // Obtain the project and the changed bond
        Project project = (Project) event.get(strings[9]);
        Bond changedBond = (Bond) event.get(strings[0]);
        if (changedBond == null) {
            return;
        }

        // Try locate it in the model
        rootNode.findChild(changedBond);

        // Notify the listeners, if any
        if (getEventListeners() != null && getEventListeners().length > 0) {
            EventPayload2 payload = new EventPayload2();
            payload.put(strings[4], this);
            payload.put(strings[9], project);
            payload.put(strings[0], event.get(strings[0]));

            for (ModelListener4 listener : listeners.getListeners(ModelListener4.class)) {
                listener.onChanged(payload);
            }
        }
    }

    @Override
    public void onEvent13(TreeEvent event) {
    }

    @Override
    public void onEvent14(TreeEvent event) {
    }

    @Override
    public void onEvent15(TreeEvent event) {
    }

    @Override
    public void onEvent16(TreeEvent event) {
    }

    @Override
    public void onEvent17(TreeEvent event) {
    }

    @Override
    public void onEvent18(TreeEvent event) {
    }

    @Override
    public void onEvent19(TreeEvent event) {
    }

    @Override
    public void onEvent20(TreeEvent event) {
    }

    @Override
    public void onEvent21(TreeEvent event) {
    }

    @Override
    public void onEvent22(TreeEvent event) {
        // Obtain the associated project
        Project project = (Project) event.get(strings[9]);

        // Notify the listeners, if any
        if (getEventListeners() != null && getEventListeners().length > 0) {
            EventPayload2 payload = new EventPayload2();
            payload.put(strings[4], this);
            payload.put(strings[9], project);

            for (ModelListener4 listener : listeners.getListeners(ModelListener4.class)) {
                listener.onRefresh(payload);
            }
        }
    }

    @Override
    public void onEvent23(TreeEvent event) {
        // Obtain the associated project
        Project project = (Project) event.get(strings[9]);

        // Notify the listeners, if any
        if (getEventListeners() != null && getEventListeners().length > 0) {
            EventPayload2 payload = new EventPayload2();
            payload.put(strings[4], this);
            payload.put(strings[9], project);

            for (ModelListener4 listener : listeners.getListeners(ModelListener4.class)) {
                listener.onUpdated(payload);
            }
        }
    }

    private final static String[] strings;

    static {
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '\b';
        int offset = -1;
        int key = 41;
        boolean secondBlock = false;

        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();

            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 63;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);

            decoded[count++] = new String(chars).intern();

            // Each part is preceded by a char holding its length
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }

            if (secondBlock) {
                break;
            }

            // The remaining strings come from a second block with its own key
            packed = "";
            packedLength = "".length();
            partLength = '\t';
            offset = -1;
            key = 90;
            secondBlock = true;
        }

        strings = decoded;
    }

}
