package unnamed;

import annotations.NonNull;
import annotations.Nullable;
import geometry.Matrix4;
import geometry.Transform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.event.EventListenerList;

/**
 * Base controller that manages a collection of scene items tied to an applet
 * context. Concrete controllers supply the target entity types they understand,
 * a property key used to mark owned targets on entities, and a create method for
 * the underlying ItemModel.
 *
 * Responsibilities include:
 * - Owning the {@link AppContext3} context (project) and the item list.
 * - Keeping a view state per geometry and sending change notifications.
 * - Providing default property-based filtering/validation hooks.
 *
 * The ActivationState tracks the progress of the controller's activation.
 */
public abstract class AbstractItemController implements ModelListener, ModelNotifier, ItemEventListener {
	protected AppContext3 project; // Application context wrapper for this
									// controller (backing its items)
	@NonNull
	protected List<SceneElement> items = new ArrayList<>(); // Collection of
															// SceneElements
															// managed by this
	protected Map<Geometry2, LayoutInfo> viewStates = new HashMap<>(); // store
																		// view
																		// states
																		// for
																		// projectors
	protected ItemModel model; // Active model used by this controller (may be
								// null if created on demand)
	protected ActivationState state = ActivationState.UNACTIVATED; // Activation
																	// state
	private final EventListenerList listeners = new EventListenerList();
	public static final String defaultLabel;
	protected PovWindow selectedTarget;

	private static final String[] messages;

	static {
		/*
		 * Decode the message table of this class. Two encoded pools hold
		 * length-prefixed records; every character is XORed with the pool key
		 * and a mask chosen by its position in the record.
		 */
		int[] masks = { 127, 23, 113, 96, 18, 29, 4 };
		String[] decoded = new String[9];
		int count = 0;
		String pool = "";
		int poolLength = "".length();
		int recordLength = 28;
		int position = -1;
		int key = 45;
		boolean lastPool = false;
		setMode(0);
		while (true) {
			position++;
			char[] decodedChars = pool.substring(position, position + recordLength).toCharArray();
			int i = 0;
			do {
				decodedChars[i] = (char) (decodedChars[i] ^ (key ^ masks[i % 7]));
				i++;
			} while (i < decodedChars.length);

			decoded[count++] = new String(decodedChars).intern();
			// The next record's length precedes it in the pool
			if ((position += recordLength) < poolLength) {
				recordLength = pool.charAt(position);
				continue;
			}
			if (lastPool) {
				break;
			}
			pool = "";
			poolLength = "".length();
			recordLength = 4;
			position = -1;
			key = 9;
			lastPool = true;
		}
		messages = decoded;
		defaultLabel = messages[2];
	}

	/**
	 * Return the current collection of items associated with this controller.
	 * 
	 * @return mutable list of SceneElement instances (never null)
	 */
	public List<SceneElement> getItems() {
		return items;
	}

	public LayoutInfo getViewState(Projector3 proj) {
		LayoutInfo vState = viewStates.get(proj);
		return vState;
	}

	/**
	 * Resolve the model instance for this controller, creating it on demand if
	 * necessary. This is a convenience wrapper for creating the ItemModel used
	 * to render or persist controller state.
	 * 
	 * @return the existing or newly-created ItemModel
	 */
	protected ItemModel resolveModel() {
		return model == null ? createModel() : model;
	}

	/**
	 * Factory method used to create the underlying data model for this
	 * controller. Implementations must return a concrete ItemModel instance
	 * representing the items and settings managed by this controller.
	 * 
	 * @return a new ItemModel for this controller
	 */
	public abstract ItemModel createModel();

	/**
	 * Get the current ActivationState for this controller.
	 * 
	 * @return the controller's activation state
	 */
	public ActivationState getState() {
		return state;
	}

	/**
	 * Create a new controller instance. The controller starts in the
	 * UNACTIVATED state.
	 */
	protected AbstractItemController() {
		resetState();
	}

	/**
	 * Activate the controller. If an activation is already in progress it
	 * waits briefly and reports success. Otherwise it resolves the current
	 * AppContext3 project; without one the controller transitions to
	 * NOAPPSTATE, else it registers with the project and the global App
	 * instance and becomes READY.
	 * 
	 * @return true if activation succeeded (or is already in progress),
	 *         false if the wait was interrupted
	 */
	public synchronized boolean activate() {
		if (state == ActivationState.IN_PROGRESS) {
			try {
				Thread.sleep(100L);
				return true;
			} catch (InterruptedException e) {
				Log.Logs.error(Log.format(e));
				return false;
			}
		}

		state = ActivationState.IN_PROGRESS;
		resetState();

		project = AppContext3.getCurrent();

		if (project == null) {
			state = ActivationState.NOAPPSTATE;
			return true; // No project resolved yet
		}

		register();

		state = ActivationState.READY;
		return true;
	}

