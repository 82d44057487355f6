/*
 * Combo box over a DefaultComboBoxModel whose items come from ProjectFolder lists and are drawn by
 * DirectoryCellRenderer. Key lookups treat each item as a String array and match its third
 * element. When no item matches, the lookup falls back to an entry of LABELS, which is built once
 * at class load.
 */
package unnamed;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class DirectoryComboBox extends JComboBox<Object>
{

	private static final long serialVersionUID =
	1L;

	private List<ProjectFolder> entries = null;

	private ComboBoxModel<Object> model = new DefaultComboBoxModel<Object>();

	public DirectoryComboBox()
	{

		setModel(model);

		setRenderer(new DirectoryCellRenderer());

		addEntries(entries);

	}

	/**
	 * Appends each folder to the model in iteration order. Duplicates stay as separate items.
	 */
	public void addEntries(List<ProjectFolder> folders)
	{

		boolean flag = Flags4.isFlagSet();
		// when the flag is not set the first element is taken before hasNext is checked
		for (Iterator<ProjectFolder> iterator = folders.iterator(); !flag || iterator.hasNext(); flag = true)
		{
			ProjectFolder folder = iterator.next();
			DefaultComboBoxModel<Object> dcbm = (DefaultComboBoxModel<Object>) model;
			dcbm.addElement(folder);
		}

	}

	public void selectByKey(String key)
	{

		boolean flag1 = Flags4.isFlagSet();
		boolean flag2 = false;
		String lowerKey = key.toLowerCase();
		int i = getItemCount();

		// With flag1 set, the scan stops at the first match. Otherwise it always enters for index
		// 0 and scans every row, so the last matching row ends up selected.
		for (int j = 0; !flag1 && j == 0 || j < i; j++)
		{
			String[] row = (String[]) getItemAt(j);
			if (lowerKey.equals(row[2]))
			{
				setSelectedItem(row);
				flag2 = true;
				if (flag1)
				{
					break;
				}
			}
		}

		if (flag2 == false)
		{
			// This is an identity test against the interned LABELS[0]. Any other unmatched key
			// retries with LABELS[1].
			if (lowerKey != LABELS[0])
			{
				selectByKey(LABELS[1]);
			}
		}

	}

	public String getSelectedKey()
	{

		String[] row = (String[]) getSelectedItem();

		return row[2];

	}

	public void loadDirectory(String path)
	{

		boolean flag = Flags4.isOtherFlagSet();

		entries.clear();

		File directory = new File(path);

		// Only files accepted by a SuffixFilter built with this box are listed.
		File[] files = directory.listFiles(new SuffixFilter(this));
		for (int i = 0, j = files.length; flag && i == 0 || i < j; i++)
		{
			File file = files[i];

		}

	}
	private static final String[] LABELS;
static {
	String[] result = new String[2];
	int count = 0;
	String data = "";
	int dataLength = data.length();
	int segmentLength = 2;
	int start = -1;
	while (true)
	{
		start++;
		char[] chars = data.substring(start, start + segmentLength).toCharArray();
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
					key = 89;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 96;
					break;
				case 4:
					key = 117;
					break;
				case 5:
					key = 67;
					break;
				default:
					key = 23;
					break;
			}
			chars[pos] ^= 46 ^ key;
		}
		while (++pos < chars.length);
		result[count++] = new String(chars).intern();
		if ((start += segmentLength) >= dataLength)
		{
			break;
		}
		segmentLength = data.charAt(start);
	}
	LABELS = result;
}}
