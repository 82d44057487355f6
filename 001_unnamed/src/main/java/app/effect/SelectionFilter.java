/*
 * Holds scene items, each marked as isolated, excluded or neither, and turns their filters into
 * one predicate over PositionedColor values. Items enter through the addItem overloads,
 * acceptsTarget or setItemMode. Changes to an item's mode or to the combine mode are announced to
 * listeners through dispatchChange with ItemAction.MODIFY. combinePredicates sorts items by
 * isCompound into two lists, joins the filters of items the bounding box does not exclude, and
 * ands the result with a caller's criteria. A static ignoreSelection flag, which the static
 * initializer sets true, decides how the loops start and whether branches fall through; isActive
 * is its negation.
 */
package app.effect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import annotations.NonNull;
import annotations.Nullable2;
import unnamed.LineDrawer;
import unnamed.ConfigMap;
import unnamed.AbstractItemController;
import unnamed.BoundingBox2;
import unnamed.ChangeType;
import unnamed.ChildGroup;
import unnamed.CollectionUtil;
import unnamed.Containment;
import unnamed.ItemAction;
import unnamed.Entity2;
import unnamed.Filter;
import unnamed.ItemModel;
import unnamed.ItemNode;
import unnamed.Log;
import unnamed.OctreeIndex;
import unnamed.PositionedColor;
import unnamed.PovWindow;
import unnamed.Projector3;
import unnamed.SceneElement;
import unnamed.SceneTarget;

/**
 * Keeps isolated and excluded items and combines their filters into {@link PositionedColor} predicates.
 */
public class SelectionFilter extends AbstractItemController
{
	/**
	 * Constant predicates; MATCH_NONE is what combinePredicates returns when a bounding box
	 * excludes an item that must count.
	 */
	public static final Predicate<PositionedColor> MATCH_ALL = color -> true;
	public static final Predicate<PositionedColor> MATCH_NONE = color -> false;

	/**
	 * How filters of the first list in combinePredicates are joined: INTERSECTION ands them and
	 * any other mode ors them; starts as UNION.
	 */
	private Filter combineMode = Filter.UNION;

	public static final float DEFAULT_RATIO = 0.3f;

	public SelectionFilter()
	{
		activate();
	}

	public Filter getMode2()
	{
		return combineMode;
	}

	/**
	 * Every active item is reported as modified, since the combined predicate over all of them
	 * depends on the mode.
	 */
	public void setMode(Filter combineMode)
	{
		this.combineMode = combineMode;
		dispatchChange(getActiveItems(), ItemAction.MODIFY);
	}

	/**
	 * The isolation is set even on an item this controller does not hold, but only a held item
	 * triggers the MODIFY dispatch and validateWith; a null mode is stored as NONE, and false
	 * comes back only for a null item.
	 */
	public boolean updateItem(@Nullable2 IsolationNode item, @Nullable2 IsolationMode mode)
	{
		if (item == null)
		{
			return false;
		}
		if (mode == null)
		{
			mode = IsolationMode.NONE;
		}
		item.setIsolation(mode);
		final boolean contains = containsItem(item);
		if (contains)
		{
			dispatchChange(getActiveItems(), ItemAction.MODIFY);
			validateWith(item, getActiveItems());
		}
		return true;
	}

	/**
	 * Only RECALCULATE_SHAPE changes collect elements; those are dispatched as MODIFY and then all
	 * active items are revalidated, while any other change type skips both steps.
	 */
	@Override
	protected void fireChanges(@NonNull List<? extends SceneElement> items, ChangeType changeType)
	{
		final var isActive = isActive();
		boolean changed = false;
		final List<SceneElement> modify = new ArrayList<>();
		Iterator<? extends SceneElement> iterator = items.iterator();
		// while active, the first element is taken without a hasNext() check
		boolean skipCheck = isActive;
		while (skipCheck || iterator.hasNext())
		{
			skipCheck = false;
			SceneElement i = iterator.next();
			switch (changeType)
			{
				case RECALCULATE_SHAPE ->
				{
					modify.add(i);
					changed = true;
				}
			}
		}
		if (!CollectionUtil.isEmpty(modify))
		{
			this.dispatchChange(modify, ItemAction.MODIFY);
		}
		if (changed)
		{
			validate(this.getActiveItems());
		}
	}