	public void register() {
		if (project != null)
			project.register(this);

		App.getInstance().register(this);
	}

	/**
	 * Handle a ChangeEvent targeted at an ItemKey. Structure and matrix changes
	 * copy the item's transform onto its context view and notify listeners;
	 * a deleted item is removed.
	 * 
	 * @param evt
	 *            the change event to handle
	 */
	@Override
	public void handleEvent(ChangeEvent2 evt) {
		int currentMode = getFlagCode();
		switch (evt.getType()) {
		case STRUCTURE_MODIFIED:
		case MATRIX_MODIFIED:
			break;

		case ITEM_DELETED:
			removeByKey(evt.getKey());
			if (currentMode != 0)
				return;
			break;
		default:
			return;
		}

		SceneElement item = findItem(evt.getKey());
		if (item != null) {
			Entity2 source = item.asContextView();
			Entity2 proxy = item.getContextView();
			if (proxy != null) {
				boolean unchanged = (proxy == source);
				if (unchanged) {
					item.applyTransform(null);
				}
				if (!unchanged || currentMode == 0) {
					Matrix4 mat = new Matrix4(source.getTransform());
					// commit transforms
					proxy.setProperty(Alignment.MATRIX, mat, false);
				}
			}
			notifyChange(item, evt.getType());
		}
	}

	/**
	 * Collect all items owned by the supplied owner instance.
	 * 
	 * @param owner
	 *            the owner whose items should be returned (non-null)
	 * @return a list of matching SceneElement items (possibly empty)
	 */
	public List<SceneElement> getItemsOf(@NonNull ActiveModel owner) {
		List<SceneElement> newItems = new ArrayList<>();
		for (SceneElement item : items) {
			if (item.getState() == owner) {
				newItems.add(item);
			}
		}
		return newItems;
	}

	/**
	 * Handle a group-level EventContext2. Removed groups remove their items;
	 * on structure and matrix changes the items of the affected group follow
	 * the BEGIN/MIDDLE/END/ABORT phases of a matrix change before listeners
	 * are notified.
	 * 
	 * @param evt
	 *            the group-level event describing the action to perform
	 */
	@Override
	public void handleChange(EventContext2 evt) {
		int currentMode = getFlagCode();

		if (this instanceof Events) {
			DebugFlags.verify();
		}

		try {
			switch (evt.getKind()) {
			case STRUCTURE_MODIFIED:
			case MATRIX_MODIFIED:
				break;
			case GROUPS_REMOVED:

				if (CollectionUtil.isEmpty(items))
					return;

				List<? extends ItemKey> nodes = evt.getLayers();

				if (nodes == null)
					return;

				try {
					removeByKeys(nodes);
					return;
				} catch (Exception x) {
					Log.Logs.error(messages[0]);
					Log.Logs.error(Log.format(x));
					if (currentMode != 0)
						return;
				}
				break;
			default:

				return;
			}

			Context3 context = evt.getGroup();
			FileNode nl = context != null ? context.getNode() : null;

			if (nl == null && currentMode != 0)
				return;

			List<SceneElement> items = getItemsOf(nl);
			if (CollectionUtil.isEmpty(items) && currentMode != 0)
				return;

			if (evt.getKind() == ChangeType.MATRIX_MODIFIED) {
				Matrix4 mat2 = null;
				if (evt.isEnabled()) {
					mat2 = evt.getBounds() != null ? new Matrix4(evt.getBounds()) : null;
				}

				Transform offset = mat2 != null ? new Transform(mat2) : null;
				switch (evt.getStatus()) {

				case BEGIN:
					for (SceneElement item : items) {
						item.captureSavedTransform();

						item.applyTransform(null);

					}

					if (currentMode != 0)
						break;

				case MIDDLE:
					for (SceneElement item : items) {
						item.applyTransform(offset);
					}
					if (currentMode != 0)
						break;

				case ABORT:
					for (SceneElement item : items) {
						if (item.isPinned()) {

							if (item.asContextView() != null) {
								Entity2 view = item.asContextView();
								view.setTransform(offset);

							}
						}
					}

					for (SceneElement item : items) {
						item.resetTransform();

					}
					if (currentMode != 0)
						break;

				case END:
					for (SceneElement item : items) {
						if (item.isPinned()) {

							if (item.asContextView() != null) {
								Entity2 view = item.asContextView();
								view.setTransform(offset);

							}
						}
					}

					for (SceneElement item : items) {
						item.resetTransform();

					}
					break;

				default:
					break;
				}
			}
			fireChanges(items, evt.getKind());

		} catch (Exception x) {
			Log.Logs.error(messages[6]);
			Log.Logs.error(Log.format(x));
		}

	}

