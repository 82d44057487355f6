package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * {@link Walker} walks the neighbouring {@link Cell}s of a {@link VoxelGrid}, starting at a root cell, until a
 * requested amount of entries is reached.
 */
public class Walker {

	// ****************************************************************************
	// Variables
	// ****************************************************************************
	private Cell root;
	private List<Cell> items;
	private List<Cell> fresh;
	private Map<String, Cell> seen;
	private boolean exhausted;
	private int cursor;
	private VoxelGrid owner;

	public List<Cell> getItems() { return items; }

	public boolean isExhausted() { return exhausted; }

	/**
	 * @param root {@link Cell} to start from.
	 */
	public Walker(VoxelGrid owner, Cell root) {
		this.owner = owner;
		this.root = root;
		reset();
	}

	/**
	 * Resets the walked items and the cursor of this {@link Walker}.
	 */
	public void reset() {
		this.seen = new HashMap<String, Cell>();
		this.items = new ArrayList<Cell>();
		this.fresh = new ArrayList<Cell>();
		this.cursor = 0;
	}

	/**
	 * Walks through neighbors until a certain amount of entries is reached.
	 *
	 * @param targetCount Amount of items to be filled up.
	 * @return All new entries, after the last request (Neighbors)
	 */
	public List<Cell> fillTo(int targetCount) {
		int fillCount = targetCount - items.size();
		if(fillCount <= 0)
			return null;
		return expand(fillCount);
	}

	/**
	 * Walks through neighbors until a certain amount of entries is exceeded.
	 *
	 * @param stepCount Amount of entries to be expanded, -1 for no limit.
	 * @return The newly walked cells, NULL if the walk is exhausted or there is no root.
	 */
	public List<Cell> expand(int stepCount) {
		int[] sharedBuffer = ColorBucket.getSharedBuffer();
		// reset fresh
		this.fresh = new ArrayList<Cell>();

		if(exhausted) return null;
		if(root == null) return null;

		// initialize (if first run)
		int entryCount = 0;
		if(cursor == 0) {
			// init (values & 1st item)
			reset();
			items.add(root);
			seen.put(root.getKey(), root);
			fresh.add(root);
			entryCount += root.getEntryCount();
		}

		// walk; while the shared buffer is set, the first pass skips the end check
		boolean hasNext = false;
		boolean checkEnd = sharedBuffer == null;
		while(!checkEnd || !hasNext) {

			// items
			Cell cell = cursor < items.size() ? items.get(cursor) : null;
			if(cell == null) {
				hasNext = true;
				exhausted = true;
			}

			// neighbors
			if(cell != null || sharedBuffer != null) {
				List<Cell> neighbors = this.owner.neighborsUnvisited(cell, seen);
				if(!CollectionUtil.isNullOrEmpty(neighbors)) {

					// add
					this.items.addAll(neighbors);
					this.fresh.addAll(neighbors);

					// count
					Iterator newNeighbor = neighbors.iterator();
					boolean checkNext = sharedBuffer == null;
					while(!checkNext || newNeighbor.hasNext()) {
						entryCount += ((Cell) newNeighbor.next()).getEntryCount();
						checkNext = true;
					}
				}
			}

			// Inc & Loop break
			cursor++;
			if((stepCount != -1) && (entryCount > stepCount)) {
				hasNext = true;
			}
			checkEnd = true;
		}

		return fresh;
	}

	/**
	 * Walks until the minimum is reached and collects all entries.
	 * 
	 * @param max Step limit for each expansion.
	 * @param min In Entries of {@link PositionedColor}s.
	 */
	public List<PositionedColor> collectRange(int max, int min) {

		// No new -> max reached?
		List<Cell> items = gather(max, min);
		if(CollectionUtil.isNullOrEmpty(items))
			return null;

		// create
		return collectItems();
	}

	/**
	 * Walks until minimum size. (No additional item might return, if size is exceeded, caused be the last item).
	 * 
	 * @param min In Entries of {@link PositionedColor}s.
	 */
	public List<PositionedColor> collect(int min) {
		return collectRange(Settings7.DEFAULT_LIMIT, min);
	}

	/**
	 * Walks the Walker until it is exhausted or the minimum of entries is reached, and returns all walked items.
	 * <p>
	 *
	 * @param max step limit for each expansion.
	 * @param min minimum needed
	 * @return All walked items.
	 */
	public List<Cell> gather(int max, int min) {
		reset();
		int newTotal = 0;
		int[] sharedBuffer = ColorBucket.getSharedBuffer();

		// walk; while the shared buffer is set, the first pass skips the end check
		boolean stateOverTarget = false;
		boolean checkEnd = sharedBuffer == null;
		while(!checkEnd || !stateOverTarget) {
			expand(max);
			if(exhausted) {
				stateOverTarget = true;
				if(sharedBuffer == null) break;
			}

			// entry-count of the new items
			if(fresh != null) {
				Iterator freshItem = fresh.iterator();
				boolean checkNext = sharedBuffer == null;
				while(!checkNext || freshItem.hasNext()) {
					Cell freshie = (Cell) freshItem.next();
					newTotal += freshie.getEntryCount();
					checkNext = true;
				}
			}
			if(newTotal >= min) {
				stateOverTarget = true;
			}
			checkEnd = true;
		}

		// return items in order of addition
		return items;
	}

	/**
	 * Collects all items of this walker, and returns then as entries.
	 *
	 * @return All entries. NULL if 0 items.
	 */
	public List<PositionedColor> collectItems() {
		int[] sharedBuffer = ColorBucket.getSharedBuffer();
		List<Cell> list = items;
		if(CollectionUtil.isNullOrEmpty(list))
			return null;
		List<PositionedColor> retVal = new ArrayList<PositionedColor>();
		Iterator locationalColor = list.iterator();
		boolean checkNext = sharedBuffer == null;
		while(!checkNext || locationalColor.hasNext()) {
			Cell cell = (Cell) locationalColor.next();
			List<PositionedColor> colors = cell.getColors();
			if (colors != null) {
				retVal.addAll(colors);
			}
			checkNext = true;
		}
		return retVal;
	}

	/**
	 * Collects all new items on the {@link #fresh} list, and returns then as entries.
	 *
	 * @return All entries. NULL if 0 items.
	 */
	public List<PositionedColor> collectFresh() {
		int[] sharedBuffer = ColorBucket.getSharedBuffer();
		List<Cell> list = fresh;
		if(CollectionUtil.isNullOrEmpty(list))
			return null;
		List<PositionedColor> retVal = new ArrayList<PositionedColor>();
		Iterator freshItem = list.iterator();
		boolean checkNext = sharedBuffer == null;
		while(!checkNext || freshItem.hasNext()) {
			Cell freshie = (Cell) freshItem.next();
			List<PositionedColor> colors = freshie.getColors();
			if (colors != null) {
				retVal.addAll(colors);
			}
			checkNext = true;
		}
		return retVal;
	}
}
