package unnamed;

import annotations.Bound;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.event.EventListenerList;

/**
 * Manages items bound to nodes and notifies listeners about their changes.
 */
public abstract class AbstractItemManager implements NotificationListener, ProjectListener {


    /** Application context */
    protected AppContext2 appState;
    /** Items */
    @Nullable2
    protected List<Binding2> items = new ArrayList<>();
    /** Layouts per layer */
    protected Map<Material3, LayoutInfo> layouts = new HashMap<>();
    protected ActivationState state = ActivationState.UNACTIVATED;         // activation state

    private static final String[] strings;
    private static int[] flags;

    static {
        // two encoded blocks, each a sequence of length-prefixed chunks
        String[] decoded = new String[9];
        int count = 0;
        String block = "";
        int blockLength = "".length();
        int chunkLength = '\u0006';
        setFlags((int[]) null);
        int key = 69;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(block.substring(pos, pos + chunkLength), key);
            if ((pos += chunkLength) < blockLength) {
                chunkLength = block.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            // switch to the second block
            block = "";
            blockLength = "".length();
            chunkLength = '\u0019';
            key = 36;
            pos = -1;
            lastBlock = true;
        }
        strings = decoded;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 22;
                    break;
                case 4:
                    mask = 15;
                    break;
                case 5:
                    mask = 63;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    public List<Binding2> getItems() {
        return items;
    }

    public LayoutInfo getLayout(AppConfig config) {
        return layouts.get(config);
    }

    private final EventListenerList listeners = new EventListenerList();
    public static final String defaultLabel = strings[1];
    protected PovPanel focusNode;

    protected ChildListNode rootNode;        // root node of the view

    protected ChildListNode getRoot() {
        return rootNode == null ? createRoot() : rootNode;
    }

    public abstract ChildListNode createRoot();

    /**
     * Get activation state.
     * @return activation state
     */
    public ActivationState getState() {
        return state;
    }


    protected AbstractItemManager()  {
        resetState();
    }


    /**
     * Activates model.
     * @return status of activation
     */
    public synchronized boolean activate() {

        if (state == ActivationState.IN_PROGRESS) {
            // someone is activating..
            try {
                Thread.sleep(100);
                return true;
            } catch (InterruptedException e) {
                Log.logger.error(Log.stackTrace(e));
            }
            return false;
        }

        state = ActivationState.IN_PROGRESS;

        resetState();
        appState = AppContext2.getCurrent();
        if (appState == null) {
            // no application state available
            state = ActivationState.NOAPPSTATE;
            return true;
        }

        register();

        // now we listen for node changes and are ready to work
        state = ActivationState.READY;
        return true;
    }


    public void register() {
        if (appState != null) {
            appState.attach( this );
        }
        AppContext4.getInstance().register(this);
    }

   /**
    * Processes(or ignores) any views change notices according to internal logic.
    * @param event event
    */
   @Override
   public void onChange(RequestContext event) {

       switch (event.getContext()) {
           case STRUCTURE_MODIFIED:
           case MATRIX_MODIFIED:
               break;
           case ITEM_DELETED:
               Scope2 view = (Scope2) event.getParent();
               removeItemFor(view);
               return;
           default:
               return;
       }

       Binding2 h = findItem( (Scope2) event.getParent() );
       if (h==null)
           return;

       Item5 m = h.getNode();            // associated node
       Item5 m2 = h.getTarget();         // associated target

       if (m2!=null) {
           if (m2 == m) {
               h.setTarget(null);
           } else {
               // use transform from the node as a new target
               Coordinates.Matrix4 r1 = new Coordinates.Matrix4(m.getMatrix());
               m2.setTransform(Anchor.MATRIX, r1, false);
           }
       }

       notifyItem( h, event.getContext() );
    }

    /**
     * Returns items owned by a given target.
     * @param owner owner
     * @return bindings
     */
    public List<Binding2> getItemsFor( @Nullable2 ActiveTarget owner ) {
        Binding2 item;

        List<Binding2> results = new ArrayList<>();
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            if ((item = (Binding2)iter.next()).getOwner() == owner )
                results.add(item);
        }
        return results;
    }

