package app.layer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import annotations.NonNull;
import annotations.Nullable2;
import unnamed.AbstractItemManager;
import unnamed.AppConfig;
import unnamed.BoundingBox2;
import unnamed.Binding2;
import unnamed.ChangeType;
import unnamed.ChildListNode;
import unnamed.CollectionUtil;
import unnamed.InclusionMode;
import unnamed.Item;
import unnamed.Item5;
import unnamed.ListChange;
import unnamed.Log;
import unnamed.Options;
import unnamed.PovPanel;
import unnamed.SceneBuilder;
import unnamed.SceneLayer;
import unnamed.Scope2;

/**
 * Manages {@link FilterLayer} entries and combines their predicates.
 * Entries are combined using {@link Options#INTERSECTION} (all must select) or {@link Options#UNION} (any may select).
 */
public class SelectionSet extends AbstractItemManager
{
	private Options mode = Options.UNION;
	public static final Predicate<Item> ALWAYS_TRUE = p -> true;
	public static final Predicate<Item> ALWAYS_FALSE = p -> false;
	public static final float DEFAULT_THRESHOLD = 0.3f;

	public SelectionSet()
	{
		activate();
	}


	public Options getMode()
	{
		return mode;
	}

	public void setMode(Options mode)
	{
		this.mode = mode;
		fireChange(getVisibleItems(), ListChange.MODIFY);
	}

	/**
	 * Sets the isolation mode of the given layer and notifies if the layer belongs to this set.
	 *
	 * @param scope   the layer to update
	 * @param newMode the mode to apply, {@link ClipMode#NONE} if {@code null}
	 * @return false if {@code scope} is {@code null}, true otherwise
	 */
	public boolean updateItem(@Nullable2 FilterLayer scope, @Nullable2 ClipMode newMode)
	{
		if (scope == null)
			return false;
		if (newMode == null)
			newMode = ClipMode.NONE;
		scope.setIsolation(newMode);
		if (this.containsItem(scope))
		{
			fireChange(getVisibleItems(), ListChange.MODIFY);
			// validate this node
			this.validateItem(scope, getVisibleItems());
		}

		return true;
	}


	@Override
	protected void notifyItems(@NonNull List<? extends Binding2> changes, ChangeType changeType)
	{
		List<Binding2> list = new ArrayList<>();
		boolean updated = false;
		for (Binding2 node : changes)
		{
			switch (changeType)
			{
				case RECALCULATE_SHAPE:
					list.add(node);
					updated = true;
					break;
			}
		}

		if (!CollectionUtil.isEmpty(list))
		{
			fireChange(list, ListChange.MODIFY);
		}

		if (updated)
			validateAll(getVisibleItems());
	}

	@Override
	public boolean applyItems(List<Binding2> items)
	{
		return false;
	}


	/**
	 *
	 * @param node node to be considered
	 * @param enabled true to enable, false to disable
	 * @return true if item enabled state has changed
	 */
	@Override
	protected boolean applyToNode(PovPanel node, boolean enabled)
	{
		return false;
	}

	/**
	 * @return name to be used as a property key
	 */
	@Override
	public String getPropertyKey()
	{
		return strings[4];
	}

	public boolean addScopeItem(@NonNull Scope2 scope, @NonNull AppConfig drawingContext)
	{
		FilterLayer layer = new FilterLayer(scope, drawingContext);
		return upsertItem(layer);
	}

	public boolean addItemWithMode(@NonNull Scope2 scope, @NonNull AppConfig drawingContext, ClipMode mode)
	{
		return upsertItem(new FilterLayer(scope, drawingContext, mode, 0));
	}

	public boolean addItemWithThreshold(@NonNull Scope2 scope, @NonNull AppConfig drawingContext, ClipMode mode, float threshold)
	{
		return upsertItem(new FilterLayer(scope, drawingContext, mode, threshold));
	}

	@Override
	public List<Binding2> getVisibleItems()
	{
		return items;
	}

	public List<Binding2> itemsByMode(ClipMode mode)
	{
		List<Binding2> list = getVisibleItems();
		List<Binding2> toReturn = new ArrayList<>(list.size());
		for (Binding2 item : list)
		{
			if (item instanceof FilterLayer && ((FilterLayer)item).isolation == mode
				|| (item instanceof ModeLayer && mode != ClipMode.ISOLATE))
				toReturn.add(item);

		}
		return toReturn;
	}

	public int countIsolated()
	{
		return itemsByMode(ClipMode.ISOLATE).size();
	}

	public int countExcluded()
	{
		return itemsByMode(ClipMode.EXCLUDE).size();
	}

	public List<Binding2> excludedItems()
	{
		return itemsByMode(ClipMode.EXCLUDE);
	}
	public List<Binding2> isolatedItems()
	{
		return itemsByMode(ClipMode.ISOLATE);
	}






	@Override
	public String getTitle()
	{
		return strings[0];
	}

	@Override
	public String getName()
	{
		return strings[3];
	}

	@Override
	public String getLabel()
	{
		return strings[2];
	}


