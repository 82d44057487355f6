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

public class UnitSettingsPanel extends JPanel
{
	private static final String title;
	private static final MigLayoutSpec layoutHelper;
	private static final String[] enumSpinnerValues;
	private static final String[] defaultSpinnerValues;
	private static final ListCellRenderer<KeyStroke2> enumRenderer;
	private static final String[] strings;
	static {
		// decodes the class's string table in two passes
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0007';
		int pos = -1;
		int seed = 124;
		boolean secondPass = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 103;
						break;
					case 1:
						mask = 45;
						break;
					case 2:
						mask = 94;
						break;
					case 3:
						mask = 70;
						break;
					case 4:
						mask = 87;
						break;
					case 5:
						mask = 18;
						break;
					default:
						mask = 16;
						break;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPass) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0002';
			pos = -1;
			seed = 87;
			secondPass = true;
		}
		strings = decoded;
		title = strings [4];
		layoutHelper = new MigLayoutSpec().setLayoutConstraints(strings [2]).setColumnConstraints(strings [1]);
		enumSpinnerValues = new String[] {strings [8],
			"", "", "", "", "", "", "", "", "", "", strings [7]
		};
		defaultSpinnerValues = new String[] {
			"", "", "", "", "", "", "", "", "", "", strings [12]
		};
		enumRenderer = new LabelCellRenderer();
	}
	/** Constructs panel to set individual units. */
	public UnitSettingsPanel()
	{
		int status=Measure.getMode();
		JPanel									surface2 = new JPanel();
		{
			surface2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), LocalizedMessage.format(strings [9], new Object[0])));
			surface2.setLayout(new MigLayoutSpec()
				.setLayoutConstraints(strings [3]).setColumnConstraints(strings [5]).createLayout());
			surface2.add(createFormatPanel());
			KeyGroup[] groups = { KeyGroup.LENGTH, KeyGroup.ANGLE, KeyGroup.SURFACE, KeyGroup.VOLUME };
			MigLayoutSpec layout = new MigLayoutSpec().setLayoutConstraints(strings [13]).setColumnConstraints(strings [6]);
			if (status != 0) {
				int count = Counter2.getCount();
				count++;
				Counter2.setCount(count);
			}
			for (int i = 0, e = groups.length; i < e; ++i)
			{
				addUnitRow(surface2, groups[i], layout);
			}
		}
		add(surface2);
	}
	public final JPanel createFormatPanel() {
		JPanel sub = new JPanel();
		sub.setLayout(layoutHelper.createLayout());
		sub.add(new JLabel(LocalizedMessage.format(strings [10], new Object[0])));
		sub.add(createLocaleBox());
		sub.add(new JLabel(LocalizedMessage.format(strings [11], new Object[0])));
		sub.add
		(createSpinner(defaultSpinnerValues, null));
		return sub;
	}
	public JComboBox<Locale> createLocaleBox() {
		JComboBox<Locale> localeBox = new JComboBox<Locale>();
		localeBox.setModel(new DefaultComboBoxModel<Locale>(Locale.getAvailableLocales()));
		localeBox.setSelectedItem(
			PreferenceRegistry.getDisplayLocale());
			localeBox.setEnabled(false);
		return localeBox;
	}
	private void addUnitRow(JPanel parent, KeyGroup group, MigLayoutSpec layout) {
		int status=Measure.getState();
		Class<?> groupType = group.getValueType();
		if (!groupType.isEnum()) return;
		
		JPanel groupPanel = new JPanel();
		String key = strings [0] + group.name(), value = LocalizedMessage.format(key, new Object[0]);
		groupPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), value));
		groupPanel.setLayout(layout.createLayout());
		KeyStroke2[] constants = (KeyStroke2[]) groupType.getEnumConstants();
		Iterator<?> actions = group.getActions().iterator();
		// with a zero state the first entry is taken without checking for one
		boolean skipCheck = status == 0;
		while (skipCheck || actions.hasNext())
		{
			skipCheck = false;
			Preference action = (Preference) actions.next();
			groupPanel.add(new JLabel(action.getLabel()));
			final JComboBox<KeyStroke2> box = new JComboBox<>(constants);
			box.setRenderer(UnitSettingsPanel.enumRenderer);
			box.setSelectedItem(action.getSelected());
			box.addActionListener((_e) -> action.select(constants[box.getSelectedIndex()], true));
			groupPanel.add(box);
			groupPanel.add(createSpinner(enumSpinnerValues, action));
			parent.add(groupPanel);
		}
	}
	private static JSpinner createSpinner(String[] from, @Nullable2 Preference action) {
		final SpinnerListModel model = new SpinnerListModel(from);
		/*** Restore existing value. */
		model.setValue(PreferenceRegistry.formatValue(PreferenceRegistry.getKeyValue(action), action!=null));
		model.addChangeListener(evt -> {
			String value = (String) model.getValue();
			Integer places = null;
			if (!strings [4].equals(value)) {
				places = Integer.valueOf(value);
			}
			PreferenceRegistry.setKeyValue(action, places);
		});
		JSpinner spinner = new JSpinner(model);
		return spinner;
	}//createSpinner
}