    /**
     * Intercepts project change events and updates the items of the
     * affected models.
     * @param event event
     */
    @Override
    public void onProjectChanged( final ElementSpec event ) {

        if (this instanceof Application)
            DebugMode.trace();

        try {
            switch (event.getKind()) {

                case STRUCTURE_MODIFIED:
                case MATRIX_MODIFIED:
                    // pass
                    break;

                case GROUPS_REMOVED:

                    // safety net..
                    if (CollectionUtil.isEmpty( items ))
                        return;

                    // remove any items for removed groups
                    final List<? extends Scope2> labels = (List<? extends Scope2>) (List<?>) event.getLabels();
                    if (labels==null)
                        return;
                    try {
                        removeItemsFor( labels );
                    } catch (Exception e) {
                        Log.logger.error( strings[8] );
                        Log.logger.error( Log.stackTrace(e) );
                    }
                    return;

                default:
                    return;
            }

            // get shapes
            final Layer2 mesh = event.getSecondary();
            Analysis2 planes = mesh!=null ? mesh.getAnalysis() : null;
            if (planes==null)
                return;
            List<Binding2> bindings =
                    getItemsFor( planes );
            if (CollectionUtil.isEmpty( bindings ))
                return;

            if (event.getKind() == ChangeType.MATRIX_MODIFIED) {
                Coordinates.Matrix4 r = event.isEditable() ? new Coordinates.Matrix4(event.getBounds()) : null;
                Coordinates.MatrixBuffer m = r != null ? new Coordinates.MatrixBuffer(r) : null;

                switch (event.getMode()) {

                    // only reset target..
                    case BEGIN:
                        for (final Binding2 binding : bindings) {
                            binding.getState();      // !
                            binding.setTarget(null);
                        }
                        break;

                    // update target..
                    case MIDDLE:
                        for (final Binding2 binding : bindings) {
                            binding.setTarget(m);
                        }
                        break;

                    // apply target..
                    case END:
                    case ABORT:
                        for (final Binding2 binding : bindings) {
                            if ( binding.isFlagged() ) {
                                if (binding.getNode() != null)
                                    binding.getNode().applyTransform( m );
                            }
                        }
                        for (final Binding2 binding : bindings) {
                            // mark for refresh...
                            binding.getLabel();
                        }
                        break;
                }
            }
            notifyItems(bindings, event.getKind());
        } catch (Exception e) {
            Log.logger.error( strings[4] );
            Log.logger.error( Log.stackTrace(e) );
        }
    }

    public <T extends EventListener> void addListener(Class<T> cls, T listener) {
        listeners.add( cls, listener );
    }

    public <T extends EventListener> void removeListener(Class<T> cls, T listener) {
        listeners.remove( cls, listener );
    }

    public <T extends EventListener> EventListener[] getListeners( Class<T> cls) {
        return listeners.getListeners( cls );
    }

    /**
     * Returns visible items.
     * @return bindings
     */
    public List<Binding2> getVisibleItems() {
        return collectItems(false);
    }


    /**
     * Returns collected items with optional filter by visibility
     * @param all enforce to use all items
     * @return items
     */
    public List<Binding2> collectItems(boolean all) {
        List<Binding2> results = new ArrayList<>();
        for (final Binding2 item : items) {
            if (!all && !item.isVisible())
                continue;
            results.add(item);
        }
        return results;
    }

    /**
     * Update or insert an item.
     */
    public boolean upsertItem( @Bound final Binding2 binding ) {
        Binding2 current = binding == null ? null : findItem(binding.getKey());
        if (current!=null) {
            if (!current.setKey(binding))
                Log.logger.error( new StringBuilder( strings[7] )
                    .append(binding.getKey()).toString() );
            return changeItem(current, ListChange.MODIFY);
        } else {
            return changeItem(binding, ListChange.ADD);
        }
    }

    /**
     * Removes item for an object.
     */
    public boolean removeItemFor( final Scope2 object) {

        Binding2 item = findItem(object);
        if (item==null)
            return false;

        // ! before change
        fireItemChange(item, ListChange.DELETE);

        return changeItem(item, ListChange.DELETE);
    }

    public boolean deleteItem( final Binding2 item ) {
        if (item==null)
            return false;
        return changeItem(item, ListChange.DELETE);
    }

    /**
     * Removes items for given group ids.
     * @param groups groups
     * @return false if an item was not found for some group
     */
    public boolean removeItemsFor( final List<? extends Scope2> groups) {

        boolean ok = true;
        List<Binding2> removed = new ArrayList<>();
        for (final Scope2 group : groups) {
            Binding2 item = findItem(group);
            if (item!=null) {
                removed.add( item );
                changeItem(item, ListChange.DELETE);
            } else
                ok = false;
        }

        fireChange(removed, ListChange.DELETE);

        return ok;
    }