	@Override
	public boolean processItems(List<SceneElement> data)
	{
		return false;
	}

	@Override
	protected boolean applyCurve(PovWindow view, boolean share)
	{
		return false;
	}


	@Override
	public String getPropertyKey()
	{
		return labels[3];
	}

	/**
	 * Each overload wraps the target in a new IsolationNode and returns insertItem's result; this
	 * form leaves mode and ratio to the IsolationNode constructor, and the three-argument form
	 * uses ratio 0.
	 */
	public boolean addItem(@NonNull SceneTarget child, @NonNull Projector3 projector3)
	{
		return insertItem(new IsolationNode(child, projector3));
	}

	public boolean addItem(@NonNull SceneTarget child, @NonNull Projector3 projector3, IsolationMode isolation)
	{
		return insertItem(new IsolationNode(child, projector3, isolation, 0f));
	}

	public boolean addItem(@NonNull SceneTarget child, @NonNull Projector3 projector3, IsolationMode isolation, float ratio)
	{
		return insertItem(new IsolationNode(child, projector3, isolation, ratio));
	}


	@Override
	public List<SceneElement> getActiveItems()
	{
		return items;
	}

	/**
	 * Keeps IsolationNode items whose mode equals the argument, plus every ModeNode item unless
	 * ISOLATE is asked for. Example: with one excluded IsolationNode and one ModeNode, EXCLUDE
	 * returns both and ISOLATE returns neither.
	 */
	public List<SceneElement> getItemsByMode(IsolationMode isolationMode)
	{
		boolean active = isActive();
		List<SceneElement> children = getActiveItems();
		List<SceneElement> filtered = new ArrayList<>(children.size());
		Iterator<SceneElement> iterator = children.iterator();
		// while active, the first element is taken without a hasNext() check
		boolean skipCheck = active;
		while (skipCheck || iterator.hasNext())
		{
			skipCheck = false;
			SceneElement i = iterator.next();
			if (i instanceof IsolationNode && ((IsolationNode) i).getIsolationMode() == isolationMode
				|| i instanceof ModeNode && isolationMode != IsolationMode.ISOLATE)
			{
				filtered.add(i);
			}
		}
		return filtered;
	}

	/**
	 * Each count builds the full filtered list through getItemsByMode.
	 */
	public int countIsolated()
	{
		return getItemsByMode(IsolationMode.ISOLATE).size();
	}

	public int countExcluded()
	{
		return getItemsByMode(IsolationMode.EXCLUDE).size();
	}

	public List<SceneElement> getExcluded()
	{
		return getItemsByMode(IsolationMode.EXCLUDE);
	}

	public List<SceneElement> getIsolated()
	{
		return getItemsByMode(IsolationMode.ISOLATE);
	}

	@Override
	public String getLabel()
	{
		return labels[0];
	}

	@Override
	public String getDescription()
	{
		return labels[5];
	}

	@Override
	public String getTooltip()
	{
		return labels[2];
	}

	/**
	 * Adds a new IsolationNode only for an entity that hasProperty accepts and that is not already
	 * held, returning putItem's result; otherwise false.
	 */
	@Override
	public boolean acceptsTarget(Entity2 entity2)
	{
		if (hasProperty(entity2) && !hasItem(entity2))
		{
			return putItem(new IsolationNode(entity2, entity2.getProjector()), true);
		}
		return false;
	}

	/**
	 * Uses this instance's items and mode; with no active items the result is null even when
	 * predicate is given, because combinePredicates checks the selection first.
	 */
	public Predicate<PositionedColor> buildPredicate(Predicate<PositionedColor> predicate, BoundingBox2 boundingBox)
	{
		return combinePredicates(this.getActiveItems(), this.getMode2(), predicate, boundingBox);
	}