	/**
	 * Register a listener of the given type on this controller.
	 * 
	 * @param cls
	 *            class of listener (e.g., NodeListener)
	 * @param listener
	 *            listener instance
	 */
	public <T extends EventListener> void addListener(Class<T> cls, T listener) {
		listeners.add(cls, listener);
	}

	/** Remove a previously registered listener of the given type. */
	public <T extends EventListener> void removeListener(Class<T> cls, T listener) {
		listeners.remove(cls, listener);
	}

	/** Return all listeners for the specified listener class. */
	public <T extends EventListener> EventListener[] getListeners(Class<T> cls) {
		return listeners.getListeners(cls);
	}

	/** Convenience helper to get items that are currently active/editable. */
	public List<SceneElement> getActiveItems() {
		return getItemsFiltered(false);
	}

	/**
	 * Return items filtered by active/editable state.
	 * 
	 * @param ignoreActive
	 *            if true return all items regardless of active flag, otherwise
	 *            only return active/editable items
	 * @return filtered list of SceneElement items
	 */
	public List<SceneElement> getItemsFiltered(boolean ignoreActive) {
		List<SceneElement> selected = new ArrayList<>();

		for (SceneElement item : items) {

			if (ignoreActive || item.isEditable()) {
				selected.add(item);
			}
		}
		return selected;
	}

	/**
	 * Update or add a SceneElement to the controller's item collection. If a
	 * matching ItemKey exists that item's state will be copied into the existing
	 * instance, otherwise the provided element will be added.
	 * 
	 * @param item
	 *            the incoming item to insert or update; may be null
	 * @return true if the collection was changed
	 */
	public boolean updateItem(@Nullable SceneElement item) {
		SceneElement target = item == null ? null : findItem(item.getTarget());
		if (target != null) {
			if (!target.copyStateFrom(item)) {
				Log.Logs.error(new StringBuilder(messages[1]).append(item.getTarget()).toString());
			}
			return changeItem(target, ItemAction.MODIFY); // Update target of
															// element
		}

		return changeItem(item, ItemAction.ADD);
	}

	/**
	 * Remove the item with the supplied key from the controller collection.
	 * 
	 * @param target
	 *            the ItemKey to remove
	 * @return true if an item was removed, false if none matched
	 */
	public boolean removeByKey(ItemKey target) {
		SceneElement elem = findItem(target);
		if (elem == null)
			return false;

		notifyItem(elem, ItemAction.DELETE);

		return changeItem(elem, ItemAction.DELETE);
	}

	/**
	 * Remove the given SceneElement from the controller collection.
	 * 
	 * @param target
	 *            the element to remove (may be null)
	 * @return true if an item was removed
	 */
	public boolean removeItem(SceneElement target) {
		if (target == null)
			return false;
		return changeItem(target, ItemAction.DELETE);
	}

	/**
	 * Remove multiple items identified by their keys.
	 * 
	 * @param targets
	 *            list of ItemKey instances to remove
	 * @return true if all keys were resolved to items and removed
	 */
	public boolean removeByKeys(List<? extends ItemKey> targets) {
		int currentMode = getFlagCode();
		boolean posIsAbsent = true;
		List<SceneElement> rem = new ArrayList<>();
		for (ItemKey key : targets) {
			SceneElement item = findItem(key);
			if (item != null) {
				rem.add(item);
				changeItem(item, ItemAction.DELETE);
				if (currentMode != 0)
					continue;
			}
			posIsAbsent = false;
		}
		dispatchChange(rem, ItemAction.DELETE);
		return posIsAbsent;
	}

	/**
	 * Remove the provided list of items from the collection.
	 * 
	 * @param targets
	 *            list of items to remove
	 * @return true if the removal was applied
	 */
	public boolean removeItems(List<SceneElement> targets) {
		items.removeAll(targets);
		dispatchChange(targets, ItemAction.DELETE);

		return true;
	}

	/** Remove all items managed by this controller. */
	public void removeAllItems() {
		removeItems(new ArrayList<>(items));
	}

	/**
	 * Insert or toggle a single SceneElement into the controller.
	 * 
	 * @param item
	 *            the item to insert or toggle
	 * @param append
	 *            if true use WEAK_ADD semantics, otherwise TOGGLE semantics
	 * @return true if the items collection changed
	 */
	public boolean putItem(SceneElement item, boolean append) {
		SceneElement target = findItem(item.getTarget());
		if (target == null)
			target = item;
		return changeItem(target, append ? ItemAction.WEAK_ADD : ItemAction.TOGGLE);
	}