    /**
     * Removes items from internal items list.
     * @param items items
     * @return status of removal
     */
    public boolean removeItems( List<Binding2> items ) {
        this.items.removeAll(items);
        fireChange( items, ListChange.DELETE );
        return true;
    }

    public void removeAllItems() {
        removeItems( new ArrayList( items ) );
    }

    public boolean addItem( Binding2 item, boolean ensure ) {
        Binding2 current = findItem( item.getKey() );
        if (current==null) current = item;
        return changeItem(current, ensure ? ListChange.WEAK_ADD : ListChange.TOGGLE);
    }

    /** Callback. */
    public void beforeBatchUpdate() {
    }

    /** Callback. */
    public void afterBatchUpdate() {
    }

    /**
     * Adds items to internal structures.

     * @param updates items to add
     * @param ensure enforce add
     * @return status
     */
    public boolean addItems( List<? extends Binding2> updates, boolean ensure ) {
        boolean ok = CollectionUtil.isEmpty( updates ) ? false : true;
        if (!ok) return false;

        beforeBatchUpdate();

        ok = false;
        for (final Binding2 update : updates) {
            if (addItem( update, ensure ))
                ok = true;
        }

        afterBatchUpdate();

        return ok;
    }

    public abstract boolean applyToItem( Item5 item );

    /**
     * Returns the distinct models of the visible items.
     * @return models
     */
    public List<Item5> getModels() {
        return distinctModels( getVisibleItems() );
    }

    private static List<Item5> distinctModels( final List<Binding2> items) {
        Item5 item;
        List<Item5> list = new ArrayList<>(items.size());
        for (int i=0; i<items.size();i++) {
            item = items.get(i).getNode();
            if (list.indexOf(item)==-1)
                list.add(item);
        }
        return list;
    }



    /**
     * Sets the visibility of all visible items.
     * @param build visibility to set
     */
    public void updateAll( boolean build ) {
        updateItems( getVisibleItems(), build );
    }

    /**
     * Helper method to change visibility of items.
     */
    public void updateItems( final List<Binding2> items, boolean build ) {
        for (final Binding2 item : items) {
            item.setVisible(build);
        }
    }


    /**
     * Alerts listeners about the change of a given item.
     */
    protected void notifyItem( final Binding2 item, ChangeType ct) {
        if (item!=null)
            notifyItems( Arrays.asList(item), ct );
    }

    /**
     * Alerts listeners about the change of given items.
     */
    protected abstract void notifyItems(@Nullable2 final List<? extends Binding2> items, ChangeType ct);


    /**
     * Opens or switches to execution task based on given item name.
     * @param itemName name of the item to be opened
     */
    protected void openItem(String itemName) {

        if (appState==null) {
            Log.logger.error( strings[0] +
                    itemName );
            return;
        }

        ActionResult result = appState.getStore().find(itemName);

        appState.getStore().execute( result );

    }


    /**
     * Marks manager as unactivated.
     */
    public void resetState() {
        state = ActivationState.UNACTIVATED;
    }

    /**
     * Clears internal resources.
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * Full clean up.
     */
    public void reset() {
        resetState();                  // mark as cleaned up!
        appState = null;
        clearItems();
    }


    /**
     * Update layout.
     */
    public void updateLayout( Material3 layer,
                              Float min, Float max,
                              boolean reload ) {

        BaseTask task = layer!=null ? layer.getTask() : null;
        LayoutInfo layout =
                layouts.get( layer );

        // create config if absent
        if (task==null || !task.isReady()) {
            // no info available
            Log.logger.debug(strings[5]);
            layout = new LayoutInfo();
        }
        // register layout info
        else if (layout==null) {
            float scale = (float) task.getConfig().getScale();
            layout = new LayoutInfo(new DoubleRange( min, max ), scale);
        } else {
            layout.setRange( min, max );
        }

        layouts.put( layer, layout );
        Log.logger.debug(String.format(strings[2], layout.getRange().getMin(), layout.getRange().getMax(), layout.getSize().getWidth(), layout.getSize().getHeight()));

        if (reload) {
            updateAll( true );
            applyVisibleItems();
        }
    }