	@Override
	public ItemModel createModel()
	{
		return null;
	}

	/**
	 * Excluded here means a held IsolationNode that is not compound, and isPinned is the compound
	 * counterpart, so for a held node exactly one of the two is true and for anything else both
	 * are false.
	 */
	public boolean isExcluded(ItemNode property)
	{
		var singleTechnique = findItem(property);
		if (singleTechnique instanceof IsolationNode isolationNode)
		{
			return !isolationNode.isCompound();
		}
		return false;
	}

	public boolean isPinned(ItemNode node)
	{
		var singleTechnique = findItem(node);
		if (singleTechnique instanceof IsolationNode isolationNode)
		{
			return isolationNode.isCompound();
		}
		return false;
	}


	public static boolean isIgnoreSelection()
	{
		return ignoreSelection;
	}

	public static void setIgnoreSelection(boolean ignoreSelection)
	{
		SelectionFilter.ignoreSelection = ignoreSelection;
	}

	/**
	 * False until setIgnoreSelection(false) is called, since the static initializer sets
	 * ignoreSelection true.
	 */
	public static boolean isActive()
	{
		return !isIgnoreSelection();
	}

	/** Control flag of the item styles: off unless set, a preset then stops at its own settings. */
	private static boolean primary;

	/** Control flag of the item styles: on unless cleared, each preset and persisted style then ends where it should. */
	private static boolean secondary = true;

	public static boolean primaryFlag()
	{
		return primary;
	}

	public static boolean secondaryFlag()
	{
		return secondary;
	}

	/** The settings the element named name keeps on the entity, as the attribute of that name; null when it keeps none. */
	public static ConfigMap readProperties(Entity2 entity, String name)
	{
		// The attribute's string form is what LineDrawer.parseAttributes reads; a null entity and
		// a missing attribute both give null.
		Object value = entity == null ? null : entity.getAttributeValue(name);
		return value == null ? null : LineDrawer.parseAttributes(value.toString());
	}

	/**
	 * With selection ignored, non-editable items are skipped and compound items go only to
	 * grouped; otherwise every item goes to individual and compound ones to grouped as well.
	 * grouped is passed as the first list, joined by mode, and individual as the second, anded
	 * together. An empty selection yields null before mainCriteria is looked at.
	 */
	public static Predicate<PositionedColor> combinePredicates(List<SceneElement> selection, Filter mode, Predicate<PositionedColor> mainCriteria, BoundingBox2 boundingBox)
	{
		final boolean ignoreSelection = isIgnoreSelection();
		if (CollectionUtil.isEmpty(selection)) return null;

		List<SceneElement> grouped = new ArrayList<>();
		List<SceneElement> individual = new ArrayList<>();
		Iterator<SceneElement> iterator = selection.iterator();
		// unless selection is ignored, the first element is taken without a hasNext() check
		boolean skipCheck = !ignoreSelection;
		while (skipCheck || iterator.hasNext())
		{
			skipCheck = false;
			SceneElement item = iterator.next();
			if (!item.isEditable() && ignoreSelection)
			{
				continue;
			}
			if (item.isCompound())
			{
				grouped.add(item);

				if (ignoreSelection) continue;
			}
			individual.add(item);
		}

		return combinePredicates(grouped, individual, mode, mainCriteria, boundingBox);
	}

