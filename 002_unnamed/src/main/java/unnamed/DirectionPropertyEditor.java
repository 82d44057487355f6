package unnamed;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DirectionPropertyEditor extends VectorPropertyEditor {

	private static final List<PropertyType> directionTypes = CollectionUtil.asList(PropertyType.DIRECTION3, PropertyType.DIRECTION3_INVARIANT);
	protected JPanel panel = null;
	protected EditorOptions options;

	protected DirectionPropertyEditor(AxisBinding w, JPanel panel) {
		super(w);
		if (!directionTypes.contains(w.getType())) {
			throw new IllegalArgumentException(messages3[2]);
		}
		this.panel = panel;
	}

	public DirectionPropertyEditor(AxisBinding w, EditorOptions options, JPanel panel) {
		this(w, panel);
		this.options = options;
	}

	@Override
	protected JComponent createComponent() {
		ActionPanel panel_ = new ActionPanel(getDefaultValue(), true, true, context.getType(), getState(), panel);
			panel_.setLayout(new MigLayoutSpec(messages3[0],
					messages3[1],
					messages3[3]).createLayout());
		panel_.setListener(options);
		panel_.applyDirection(Geometry2.directionOf(getProperty()));
		panel_.setPoint(convertForEditor(fetchValue()));
		panel_.addListener(this::applyValue);
		ed = panel_;
		return ed;
	}

	/** Shows the direction in the editor, in the editor's form (see convertForEditor), without storing it. */
	public void setVector(geometry.Vector3dExt direction) {
		setTypedValue(convertForEditor(direction));
	}

	private static final String[] messages3;
	// decodes the message table from two blobs of length-prefixed chunks
static {
	      String[] m = new String[4];
	      int count = unpack("", '\u0007', 73, m, 0);
	      unpack("", '@', 89, m, count);
	      messages3 = m;
}

	/**
	 * Decodes each chunk of the blob into {@code out}, starting at {@code index};
	 * returns the index after the last stored chunk.
	 */
	private static int unpack(String blob, int length, int key, String[] out, int index) {
		int pos = 0;
		while (true) {
			char[] chars = blob.substring(pos, pos + length).toCharArray();
			int n = 0;
			do {
				chars[n] = (char) (chars[n] ^ (key ^ mask(n)));
				n++;
			} while (n < chars.length);
			out[index++] = new String(chars).intern();
			pos += length;
			if (pos >= blob.length()) {
				return index;
			}
			length = blob.charAt(pos);
			pos++;
		}
	}

	private static int mask(int n) {
		switch (n % 7) {
		case 0:
			return 18;
		case 1:
			return 76;
		case 2:
			return 23;
		case 3:
			return 84;
		case 4:
			return 93;
		case 5:
			return 29;
		default:
			return 27;
		}
	}
}