    /**
     * Updates layouts of all layers and optionally reapplies all visible items.
     *
     */
    public void updateAllLayouts( Float min, Float max, boolean reload ) {


        // get layers and their existing layouts
        AppContext4 state = AppContext4.getInstance();
        final List<Material3> layers = state.getAll(Material3.class);
        if (!CollectionUtil.isEmpty(layers)) {
            // set layouts for each view
            for (Material3 layer : layers) {
                updateLayout(layer, min, max, false);
            }
        }

        if (reload) {
            updateAll( true );
            applyVisibleItems();
        }
    }

    /**
     * Returns true if the visible items contain a given item.
     */
    public boolean containsItem( final Binding2 item ) {
        if (getVisibleItems().indexOf( item ) != -1)
            return true;
        return false;
    }

    /**
     * Checks whether all models of a target are paired with items.
     * @param owner target providing the models
     * @param predicate filter
     * @return if all is ok
     */
    public boolean checkModels(@Nullable2 ActiveTarget owner, Predicate<Item5> predicate) {

        Map<Item5, Binding2> map = new HashMap<>();        // model to -> item

        Consumer<Item5> processor = item -> {

            // filter
            if (predicate != null
                    && !predicate.test(item))
                return;

            map.put(item, null);
        };

        if (owner instanceof Item5) {
            Item5 model = (Item5) owner;
            processor.accept(model);
        } else if (owner instanceof Analysis2) {
            Analysis2 planes = (Analysis2) owner;
            planes.visitItems(processor);
        }

        // find items for models
        for (final Binding2 item : items) {
            Item5 model = item.getNode();
            if (model==null)
                continue;
            map.put( model, item );
        }

        // now check models
        for (final Map.Entry<Item5, Binding2> entry : map.entrySet()) {
            Binding2 binding = entry.getValue();
            if (binding==null)           // no match
                return false;
        }

        if (Counter2.getPendingCount() != 0)
            setFlags(new int[4]);

        return true;
    }

    public boolean hasItemFor( final Scope2 object) {
        if (findItem(object)!=null)
            return true;
        return false;
    }

    public boolean isItemVisibleFor( final Scope2 object) {
        Binding2 item = findItem(object);
        if (item!=null&&item.isVisible())
            return true;
        return false;
    }

    public Binding2 findItem( final Scope2 object) {
        if (object == null)
            return null;
        for (final Binding2 item : items) {
            if (object
                == (item!=null ? item.getKey() : null))
                return item;
        }
        return null;
    }


    /**
     * Applies visible items.
     * @return if all is ok.
     */
    public boolean applyVisibleItems() {
        return applyItems( getVisibleItems() );
    }


    /**
     * Applies items and its model positions
     */
    public abstract boolean applyItems( final List<Binding2> items );



    /**
     * Changes state of existing or collects transient items.
     */
    protected boolean changeItem( final Binding2 item, ListChange change ) {

        if (item == null || items == null)
            return false;

        int pos = items.indexOf(item);
        boolean ok = false;

        List<Binding2> transient_
                = new ArrayList(items);

        if (pos==-1) {
            return addItemInternal( item, change, transient_ );
        } else {
            if (!item.isVisible()
                && change == ListChange.TOGGLE) {
                change = ListChange.MODIFY;
            }
            if (change == ListChange.MODIFY || change == ListChange.ADD) {
                fireItemChange( item, change );
                ok = true;
            }
            if (change != ListChange.MODIFY && change!=ListChange.ADD)
                ok = removeItemInternal( item, change, pos, transient_ );
        }

        validateItem( item, transient_ );


        return ok;
    }

    /**
     * Removes items owned by a model, then upserts the given infos owned by it.
     * @param model model
     * @param infos infos
     * @return status success of the upserts
     */
    protected boolean detachItems( @Nullable2 ActiveTarget model, @Bound final List<Binding2> infos ) {

        // Remove from list as well.
        removeOwnedItems(model);


        // Now upsert the infos of the model..
        Binding2 info;
        boolean ok = true;
        List<Binding2> infosCopy = new ArrayList<>();
        if (!CollectionUtil.isEmpty(infos)) {
            for (Iterator iter = infos.iterator(); iter.hasNext();) {
                info = (Binding2)iter.next();
                if (info.getOwner() == model )
                    infosCopy.add( info );
            }
        }

        for (Iterator iter = infosCopy.iterator(); iter.hasNext();) {
            info = (Binding2)iter.next();
            if (upsertItem(info)==false)
                ok = false;
        }

        return ok;
    }