	/** Adds the item; one already held for the same target stays (it is not toggled off). */
	public boolean insertItem(SceneElement item) {
		return putItem(item, true);
	}

	public void beforeBatch() {
	}

	public void afterBatch() {
	}

	/**
	 * Insert multiple SceneElements into the controller collection.
	 * 
	 * @param newItems
	 *            list of items to add or toggle
	 * @param isAdded
	 *            whether the items are being weakly added (true) or toggled
	 *            (false)
	 * @return true if any item was inserted or toggled
	 */
	public boolean applyItems(List<? extends SceneElement> newItems, boolean isAdded) {
		boolean result = false;
		if (CollectionUtil.isEmpty(newItems))
			return result;

		beforeBatch();
		for (SceneElement item : newItems) {
			if (putItem(item, isAdded))
				result = true;
		}

		afterBatch();
		return result;
	}

	/**
	 * Determine whether the supplied Entity2 can be used as a target for this
	 * controller's item handling logic.
	 * 
	 * @param target
	 *            the Entity2 instance to inspect
	 * @return true when the controller supports this target; false otherwise
	 */
	public abstract boolean acceptsTarget(Entity2 target);

	/**
	 * Collect distinct target Entity2 instances referenced by active items. The
	 * returned list preserves order and avoids duplicates.
	 * 
	 * @return list of distinct targets referenced by active items
	 */
	public List<Entity2> getDistinctTargets() {
		return collectTargets(getActiveItems());
	}

	/**
	 * Build a list of distinct target Entity2 instances referenced by the
	 * supplied items while preserving original ordering.
	 * 
	 * @param items
	 *            candidate SceneElement list to scan for targets
	 * @return ordered list of distinct targets
	 */
	private static List<Entity2> collectTargets(List<SceneElement> items) {
		List<Entity2> result = new ArrayList<Entity2>(items.size());
		for (int i = 0; i < items.size(); i++) {
			Entity2 target = items.get(i).asContextView();
			// skip targets already present
			if (result.indexOf(target) == -1)
				result.add(target);
		}
		return result;
	}

	/**
	 * Apply an 'active' flag to all currently active/editable items managed by
	 * this controller. Convenience wrapper around applyTo(List...).
	 * 
	 * @param isActive
	 *            true to mark items as active, false to deactivate them
	 */
	public void applyToAll(boolean isActive) {
		applyTo(getActiveItems(), isActive);
	}

	/**
	 * Apply active/inactive state to the supplied list of items.
	 * 
	 * @param items
	 *            items to update
	 * @param active
	 *            true to set active, false to clear active flag
	 */
	public void applyTo(List<SceneElement> items, boolean active) {
		for (SceneElement item : items) {
			item.setActive(active);
		}
	}

	/**
	 * Notify listeners of a change to a single item.
	 * 
	 * @param item
	 *            the item that changed (may be null)
	 * @param type
	 *            the description of change type
	 */
	protected void notifyChange(SceneElement item, ChangeType type) {
		if (item != null) {
			fireChanges(Arrays.asList(item), type);
		}
	}

	/**
	 * Fire a set of change notifications for a collection of items.
	 * 
	 * @param changedItems
	 *            list of items that changed
	 * @param type
	 *            the ChangeType describing the change
	 */
	protected abstract void fireChanges(@NonNull List<? extends SceneElement> changedItems, ChangeType type);

	/**
	 * Create a record with the provided name in the project's records and add
	 * it there.
	 * 
	 * @param source
	 *            the name/identifier for the record
	 */
	protected void removeByName(String source) {
		if (project == null) {
			Log.Logs.error(new StringBuilder(messages[8]).append(source).toString());
			return;
		}
		EventRecord record = project.getRecords().createRecord(source);
		project.getRecords().addRecord(record);
	}

	/** Reset the controller's activation state. */
	public void resetState() {
		this.state = ActivationState.UNACTIVATED;
	}

	public void clearItemList() {
		items.clear();
	}

	/** Clear items and reset the controller's activation state. */
	public void resetAll() {
		resetState();
		project = null;

		clearItemList();
	}

