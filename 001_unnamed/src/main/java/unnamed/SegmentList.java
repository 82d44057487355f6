/*
 * Keeps a list of Segment2 values together with a matching list of SegmentNode wrappers, and shows
 * them as a tree. setSegments replaces both lists together, one wrapper per segment in the same
 * order. toTree then builds a TreeNode2 root with one child per wrapper, so it yields children
 * only after setSegments has run at least once. findSegmentsByTask searches the current segments.
 * onSelectionChanged hands redraws to the owning AppContext3.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SegmentList {
	private PropertyBag store = new PropertyBag();
	/**
	 * Always the same length and order as nodes once setSegments has run.
	 */
	protected List<Segment2> segments = new ArrayList<Segment2>();
	/**
	 * Stays null until the first setSegments call.
	 */
	protected List<SegmentNode> nodes = null;
	protected AppContext3 owner;

	public SegmentList(AppContext3 owner) {
		this.owner = owner;
	}

	public AppContext3 getOwner() {
		return this.owner;
	}

	public List<SegmentNode> getNodes() {
		return this.nodes;
	}

	public List<Segment2> getSegments() {
		return this.segments;
	}

	public PropertyBag getStore() {
		return this.store;
	}

	/**
	 * Set once in the static block and written to the debug log by each toTree call.
	 */
	private static final String LOG_TAG;

	static {
		// decode the stored log text
		char[] chars = "".toCharArray();
		int p = 0;
		do {
			int mask;
			switch (p % 7) {
			case 0:
				mask = 94;
				break;
			case 1:
				mask = 28;
				break;
			case 2:
				mask = 85;
				break;
			case 3:
				mask = 39;
				break;
			case 4:
				mask = 46;
				break;
			case 5:
				mask = 73;
				break;
			default:
				mask = 92;
				break;
			}
			// Each char is XORed with 32 ^ mask, and the mask repeats every seven positions.
			chars[p] = (char) (chars[p] ^ (32 ^ mask));
			p++;
		} while (p < chars.length);
		LOG_TAG = new String(chars).intern();
	}

	/**
	 * A null task gives null, not an empty list. Otherwise the result is a new list, possibly
	 * empty, in segment order, and matching uses contains (equals).
	 */
	public List<Segment2> findSegmentsByTask(ChartOrderItem task) {
		if (task == null) {
			return null;
		}
		List<Segment2> rls = new ArrayList<Segment2>();
		for (int i = 0; i < this.segments.size(); i++) {
			Segment2 s = this.segments.get(i);
			if (s.getTasks().contains(task)) {
				rls.add(s);
			}
		}
		return rls;
	}

	public void setSegments(List<Segment2> segments) {

		// The old nodes list is emptied before it is replaced, so a caller still holding it from
		// getNodes sees it empty.
		if (this.nodes != null) {
			this.nodes.clear();
		}

		// Cleared in place, so a list obtained from getSegments stays the live list.
		this.segments.clear();
		this.nodes = new ArrayList<SegmentNode>();
		// A null argument leaves both lists empty but makes nodes non-null.
		if (segments != null) {
			for (Iterator iterator = segments.iterator(); iterator.hasNext();) {

				Segment2 segment = (Segment2) iterator.next();
				SegmentNode sn = new SegmentNode(this, segment);
				this.nodes.add(sn);
				this.segments.add(segment);
			}
		}
	}

	public TreeNode2 toTree() {
		Log.Logs.debug(LOG_TAG);

		TreeNode2 rl = new TreeNode2();
		// The root carries a TransferableNode with no item.
		TransferableNode bn = new TransferableNode(null);

		rl.setNode(bn);

		if (this.nodes != null) {
			for (Iterator iterator = this.nodes.iterator(); iterator.hasNext();) {

				SegmentNode sn = (SegmentNode) iterator.next();
				TreeNode2 child = new TreeNode2();
				rl.addChild(child);
				TransferableNode node = new TransferableNode(sn);
				child.setNode(node);
			}
		}

		return rl;
	}

	/** The selection in a view of the list changed: the owner's views are drawn again to show it. */
	public void onSelectionChanged() {
		if (this.owner != null) {
			this.owner.refresh();
		}
	}
}