	/**
	 * The first-list predicate is built by mode and the second by and, then both are anded with
	 * mainCriteria; a null part is left out, so null comes back only when all three parts are
	 * null.
	 */
	public static Predicate<PositionedColor> combinePredicates(List<SceneElement> itemsA, List<SceneElement> itemsB, Filter mode, Predicate<PositionedColor> mainCriteria, BoundingBox2 boundingBox)
	{
		final boolean ignoreSelection = isIgnoreSelection();
		Predicate<PositionedColor> combined = null;
		if (itemsA != null) for (SceneElement individualItem : itemsA)
		{
			var individualPred = individualItem.getFilter();
			// Containment is computed only for a valid box; an exception while computing it is
			// logged and leaves UNKNOWN, so the item is still kept.
			Containment containment = Containment.UNKNOWN;
			if (BoundingBox2.isValid(boundingBox))
			{
				try
				{
					containment = individualItem.getTarget().getContainment(boundingBox);
				} catch (Exception e)
				{
					Log.LOGGER.error(labels[4]);
					Log.LOGGER.error(Log.getStackTrace(e));
				}
			}
			// With ignoreSelection set, the first kept filter starts the result and each later one
			// is anded under INTERSECTION or ored otherwise; for example filters p and q give
			// p.or(q) under UNION and p.and(q) under INTERSECTION.
			if (containment != Containment.EXCLUDED)
			{
				if (combined == null)
				{
					combined = individualPred;
					if (ignoreSelection) continue;
				}
				if (mode == Filter.INTERSECTION)
				{
					combined = combined.and(individualPred);

					if (ignoreSelection) continue;
				}
				combined = combined.or(individualPred);

				if (ignoreSelection) continue;
			}
			// an excluded item empties an intersection or a single-item selection
			if (mode == Filter.INTERSECTION)
			{
				return MATCH_NONE;
			}
			if (itemsA.size() == 1) return MATCH_NONE;
		}

		Predicate<PositionedColor> compoundedCombined = null;
		if (itemsB != null) for (SceneElement compoundedItem : itemsB)
		{
			// Items outside the box are only skipped in this list rather than emptying the result;
			// with ignoreSelection set the kept filters are anded, so p and q give p.and(q).
			Containment containment2 = Containment.UNKNOWN;
			if (BoundingBox2.isValid(boundingBox))
			{
				try
				{
					containment2 = compoundedItem.getTarget().getContainment(boundingBox);
				} catch (Exception e)
				{
					Log.LOGGER.error(labels[1]);
					Log.LOGGER.error(Log.getStackTrace(e));
				}
			}
			if (containment2 == Containment.EXCLUDED) continue;
			final var compounded = compoundedItem.getFilter();
			if (compoundedCombined == null)
			{
				compoundedCombined = compounded;
				if (ignoreSelection) continue;
			}
			compoundedCombined = compoundedCombined.and(compounded);
		}

		// The second-list predicate is the receiver of and, so Predicate.and tests its filters
		// first and skips the first list's filters when they fail; mainCriteria is tested last.
		Predicate<PositionedColor> primaryPredicate = combined;
		if (compoundedCombined == null)
		{
			primaryPredicate = combined;
		}
		else
		{
			if (combined == null) primaryPredicate = compoundedCombined;
			else
				primaryPredicate = compoundedCombined.and(combined);
		}
		if (mainCriteria == null)
		{
			return primaryPredicate;
		}
		else if (primaryPredicate == null)
		{
			primaryPredicate = mainCriteria;
		}
		else
		{
			primaryPredicate = primaryPredicate.and(mainCriteria);
		}
		return primaryPredicate;
	}

	/**
	 * Each factory returns null for a null argument; passed to combinePredicates as mainCriteria,
	 * that null simply leaves the criteria out.
	 */
	public static Predicate<PositionedColor> distanceFilter(Entity2 entity, double distance)
	{
		return entity != null ? new BelowThresholdFilter(entity, distance) : null;
	}

	public static Predicate<PositionedColor> segmentFilter(Entity2 entity, double mid, double width)
	{
		return entity != null ? new AbsoluteRangeFilter(entity, mid, width) : null;
	}

	public static Predicate<PositionedColor> boxFilter(Entity2 entity2, double range, double epsilon)
	{
		return entity2 != null ? new AbsoluteExceedFilter(entity2, range, epsilon) : null;
	}

	public static Predicate<PositionedColor> typeFilter(OctreeIndex index)
	{
		return index != null ? new HitTestFilter(index) : null;
	}