	public void updateViewState(Geometry2 proj, Float zoomLevel, Float frameRate, boolean refresh) {
		int currentMode = getFlagCode();
		Palette2 palette = proj != null ? proj.getPalette() : null;
		LayoutInfo vState = viewStates.get(proj);

		update: {
			// Without a ready palette a default ViewState is stored
			if (palette == null || !palette.isReady()) {
				Log.Logs.debug(messages[3]);
				vState = new LayoutInfo();
				if (currentMode != 0)
					break update;
				Diagnostics.report(new String[5]);
			}

			if (vState == null) {
				float val = (float) palette.getCellSize();
				DoubleRange range = new DoubleRange(zoomLevel.floatValue(), frameRate.floatValue());
				vState = new LayoutInfo(range, val);
				if (currentMode == 0)
					vState.setRange(zoomLevel, frameRate);
			} else {
				vState.setRange(zoomLevel, frameRate);
			}
		}
		viewStates.put(proj, vState);
		Log.Logs.debug(String.format(messages[5], vState.getRange().getMin(),
				vState.getRange().getMax(), vState.getSize().getWidth(), vState.getSize().getHeight()));

		// Refresh the items when requested
		if (refresh) {
			applyToAll(true);
			refreshActive();
		}
	}

	public void updateAllViewStates(Float zoomLevel, Float frameRate, boolean refresh) {
		App application = App.getInstance();
		List<Geometry2> projs = application.getAll(Geometry2.class);
		if (!CollectionUtil.isEmpty(projs)) {
			for (Geometry2 proj : projs) {
				updateViewState(proj, zoomLevel, frameRate, false);
			}

		}
		if (refresh) { // Refresh the items when requested
			applyToAll(true);
			refreshActive();
		}
	}

	/**
	 * Returns true if the item is one of the active items.
	 * 
	 * @param item
	 *            the item to look for
	 * @return true if the item is active, false otherwise
	 */
	public boolean containsItem(SceneElement item) {
		List<SceneElement> activeItems = getActiveItems();
		boolean isPresent = activeItems.indexOf(item) != -1;
		if (!isPresent)
			return false;
		return true;
	}

	/**
	 * Collect the Entity2 targets of the supplied context that match the
	 * optional criteria and check whether each of them has an associated
	 * SceneElement in the items.
	 * 
	 * @param context
	 *            an Entity2, or a FileNode whose entities are collected
	 * @param matchCriteria
	 *            optional additional criteria to apply to matches
	 * @return true if all matched targets also had associated SceneElements in
	 *         the items, otherwise false
	 */
	public boolean gatherTargets(@NonNull ActiveModel context, Predicate<Entity2> matchCriteria) {
		Map<Entity2, SceneElement> found = new HashMap<>();

		int currentMode = getFlagCode();
		// Register each accepted target, initially without an associated item
		Consumer<Entity2> collectTargets = (targetEntity) -> {

			if (matchCriteria == null || matchCriteria.test(targetEntity)) {
				found.put(targetEntity, null);
			}

		};

		collect: {
			if (context instanceof Entity2) {
				collectTargets.accept((Entity2) context);
				if (currentMode != 0)
					break collect;
			}
			if (context instanceof FileNode) {
				FileNode ln = (FileNode) context;
				// Collect the entities under the provided node
				ln.forEachEntity(collectTargets);
			}
		}

		for (SceneElement current : items) {

			Entity2 targetProxy = current.asContextView();

			if (targetProxy == null) {
				if (currentMode != 0)
					continue;
			}

			found.put(targetProxy, current);

		}

		for (Map.Entry<Entity2, SceneElement> entry : found.entrySet()) {
			SceneElement target = entry.getValue();
			if (target == null) {
				return false;
			}

		}

		if (Diagnostics.getPending() == null)
			setMode(currentMode + 1);
		// If we reach here, all matched targets had associated SceneElements

		return true;
	}

	public boolean hasItem(ItemKey key) {
		return findItem(key) != null;
	}

	public boolean isItemActive(ItemKey key) {
		SceneElement value = findItem(key);
		return value != null && value.isEditable();
	}

	public SceneElement findItem(ItemKey target) {
		if (target == null)
			return null;

		for (SceneElement current : items) {
			// Keys are compared by identity
			if (target == (current != null ? current.getTarget() : null))
				return current;
		}

		return null;
	}

	/**
	 * Refresh items that are currently active/editable.
	 * 
	 * @return true if refresh succeeded
	 */
	public boolean refreshActive() {
		return processItems(getActiveItems());
	}

	/**
	 * Abstract processing hook that concrete controllers must implement to
	 * perform the item-specific work when items are applied/added.
	 * 
	 * @param items
	 *            list of SceneElement items to process
	 * @return true on success, false otherwise
	 */
	public abstract boolean processItems(List<SceneElement> items);

