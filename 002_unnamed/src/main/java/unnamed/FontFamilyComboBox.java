/*
 * Editable combo box of FontSample items for font families. It lists recently chosen families
 * first, then a sample built with a null name, then every sorted family that FontLookup finds.
 * Choosing an item moves its name to the front of the recent list, trims the list to maxRecent and
 * rebuilds the items while keeping the selection. rebuildItems refills two name-to-sample maps
 * that selectFont uses to find items by name.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Editable combo box of font families that lists the recently chosen fonts
 * before all available ones.
 */
public class FontFamilyComboBox extends JComboBox<Object> implements
ItemListener
{

	private static final long serialVersionUID =
	1L;

	String fontName = DEFAULT_FONT;

	int fontSize;

	private int maxRecent;

	List<String> families;

	private HashMap<String, FontSample> fontItems;

	private LinkedList<String> recentFonts;

	private HashMap<String, FontSample> recentItems;

	/**
	 * Guard that lets selectFont skip a nested call triggered by its own setSelectedItem.
	 */
	private boolean selecting;

	public FontFamilyComboBox()
	{

		super();
		maxRecent = 5;
		fontItems = new HashMap<String, FontSample>();
		recentItems = new HashMap<String, FontSample>();
		String[] familyNames = GraphicsEnvironment
		.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		Arrays.sort(familyNames);
		// Arrays.asList gives a fixed-size list backed by the sorted array, and it is read only by
		// rebuildItems.
		families = Arrays.asList(familyNames);
		recentFonts = new LinkedList<String>();
		JLabel label = new JLabel();
		Font labelFont = label.getFont();
		// The starting sample size is the default JLabel font size.
		fontSize = labelFont.getSize();
		rebuildItems(null);
		setEditable(true);
		setEditor(new AutoCompleteComboEditor(this));
		setRenderer(new ItemCellRenderer(this));
		addItemListener(this);

	}

	private boolean isAvailable(String name)
	{

		if (FontLookup.find(name) != null)
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	public int getFontSize()
	{

		return fontSize;

	}

	public void setFontSize(int size)
	{

		fontSize = size;

		rebuildItems(getSelectedFontName());

	}

	public String getFontName()
	{

		return fontName;

	}

	public void setFontName(String name)
	{

		// A null or empty name is stored as null.
		fontName = (name != null) && (name.length() > 0) ? name
		: null;

		rebuildItems(getSelectedFontName());

	}

	public int getMaxRecent()
	{

		return maxRecent;

	}

	public void setMaxRecent(int max)
	{

		boolean flag1 = FileUtils2.listCounters() != null;
		boolean flag2 = false;

		maxRecent = max;

		// without counters the first removal happens before the size check
		while (!flag1 && !flag2 || recentFonts.size() > max)
		{
			// Names are removed from the oldest end. For example, five recent names with max 3
			// drop the last two, and max 0 empties the list.
			recentFonts.removeLast();
			flag2 = true;
		}

		// The items are rebuilt only when a name was removed.
		if (flag2)
		{
			rebuildItems(getSelectedFontName());
		}

		return;

	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{

		String name = getSelectedFontName();

		// Nothing is recorded when no family is selected, when maxRecent is 0, or when the name is
		// already first.
		if (name != null && maxRecent > 0
			&& (recentFonts.size() <= 0 || !recentFonts.getFirst().equals(name)))
		{

			// Removing the name first moves an existing entry instead of duplicating it. For
			// example, [A, B, C] with C chosen becomes [C, A, B].
			recentFonts.remove(name);
			recentFonts.addFirst(name);

			// Only one name can have been added, so dropping one is enough to get back within
			// maxRecent.
			if (recentFonts.size() > maxRecent)
			{
				recentFonts.removeLast();
			}

			rebuildItems(name);

		}

		return;

	}

	private void rebuildItems(String selection)
	{

		boolean flag =
		FileUtils2.listCounters() != null;

		removeAllItems();
		fontItems.clear();
		recentItems.clear();

		// The recent group and the null-name sample appear only when the recent list is non-empty.
		if (recentFonts.size() > 0)
		{
			Iterator<String> recentIterator = recentFonts.iterator();
			for (boolean checked = flag; !checked || recentIterator.hasNext(); checked = true)
			{
				String name = recentIterator.next();

				FontSample sample = new FontSample(this, name);

				addItem(sample);
				recentItems.put(name, sample);
			}
			addItem(new FontSample(this, null));
		}

		Iterator<String> familyIterator = families.iterator();
		for (boolean checked = flag; !checked || familyIterator.hasNext(); checked = true)
		{
			String name = familyIterator.next();

			// Families that FontLookup cannot find are left out of both the box and fontItems.
			if (isAvailable(name))
			{
				FontSample sample = new FontSample(this, name);

				addItem(sample);
				fontItems.put(name, sample);
			}

		}

		if (selection != null)
		{
			// Reselects the caller's family after removeAllItems has cleared it.
			selectFont(selection);
		}

	}

	/**
	 * Makes the given family the default one of the box and selects it.
	 */
	public void setDefaultFamily(String name)
	{

		// setFontName rebuilds with the current selection, and then the given name is selected.
		setFontName(name);
		selectFont(name);

	}

	public void loadItems(String name)
	{

		setDefaultFamily(name);

	}

	public String getSelectedFamily()
	{

		return getSelectedFontName();

	}

	public String getSelectedText()
	{

		return getSelectedFontName();

	}

	public String getSelectedFontName()
	{

		return getSelectedItem() != null ? (((FontSample) getSelectedItem())).font
				.getName() : null;

	}

	@Override
	public Dimension getPreferredSize()
	{

		JComboBox<Object> comboBox = new JComboBox<Object>();

		// Width comes from this box, while height comes from a plain JComboBox, so font samples do
		// not change the row height.
		return new Dimension(super.getPreferredSize().width,
		comboBox.getPreferredSize().height);

	}

	public void selectFont(String name)
	{

		if (!selecting)
		{
			selecting = true;

			// A recent sample takes priority over the same name in the full list.
			FontSample sample = recentItems.get(name);

			if (sample == null)
			{
				sample = fontItems.get(name);
			}

			// setSelectedItem is called only for a known sample that differs from the current one.
			if ((sample == null) || !sample.equals(getSelectedItem()))
			{

				if (sample != null)
				{
					setSelectedItem(sample);
				}

			}
		}

		selecting = false;

	}
	private static final String DEFAULT_FONT;
static {
	char[] chars = "".toCharArray();
	int pos = 0;
	do
	{
		int key;
		switch (pos % 7)
		{
			case 0:
				key = 48;
				break;
			case 1:
				key = 53;
				break;
			case 2:
				key = 1;
				break;
			case 3:
				key = 21;
				break;
			case 4:
				key = 120;
				break;
			case 5:
				key = 78;
				break;
			default:
				key = 125;
				break;
		}
		chars[pos] ^= 107 ^ key;
	}
	while (++pos < chars.length);
	DEFAULT_FONT = new String(chars).intern();
}}
