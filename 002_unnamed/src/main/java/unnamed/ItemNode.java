package unnamed;

import app.layer.ActionRegistry;
import app.layer.Project;

import annotations.NonNull;
import annotations.Bindable;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.function.Function;

public class ItemNode implements ClickHandler, ExpandableNode, ItemKey {

	private Project				item;

	protected final TreeNode7		manager;

	@NonNull
	protected static Function<InputContext, List<MenuItem>>	columnProvider;

	public Object getValue() {
		return getItem();
	}

	public void setValue(final Object val) {
		item = (Project) val;
	}

	public Project getItem() {
		return item;
	}

	public ItemNode(final TreeNode7 treeItemManagerNodeManager, final Project value) {
		manager = treeItemManagerNodeManager;
		item = value;
	}

	public static void setColumnProvider(@NonNull final Function<InputContext, List<MenuItem>> v) {
		columnProvider = v;
	}

	@NonNull
	public Function<InputContext, List<MenuItem>> getColumnProvider() {
		return columnProvider;
	}

	/** The node's menu: the items the column provider gives for the click. */
	@Override
	public List<MenuItem> collectItems(final InputContext context) {
		return getColumnProvider().apply(context);
	}

	@Bindable
	public String getTypeName() {
		return item.getType().getName();
	}

	@Bindable
	public String getCountText() {
		return "" + item.getEntries().size() + LocalizedMessage.format(STRINGS2[4]);
	}

	@Bindable
	public String getDateText() {
		final SimpleDateFormat sdf = new SimpleDateFormat(STRINGS2[2]);
		return sdf.format(item.getDate());
	}

	@Bindable
	public String getTitle() {
		if (item == null) {
			return "";
		}

		final String dflt = item == ActionRegistry.getInstance().getDefaultProject() ? LocalizedMessage.format(STRINGS2[3]) : "";
		return item.getName() + dflt;
	}

	@Bindable
	public String getStatusText() {
		switch (item.getState()) {
			case NONE: {
				return STRINGS2[7];
			}
			case SIMULATED: {
				return STRINGS2[5];
			}
			case PLANNED: {
				return STRINGS2[6];
			}
			case AS_IS: {
				return STRINGS2[0];
			}
			default: {
				return STRINGS2[1];
			}
		}
	}

	private static final String[]	STRINGS2;

	// Decodes the string table from two blocks of length-prefixed, XOR-masked segments
	static {
		final String[] strings = new String[8];
		int i = 0;

		final String[] blocks = { "", "" };
		final char[] firstLengths = { '\b', '\u000b' };
		final int[] keys = { 35, 20 };
		final int[] masks = { 19, 110, 42, 58, 63, 122, 55 };

		for (int block = 0; block < blocks.length; block++) {
			final String s = blocks[block];
			final int n = s.length();
			char c = firstLengths[block];

			for (int j = -1;;) {
				j++;
				final char[] chars = s.substring(j, j + c).toCharArray();
				int q = 0;
				do {
					chars[q] = (char) (chars[q] ^ (keys[block] ^ masks[q % 7]));
					q++;
				} while (q < chars.length);

				strings[i++] = new String(chars).intern();

				if ((j += c) < n) {
					c = s.charAt(j);
					continue;
				}

				break;
			}
		}
		STRINGS2 = strings;

		ItemNode.columnProvider = ClickHandler.defaultColumnProvider();
	}
}