	/**
	 * Apply an ItemAction to a single SceneElement. Handles creation,
	 * modification, removal, toggling and validation logic for the item.
	 * 
	 * @param item
	 *            the SceneElement to act on
	 * @param action
	 *            the ItemAction describing the operation
	 * @return true if the collection was changed
	 */
	protected boolean changeItem(SceneElement item, ItemAction action) {
		int currentMode = getFlagCode();
		if (item != null && items != null) {

			int itemIndex = items.indexOf(item);

			List<SceneElement> current = new ArrayList<SceneElement>(items);

			boolean changed = false;

			if (itemIndex == -1) {
				changed = addItemInternal(item, action, current);
				return changed;
			}

			// toggling an inactive item modifies it instead of removing it
			if (!item.isEditable()) {
				if (action == ItemAction.TOGGLE) {
					action = ItemAction.MODIFY;

				}
			}

			if (action == ItemAction.MODIFY || action == ItemAction.ADD) {
				notifyItem(item, action);
				changed = true;
				if (currentMode == 0) {
					changed = removeItemAt(item, action, itemIndex, current);

				}
			} else {
				changed = removeItemAt(item, action, itemIndex, current);
			}
			validateWith(item, current);

			return changed;
		}
		return false;
	}

	/**
	 * Remove the items of the supplied owner, then update or add each of the
	 * given items that belongs to the owner.
	 * 
	 * @param owner
	 *            owner whose items will be replaced
	 * @param newItems
	 *            new items to install for the owner (may be null)
	 * @return true if all updates were accepted
	 */
	protected boolean replaceForOwner(@NonNull ActiveModel owner, @Nullable List<SceneElement> newItems) {
		boolean result = true;
		removeOwner(owner);

		List<SceneElement> oldItems = new ArrayList<SceneElement>();
		if (!CollectionUtil.isEmpty(newItems)) {
			for (SceneElement item : newItems) {
				if (item.getState() == owner) {
					oldItems.add(item);
				}
			}
		}

		for (SceneElement oldItem : oldItems) {
			if (!updateItem(oldItem)) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Remove all items owned by the supplied owner instance.
	 * 
	 * @param owner
	 *            the owner to remove items for (non-null)
	 * @return true if removals succeeded for each item
	 */
	public boolean removeOwner(@NonNull ActiveModel owner) {
		boolean result = true;
		if (CollectionUtil.isEmpty(items))
			return false;

		List<SceneElement> oldItems = new ArrayList<SceneElement>();
		if (items != null) {
			for (SceneElement item : items) {
				if (item.getState() == owner) {
					oldItems.add(item);
				}
			}
		}

		for (SceneElement oldItem : oldItems) {
			if (!removeItem(oldItem)) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Return true if the given entity has the property associated with this
	 * controller.
	 * 
	 * @param entity
	 *            the entity to check for the property
	 * @return true if the property is present on the entity, otherwise false
	 */
	public boolean hasProperty(Entity2 entity) {
		return (entity.get(getPropertyKey()) != null);
	}

	/**
	 * Low-level helper to add an item to the items collection when an insertion
	 * (ADD/WEAK_ADD/TOGGLE) action is supplied.
	 * 
	 * @param item
	 *            item to add
	 * @param action
	 *            ItemAction used for the add
	 * @param change
	 *            working list copy (will be modified)
	 * @return true if a structural change occurred
	 */
	private boolean addItemInternal(SceneElement item, ItemAction action, List<SceneElement> change) {
		if (action == ItemAction.WEAK_ADD || action == ItemAction.TOGGLE || action == ItemAction.ADD) {
			items.add(item);

			// a weak add only stores the item, without notification or
			// validation
			if (action == ItemAction.WEAK_ADD)
				return false;

			change.add(item);
			item.updateProperty(true, true);
			notifyItem(item, ItemAction.ADD);
			return validateWith(item, change);

		}
		return false;
	}

	/**
	 * Replace the controller's items collection with the provided list and
	 * notify listeners about a MODIFY change.
	 * 
	 * @param newItems
	 *            new items to install (may be null to clear)
	 */
	public void setItems(List<SceneElement> newItems) {
		items.clear();
		if (newItems != null) {
			items.addAll(newItems);
		}
		dispatchChange(items, ItemAction.MODIFY);
	}

	/**
	 * Remove the specified SceneElement from items, notify listeners and
	 * validate the remaining items.
	 * 
	 * @param item
	 *            the element to remove
	 * @param action
	 *            original ItemAction requested by the caller
	 * @param index
	 *            index of the item within items
	 * @param allItems
	 *            working copy used for validation
	 * @return true if removal succeeded
	 */
	private boolean removeItemAt(SceneElement item, ItemAction action, int index, List<SceneElement> allItems) {
		if (action == ItemAction.REMOVE || action == ItemAction.DELETE || action == ItemAction.TOGGLE) {
			items.remove(index);
			item.updateProperty(false, true);
			if (action == ItemAction.TOGGLE) {
				action = ItemAction.REMOVE;
			}
			notifyItem(item, action);

			validateWith(item, allItems);

			return true;
		}
		return false;
	}

	/**
	 * Dispatch a notification about a single item to the registered listeners.
	 * 
	 * @param item
	 *            the item that changed
	 * @param action
	 *            ItemAction describing the operation
	 */
	protected void notifyItem(SceneElement item, ItemAction action) {
		dispatchChange(CollectionUtil.toList(new SceneElement[] { item }), action);
	}

	/**
	 * Dispatch a notification to the registered NodeListeners. The payload is
	 * a DocumentBase whose properties hold the supplied items.
	 * 
	 * @param items
	 *            list of items that changed
	 * @param action
	 *            ItemAction describing the operation
	 */
	public void dispatchChange(List<? extends SceneElement> items, ItemAction action) {
		int currentMode = getFlagCode();

		NodeListener listener[] = (NodeListener[]) getListeners(NodeListener.class);
		if (CollectionUtil.isEmptyArray(listener))
			return;
		DocumentBase src = new DocumentBase();
		src.getProperties().put(messages[7], items);

		for (NodeListener eventListener : listener) {
			switch (action) {
			case DELETE:
			case REMOVE:
				eventListener.onNodeRemoved(src);
				if (currentMode != 0)
					break;

			case ADD:
				eventListener.onNodeAdded(src);
				if (currentMode != 0)
					break;

			case MODIFY:
				eventListener.onNodeUpdated(src);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Return the contexts of the project's walk views.
	 * 
	 * @return list of Context objects referenced by walk views
	 */
	public List<Context> getTargetPoints() {
		List<Context> result = new LinkedList<Context>();

		if (project == null) {
			return result;
		}

		for (AppContext w : project.getContexts()) {
			if (w instanceof WalkView)
			{
				result.add(w.getContext());
			}
		}
		return result;
	}

	/**
	 * Check whether the controller may proceed with the supplied items for
	 * the current target points.
	 * 
	 * @param items
	 *            the items being checked
	 * @return true if the operation may proceed
	 */
	protected boolean checkTargets(List<SceneElement> items) {
		return canProceed(getTargetPoints(), items);
	}

	/**
	 * Validate the supplied target points for the given items. The default
	 * implementation asks the App whether it is ready to proceed.
	 * Subclasses may override to perform deeper geometry/contact checks.
	 * 
	 * @param tps
	 *            iterable of Context target points to validate
	 * @param items
	 *            items being validated (passed for subclass logic)
	 * @return true if valid, false otherwise
	 */
	protected boolean canProceed(Iterable<Context> tps, List<SceneElement> items) {
		return App.getInstance().isReadyToProceed();
	}

	/**
	 * Apply curves for the supplied items to the current project's valid POV
	 * windows.
	 * 
	 * @param items
	 *            items to validate
	 * @return true when valid otherwise false
	 */
	public boolean isValidFor(List<SceneElement> items) {
		int currentMode = getMode();
		// Only perform validation when a project is available
		if (project == null)
			return false;

		List<AppContext> windows = project.getViews(ViewType.POV);

		List<PovWindow> validWindows = new ArrayList<>();
		for (AppContext w : windows) {
			if (w instanceof PovWindow) {
				if (w.isValid() || currentMode != 0) {
					validWindows.add((PovWindow) w);
				}
			}
		}
		return applyToCurves(validWindows, items);
	}

	/**
	 * Apply item curves to each of the provided POV windows that has a current
	 * locator. A selected target, if set, replaces the provided windows.
	 * 
	 * @param windows
	 *            list of PovWindow instances to operate on
	 * @param items
	 *            items used to construct action items for each window
	 * @return true when all windows validated successfully
	 */
	protected boolean applyToCurves(Iterable<PovWindow> windows, List<SceneElement> items) {
		boolean result = true;

		if (selectedTarget != null) {
			List<PovWindow> tar = new ArrayList<PovWindow>();
			windows = tar;

			tar.add(selectedTarget);
		}

		for (PovWindow w : windows) {
			if (w.getCurrentLocator() != null) {
				result &= applyCurve(w, false);

			}
		}
		return result;
	}

	/**
	 * Abstract hook used to apply curve authoring/validation onto a single
	 * PovWindow. Implementations should return true on success.
	 * 
	 * @param window
	 *            the PovWindow to operate on
	 * @param showMessage
	 *            whether UI messages should be shown by the implementation
	 * @return success indication
	 */
	protected abstract boolean applyCurve(PovWindow window, boolean showMessage);

	/**
	 * Combine target checks with validity checks for curves.
	 * 
	 * @param items
	 *            items to validate
	 * @return true when both target and curve validation succeed
	 */
	public boolean validate(List<SceneElement> items) {
		boolean f = checkTargets(items);
		return isValidFor(items) && f;
	}

	/** Validate the controller against all active items. */
	public boolean validateAll() {
		return validate(getActiveItems());
	}

	/**
	 * A change of the model's structure: the items of removed items and of removed groups
	 * (those that are item keys) are dropped; other changes leave the items as they are.
	 */
	@Override
	public void handleEvent(StructureEvent event) {
		if (event == null || CollectionUtil.isEmpty(items))
			return;
		List<ItemKey> removed = new ArrayList<>();
		switch (event.getKind()) {
		case GROUP_REMOVED:
		case GROUPS_REMOVED:
			for (Object o : event.getLayers())
				if (o instanceof ItemKey key)
					removed.add(key);
			// the removed groups' items go too
		case ITEM_REMOVED:
		case ITEM_DELETED:
			for (Object o : event.getRemovedItems())
				if (o instanceof ItemKey key)
					removed.add(key);
			break;
		default:
			return;
		}
		if (!removed.isEmpty())
			removeByKeys(removed);
	}

	/** Content was added to the model: the active items are processed again. */
	@Override
	public void onAdded(Bundle b) {
		refreshActive();
	}

	/** Content was removed from the model: the active items are validated against what is left. */
	@Override
	public void onRemoved(Bundle b) {
		validateAll();
	}

	/** The model changed: the active items are validated again. */
	@Override
	public void onChanged(Bundle b) {
		validateAll();
	}

	/**
	 * Change callback used after content edits. The default implementation
	 * validates the supplied items.
	 * 
	 * @param item
	 *            changed item
	 * @param items
	 *            current items collection for context
	 * @return true when change was accepted
	 */
	public boolean validateWith(SceneElement item, List<SceneElement> items) {
		return validate(items);
	}

	/**
	 * Check whether any of the provided items intersects the supplied screen
	 * rect and projector.
	 * 
	 * @param r
	 *            screen-space bounds to test
	 * @param p
	 *            projector used to convert world coordinates into screen space
	 * @param items
	 *            list of items to test against
	 * @return true if any item matches the rect
	 */
	public boolean anyMatches(BoundingBox2 r, Projector3 p, List<SceneElement> items) {
		return items != null && items.stream().anyMatch(x -> x.hitTest(r, p));

	}

	public String getLabel() {
		return defaultLabel;
	}

	public String getDescription() {
		return defaultLabel;
	}

	public String getTooltip() {
		return messages[4];
	}

	public static ConfigMap resolveProperty(Entity2 p, String propertyName) {
		Object obj = p.get(propertyName);
		String info = (String) (obj != null ? obj : "");
		return LineDrawer.parse(info);
	}

	public abstract String getPropertyKey();

	public float getDistanceThreshold() {
		return 250f;
	}

	public Set<Entity> getMatches(List<SceneElement> items) {
		return findMatches(items, getDistanceThreshold());
	}

	public Set<Entity> findMatches(List<SceneElement> items, float distanceThreshold) {
		Set<Entity> candidates = App.getInstance().getEntities(false);

		Set<Entity> result = new HashSet<Entity>();

		if (items == null) {
			items = getActiveItems();
		}

		for (SceneElement item : items) {

			Set<Entity> chunk = filterMatches(item.asContextView(), candidates, distanceThreshold);
			result.addAll(chunk);

			// an entity matched once is not checked again
			candidates.removeAll(chunk);
		}

		return result;
	}

	public void setWalking(PovWindow target) {
		selectedTarget = target;
	}

	public PovWindow getSelectedTarget() {
		return selectedTarget;
	}

	public Set<Entity> findAllMatches() {
		return findMatches(null, getDistanceThreshold());
	}

	private Set<Entity> filterMatches(Entity2 target, Set<Entity> objs, float distanceThreshold) {
		Set<Entity> result = new HashSet<>();

		for (Entity e : objs) {
			if (e.matches(target, distanceThreshold)) {
				result.add(e);
			}
		}
		return result;
	}

	public List<ItemKey> getItemKeys() {
		List<ItemKey> result = new ArrayList<>(getActiveItems().size());
		for (SceneElement item : getActiveItems()) {
			result.add(item.getTarget());
		}
		return result;
	}

	private static int mode;

	public static void setMode(int hiMode) {
		mode = hiMode;
	}

	public static int getMode() {
		return mode;
	}

	public static int getFlagCode() {
		return getMode() == 0 ? 1 * 51 : 0;
	}

}