    /**
     * Removes items owned by a model.
     * @param model owner model
     * @return status
     */
    public boolean removeOwnedItems(@Nullable2 ActiveTarget model) {
        if (CollectionUtil.isEmpty(items))
            return false;

        List<Binding2> removals
                = new ArrayList<>();
        if (items!=null) {
            for (final Binding2 info : items) {
                if (info.getOwner() == model)
                    removals.add( info );
            }
        }

        boolean ok = true;
        for (final Binding2 info : removals) {
            if (deleteItem(info)==false)
                ok = false;
        }
        return ok;
    }

    private boolean addItemInternal( Binding2 item,
                                     ListChange change,
                                     List<Binding2> transient_) {
        if (change == ListChange.WEAK_ADD
        || change == ListChange.TOGGLE
        || change == ListChange.ADD) {
            items.add(item);
        } else
            return false;                   // nothing to remove.
        if (change == ListChange.WEAK_ADD)
            return false;    // must not fire add change event here.
        transient_.add(item);
        item.setFlagged(true, true );
        fireItemChange(item, ListChange.ADD);
        return validateItem( item, transient_ );
    }

    /**
     * Replaces items. Intended to be used for external control.
     * @param items list of items
     */
    public void replaceItems(List<Binding2> items) {
        this.items.clear();
        if (items!=null)
            this.items.addAll(items);
        fireChange( this.items, ListChange.MODIFY );
    }

    private boolean removeItemInternal( Binding2 item, ListChange change,
                                        int pos, List<Binding2> transient_) {
        if (change == ListChange.REMOVE
        || change == ListChange.DELETE
        || change == ListChange.TOGGLE) {
            items.remove(pos);
        } else
            return false;
        item.setFlagged(false, true );
        // force removal
        if (change==ListChange.TOGGLE)
            change = ListChange.REMOVE;
        // ! After change
        fireItemChange(item, change);
        validateItem(item, transient_);
        return true;
    }

    /**
     * Fire change to an item.
     */
    protected void fireItemChange( final Binding2 item, final ListChange change ) {
        fireChange(CollectionUtil.asList(item), change);
    }

    /**
     * Fire change of items to listeners..
     */
    public void fireChange( final List<? extends Binding2> items,
                            final ListChange change ) {

        Listenable[] listeners = (Listenable[]) getListeners(Listenable.class);
        if (CollectionUtil.isEmptyArray(listeners))
            return;

        Bundle data = new Bundle();
        data.getValues().put( strings[6], items );
        for (final Listenable listener : listeners) {
            switch (change) {
                case MODIFY:
                    listener.onChanged( data );
                    break;
                case REMOVE:
                case DELETE:
                    listener.onRemoved( data );
                    break;
                case ADD:
                    listener.onAdded( data );
                    break;
             }
        }
    }


    /**
     * Checks availability of its primary property.
     * @param model model
     * @return status
     */
    public boolean hasValueFor( Item5 model ) {
        if (model.getProperty(getPropertyKey())
            !=null)
            return true;
        return false;
    }

    /**
     * Returns the contexts of the walk/fly views.
     * @return models
     */
    public List<RenderContext> getSpecialModels() {

        // find special nodes
        List<RenderContext> results = new LinkedList<>();
        if (appState==null)
            return results;
        List<Listenable> views = appState.getComponents();
        for (final Listenable view : views) {
            if (view instanceof WalkFlyView) {
                RenderContext context = view.getPicker();
                results.add( context );
            }
        }
        return results;
    }

    /**
     * Checks special models and returns status
     * @param items items
     * @return status
     */
    protected boolean checkSpecial( List<Binding2> items ) {
        return canProcess( getSpecialModels(),
                items );
    }

    /**
     * Whether special cases can be processed
     * @param nodes nodes
     * @param items items
     * @return status
     */
    protected boolean canProcess( Iterable<RenderContext> nodes,
                               List<Binding2> items ) {

        return AppContext4.getInstance().isActive();
    }


