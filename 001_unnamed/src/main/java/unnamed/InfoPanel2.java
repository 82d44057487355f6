package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.swing.MigLayout;

public class InfoPanel2 extends JPanel implements ChangeEventListener {
	private static volatile int[] changeTypeMap;
	private static final String[] strings;
	private ImageIcon blueIcon;
	private ImageIcon greenIcon;
	private ImageIcon yellowIcon;
	private ImageIcon redIcon;
	private ImageIcon pendingIcon;
	private ImageIcon unknownIcon;
	private ImageIcon emptyIcon = null;
	private JPanel contentPanel = new JPanel();
	private BaseOverlay data = null;
	private HTMLEditorKit htmlKit = new HTMLEditorKit();
	private Viewer3DPanel controller = null;
	private ImageIcon summaryIcon;
	private ImageIcon statusIcon;
	private ImageIcon resultIcon;
	private ImageIcon sizeIcon;
	private ImageIcon extraIcon;
	private String title;

	public InfoPanel2(String name, MainWindow mainWindow, Viewer3DPanel controller) {
		summaryIcon = this.redIcon;
		statusIcon = this.redIcon;
		resultIcon = this.blueIcon;
		sizeIcon = this.blueIcon;
		extraIcon = this.blueIcon;
		this.controller = controller;
		AppContext3.getContext().addModelListener(this);
		if (this.controller != null) {
			this.controller.addListener(this);
		}
		final String tvDir = InfoPanel2.strings[80];
		try {
			this.pendingIcon = IconLoader.loadIcon(tvDir, InfoPanel2.strings[3],
					16);
			this.blueIcon = IconLoader.loadIcon(tvDir, InfoPanel2.strings[165],
					16);
			this.greenIcon = IconLoader.loadIcon(tvDir,
					InfoPanel2.strings[138], 16);
			this.yellowIcon = IconLoader.loadIcon(tvDir,
					InfoPanel2.strings[96], 16);
			this.redIcon = IconLoader
					.loadIcon(tvDir, InfoPanel2.strings[78], 16);
			this.unknownIcon = IconLoader.loadIcon(tvDir,
					InfoPanel2.strings[139], 16);
		} catch (Exception ex) {
			Log.Logs.error(String.valueOf(String
					.valueOf(InfoPanel2.strings[51])) + ex.getMessage());
		}
		this.setLayout(new MigLayout(strings[109]));
		this.add(this.contentPanel, strings[17]);
		this.data = null;
		this.addComponentListener(new ResizeRepaintListener(this));
		try {
			this.rebuild();
		} catch (Exception ex) {
			Log.Logs.error(Log.describe(ex));
		}
	}

	public void refresh() {
		this.rebuild();
	}

	public void setData(BaseOverlay data) {
		this.data = data;
		this.rebuild();
	}

