/*
 * Lists seven boolean settings for a shape's bottom and top coordinates, height and offsets ahead
 * of the inherited items. Their labels are decoded at class load in two passes over packed texts,
 * each with its own key, filling one array. A private helper turns a text field's number into a
 * scaled distance for the current selected shape.
 */
package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

public class PositionProperties extends ObjectItemProvider {

	public PositionProperties() {
	}

	private static final String[] names;

	static {
		final String[] decoded = new String[7];
		// The first pass returns the next free index, so the second pass continues the array there
		// instead of overwriting its start.
		final int next = unpack("", 26, 36, decoded, 0);
		unpack("", 25, 15, decoded, next);
		names = decoded;
	}

	/*
	 * Splits the length-prefixed packed text, decodes each part with the key and
	 * stores it from the given index on; returns the next free index.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] into, int index) {
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			// Each part is decoded with the pass's key before it is stored, so parts from the two
			// passes use different keys.
			into[index++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
		}
	}

	/* XOR-decodes the text with the key and a mask that cycles over seven values. */
	private static String decode(String text, int key) {
		final char[] chars = text.toCharArray();
		int i = 0;
		do {
			final int mask;
			switch (i % 7) {
			case 0:
				mask = 23;
				break;
			case 1:
				mask = 105;
				break;
			case 2:
				mask = 125;
				break;
			case 3:
				mask = 66;
				break;
			case 4:
				mask = 35;
				break;
			case 5:
				mask = 65;
				break;
			default:
				mask = 28;
				break;
			}
			// Both the key and the cycling mask are XORed into each char, so equal texts decode
			// differently under the keys 36 and 15.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}


	@Override
	public List<ToolContext2> getItems(Bindable t) {

		final MigLayoutConfig config = SwingStyles.createDefaultSpec(); 

		final List<ToolContext2> list =  new ArrayList<ToolContext2>();
		final String[] items = names;
		// The labels are taken out of array order; for example X_BOTTOM uses index 5 and Y_TOP
		// index 0.
		list.add(new BooleanSetting(new LocalizedString(items[5]), ShapeDimension.X_BOTTOM, t, config));
		list.add(new BooleanSetting(new LocalizedString(items[6]), ShapeDimension.Y_BOTTOM, t, config));
		list.add(new BooleanSetting(new LocalizedString(items[4]), ShapeDimension.X_TOP, t, config));
		list.add(new BooleanSetting(new LocalizedString(items[0]), ShapeDimension.Y_TOP, t, config));
		list.add(new BooleanSetting(new LocalizedString(items[1]), ShapeDimension.HEIGHT, t, config));
		list.add(new BooleanSetting(new LocalizedString(items[2]), ShapeDimension.X_OFFSET, t, config));
		list.add(new BooleanSetting(new LocalizedString(items[3]), ShapeDimension.Y_OFFSET, t, config));

		list.addAll(super.getItems(t));
		return list;
	}


	/**
	 * Returns null when nothing is selected, when the selection is not a ShapeElement or when the
	 * field's text is not a number. Otherwise it writes the number times 1000 into wrapper[0], so
	 * "2.5" gives 2500, locks the panel and returns the shape. The component must be a JTextField
	 * for the cast to hold.
	 */
	private static ShapeElement parseDistance(Object shareable, Component c, double[] wrapper) {
		final BasePanel parentPanel = (BasePanel) shareable;
		parentPanel.getController();
		final Entity2 shape = SelectionManager.getCurrentSelectedItem();
		if (shape == null) {
			return null;
		}
		if (! (shape instanceof ShapeElement)) {
			return null;
		}
		final JTextField source = (JTextField)c;
		if (! NumberParser.isNumber(source.getText())) {
			return null;
		}
		wrapper[0] = 1000 * Double.parseDouble(source.getText());
		parentPanel.setLocked(true);
		return (ShapeElement) shape;

	}

	/**
	 * Has an empty body, so it changes neither the map nor the item.
	 */
	public static void configure(ConfigMap m, ShapeElement item) {
	}

}