	@Override
	public boolean applyToItem(Item5 item)
	{
		if (hasValueFor(item) && !hasItemFor((Scope2) item)) {
			FilterLayer lyr = new FilterLayer((Scope2) item, item.getDrawingContext());
			return addItem(lyr, true);
		}
		return false;


	}

	/**
	 * get the predicate defined by this SelectionSet
	 *
	 * @return the combined predicate, or {@code null} if there is nothing to combine
	 */
	public Predicate<Item> toPredicate(Predicate<Item> customPredicate, BoundingBox2 obb)
	{
		return buildPredicate(getVisibleItems(), this.getMode(), customPredicate, obb);
	}

	@Override
	public ChildListNode createRoot()
	{
		return null;
	}

	public boolean isNotPinned(Scope2 scope)
	{
		if (findItem(scope) instanceof FilterLayer layer)
			return !layer.isPinned();

		return false;
	}

	public boolean isPinned(Scope2 scope)
	{
		if (findItem(scope) instanceof FilterLayer layer)
			return layer.isPinned();

		return false;
	}

	/**
	 *
	 * @param list items to combine
	 * @param selectionMode INTERSECTION, UNION etc.
	 * @return The selection predicate
	 */
	public static Predicate<Item> buildPredicate(List<Binding2> list, Options selectionMode,
												 Predicate<Item> customPredicate, BoundingBox2 obb)
	{

		if (CollectionUtil.isEmpty(list))
			return null;

		List<Binding2> negative = new ArrayList<>();
		List<Binding2> positive = new ArrayList<>();

		for (Binding2 item : list)
		{
			if (item.isEnabled()) // only enabled items contribute
			{

				if (item.isPinned())  // combined using the selection mode
				{
					positive.add(item);
				} else // always combined with and
				{
					negative.add(item);
				}

			}
		}

		return combinePredicates(positive, negative, selectionMode, customPredicate, obb);

	}

	/**
	 * @return a predicate built around {@code center}, or {@code null} if center is {@code null}
	 */
	public static Predicate<Item> proximityPredicate(Item5 center, double maskRange)
	{
		if (center == null) return null;
		return new ProximityPredicate(center, maskRange);
	}

	/**
	 * @param center   spatial reference point
	 * @param minRange inner boundary
	 * @param maxRange outer boundary
	 * @return a predicate, or {@code null} if center is {@code null}
	 */
	public static Predicate<Item> rangePredicate(Item5 center, double minRange, double maxRange)
	{
		if (center == null) return null;
		return new RangePredicate(center, minRange, maxRange);
	}

	/**
	 * @param center         center item whose bounds define the region
	 * @param positiveMargin positive margin
	 * @param negativeMargin negative margin
	 * @return a predicate, or {@code null} if center is {@code null}
	 */
	public static Predicate<Item> boundedPredicate(Item5 center,
												   double positiveMargin, double negativeMargin)
	{
		if (center == null) return null;
		return new BoundedPredicate(center, positiveMargin, negativeMargin);
	}

	/**
	 * @param sceneBuilder builder to restrict to
	 * @return a predicate, or {@code null} if {@code sceneBuilder} is {@code null}
	 */
	public static Predicate<Item> kindPredicate(SceneBuilder sceneBuilder)
	{
		if (sceneBuilder == null) return null;
		return new KindPredicate(sceneBuilder);
	}

	/**
	 * build the predicate by combining positive and negative predicates
	 *
	 * @param positivePredicate items combined using the selection mode
	 * @param negativePredicate items always combined with and
	 * @param selectionMode     selection mode applied to elements in first list
	 * @return combined predicate
	 */
	public static Predicate<Item> combinePredicates(List<Binding2> positivePredicate,
													List<Binding2> negativePredicate,
													Options selectionMode,
													Predicate<Item> customPredicate, BoundingBox2 obb)
	{
		Predicate<Item> pre1, pre2, pre3;
		pre1 = null;
		pre2 = null;
		pre3 = null;


		if (positivePredicate != null)
		{
			for (Binding2 item : positivePredicate)
			{
				pre3 = item.getPredicate();
				InclusionMode inc = InclusionMode.UNKNOWN;
				if (BoundingBox2.isValid(obb))
				{
					try
					{
						inc = item.getScope().classify(obb);
					} catch (Exception e)
					{
						Log.logger.error(strings[5]);
						Log.logger.error(Log.stackTraceOf(e));
					}
				}
				if (inc == InclusionMode.EXCLUDED)
				{
					if (selectionMode == Options.INTERSECTION)
					{ // if intersection stop checking failure
						return ALWAYS_FALSE;
					}

					if (positivePredicate.size() == 1)
					{
						return ALWAYS_FALSE;
					}
				} else
				{
					if (pre1 == null)
					{
						pre1 = pre3;
					} else if (selectionMode == Options.INTERSECTION)
					{
						pre1 = pre1.and(pre3);
					} else
					{ // if union
						pre1 = pre1.or(pre3);
					}
				}
			}
		}

		if (negativePredicate != null)
		{
			for (Binding2 item : negativePredicate)
			{
				InclusionMode inc = InclusionMode.UNKNOWN;
				if (BoundingBox2.isValid(obb))
				{
					try
					{
						inc = item.getScope().classify(obb);
					} catch (Exception e)
					{
						Log.logger.error(strings[1]);
						Log.logger.error(Log.stackTraceOf(e));
					}
				}
				if (inc == InclusionMode.EXCLUDED) continue;

				Predicate<Item> itemPredicate = item.getPredicate();

				if (pre2 == null)
				{
					pre2 = itemPredicate;
				} else
				{
					pre2 = pre2.and(itemPredicate);
				}
			}
		}

		// combine both lists
		if (pre1 == null)
		{
			pre3 = pre2;

		} else if (pre2 == null)
		{
			pre3 = pre1;

		} else
		{
			pre3 = pre2.and(pre1);

		}

		// handle custom predicate
		if (customPredicate != null)
		{
			if (pre3 == null)
			{
				pre3 = customPredicate;

			} else
			{
				pre3 = pre3.and(customPredicate);

			}
		}

		return pre3;
	}