	private void fillBasicRows() {
		try {
			try {
				try {
					this.addTextRow(InfoPanel2.strings[36],
							this.data.getDisplayName());
				} catch (Exception ex) {
					throw asThrowable(ex);
				}
				try {
					this.addTextRow(InfoPanel2.strings[41],
							this.data.getKind());
				} catch (Exception ex) {
					throw asThrowable(ex);
				}
				try {
					if (this.data.getProperty(InfoPanel2.strings[62]) != null) {
						this.addTextRow(
								LocalizedString.format(InfoPanel2.strings[151],
										new Object[0]),
								this.data
										.getProperty(InfoPanel2.strings[19])
										.toString());
					}
				} catch (Exception ex) {
					throw asThrowable(ex);
				}
				try {
					if (this.data.getProperty(InfoPanel2.strings[45]) != null) {
						this.addRow(
								LocalizedString.format(InfoPanel2.strings[54],
										new Object[0]),
								this.data.getProperty(InfoPanel2.strings[71])
										.toString(), 2, true);
					}
				} catch (Exception ex) {
					throw asThrowable(ex);
				}
				this.addPlainIconRow(
						LocalizedString.format(InfoPanel2.strings[53],
								new Object[0]), this.summaryIcon);
				this.addPlainIconRow(
						LocalizedString.format(InfoPanel2.strings[162],
								new Object[0]), this.statusIcon);
				this.addPlainIconRow(
						LocalizedString.format(InfoPanel2.strings[89],
								new Object[0]), this.resultIcon);
				this.addIconRow(
						LocalizedString.format(InfoPanel2.strings[163],
								new Object[0]), this.sizeIcon, 2, true);
			} catch (Exception ex) {
				Log.Logs.error(Log.describe(ex));
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private void fillSummaryRows() {
		final String[] keys = strings;
		this.addTextRow(keys[36], this.data.getDisplayName());
		this.addTextRow(keys[41], this.data.getKind());
		if (this.data.getProperty(keys[19]) != null) {
			this.addTextRow(
					LocalizedString.format(keys[77], new Object[0]),
					this.data.getProperty(keys[19]).toString());
		}
		if (this.data.getProperty(keys[71]) != null) {
			this.addRow(
					LocalizedString.format(keys[11], new Object[0]),
					this.data.getProperty(keys[71]).toString(), 2, true);
		}
		this.addPlainIconRow(
				LocalizedString.format(keys[53], new Object[0]),
				this.summaryIcon);
		this.addFlaggedIconRow(
				LocalizedString.format(keys[163], new Object[0]),
				this.sizeIcon, true);
	}

	private void fillExtendedRows() {
		final String[] keys = strings;
		this.addTextRow(keys[36], this.data.getDisplayName());
		this.addTextRow(keys[41], this.data.getKind());
		if (this.data.getProperty(keys[19]) != null) {
			this.addTextRow(
					LocalizedString.format(keys[77], new Object[0]),
					this.data.getProperty(keys[19]).toString());
		}
		if (this.data.getProperty(keys[71]) != null) {
			this.addRow(
					LocalizedString.format(keys[11], new Object[0]),
					this.data.getProperty(keys[71]).toString(), 2, true);
		}
		this.addPlainIconRow(
				LocalizedString.format(keys[53], new Object[0]),
				this.summaryIcon);
		this.addFlaggedIconRow(
				LocalizedString.format(keys[163], new Object[0]),
				this.sizeIcon, true);
		this.addFlaggedIconRow(
				LocalizedString.format(keys[92], new Object[0]),
				this.extraIcon, true);
	}

	private void fillOtherRows() {
		final String[] keys = strings;
		this.addTextRow(keys[36], this.data.getDisplayName());
		this.addTextRow(keys[41], this.data.getKind());
		if (this.data.getProperty(keys[19]) != null) {
			this.addTextRow(
					LocalizedString.format(keys[77], new Object[0]),
					this.data.getProperty(keys[19]).toString());
		}
		if (this.data.getProperty(keys[71]) != null) {
			this.addRow(
					LocalizedString.format(keys[11], new Object[0]),
					this.data.getProperty(keys[71]).toString(), 2, true);
		}
		this.addPlainIconRow(
				LocalizedString.format(keys[53], new Object[0]),
				this.summaryIcon);
		this.addFlaggedIconRow(
				LocalizedString.format(keys[163], new Object[0]),
				this.sizeIcon, true);
		this.addFlaggedIconRow(
				LocalizedString.format(keys[68], new Object[0]),
				this.extraIcon, true);
	}

	private void fillAlternateRows() {
		final String[] keys = strings;
		this.addTextRow(keys[168], this.data.getDisplayName());
		this.addTextRow(keys[140], this.data.getKind());
		if (this.data.getProperty(keys[150]) != null) {
			this.addTextRow(
					LocalizedString.format(keys[38], new Object[0]),
					(String) this.data.getProperty(keys[22]));
		}
		if (this.data.getProperty(keys[67]) != null) {
			this.addTextRow(
					LocalizedString.format(keys[13], new Object[0]),
					(String) this.data.getProperty(keys[49]));
		}
		if (this.data.getProperty(keys[125]) != null) {
			this.addFlaggedTextRow(
					LocalizedString.format(keys[137], new Object[0]),
					(String) this.data.getProperty(keys[73]), true);
		}
		this.addTextRow(
				LocalizedString.format(keys[113], new Object[0]), this.title);
		this.addPlainIconRow(
				LocalizedString.format(keys[167], new Object[0]),
				this.summaryIcon);
		this.addIndexedIconRow(
				LocalizedString.format(keys[74], new Object[0]),
				this.statusIcon, 2);
		this.addIconRow(
				LocalizedString.format(keys[127], new Object[0]),
				this.sizeIcon, 2, true);
	}

	private void addRow(final String caption, final String value, final int index,
			final boolean flagged) {
		try {
			final JLabel label = new JLabel("");
			final JLabel label2 = new JLabel("");
			String constraints = "";
			String text = ((value == null) ? "" : value);
			label.setText(caption);
			label.setOpaque(true);
			label.setBackground(new Color(240, 240, 240));
			label.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0,
					Color.gray));
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			this.makeBold(label);
			this.contentPanel.add(label, InfoPanel2.strings[101]);
			label2.setText(" " + text);
			label2.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1,
					Color.gray));
			label2.setOpaque(true);
			label2.setBackground(new Color(240, 240, 240));
			if (flagged) {
				constraints = String.valueOf(String.valueOf(constraints)) + InfoPanel2.strings[61];
			}
			if (index > 0) {
				constraints = String.valueOf(String.valueOf(constraints)) + InfoPanel2.strings[108] + index;
			}
			this.contentPanel.add(label2,
					String.valueOf(InfoPanel2.strings[120]) + constraints);
		} catch (Exception ex) {
			Log.Logs.error(Log.describe(ex));
		}
	}

	private void addTextRow(final String caption, final String value) {
		try {
			this.addRow(caption, value, 0, false);
		} catch (Exception ex) {
			Log.Logs.error(Log.describe(ex));
		}
	}

	private void addFlaggedTextRow(final String caption, final String value,
			final boolean flagged) {
		this.addRow(caption, value, 0, flagged);
	}

	private void addIconRow(final String text, final ImageIcon icon,
			final int index, final boolean flagged) {
		final JLabel label = new JLabel();
		final JLabel label2 = new JLabel();
		String constraints = "";
		label.setText(text);
		label.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.gray));
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setOpaque(true);
		Color background = new Color(240, 240, 240);
		this.makeBold(label);
		this.contentPanel.add(label, InfoPanel2.strings[122]);
		label2.setIcon(icon);
		label2.setOpaque(true);
		if (icon == this.redIcon) {
			background = new Color(255, 220, 220);
		}
		if (icon == this.greenIcon) {
			background = new Color(230, 255, 230);
		}
		if (icon == this.yellowIcon) {
			background = new Color(255, 255, 230);
		}
		label.setBackground(background);
		label2.setBackground(background);
		label2.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1,
				Color.gray));
		if (index > 0) {
			constraints = String.valueOf(String.valueOf(constraints)) + InfoPanel2.strings[2] + index;
		}
		if (flagged) {
			constraints = String.valueOf(String.valueOf(constraints)) + InfoPanel2.strings[169];
		}
		this.contentPanel.add(label2,
				String.valueOf(InfoPanel2.strings[50]) + constraints);
	}

	private void addPlainIconRow(final String caption, final ImageIcon imageIcon) {
		this.addIconRow(caption, imageIcon, 0, false);
	}

	private void addFlaggedIconRow(final String caption, final ImageIcon imageIcon,
			final boolean flagged) {
		this.addIconRow(caption, imageIcon, 0, flagged);
	}

	private void addIndexedIconRow(final String caption, final ImageIcon imageIcon,
			final int index) {
		this.addIconRow(caption, imageIcon, index, false);
	}

	public void addStyleRules(final String[] array) {
		final int modeCode = ToolbarPanel.getModeCode();
		final StyleSheet styleSheet = this.htmlKit.getStyleSheet();
		int index = 0;
		// with mode code 0 the first rule is added before the bounds check
		boolean checkBounds = modeCode != 0;
		while (!checkBounds || index < array.length) {
			styleSheet.addRule(array[index]);
			index++;
			checkBounds = true;
		}
	}

	private JPanel addCategoryPanels(final int viewMode, final int index) {
		final JLabel label = new JLabel();
		final JLabel label2 = new JLabel();
		final JLabel label3 = new JLabel();
		final JLabel label4 = new JLabel();
		final JLabel label5 = new JLabel();
		final Font font = label.getFont();
		this.styleHeaderLabel(label, font, InfoPanel2.strings[104]);
		this.styleHeaderLabel(label2, font, InfoPanel2.strings[88]);
		this.styleHeaderLabel(label3, font, InfoPanel2.strings[152]);
		this.styleHeaderLabel(label4, font, InfoPanel2.strings[90]);
		this.styleHeaderLabel(label5, font, InfoPanel2.strings[21]);
		this.contentPanel.add(label, InfoPanel2.strings[141]);
		this.contentPanel.add(label2, InfoPanel2.strings[141]);
		this.contentPanel.add(label3, InfoPanel2.strings[141]);
		this.contentPanel.add(label4, InfoPanel2.strings[141]);
		this.contentPanel.add(label5, InfoPanel2.strings[98]);
		if (this.data == null) {
			return this.contentPanel;
		}
		final String typeKey = this.data.getTypeKey();
		if (Settings6.matchesItem(InfoPanel2.strings[52], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[1], viewMode, index,
					this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[116], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[25], viewMode,
					index, this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[0], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[103], viewMode,
					index, this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[124], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[60], viewMode,
					index, this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[29], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[134], viewMode,
					index, this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[10], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[65], viewMode, index,
					this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[39], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[18], viewMode,
					index, this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[105], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[121], viewMode,
					index, this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[135], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[82], viewMode, index,
					this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[155], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[44], viewMode, index,
					this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[94], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[99], viewMode, index,
					this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[106], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[33], viewMode, index,
					this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[93], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[91], viewMode,
					index, this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[40], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[128], viewMode,
					index, this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[133], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[83], viewMode, index,
					this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[46], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[132], viewMode,
					index, this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[57], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[34], viewMode,
					index, this.contentPanel);
		}
		if (typeKey.equalsIgnoreCase(InfoPanel2.strings[156])
				|| typeKey.equalsIgnoreCase(InfoPanel2.strings[66])) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[149], viewMode,
					index, this.contentPanel);
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[114], viewMode,
					index, this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[107], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[143], viewMode,
					index, this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[136], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[166], viewMode,
					index, this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[123], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[47], viewMode, index,
					this.contentPanel);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[42], this.data)) {
			this.contentPanel = this.addDetailRow(InfoPanel2.strings[117], viewMode,
					index, this.contentPanel);
		}
		return this.contentPanel;
	}

	private void styleHeaderLabel(final JLabel headerLabel, final Font font,
			final String key) {
		headerLabel.setText(LocalizedString.format(key, new Object[0]));
		headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		headerLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
		headerLabel.setOpaque(true);
		headerLabel.setBackground(Color.white);
		headerLabel.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));
	}

	private JPanel addFlagRows(final JPanel panel) {
		final JLabel headerLabel = new JLabel();
		final JLabel headerLabel2 = new JLabel();
		final JLabel headerLabel3 = new JLabel();
		final JLabel headerLabel4 = new JLabel();
		final JLabel headerLabel5 = new JLabel();
		final Font font = headerLabel.getFont();
		this.styleHeaderLabel(headerLabel, font, InfoPanel2.strings[102]);
		this.styleHeaderLabel(headerLabel2, font, InfoPanel2.strings[30]);
		this.styleHeaderLabel(headerLabel3, font, InfoPanel2.strings[76]);
		this.styleHeaderLabel(headerLabel4, font, InfoPanel2.strings[126]);
		this.styleHeaderLabel(headerLabel5, font, InfoPanel2.strings[16]);
		this.contentPanel.add(headerLabel, InfoPanel2.strings[131]);
		this.contentPanel
				.add(headerLabel2, InfoPanel2.strings[100]);
		this.contentPanel.add(headerLabel4, InfoPanel2.strings[141]);
		this.contentPanel.add(headerLabel5, InfoPanel2.strings[55]);
		if (this.data == null) {
			return panel;
		}
		this.data.getKind();
		if (Settings6.matchesItem(InfoPanel2.strings[145], this.data)) {
			this.addValueRow(panel, InfoPanel2.strings[153]);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[95], this.data)) {
			this.addValueRow(panel, InfoPanel2.strings[160]);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[110], this.data)) {
			this.addValueRow(panel, InfoPanel2.strings[81]);
		}
		int level = 1;
		if (Settings6.matchesItem(InfoPanel2.strings[161], this.data)) {
			this.addValueRow(panel, InfoPanel2.strings[43]);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[26], this.data)) {
			this.addValueRow(panel, InfoPanel2.strings[4]);
		}
		if (Settings6.matchesItem(InfoPanel2.strings[147], this.data)) {
			this.addValueRow(panel, InfoPanel2.strings[12]);
		}
		return panel;
	}

	private JPanel addValueRow(final JPanel panel, final String key) {
		if (this.data == null) {
			return panel;
		}
		String caption = null;
		String limit = null;
		String value = null;
		int state;
		String prefix = LocalizedString.format(InfoPanel2.strings[129],
				new Object[0]);
		switch (key.hashCode()) {
			case 553127678: {
				if (!key.equals(InfoPanel2.strings[12])) {
					return panel;
				}
				final String heading = InfoPanel2.strings[5];
				final String moveStepText = Settings6.moveStepText();
				limit = ("".equals(moveStepText) || moveStepText == null) ? "" : (String.valueOf(prefix)
						+ moveStepText + "");
				value = this.data
						.formatValue(TitleParser.buildKey(key, -1, -1, false,
								false, false, false, true));
				caption = heading;
				state = this.data.getValueState(TitleParser.buildName(key, 1, -1));
				break;
			}
			case 1204876936: {
				if (!key.equals(InfoPanel2.strings[81])) {
					return panel;
				}
				final String heading = InfoPanel2.strings[97];
				final String snapDistanceText = Settings6.snapDistanceText();
				limit = ("".equals(snapDistanceText) || snapDistanceText == null) ? "" : (String.valueOf(prefix)
						+ snapDistanceText + "");
				value = this.data
						.formatValue(TitleParser.buildKey(key, -1, -1, false,
								false, false, false, true));
				caption = heading;
				state = this.data.getValueState(TitleParser.buildName(key, 1, -1));
				break;
			}
			case 162147447: {
				if (!key.equals(InfoPanel2.strings[160])) {
					return panel;
				}
				final String heading = InfoPanel2.strings[115];
				final String snapDistanceText = Settings6.snapDistanceText();
				limit = ("".equals(snapDistanceText) || snapDistanceText == null) ? "" : (String.valueOf(prefix)
						+ snapDistanceText + "");
				value = this.data
						.formatValue(TitleParser.buildKey(key, -1, -1, false,
								false, false, false, true));
				caption = heading;
				state = this.data.getValueState(TitleParser.buildName(key, 1, -1));
				break;
			}
			case -1303520506: {
				if (!key.equals(InfoPanel2.strings[43])) {
					return panel;
				}
				final String heading = InfoPanel2.strings[112];
				final String snapDistanceText = Settings6.snapDistanceText();
				limit = ("".equals(snapDistanceText) || snapDistanceText == null) ? "" : (String.valueOf(prefix)
						+ snapDistanceText + "");
				value = this.data
						.formatValue(TitleParser.buildKey(key, -1, -1, false,
								false, false, false, true));
				caption = heading;
				state = this.data.getValueState(TitleParser.buildName(key, 1, -1));
				break;
			}
			case -172990407: {
				if (!key.equals(InfoPanel2.strings[153])) {
					return panel;
				}
				final String heading = InfoPanel2.strings[14];
				final String snapRadiusText = Settings6.snapRadiusText();
				limit = ("".equals(snapRadiusText) || snapRadiusText == null) ? "" : (String.valueOf(prefix)
						+ snapRadiusText + "");
				value = this.data
						.formatValue(TitleParser.buildKey(key, -1, -1, false,
								false, false, false, true));
				caption = heading;
				state = this.data.getValueState(TitleParser.buildName(key, 1, -1));
				break;
			}
			case -105785488: {
				if (!key.equals(InfoPanel2.strings[4])) {
					return panel;
				}
				final String heading = InfoPanel2.strings[87];
				final String rotationStepText = Settings6.rotationDegreesText();
				limit = ("".equals(rotationStepText) || rotationStepText == null) ? "" : (String.valueOf(prefix)
						+ rotationStepText + "");
				value = this.data
						.formatValue(TitleParser.buildKey(key, -1, -1, false,
								false, false, false, false));
				caption = heading;
				state = this.data.getValueState(TitleParser.buildName(key, 1, -1));
				break;
			}
			default:
				return panel;
		}
		ImageIcon imageIcon;
		if (state == 1) {
			imageIcon = this.greenIcon;
		} else if (state == 0) {
			imageIcon = this.redIcon;
		} else {
			imageIcon = this.emptyIcon;
		}
		final JLabel label = this.createValueLabel(caption, true);
		panel.add(label, InfoPanel2.strings[141]);
		panel.add(
				this.createValueLabel(limit, false),
				InfoPanel2.strings[48]);
		final JLabel label2 = this
				.createValueLabel(value, false);
		panel.add(label2, InfoPanel2.strings[141]);
		final JLabel label3 = this.createValueLabel("", false);
		if (imageIcon != this.emptyIcon) {
			label3.setIcon(imageIcon);
		}
		panel.add(label3, InfoPanel2.strings[98]);
		return panel;
	}

	public JPanel addDetailRow(final String key, final int viewMode, final int index,
			final JPanel panel) {
		String detail = null;
		String value = null;
		String reference = null;
		int state = -1;
		String caption = null;
		String prefix = LocalizedString.format(InfoPanel2.strings[31],
				new Object[0]);
		switch (key.hashCode()) {
			case 1866133176: {
				if (!key.equals(InfoPanel2.strings[18])) {
					break;
				}
				caption = "";
				final String rangeText = Settings6.rangeText(this.data
						.getOrientationText());
				detail = ("".equals(rangeText) || rangeText == null) ? "" : (String.valueOf(prefix)
						+ rangeText + "");
				value = " ";
				reference = this.data.formatValue(
						TitleParser.buildKey(InfoPanel2.strings[63], viewMode, index,
								false, false, false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 1866133183: {
				if (!key.equals(InfoPanel2.strings[60])) {
					break;
				}
				caption = "";
				final String weightText = Settings6.weightText(this.data
						.getSizeText());
				detail = ("".equals(weightText) || weightText == null) ? "" : (String.valueOf(prefix)
						+ weightText + "");
				value = " ";
				reference = this.data.formatValue(
						TitleParser.buildKey(InfoPanel2.strings[70], viewMode, index,
								false, false, false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 1866133184: {
				if (!key.equals(InfoPanel2.strings[134])) {
					break;
				}
				caption = "";
				final String weightText = Settings6.weightText(this.data
						.getSizeText());
				detail = ("".equals(weightText) || weightText == null) ? "" : (String.valueOf(prefix)
						+ weightText + "");
				value = " ";
				reference = this.data.formatValue(
						TitleParser.buildKey(InfoPanel2.strings[164], viewMode, index,
								false, false, false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 1866133186: {
				if (!key.equals(InfoPanel2.strings[1])) {
					break;
				}
				caption = "";
				detail = String
						.valueOf(this.data.formatValue(TitleParser.buildKey(key,
								viewMode, index, true, false, false, false, true)))
						+ InfoPanel2.strings[58]
						+ this.data.getSuffixFor(key) + "";
				value = this.data.formatValue(
						TitleParser.buildKey(key, viewMode, index, false, false, false,
								false, true));
				reference = this.data
						.formatValue(TitleParser.buildKey(
								InfoPanel2.strings[159], viewMode, index, false, false,
								false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 1866133187: {
				if (!key.equals(InfoPanel2.strings[25])) {
					break;
				}
				caption = "";
				detail = String
						.valueOf(this.data.formatValue(TitleParser.buildKey(key,
								viewMode, index, true, false, false, false, true)))
						+ InfoPanel2.strings[85]
						+ this.data.getSuffixFor(key) + "";
				value = this.data.formatValue(
						TitleParser.buildKey(key, viewMode, index, false, false, false,
								false, true));
				reference = this.data
						.formatValue(TitleParser.buildKey(
								InfoPanel2.strings[15], viewMode, index, false, false,
								false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 1866133188: {
				if (!key.equals(InfoPanel2.strings[103])) {
					break;
				}
				caption = "";
				detail = String
						.valueOf(this.data.formatValue(TitleParser.buildKey(key,
								viewMode, index, true, false, false, false, true)))
						+ InfoPanel2.strings[85]
						+ this.data.getSuffixFor(key) + "";
				value = this.data.formatValue(
						TitleParser.buildKey(key, viewMode, index, false, false, false,
								false, true));
				reference = this.data
						.formatValue(TitleParser.buildKey(
								InfoPanel2.strings[118], viewMode, index, false, false,
								false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 65336306: {
				if (!key.equals(InfoPanel2.strings[128])) {
					break;
				}
				caption = InfoPanel2.strings[128];
				final String weightText = Settings6.weightText(this.data
						.getSizeText());
				detail = ("".equals(weightText) || weightText == null) ? "" : (String.valueOf(prefix)
						+ weightText + "");
				value = " ";
				reference = this.data.formatValue(TitleParser.buildKey(key, viewMode, index,
						false, false, false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 149755244: {
				if (!key.equals(InfoPanel2.strings[143])) {
					break;
				}
				caption = InfoPanel2.strings[32];
				final String rangeTextForDistance = Settings6.rangeTextForDistance(this.data.getJitter());
				detail = ("".equals(rangeTextForDistance) || rangeTextForDistance == null) ? "" : (String.valueOf(prefix)
						+ rangeTextForDistance + "");
				value = " ";
				reference = this.data.formatValue(TitleParser.buildKey(key, viewMode, index,
						false, false, false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case -70627923: {
				if (!key.equals(InfoPanel2.strings[132])) {
					break;
				}
				caption = LocalizedString.format(
						InfoPanel2.strings[75], new Object[0]);
				final String spinDegreesText = Settings6.spinDegreesText();
				detail = ("".equals(spinDegreesText) || spinDegreesText == null) ? "" : (String.valueOf(prefix)
						+ spinDegreesText + "");
				value = " ";
				reference = this.data.formatValue(TitleParser.buildKey(key, viewMode, index,
						false, false, false, false, false));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case -140825662: {
				if (!key.equals(InfoPanel2.strings[34])) {
					break;
				}
				caption = LocalizedString.format(
						InfoPanel2.strings[7], new Object[0]);
				final String limitText = Settings6.spinDegreesTextB();
				detail = ("".equals(limitText) || limitText == null) ? "" : (String.valueOf(prefix)
						+ limitText + "");
				value = " ";
				reference = this.data.formatValue(TitleParser.buildKey(key, viewMode, index,
						false, false, false, false, false));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case -1575937732: {
				if (!key.equals(InfoPanel2.strings[111])) {
					break;
				}
				caption = InfoPanel2.strings[148];
				detail = String
						.valueOf(this.data.formatValue(TitleParser.buildKey(key,
								viewMode, index, true, false, false, false, true)))
						+ InfoPanel2.strings[85]
						+ Settings6.lineToleranceText() + "";
				value = this.data.formatValue(
						TitleParser.buildKey(key, viewMode, index, false, false, false,
								false, true));
				reference = this.data
						.formatValue(TitleParser.buildKey(
								InfoPanel2.strings[35], viewMode, index, false, false,
								false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case -1575937731: {
				if (!key.equals(InfoPanel2.strings[69])) {
					break;
				}
				caption = InfoPanel2.strings[37];
				detail = String
						.valueOf(this.data.formatValue(TitleParser.buildKey(key,
								viewMode, index, true, false, false, false, true)))
						+ InfoPanel2.strings[85]
						+ Settings6.lineToleranceText() + "";
				value = this.data.formatValue(
						TitleParser.buildKey(key, viewMode, index, false, false, false,
								false, true));
				reference = this.data
						.formatValue(TitleParser.buildKey(
								InfoPanel2.strings[56], viewMode, index, false, false,
								false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 2107621: {
				if (!key.equals(InfoPanel2.strings[91])) {
					break;
				}
				caption = InfoPanel2.strings[91];
				final String weightText = Settings6.weightText(this.data
						.getSizeText());
				detail = ("".equals(weightText) || weightText == null) ? "" : (String.valueOf(prefix)
						+ weightText + "");
				value = " ";
				reference = this.data.formatValue(TitleParser.buildKey(key, viewMode, index,
						false, false, false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 1129361141: {
				if (!key.equals(InfoPanel2.strings[47])) {
					break;
				}
				caption = LocalizedString.format(
						InfoPanel2.strings[27], new Object[0]);
				final String itemDistanceText = Settings6.itemDistanceText(this.data);
				detail = ("".equals(itemDistanceText) || itemDistanceText == null) ? "" : (String.valueOf(prefix)
						+ itemDistanceText + "");
				value = " ";
				reference = this.data.formatValue(TitleParser.buildKey(key, viewMode, index,
						false, false, false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 1258443860: {
				if (!key.equals(InfoPanel2.strings[117])) {
					break;
				}
				caption = LocalizedString.format(
						InfoPanel2.strings[170], new Object[0]);
				final String itemDistanceText = Settings6.itemDistanceText(this.data);
				detail = ("".equals(itemDistanceText) || itemDistanceText == null) ? "" : (String.valueOf(prefix)
						+ itemDistanceText + "");
				value = " ";
				reference = this.data.formatValue(TitleParser.buildKey(key, viewMode, index,
						false, false, false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 2107613: {
				if (!key.equals(InfoPanel2.strings[83])) {
					break;
				}
				caption = InfoPanel2.strings[83];
				final String rangeText = Settings6.rangeText(this.data
						.getOrientationText());
				detail = ("".equals(rangeText) || rangeText == null) ? "" : (String.valueOf(prefix)
						+ rangeText + "");
				value = " ";
				reference = this.data.formatValue(TitleParser.buildKey(key, viewMode, index,
						false, false, false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 2015553911: {
				if (!key.equals(InfoPanel2.strings[65])) {
					break;
				}
				caption = LocalizedString.format(
						InfoPanel2.strings[154], new Object[0]);
				final String weightText = Settings6.weightText(this.data
						.getSizeText());
				detail = ("".equals(weightText) || weightText == null) ? "" : (String.valueOf(prefix)
						+ weightText + "");
				value = " ";
				reference = this.data
						.formatValue(TitleParser.buildKey(
								InfoPanel2.strings[64], viewMode, index, false, false,
								false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 2107620: {
				if (!key.equals(InfoPanel2.strings[33])) {
					break;
				}
				caption = InfoPanel2.strings[33];
				final String weightText = Settings6.weightText(this.data
						.getSizeText());
				detail = ("".equals(weightText) || weightText == null) ? "" : (String.valueOf(prefix)
						+ weightText + "");
				value = " ";
				reference = this.data.formatValue(TitleParser.buildKey(key, viewMode, index,
						false, false, false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 68379: {
				if (!key.equals(InfoPanel2.strings[82])) {
					break;
				}
				caption = InfoPanel2.strings[82];
				final String weightText = Settings6.weightText(this.data
						.getSizeText());
				detail = ("".equals(weightText) || weightText == null) ? "" : (String.valueOf(prefix)
						+ weightText + "");
				value = " ";
				reference = this.data.formatValue(TitleParser.buildKey(key, viewMode, index,
						false, false, false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 68378: {
				if (!key.equals(InfoPanel2.strings[121])) {
					break;
				}
				caption = InfoPanel2.strings[121];
				final String weightText = Settings6.weightText(this.data
						.getSizeText());
				detail = ("".equals(weightText) || weightText == null) ? "" : (String.valueOf(prefix)
						+ weightText + "");
				value = " ";
				reference = this.data.formatValue(TitleParser.buildKey(key, viewMode, index,
						false, false, false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 68371: {
				if (!key.equals(InfoPanel2.strings[99])) {
					break;
				}
				caption = InfoPanel2.strings[99];
				final String rangeText = Settings6.rangeText(this.data
						.getOrientationText());
				detail = ("".equals(rangeText) || rangeText == null) ? "" : (String.valueOf(prefix)
						+ rangeText + "");
				value = " ";
				reference = this.data.formatValue(TitleParser.buildKey(key, viewMode, index,
						false, false, false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 2119804: {
				if (!key.equals(InfoPanel2.strings[44])) {
					break;
				}
				caption = LocalizedString.format(
						InfoPanel2.strings[28], new Object[0]);
				final String weightText = Settings6.weightText(this.data
						.getSizeText());
				detail = ("".equals(weightText) || weightText == null) ? "" : (String.valueOf(prefix)
						+ weightText + "");
				value = " ";
				reference = this.data.formatValue(TitleParser.buildKey(key, viewMode, index,
						false, false, false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			case 307391947: {
				if (!key.equals(InfoPanel2.strings[166])) {
					break;
				}
				caption = LocalizedString.format(
						InfoPanel2.strings[9], new Object[0]);
				final String itemDistanceText = Settings6.itemDistanceText(this.data);
				detail = ("".equals(itemDistanceText) || itemDistanceText == null) ? "" : (String.valueOf(prefix)
						+ itemDistanceText + "");
				value = " ";
				reference = this.data.formatValue(TitleParser.buildKey(key, viewMode, index,
						false, false, false, false, true));
				state = this.data.getValueState(TitleParser.buildName(key, viewMode, index));
				break;
			}
			default:
				break;
		}
		ImageIcon imageIcon;
		if (state == 1) {
			imageIcon = this.greenIcon;
		} else if (state == 0) {
			imageIcon = this.redIcon;
		} else {
			imageIcon = this.emptyIcon;
		}
		final JLabel label = this.createValueLabel(caption, true);
		panel.add(label, InfoPanel2.strings[141]);
		panel.add(
				this.createValueLabel(detail, false),
				InfoPanel2.strings[141]);
		panel.add(
				this.createValueLabel(value, false),
				InfoPanel2.strings[141]);
		panel.add(
				this.createValueLabel(reference, false),
				InfoPanel2.strings[141]);
		final JLabel label3 = this.createValueLabel("", false);
		if (imageIcon != this.emptyIcon) {
			label3.setIcon(imageIcon);
		}
		panel.add(label3, InfoPanel2.strings[98]);
		return panel;
	}

	private JLabel createValueLabel(final String text, final boolean bold) {
		final JLabel label = new JLabel();
		label.setText(text);
		label.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		if (bold) {
			this.makeBold(label);
		}
		label.setOpaque(true);
		label.setBackground(Color.white);
		return label;
	}

	private void makeBold(final JLabel label) {
		final Font font = label.getFont();
		label.setFont(font.deriveFont(font.getStyle() | Font.BOLD));
	}

	final void rebuild() {
		// with a non-zero mode the steps below continue into the following branches
		final int mode = ToolbarPanel.getMode();
		if (this.controller == null) {
			return;
		}
		this.contentPanel.removeAll();
		this.contentPanel.revalidate();
		this.contentPanel.repaint();
		this.contentPanel.setLayout(new MigLayout(strings[6],
				strings[146], strings[119]));
		final int viewMode = this.controller.getViewMode();
		this.title = ((viewMode == 2) ? strings[86] : InfoPanel2.strings[59]);
		if (this.data == null) {
			return;
		}
		final String typeKey = this.data.getTypeKey();
		this.summaryIcon = (this.data.isAvailableAt(viewMode) ? this.greenIcon
				: this.emptyIcon);
		final int stateCode = this.data.getStateCode();
		statusSet: {
			if (stateCode == 1) {
				this.statusIcon = this.pendingIcon;
				if (this.data.getStatusCode() == 1) {
					this.resultIcon = this.yellowIcon;
					if (mode == 0) {
						break statusSet;
					}
				}
				if (this.data.getStatusCode() != 0) {
					break statusSet;
				}
				this.resultIcon = this.redIcon;
				if (mode == 0) {
					break statusSet;
				}
			}
			if (stateCode == 0) {
				this.statusIcon = this.unknownIcon;
			}
		}
		final int levelFor = this.data.getLevelFor(viewMode);
		sizeSet: {
			if (levelFor == 1) {
				this.sizeIcon = this.greenIcon;
				if (mode == 0) {
					break sizeSet;
				}
			}
			if (levelFor == 0) {
				this.sizeIcon = this.redIcon;
			}
		}
		final int flagFor = this.data.getFlagFor(InfoPanel2.strings[84]);
		extraSet: {
			if (flagFor == 1) {
				this.extraIcon = this.greenIcon;
				if (mode == 0) {
					break extraSet;
				}
			}
			if (flagFor == 0) {
				this.extraIcon = this.redIcon;
				if (mode != 0) {
					this.extraIcon = this.redIcon;
				}
			} else {
				this.extraIcon = this.redIcon;
			}
		}
		rowsFilled: {
			unmatched: {
				otherRows: {
					extendedRows: {
						secondAlternateRows: {
							firstAlternateRows: {
								switch (typeKey.hashCode()) {
									case -1846435544:
										if (!typeKey.equals(InfoPanel2.strings[23])) {
											break unmatched;
										}
										break extendedRows;
									case -1812257982:
										if (!typeKey.equals(InfoPanel2.strings[144])) {
											break unmatched;
										}
										break secondAlternateRows;
									case -1103457724:
										if (!typeKey.equals(InfoPanel2.strings[158])) {
											break unmatched;
										}
										break otherRows;
									case 2507666:
										if (!typeKey.equals(InfoPanel2.strings[130])) {
											break unmatched;
										}
										break;
									case 93087508:
										if (!typeKey.equals(InfoPanel2.strings[72])) {
											break unmatched;
										}
										this.fillBasicRows();
										if (mode != 0) {
											break;
										}
										break rowsFilled;
									case 1347703757:
										if (!typeKey.equals(InfoPanel2.strings[79])) {
											break unmatched;
										}
										break firstAlternateRows;
									default:
										break unmatched;
								}
								this.fillSummaryRows();
								if (mode == 0) {
									break rowsFilled;
								}
							}
							this.fillAlternateRows();
							if (mode == 0) {
								break rowsFilled;
							}
						}
						this.fillAlternateRows();
						if (mode == 0) {
							break rowsFilled;
						}
					}
					this.fillExtendedRows();
					if (mode == 0) {
						break rowsFilled;
					}
				}
				this.fillOtherRows();
				if (mode == 0) {
					break rowsFilled;
				}
			}
			this.addTextRow("",
					LocalizedString.format(InfoPanel2.strings[157], new Object[0]));
		}
		this.addCategoryPanels(viewMode, -1);
		final BaseOverlay other = Settings6.findOther(this.data);
		if (other != null && other instanceof PlanarQuad
				&& InfoPanel2.strings[8].equals(other.getKind())) {
			this.addFlaggedTextRow(
					LocalizedString.format(InfoPanel2.strings[24],
							new Object[0]), String.valueOf(String
							.valueOf(this.data.getPrimaryText()))
							+ InfoPanel2.strings[20] + other.getPrimaryText(), true);
			this.addFlagRows(this.contentPanel);
		}
	}

	@Override
	public void onModelChanged(final ChangeEvent2 event) {
		final int mode = ToolbarPanel.getMode();
		// the cases are the positions assigned in changeTypeSwitchMap()
		switch (changeTypeSwitchMap()[event.getType().ordinal()]) {
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 22:
				break;
			case 15:
			case 28:
				if (!event.isFinal()) {
					this.rebuild();
					if (mode != 0) {
						break;
					}
				}
				return;
			default:
				return;
		}
		this.rebuild();
	}

	static int[] changeTypeSwitchMap() {
		try {
			try {
				final int[] arr = InfoPanel2.changeTypeMap;
				if (arr != null) {
					return arr;
				}
			} catch (NoSuchFieldError ex) {
				throw asThrowable(ex);
			}
			final int[] array = new int[ChangeType.values().length];
			try {
				array[ChangeType.APPEARANCE_MODIFIED.ordinal()] = 17;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.ATTACHED_FILE_MODIFIED.ordinal()] = 23;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.COMMENTS_MODIFIED.ordinal()] = 11;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.CONSTITUANT_MODIFIED.ordinal()] = 14;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.CREATE_MODE_TERMINATED.ordinal()] = 22;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.CREATOR_ID_MODIFIED.ordinal()] = 7;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.DATE_LAST_MODIFIED.ordinal()] = 8;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.DISPLAY_DISTANCE_THRESHOLD_MODIFIED.ordinal()] = 25;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.DISPLAY_OVERLAY_COMMENTS_MODIFIED.ordinal()] = 27;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.DISPLAY_OVERLAY_NAME_MODIFIED.ordinal()] = 26;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.DRAWN_ON_3D_MODIFIED.ordinal()] = 24;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.DRAWN_ON_POV_MODIFIED.ordinal()] = 2;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.DRAWN_ON_TOP_VIEW_MODIFIED.ordinal()] = 1;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.GROUPS_REMOVED.ordinal()] = 45;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.GROUP_ACTIVE_MODIFIED.ordinal()] = 41;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.GROUP_ADDED.ordinal()] = 37;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.GROUP_COLOR_MODIFIED.ordinal()] = 42;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.GROUP_DRAWN_MODIFIED.ordinal()] = 43;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.GROUP_MODIFIED.ordinal()] = 39;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.GROUP_MODIFIED_LIGHT.ordinal()] = 44;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.GROUP_REMOVED.ordinal()] = 38;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.GROUP_SELECTION_MODIFIED.ordinal()] = 40;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.HYPERLINK_MODIFIED.ordinal()] = 12;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.IS_PICKING_CONTRIBUTOR_MODIFIED.ordinal()] = 3;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.ITEM_ADDED.ordinal()] = 33;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.ITEM_DELETED.ordinal()] = 19;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.ITEM_GROUP_MODIFIED.ordinal()] = 10;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.ITEM_MODIFIED.ordinal()] = 36;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.ITEM_MOVED.ordinal()] = 35;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.ITEM_REMOVED.ordinal()] = 34;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.MATRIX_MODIFIED.ordinal()] = 28;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.METADATA_SET_MODIFIED.ordinal()] = 29;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.NAME_MODIFIED.ordinal()] = 9;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.PICKING_CONTRIBUTOR_MODIFIED.ordinal()] = 16;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.RECALCULATE_OVERLAY_SHAPE.ordinal()] = 31;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.RECALCULATE_SHAPE.ordinal()] = 30;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.SELECTED_VERTEX_INDEX_MODIFIED.ordinal()] = 13;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.SITE_STRUCTURE_NODE_PATH_MODIFIED.ordinal()] = 5;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.SPECIFIC_DATA_MODIFIED.ordinal()] = 32;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.SRC_LOCATOR_ACQUISITION_KEY_MODIFIED
						.ordinal()] = 6;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.SRC_LOCATOR_NAME_MODIFIED.ordinal()] = 4;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.STRUCTURE_MODIFIED.ordinal()] = 15;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.STRUCTURE_RESET.ordinal()] = 46;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.TRANSPARENCY_MODIFIED.ordinal()] = 18;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.UNDEFINED.ordinal()] = 47;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.VERTEX_INSERTED.ordinal()] = 20;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				array[ChangeType.VERTEX_REMOVED.ordinal()] = 21;
			} catch (NoSuchFieldError ignored) {
			}
			return InfoPanel2.changeTypeMap = array;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	static {
		final String[] decoded = new String[171];
		final int count = decodeSegment("", '\n', 52, decoded, 0);
		decodeSegment("", '\u0006', 27, decoded, count);
		strings = decoded;
	}

	// Each chunk after the first is preceded by one char holding its length.
	private static int decodeSegment(final String data, final int firstLength,
			final int key, final String[] target, int count) {
		int length = firstLength;
		int offset = 0;
		while (true) {
			final char[] chars = data.substring(offset, offset + length)
					.toCharArray();
			int position = 0;
			do {
				chars[position] = (char) (chars[position] ^ (key ^ keyMask(position)));
				position++;
			} while (position < chars.length);
			target[count++] = new String(chars).intern();
			offset += length;
			if (offset >= data.length()) {
				return count;
			}
			length = data.charAt(offset);
			offset++;
		}
	}

	private static int keyMask(final int position) {
		switch (position % 7) {
			case 0:
				return 67;
			case 1:
				return 92;
			case 2:
				return 95;
			case 3:
				return 33;
			case 4:
				return 68;
			case 5:
				return 8;
			default:
				return 92;
		}
	}

	private static Throwable asThrowable(final Throwable thrown) {
		return thrown;
	}

	private static <T extends Throwable> RuntimeException rethrow(
			final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
