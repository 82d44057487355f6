/*
 * Combo box whose items are three String arrays of three TEXTS entries each, drawn by
 * KeyedCellRenderer. Items are matched by their third element, and when nothing matches the
 * selection falls back to TEXTS[3], the third element of the first row. TEXTS holds ten values
 * that are built once at class load.
 */
package unnamed;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class KeyedComboBox extends JComboBox<Object>
{

	private static final long serialVersionUID = 1L;

	String[][] items;

	private ComboBoxModel<Object> model;

	public KeyedComboBox()
	{

		super();

		items = new String[3][];
		items[0] = new String[]{TEXTS[9],TEXTS[7],TEXTS[3]};
		items[1] = new String[]{TEXTS[2],TEXTS[0],TEXTS[8]};
		items[2] = new String[]{TEXTS[6],TEXTS[5],TEXTS[4]};

		model = new DefaultComboBoxModel<Object>();
		setModel(model);

		setRenderer(new KeyedCellRenderer());

		addItems(items);

	}

	public void addItems(String[][] rows)
	{

		String style = ColorPickerPanel.getCurrentStyle();
		// without a current style the first row is taken before the bounds check
		for (int i = 0, j = rows.length; style == null && i == 0 || i < j; i++)
		{
			String[] row = rows[i];
			DefaultComboBoxModel<Object> dcbf = (DefaultComboBoxModel<Object>) model;
			dcbf.addElement(row);
		}

	}

	public void selectByKey(String key)
	{

		boolean flag = false;
		String style = ColorPickerPanel.getCurrentStyle();

		String lowerKey = key.toLowerCase();
		int i = getItemCount();

		// With a current style, the scan stops at the first match. Without one, it always enters
		// for index 0 and scans every row, so the last matching row stays selected.
		for (int j = 0; style == null && j == 0 || j < i; j++)
		{
			String[] row = (String[]) getItemAt(j);
			if (lowerKey.equals(row[2]))
			{
				setSelectedItem(row);
				flag = true;
				if (style != null)
				{
					break;
				}
			}
		}

		if (flag == false)
		{
			// This is an identity test against the interned TEXTS[1]. Any other unmatched key
			// retries with TEXTS[3].
			if (lowerKey != TEXTS[1])
			{
				selectByKey(TEXTS[3]);
			}
		}

	}

	public String getSelectedKey()
	{

		String[] row = (String[]) getSelectedItem();
		// Returns the third element of the selected row.
		return row[2];

	}

	/**
	 * XORs each char with base ^ a key that cycles through seven values by position, then returns
	 * the interned string.
	 */
	private static String decode(String segment, int base)
	{
		char[] chars = segment.toCharArray();
		int pos = 0;
		do
		{
			int key;
			switch (pos % 7)
			{
				case 0:
					key = 93;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 105;
					break;
				case 4:
					key = 55;
					break;
				case 5:
					key = 46;
					break;
				default:
					key = 34;
					break;
			}
			chars[pos] ^= base ^ key;
		}
		while (++pos < chars.length);
		return new String(chars).intern();
	}

	private static final String[] TEXTS;
static {
	String[] result = new String[10];
	int count = 0;
	String data = "";
	int dataLength = data.length();
	int segmentLength = 21;
	int start = -1;
	while (true)
	{
		start++;
		result[count++] = decode(data.substring(start, start + segmentLength), 13);
		if ((start += segmentLength) >= dataLength)
		{
			break;
		}
		segmentLength = data.charAt(start);
	}
	data = "";
	dataLength = data.length();
	segmentLength = 2;
	start = -1;
	while (true)
	{
		start++;
		result[count++] = decode(data.substring(start, start + segmentLength), 34);
		if ((start += segmentLength) >= dataLength)
		{
			break;
		}
		segmentLength = data.charAt(start);
	}
	TEXTS = result;
}}