	/**
	 * Returns the predicate of a single {@code filterLayer} combined with {@code customPredicate}.
	 *
	 * @param node            the filter layer whose contribution should be evaluated
	 * @param customPredicate additional predicate to apply, or {@code null} for none
	 * @param obb             bounding box used to test the layer's inclusion
	 * @return the combined predicate, or {@code null} if {@code node} is {@code null}
	 */
	public static Predicate<Item> predicateOf(FilterLayer node, Predicate<Item> customPredicate, BoundingBox2 obb)
	{
		if (node == null) return null;
		List<Binding2> list = new ArrayList<>();
		list.add(node);
		return combinePredicates(list, null, Options.UNION, customPredicate, obb);
	}

	/**
	 * Applies {@code mode} to the layer of {@code subject}, creating the layer if needed.
	 *
	 * @param mode    to apply
	 * @param subject to which the mode should be applied
	 * @return the result of {@link #applyModeChange}
	 */
	public boolean applyMode(ClipMode mode, @NonNull SceneLayer subject)
	{
		Binding2 node = this.findItem(subject);
		if (!(node instanceof FilterLayer))
		{
			// create a layer for this subject
			node = new FilterLayer(subject, ClipMode.NONE);
			this.upsertItem(node);
		}

		FilterLayer rootLayerNode = (FilterLayer) node;
		boolean updated = applyModeChange(subject, mode, rootLayerNode.getIsolationMode(), rootLayerNode);

		return updated;
	}

	/**
	 * calls {@link #applyMode(ClipMode, SceneLayer)} method with mode {@link ClipMode#ISOLATE}
	 *
	 * @param input
	 * @return the result of {@link #applyMode(ClipMode, SceneLayer)}
	 */
	public boolean isolate(SceneLayer input)
	{
		return applyMode(ClipMode.ISOLATE, input);
	}

	/**
	 * calls {@link #applyMode(ClipMode, SceneLayer)} method with mode {@link ClipMode#EXCLUDE}
	 *
	 * @param input
	 * @return the result of {@link #applyMode(ClipMode, SceneLayer)}
	 */
	public boolean exclude(SceneLayer input)
	{
		return applyMode(ClipMode.EXCLUDE, input);
	}




	/**
	 * Switches the mode of the given item.
	 *
	 * @param input             the item whose mode changes
	 * @param mode              the requested mode
	 * @param currentRootMode   current mode of the item's layer
	 * @param draggedItemLayers layer of the item
	 * @return the result of the applied change
	 */
	public boolean applyModeChange(Item5 input, ClipMode mode, ClipMode currentRootMode,
								   FilterLayer draggedItemLayers)
	{

		if (!(input instanceof SceneLayer) && currentRootMode == ClipMode.NONE)
		{
			SceneLayer modeNode = SceneLayer.createFor(input, SceneLayer.class);
			AppConfig config = input.getDrawingContext();
			return addItemWithMode(modeNode, config, mode);
		} else if (!(input instanceof SceneLayer) && currentRootMode == mode)
		{
			return removeItemFor((Scope2) input);
		} else
		{
			return this.updateItem(draggedItemLayers,
				(currentRootMode != mode) ? mode : ClipMode.NONE);
		}

	}




	private static String[] pendingStrings;
	public static void setPendingStrings(String[] v) { pendingStrings = v; }
	public static String[] getPendingStrings() { return pendingStrings; }

	private static final String[] strings;

	// Decodes the string table from its encoded sections.
	static
	{
		String[] table = new String[6];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = 8;
		int position = -1;
		int key = 110;
		boolean lastSection = false;
		setPendingStrings(null);
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 114;
						break;
					case 1:
						mask = 109;
						break;
					case 2:
						mask = 25;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 116;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 60;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			position += partLength;
			if (position < encodedLength)
			{
				partLength = encoded.charAt(position);
				continue;
			}
			if (lastSection)
				break;
			// switch to the second encoded section
			encoded = "";
			encodedLength = encoded.length();
			partLength = '\u0013';
			position = -1;
			key = 35;
			lastSection = true;
		}
		strings = table;
	}
}
