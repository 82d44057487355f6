package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Holds a group of {@link Cell}s of a {@link VoxelGrid}. */
public class ItemGroup2 {

	private VoxelGrid owner;

	public VoxelGrid getOwner() { return owner; }

	private List<Cell> items = new ArrayList<>();

	public List<Cell> getItems() { return items; }

	public void setItems(List<Cell> items) { this.items = items; }

	/**
	 * Add 1 item, if not yet contained.
	 * 
	 * @param item to add.
	 */
	public void addItem(Cell item) {
		if(item == null) return;
		if((items == null)) {
			items = new ArrayList<>();
		}
		if((items.contains(item)))
			return;
		items.add(item);
	}

	/**
	 * Add multiple items, skipping the ones already contained.
	 *
	 * @param list items to add.
	 */
	public void addItems(List<Cell> list) {
		int[] sharedBuffer = ColorBucket.getSharedBuffer();
		if((list == null) || (list.isEmpty()))
			return;
		if((items == null)) {
			items = new ArrayList<>();
		}
		Iterator item = list.iterator();
		// while the shared buffer is set, the first element is taken without a hasNext() check
		boolean checkNext = sharedBuffer == null;
		while(!checkNext || item.hasNext()) {
			Cell entry = (Cell) item.next();
			if(!(items.contains(entry))) {
				items.add(entry);
			}
			checkNext = true;
		}
	}

	public long weight;

	/* ******************************************************************
	 * Constructors
	 ****************************************************************** */
	public ItemGroup2(VoxelGrid voxelGrid) {
		this.owner = voxelGrid;
	}

	/**
	 * @return All entries. NULL if there are no items.
	 */
	public List<PositionedColor> collectEntries() {
		int[] sharedBuffer = ColorBucket.getSharedBuffer();
		List<Cell> list = getItems();
		if(list == null)
			return null;
		List<PositionedColor> retVal = new ArrayList<>();
		Iterator cell = list.iterator();
		boolean checkNext = sharedBuffer == null;
		while(!checkNext || cell.hasNext()) {
			Cell current = (Cell) cell.next();
			List<PositionedColor> colors = current.getColors();
			if (colors != null) {
				retVal.addAll(colors);
			}
			checkNext = true;
		}
		return retVal;
	}

	/**
	 * @return {@link Mesh} of this {@link ItemGroup2}.
	 */
	public Mesh createResult() {
		Mesh mesh = Cell.buildMesh(owner, getItems());
		return mesh;
	}
}
