/*
 * Keeps a tree whose root holds no item, and keeps that tree in step with events delivered through
 * the MeEventListener callbacks. Depending on the handler, the model rebuilds the whole tree from
 * an event's list, adds or removes one node, or changes nothing. In each case it then packs
 * itself, the session and sometimes the event's cell into a TreeEventArgs and calls one
 * TreeListener4 method on every registered listener. Event keys come from the names table, which
 * the static block fills at class load. One static registry array is shared by all instances.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

// Tree of nodes built from a list of cells; notifies the registered
// listeners when the tree changes.
public class TreeModel3 implements MeEventListener {

    /**
     * Created with the model and returned by getSelection; nothing in this class replaces it.
     */
    private PropertyStore item = new PropertyStore();
    private final EventListenerList listenerList = new EventListenerList();
    /**
     * Stays null only until the constructor's buildNodes call, which is why snapshot can
     * dereference it.
     */
    protected TreeNode14 root = null;
    protected AppContext2 model;
    protected Session owner = null;

    public PropertyStore getSelection() {
        return item;
    }

    public AppContext2 getModel() {
        return model;
    }

    public Session getOwner() {
        return owner;
    }

    public TreeModel3(Session owner, AppContext2 model,
            List<ColumnCell> list) {
        this.owner = owner;
        this.model = model;
        // The nodes are built before the registry check, so the listeners list is still empty here
        // and nothing is fired.
        buildNodes(list);
        // the shared registry is only created when the counter is non-zero
        if (Counter2.getCount() != 0) {
            setRegistry(new Counter2[2]);
        }
    }

    // MODEL LISTENERS
    public void addListener(TreeListener4 listener) {
        // The duplicate check compares by identity, so a distinct but equal listener is still
        // added.
        TreeListener4[] listeners = listenerList
                .getListeners(TreeListener4.class);
        for (int i = 0; i < listeners.length; i++) {
            // Lookout for duplicate listeners in the chain
            if (listeners[i] == listener) {
                return;
            }
        }
        // If not a duplicate listener then add the listener to the chain
        listenerList.add(TreeListener4.class, listener);
    }

    public void removeListener(TreeListener4 listener) {
        // EventListenerList ignores the removal of a listener it does not hold.
        listenerList.remove(TreeListener4.class, listener);
    }

    /** The table that shows the model; null until one is set. */
    private DraggableTreeTable table = null;

    public DraggableTreeTable getTable() {
        return table;
    }

    /** Binds the table that shows the model; a table that listens to the model hears of its changes. */
    public void setTable(DraggableTreeTable table) {
        this.table = table;
        // A table that is not a TreeListener4 is stored but hears nothing. Setting another table
        // leaves a previously registered one in the list.
        if (table instanceof TreeListener4 listener) {
            addListener(listener);
        }
    }

    /**
     * EventListenerList returns a fresh array on each call, never null, so the handlers below get
     * a new copy every time they call this.
     */
    public TreeListener4[] getListeners() {
        return listenerList
                .getListeners(TreeListener4.class);
    }

    public TreeNode3 snapshot() {
        // Copies the whole tree from the root. Passing true makes the root count its nodes, while
        // its children are copied with false.
        return root.createMenu(true);
    }

    // NODE METHODS
    public void buildNodes(List<ColumnCell> list) {
        // Replaces the root outright and drops all earlier nodes. Each cell becomes a direct child
        // of the root in list order, and a null list leaves a root with no children.
        root = new TreeNode14(this);
        root.setItem(null);
        if (list != null) {
            for (Iterator<ColumnCell> iterator = list.iterator(); iterator
                    .hasNext();) {
                ColumnCell desc = iterator
                        .next();
                TreeNode14 node = new TreeNode14(this);
                node.setItem(desc);
                root.addChild(node);
            }
        }
    }

    // ACTION EVENT HANDLERS
    @Override
    public void onEventA(CalendarEvent at) {
        // This handler reads the session under names[3] and the list under names[0]. If the list
        // is missing, the tree is left unchanged and no listener is called. A list that is not an
        // ArrayList fails the cast.
        Session session = (Session) at.getValue(names[3]);
        ArrayList list = (ArrayList) at.getValue(names[0]);
        if (list == null)
            return;
        buildNodes(list);
        // fire
        if (getListeners() == null || getListeners().length <= 0)
            return;
        TreeEventArgs evt = new TreeEventArgs();
        // Unlike the other handlers, this one stores the model under names[6] rather than
        // names[5].
        evt.putValue(names[6], this);
        evt.putValue(names[4], session);
        for (TreeListener4 listener : getListeners())
            listener.onNodeInserted(evt);
    }

    @Override
    public void onEventB(CalendarEvent at) {
        // Same as onEventA, but it reads the session under names[4], the list under names[1], and
        // stores the model under names[5].
        Session session = (Session) at.getValue(names[4]);
        ArrayList list = (ArrayList) at.getValue(names[1]);
        if (list == null)
            return;
        buildNodes(list);
        // fire
        if (getListeners() == null || getListeners().length <= 0)
            return;
        TreeEventArgs evt = new TreeEventArgs();
        evt.putValue(names[5], this);
        evt.putValue(names[4], session);
        for (TreeListener4 listener : getListeners())
            listener.onNodeInserted(evt);
    }

    /**
     * Events C through R are accepted but change nothing and notify no one.
     */
    @Override
    public void onEventC(CalendarEvent at) {
    }

    @Override
    public void onEventD(CalendarEvent at) {
    }

    @Override
    public void onEventE(CalendarEvent at) {

    }

    @Override
    public void onEventF(CalendarEvent at) {

    }

    @Override
    public void onEventG(CalendarEvent at) {

    }

    @Override
    public void onEventH(CalendarEvent at) {

    }

    @Override
    public void onEventI(CalendarEvent at) {
    }

    @Override
    public void onEventJ(CalendarEvent at) {

    }

    @Override
    public void onEventK(CalendarEvent at) {

    }

    @Override
    public void onEventL(CalendarEvent at) {

    }

    @Override
    public void onEventM(CalendarEvent at) {

    }

    @Override
    public void onEventN(CalendarEvent at) {

    }

    @Override
    public void onEventO(CalendarEvent at) {

    }

    @Override
    public void onEventP(CalendarEvent at) {

    }

    @Override
    public void onEventQ(CalendarEvent at) {

    }

    @Override
    public void onEventR(CalendarEvent at) {

    }

    @Override
    public void onEventS(CalendarEvent at) {
        // when a node is added
        Session session = (Session) at.getValue(names[4]);
        // Appends the cell under names[7] as a new leaf of the root without rebuilding the tree.
        // Listeners get onNodeLoaded, with the event's names[2] value copied through.
        ColumnCell desc = (ColumnCell) at.getValue(names[7]);
        if (desc == null)
            return;
        root.addChild(desc);
        // fire
        if (getListeners() != null && getListeners().length > 0) {
            TreeEventArgs p = new TreeEventArgs();
            p.putValue(names[5], this);
            p.putValue(names[4], session);
            p.putValue(names[2], at.getValue(names[2]));
            for (TreeListener4 listener : getListeners())
                listener.onNodeLoaded(p);
        }
    }

    @Override
    public void onEventT(CalendarEvent at) {
        // Changes no nodes and only reports onNodeRemoved, copying the event's names[2] value to
        // the listeners.
        Session session = (Session) at.getValue(names[4]);
        // fire
        if (getListeners() != null && getListeners().length > 0) {
            TreeEventArgs p = new TreeEventArgs();
            p.putValue(names[5], this);
            p.putValue(names[4], session);
            p.putValue(names[2], at.getValue(names[2]));
            for (TreeListener4 listener : getListeners())
                listener.onNodeRemoved(p);
        }
    }

    @Override
    public void onEventU(CalendarEvent at) {
        Session session = (Session) at.getValue(names[4]);
        // The cell under names[2] is removed from the tree by identity through
        // TreeNode14.removeNode. Listeners are then told through onNodeChanged.
        ColumnCell desc = (ColumnCell) at.getValue(names[2]);
        if (desc == null)
            return;
        root.removeNode(desc);
        // fire
        if (getListeners() != null && getListeners().length > 0) {
            TreeEventArgs p = new TreeEventArgs();
            p.putValue(names[5], this);
            p.putValue(names[4], session);
            p.putValue(names[2], at.getValue(names[2]));
            for (TreeListener4 listener : getListeners())
                listener.onNodeChanged(p);
        }
    }

    @Override
    public void onEventV(CalendarEvent at) {
        // Leaves the tree as it is and only reports onNodeInserted.
        Session session = (Session) at.getValue(names[4]);
        // fire
        if (getListeners() != null && getListeners().length > 0) {
            TreeEventArgs p = new TreeEventArgs();
            p.putValue(names[5], this);
            p.putValue(names[4], session);
            for (TreeListener4 listener : getListeners())
                listener.onNodeInserted(p);
        }
    }

    @Override
    public void onEventW(CalendarEvent at) {
        // Leaves the tree as it is and only reports onNodeMoved.
        Session session = (Session) at.getValue(names[4]);
        // fire
        if (getListeners() != null && getListeners().length > 0) {
            TreeEventArgs p = new TreeEventArgs();
            p.putValue(names[5], this);
            p.putValue(names[4], session);
            for (TreeListener4 listener : getListeners())
                listener.onNodeMoved(p);
        }
    }

    /**
     * Static, so all models share it. The class initializer clears it, and each constructor
     * replaces it with a fresh two-slot array whenever the counter is non-zero, overwriting what
     * an earlier model set.
     */
    private static Counter2[] registry = null;

    public static void setRegistry(Counter2[] val) {
        registry = val;
    }

    public static Counter2[] getRegistry() {
        return registry;
    }

	private static final String[] names;


    // decodes the two packed string groups; each part is preceded by its length
    static {
         // Decodes two groups into one eight-slot array. count carries over between them, so the
         // second group fills the slots after the first, and together they must yield at most
         // eight parts. Both loops use the same per-position table mod 7 but a different base key
         // and first segment length.
         String[] results = new String[8];
         int count = 0;

         String stringPart = 
"";
         int length = stringPart.length();
         char stringBreak = 22;
         int nextPos = -1;
         // Runs at class load, so the registry is reset before any constructor can set it.
         setRegistry((Counter2[]) null);
         
         while (true) {
              nextPos++;
              char[] stringChars = stringPart.substring(nextPos, nextPos + stringBreak).toCharArray();
              int i = 0;
              do {
                   char c = stringChars[i];
                   switch (i % 7) {
                   case 0: c ^= 71 ^ 88; break;
                   case 1: c ^= 71 ^ 76; break;
                   case 2: c ^= 71 ^ 56; break;
                   case 3: c ^= 71 ^ 80; break;
                   case 4: c ^= 71 ^ 109; break;
                   case 5: c ^= 71 ^ 40; break;
                   default: c ^= 71 ^ 86; break;
                   }
                   stringChars[i] = c;
                   i++;
              } while (i < stringChars.length);
              results[count++] = new String(stringChars).intern();
              if ((nextPos += stringBreak) >= length)
                   break;
              stringBreak = stringPart.charAt(nextPos);
         }

         // Starts the second group. The position is reset to -1, but results keeps filling from
         // the current count.
         stringPart = 
"";
         length = stringPart.length();
         stringBreak = 9;
         nextPos = -1;
         
         while (true) {
              nextPos++;
              char[] stringChars = stringPart.substring(nextPos, nextPos + stringBreak).toCharArray();
              int i = 0;
              do {
                   char c = stringChars[i];
                   switch (i % 7) {
                   case 0: c ^= 51 ^ 88; break;
                   case 1: c ^= 51 ^ 76; break;
                   case 2: c ^= 51 ^ 56; break;
                   case 3: c ^= 51 ^ 80; break;
                   case 4: c ^= 51 ^ 109; break;
                   case 5: c ^= 51 ^ 40; break;
                   default: c ^= 51 ^ 86; break;
                   }
                   stringChars[i] = c;
                   i++;
              } while (i < stringChars.length);
              results[count++] = new String(stringChars).intern();
              if ((nextPos += stringBreak) >= length)
                   break;
              stringBreak = stringPart.charAt(nextPos);
         }
         names = results;
    }
}