    /**
     * Applies items to the valid POV views.
     * @param items items
     * @return status
     */
    public boolean canApply( List<Binding2> items ) {

        // 1. check valid
        if (appState==null)
            return false;

        List<Listenable> partners = appState.getAttachments( Attachment2.POV );
        List<PovPanel> perspectives = new ArrayList<>();

        for (final Listenable partner : partners) {
            if (partner instanceof PovPanel) {
                PovPanel pov = (PovPanel) partner;
                if (!partner.isValid())
                    continue;
                perspectives.add(pov);
            }
        }

        return applyToNodes(perspectives, items );
    }


    /**
     * Apply scene changes for given rendering controllers
     * @param nodes perspectives
     * @param items item
     * @return status
     */
    protected boolean applyToNodes( Iterable<PovPanel> nodes,
                                    List<Binding2> items ) {

        boolean ok = true;

        if (focusNode!=null) {
            ArrayList<PovPanel> povs = new ArrayList();
            povs.add(focusNode);
            nodes = povs;
        }

        for (final PovPanel node : nodes) {
            if (node.getDocument()!=null)
                ok &= applyToNode( node, false );
        }

        return ok;
    }

    /**
     * Apply updates to a given perspective
     * @param node perspective
     * @param view view flag
     * @return status
     */
    protected abstract boolean applyToNode(PovPanel node, boolean view );


    /**
     * Validate output for controllers and items
     * @param items items
     * @return status
     */
    public boolean validateAll(  List<Binding2> items ) {
        boolean ok = false;

        boolean ok1 = checkSpecial(items);
        if (canApply(items)
                && ok1)
            ok = true;
        return ok;
    }

    public boolean validateVisibleItems() {
        return validateAll( getVisibleItems() );
    }

    public boolean validateItem( Binding2 item, List<Binding2> items ) {
        return validateAll( items );
    }


    /**
     * Checks whether bounds matches bindings.
     * @param bounds bounds
     * @param config configuration
     * @param handlers bindings
     * @return true if any binding matches
     */
    public boolean hasMatch( BoundingBox2 bounds, AppConfig config, List<Binding2> handlers) {
        return (handlers != null
            && handlers.stream().anyMatch(item -> item.matches(bounds, config))) ? true : false;
    }

    public String getTitle() { return strings[3]; }
    public String getName() {
        return strings[1];
    }

    public String getLabel() {
            return strings[1];
    }

    public static PropertyMap getProperty( Item5 m, String key) {
        String value = (String) m.getProperty(key);
        if (value==null)
            value = "";
        return new PropertyMap(value);
    }

    /**
     * Key of the primary property of a model.
     * @return key
     */
    public abstract String getPropertyKey();

    public float getThreshold() {
        return 250f;
    }

    /**
     * Returns shapes accepted by the models of given items.
     * @param bindings bindings
     * @return shapes
     */
    public Set<Element2> getShapesFor(final List<Binding2> bindings) {
        return getShapes(bindings, getThreshold());
    }

    public Set<Element2> getShapes(List<Binding2> bindings, float threshold) {
        Set<Element2> shapes = AppContext4.getInstance().getElements(false);
        Set<Element2> out = new HashSet<>();
        if (bindings == null)
            bindings = getVisibleItems();
        for (final Binding2 item : bindings) {
            Set<Element2> filtered = filterShapes( item.getNode(), shapes, threshold );
            out.addAll( filtered );
            shapes.removeAll( filtered );
        }
        return out;
    }
    /**
     * Set focus node.
     * @param node node
     */
    public void setFocusNode(final PovPanel node) {
        this.focusNode = node;
    }

    public PovPanel getFocusNode() {
        return focusNode;
    }

    public Set<Element2> getAllShapes() {
        return getShapes(null, getThreshold() );
    }

    private Set<Element2> filterShapes( Item5 m,
                                        Set<Element2> all, float threshold ) {
        Set<Element2> shapes = new HashSet<>();
        for (final Element2 shape : all) {
            if (shape.accepts( m, threshold ) )
                shapes.add( shape );
        }
        return shapes;
    }

    /**
     * Returns the keys of the visible items.
     * @return keys
     */
    public List<Scope2> getItemKeys() {
        List<Scope2> keys = new ArrayList<>(getVisibleItems().size());
        for (Iterator iterator = getVisibleItems().iterator(); iterator.hasNext();) {
            keys.add( ((Binding2)iterator.next()).getKey() );
        };
        return keys;
    }

    public static int[] getFlags() {
        return flags;
    }

    public static void setFlags(int[] flags2) {
        flags = flags2;
    }

}
