package unnamed;

import annotations.Nullable2;

import java.util.Iterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerListModel;
import javax.swing.border.Border;

public class PreferencesPanel extends JPanel
{
	// =======================
	// Fields
	// =======================

	private static final String[] strings;

	static
	{
		String[] decoded = new String[14];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = '\r';
		int position = -1;
		int mask = 95;
		boolean secondPart = false;
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int key;
				switch (index % 7)
				{
					case 0:
						key = 35;
						break;
					case 1:
						key = 101;
						break;
					case 2:
						key = 21;
						break;
					case 3:
						key = 32;
						break;
					case 4:
						key = 5;
						break;
					case 5:
						key = 119;
						break;
					default:
						key = 63;
						break;
				}
				chars[index] = (char) (chars[index] ^ (mask ^ key));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength)
			{
				// each chunk is preceded by its length
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			// the second table uses another mask
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0002';
			position = -1;
			mask = 31;
			secondPart = true;
		}
		strings = decoded;
		title = strings[1];
		layout = new MigLayoutConfig().setLayoutSpec(strings[11]).setColumnSpec(strings[8]);
		localeLabels = new String[]{strings[1], "", "", "", "", "", "", "", "", "", "", strings[12]};
		measureLabels = new String[]{"", "", "", "", "", "", "", "", "", "", strings[10]};
		optionRenderer = new ListItemRenderer();
	}

	private static final String title;
	private static final MigLayoutConfig layout;
	private static final String[] localeLabels;
	private static final String[] measureLabels;
	private static final ListCellRenderer<ListItem> optionRenderer;

	// =======================
	// Constructor
	// =======================

	public PreferencesPanel()
	{
		final boolean enabled = Debug.isEnabled();
		JPanel panel = new JPanel();
		Border border = BorderFactory.createEtchedBorder();

		boolean skipCheck = enabled;
		String[] sharp = strings;
		panel.setBorder(BorderFactory.createTitledBorder(border, LocalizedString.format(sharp[7], new Object[0])));
		panel.setLayout(new MigLayoutConfig().setLayoutSpec(sharp[0]).setColumnSpec(sharp[2]).createLayout());

		panel.add(createLocalePanel());

		Formatter[] formatters =
			{
				Formatter.LENGTH,
				Formatter.ANGLE,
				Formatter.SURFACE,
				Formatter.VOLUME
			};

		MigLayoutConfig measureLayout = new MigLayoutConfig()
			.setLayoutSpec(strings[3])
			.setColumnSpec(strings[9]);

		Formatter[] sections = formatters;
		int count = formatters.length;
		int index = 0;
		boolean checkNext;
		if (skipCheck)
		{
			checkNext = false;
			Diagnostics.setFlags(new String[5]);
		}
		else
		{
			checkNext = true;
		}
		for(;;){if(checkNext){if(index<count){checkNext=false;continue;}
		add(panel);
		return;
	}
	addMeasureSection(panel,sections[index],measureLayout);index++;checkNext=true;}
	}

	// =======================
	// Locale
	// =======================

	public final JPanel createLocalePanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(layout.createLayout());

		String[] sharp = strings;
		panel.add(new JLabel(LocalizedString.format(sharp[4], new Object[0])));
		panel.add(createLocaleCombo());

		panel.add(new JLabel(LocalizedString.format(sharp[5], new Object[0])));
		panel.add(createSpinner(measureLabels, null));

		return panel;
	}

	public JComboBox<Locale> createLocaleCombo()
	{
		JComboBox<Locale> combo = new JComboBox<>();
		Locale[] locales = Locale.getAvailableLocales();

		combo.setModel(new DefaultComboBoxModel<>(locales));
		combo.setSelectedItem(UnitRegistry.getFormatLocale());
		combo.setEnabled(false);

		return combo;
	}

	// =======================
	// Measure sections
	// =======================

	private void addMeasureSection(JPanel parent, Formatter formatter, MigLayoutConfig layout)
	{
		final boolean enabled = Debug.isEnabled();
		Class enumType = formatter.getUnitType();

		boolean skipCheck = enabled;

		if (!enumType.isEnum())
		{
			return;
		}

		JPanel panel = new JPanel();

		String titleKey = new StringBuilder(strings[6])
			.append(formatter.name())
			.toString();

		String localizedTitle = LocalizedString.format(titleKey, new Object[0]);
		panel.setBorder(
			BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				localizedTitle));

		panel.setLayout(layout.createLayout());

		ListItem[] options = (ListItem[]) enumType.getEnumConstants();

		Iterator linkIterator = formatter.getLinks().iterator();

		boolean checkNext;
		if (skipCheck)
		{
			checkNext = false;
		}
		else
		{
			checkNext = true;
		}
		for(;;){if(checkNext){if(linkIterator.hasNext()){checkNext=false;continue;}
		return;
	}
	Link link=(Link)linkIterator.next();panel.add(new JLabel(link.getLabel()));JComboBox<ListItem> combo=new JComboBox<>(options);combo.setRenderer(optionRenderer);combo.setSelectedItem(link.getUnit());combo.addActionListener(e->link.setUnit(options[combo.getSelectedIndex()],true));panel.add(combo);panel.add(createSpinner(localeLabels,link));parent.add(panel);checkNext=true;}
	}

	// =======================
	// Spinner creation
	// =======================

	private static JSpinner createSpinner(String[] options, @Nullable2 Link link)
	{
		SpinnerListModel model = new SpinnerListModel(options);
		model.setValue(
			UnitRegistry.formatValue(
				UnitRegistry.valueOrDefault(link),
				link != null));

		model.addChangeListener(e ->
		{
			String value = (String) model.getValue();
			Integer intValue = null;

			if (!strings[13].equals(value))
			{
				intValue = Integer.valueOf(value);
			}

			UnitRegistry.setValue(link, intValue);
		});

		return new JSpinner(model);
	}
}