	/**
	 * Runs the two-list form with the item as the only first-list entry in UNION mode; if the box
	 * excludes that item, the size-one check returns MATCH_NONE.
	 */
	public static Predicate<PositionedColor> singlePredicate(IsolationNode item, Predicate<PositionedColor> mainCriteria, BoundingBox2 boundingBox)
	{
		if (item == null)
		{
			return null;
		}
		List<SceneElement> singleton = new ArrayList<>();
		singleton.add(item);
		return combinePredicates(singleton, null, Filter.UNION, mainCriteria, boundingBox);
	}

	/**
	 * A child without an IsolationNode first gets one in mode NONE, so applyMode always receives a
	 * node and its current mode.
	 */
	public boolean setItemMode(IsolationMode isolationMode, @NonNull ChildGroup child)
	{
		SceneElement item = findItem(child);
		if (!(item instanceof IsolationNode))
		{
			item = new IsolationNode(child, IsolationMode.NONE);
			insertItem(item);
		}
		IsolationNode isolationNode = (IsolationNode) item;
		return applyMode(child, isolationMode, isolationNode.getIsolationMode(), isolationNode);
	}

	public boolean isolate(ChildGroup child)
	{
		return setItemMode(IsolationMode.ISOLATE, child);
	}

	public boolean exclude(ChildGroup child)
	{
		return setItemMode(IsolationMode.EXCLUDE, child);
	}

	/**
	 * From setItemMode the child is a ChildGroup, so only the last branch runs: asking for the
	 * current mode resets it to NONE, any other mode is set. Example: an EXCLUDE node asked for
	 * EXCLUDE becomes NONE, asked for ISOLATE it becomes ISOLATE. For other entities, current mode
	 * NONE adds a new child entry and a matching mode removes the entry.
	 */
	public boolean applyMode(Entity2 child, IsolationMode isolationMode, IsolationMode modeB, IsolationNode filter)
	{
		final boolean isShuffle = child instanceof ChildGroup;
		if (!isShuffle && modeB == IsolationMode.NONE)
		{
			return addItem(ChildGroup.createChild(child, ChildGroup.class), child.getProjector(), isolationMode);
		}
		if (!isShuffle && modeB == isolationMode)
		{
			return removeByKey(child);
		}
		return updateItem(filter, modeB != isolationMode ? isolationMode : IsolationMode.NONE);
	}

	/**
	 * Six texts filled once by the static initializer: index 0 is the label, 2 the tooltip, 5 the
	 * description, 3 the property key, and 4 and 1 the two containment log messages.
	 */
	private static final String[] labels;

	/**
	 * ignoreSelection is set true before the texts are built. Reading runs over two encoded parts
	 * in turn, each with its own starting chunk length and base; within a part each chunk is
	 * unmasked and interned into the next slot, and the character after it gives the next chunk's
	 * length, until the second part is used up.
	 */
	static
	{
		setIgnoreSelection(true);
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\b';
		int index = -1;
		int base = 41;
		boolean lastPart = false;
		// each part holds length-prefixed chunks; every character is xored with the part's base and a seven-step key
		while (true)
		{
			char[] chars = encoded.substring(++index, index + chunkLength).toCharArray();
			int pos = 0;
			do
			{
				int key;
				switch (pos % 7)
				{
					case 0:
						key = 36;
						break;
					case 1:
						key = 74;
						break;
					case 2:
						key = 101;
						break;
					case 3:
						key = 7;
						break;
					case 4:
						key = 107;
						break;
					case 5:
						key = 48;
						break;
					default:
						key = 98;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (base ^ key));
			}
			while (++pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((index += chunkLength) < length)
			{
				chunkLength = encoded.charAt(index);
				continue;
			}
			if (lastPart)
			{
				break;
			}
			lastPart = true;
			encoded = "";
			length = "".length();
			chunkLength = '\u001a';
			index = -1;
			base = 126;
		}
		labels = decoded;
	}

	/**
	 * Static, so it is shared by every instance and read by the static combinePredicates methods
	 * as well as by isActive.
	 */
	private static boolean ignoreSelection;

}
