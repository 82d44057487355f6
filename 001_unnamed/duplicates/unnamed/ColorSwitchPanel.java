package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ColorSwitchPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;

	private static final Color red = Color.RED;

	private static final Color green = Color.GREEN;

	private static final Color blue = Color.BLUE;

	private static final Color gray = Color.GRAY;

	private static final Border outlineBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, gray);

	private static final Border emptyBorder = new EmptyBorder(0, 0, 0, 0);

	private static final Font plainFont;

	private static final Font boldFont;

	private AppContext4 context = null;

	private Settings3 settings = AppConfig.getSettings();

	private JToggleButton redToggle;

	private JToggleButton greenToggle;

	private JToggleButton blueToggle;

	JComboBox<FormatOption> profileCombo;

	private JButton iconButton;

	private JPanel buttonPanel;

	private JTextField redField;

	private JTextField greenField;

	private JTextField blueField;

	private JTextField plainField;

	private JPanel fieldPanel;

	private ImageChooserDialog dialog;

	private static String profileName;

	private static final String[] strings;

	public Settings3 getSettings() {
		return settings;
	}

	public void setSettings(Settings3 settings) {
		this.settings = settings;
	}

	public JToggleButton getRedToggle() {
		return redToggle;
	}

	public JToggleButton getGreenToggle() {
		return greenToggle;
	}

	public JToggleButton getBlueToggle() {
		return blueToggle;
	}

	public void setContext(AppContext4 context) {
		this.context = context;
	}

	public JTextField getRedField() {
		return redField;
	}

	public JTextField getGreenField() {
		return greenField;
	}

	public JTextField getBlueField() {
		return blueField;
	}

	public JTextField getPlainField() {
		return plainField;
	}

	public void toggleRed() {
		if (redToggle.isEnabled()) {
			redToggle.setSelected(!redToggle.isSelected());
		}
	}

	public void toggleGreen() {
		if (greenToggle.isEnabled()) {
			greenToggle.setSelected(!greenToggle.isSelected());
		}
	}

	public void toggleBlue() {
		if (blueToggle.isEnabled()) {
			blueToggle.setSelected(!blueToggle.isSelected());
		}
	}

	public void setRedText(String text) {
		redToggle.setText(text);
	}

	public void setGreenText(String text) {
		greenToggle.setText(text);
	}

	public void setBlueText(String text) {
		blueToggle.setText(text);
	}

	public ColorSwitchPanel(AppContext4 context) {
		try {
			this.context = context;
			setLayout(new MigLayout(strings[4], strings[9], strings[1]));
			setPreferredSize(new Dimension(465, 48));
			fieldPanel = new JPanel();
			fieldPanel.setLayout(new MigLayout(strings[31], strings[29], strings[13]));
			String toggleStyle = strings[11];
			List redIcons = ButtonFactory.createIconList(strings[27], strings[10]);
			redToggle = ButtonFactory.createToggleButton(Messages.empty, redIcons, toggleStyle, new Messages(strings[32], ""), 20, true);
			redToggle.addActionListener(event -> {
				onToggle(redToggle);
			});
			fieldPanel.add(redToggle, strings[0]);
			List greenIcons = ButtonFactory.createIconList(strings[12], strings[34]);
			greenToggle = ButtonFactory.createToggleButton(Messages.empty, greenIcons, toggleStyle, new Messages(strings[8], ""), 20, true);
			greenToggle.addActionListener(event -> {
				onToggle(greenToggle);
			});
			fieldPanel.add(greenToggle, strings[3]);
			List blueIcons = ButtonFactory.createIconList(strings[7], strings[6]);
			blueToggle = ButtonFactory.createToggleButton(Messages.empty, blueIcons, toggleStyle, new Messages(strings[8], ""), 20, true);
			blueToggle.addActionListener(event -> {
				onToggle(blueToggle);
			});
			fieldPanel.add(blueToggle, strings[2]);
			buttonPanel = new JPanel();
			add(buttonPanel, strings[26]);
			buttonPanel.setLayout(new MigLayout("", strings[28], strings[30]));
			String iconGroup = strings[5];
			iconButton = new JButton();
			iconButton.addActionListener(event -> showDialog());
			iconButton.setIcon(IconLoader.loadIcon(iconGroup, strings[15], 20));
			iconButton.setSelectedIcon(IconLoader.loadIcon(iconGroup, strings[19], 20));
			iconButton.setRolloverIcon(IconLoader.loadIcon(iconGroup, strings[16], 20));
			buttonPanel.add(iconButton, strings[21]);
			profileCombo = new JComboBox<FormatOption>();
			profileCombo.setEditable(false);
			buttonPanel.add(profileCombo, strings[14]);
			profileCombo.setRenderer(new HighlightCellRenderer());
			String initialText = strings[18];
			try {
				redField = new JTextField(initialText);
				styleField(redField);
				fieldPanel.add(redField, strings[33]);
				greenField = new JTextField(initialText);
				styleField(greenField);
				fieldPanel.add(greenField, strings[22]);
				blueField = new JTextField(initialText);
				styleField(blueField);
				fieldPanel.add(blueField, strings[25]);
				plainField = new JTextField();
				styleField(plainField);
				
				if (DebugFlags.isDebug()) {
					fieldPanel.add(plainField, strings[17]);
				}
				
			} catch (Exception e) {
				throw asException(e);
			}

			redField.setEditable(false);
			greenField.setEditable(false);
			blueField.setEditable(false);
			plainField.setEditable(false);
			add(fieldPanel, strings[35]);
		} catch (Exception exception) {
			Logs.logger.error(exception);
		}


	}

	private void showDialog() {
		java.awt.Frame frame = context.getFrame();
		dialog = new ImageChooserDialog(frame, Messages.format(strings[20], new Object[0]), true);
		dialog.showDialog();
		dialog = null;
	}

	private void styleField(JTextField field) {
		field.setFont(plainFont);
		field.setHorizontalAlignment(JTextField.RIGHT);
		field.setMargin(new Insets(20, 0, 0, 30));
		field.setBorder(new CompoundBorder(emptyBorder, outlineBorder));
	}

	public void refresh() {
		if (context == null) {
			return;
		}
		{
			DimensionOverlay overlay = DimensionOverlay.getInstance();
			if (overlay.getFlipped()) {
				redToggle.setSelected(false);
				greenToggle.setSelected(false);
				blueToggle.setSelected(false);
				redToggle.setEnabled(false);
				greenToggle.setEnabled(false);
				blueToggle.setEnabled(false);
			}
			
			else {
				redToggle.setSelected(overlay.getXEnabled());
				greenToggle.setSelected(overlay.getYEnabled());
				blueToggle.setSelected(overlay.getZEnabled());
				applyHighlight(redField, redToggle.isSelected(), red);
				applyHighlight(greenField, greenToggle.isSelected(), green);
				applyHighlight(blueField, blueToggle.isSelected(), blue);
				redToggle.setEnabled(!greenToggle.isSelected() || !blueToggle.isSelected());
				greenToggle.setEnabled(!redToggle.isSelected() || !blueToggle.isSelected());
				blueToggle.setEnabled(!redToggle.isSelected() || !greenToggle.isSelected());
			}
			
		}
	}

	private void onToggle(JToggleButton button) {
		String name = ColorSwitchPanel.getProfileName();
		if (context == null) {
			return;
		}
		{
			DimensionOverlay overlay = DimensionOverlay.getInstance();
			if (overlay.getFlipped()) {
				redToggle.setSelected(false);
				greenToggle.setSelected(false);
				blueToggle.setSelected(false);
				redToggle.setEnabled(false);
				greenToggle.setEnabled(false);
				blueToggle.setEnabled(false);
				overlay.setXEnabled(false);
				overlay.setXEnabled(false);
				overlay.setXEnabled(false);
			}
			
			else {
				if (button == redToggle) {
					blueToggle.setEnabled(!redToggle.isSelected() || !greenToggle.isSelected());
					greenToggle.setEnabled(!redToggle.isSelected() || !blueToggle.isSelected());
					overlay.setXEnabled(redToggle.isSelected());
					applyHighlight(redField, redToggle.isSelected(), red);
					
					if (name != null) {
						return;
					}
				}
				
				if (button == greenToggle) {
					blueToggle.setEnabled(!greenToggle.isSelected() || !redToggle.isSelected());
					redToggle.setEnabled(!greenToggle.isSelected() || !blueToggle.isSelected());
					overlay.setZEnabled(greenToggle.isSelected());
					applyHighlight(greenField, greenToggle.isSelected(), green);
					
					if (name != null) {
						return;
					}
				}
				
				if (button == blueToggle) {
					redToggle.setEnabled(!blueToggle.isSelected() || !greenToggle.isSelected());
					greenToggle.setEnabled(!blueToggle.isSelected() || !redToggle.isSelected());
					overlay.setYEnabled(blueToggle.isSelected());
					applyHighlight(blueField, blueToggle.isSelected(), blue);
				}
				
			}
		}
		
	}

	private void applyHighlight(JTextField field, boolean highlighted, Color color) {
		String name = ColorSwitchPanel.getProfileName();
		if (highlighted) {
			field.setFont(boldFont);
			field.setBorder(new CompoundBorder(emptyBorder, BorderFactory.createMatteBorder(2, 2, 2, 2, color)));
			
			if (name != null) {
				return;
			}
		}
		
		field.setFont(plainFont);
		field.setBorder(new CompoundBorder(emptyBorder, outlineBorder));
	}

	public void loadProfiles(AppContext3 appContext) {
		String name = ColorSwitchPanel.getProfileName();
		profileCombo.addActionListener(new ComboSelectionListener(this));
		FormatOption[] roots = SelectionManager.getRoots(true);
		profileCombo.setModel(new DefaultComboBoxModel<>(roots));
		int selected = 0;
		
		for (int index = 0; (name == null && index == 0) || index < profileCombo.getItemCount(); ++index) {
			FormatOption item = profileCombo.getItemAt(index);
			FormatOption active = null;
			if (item.getOwner() != null) {
				active = item.getOwner().getActiveOption();
			}
			
			if (active != null && item.equals(active)) {
				selected = index;
			}
		}
		
		profileCombo.setSelectedIndex(selected);
	}

	public void reloadProfiles() {
		FormatOption[] roots = SelectionManager.getRoots(true);
		profileCombo.setModel(new DefaultComboBoxModel<>(roots));
		if (dialog != null) {
			dialog.reload();
		}
		
		selectActiveProfile();
	}

	public void selectActiveProfile() {
		SelectionManager sm = SelectionManager.getInstance();
		
		FormatOption root = sm.getRootObservable();
		
		String name = getProfileName();
		
		int selectedIndex = profileCombo.getSelectedIndex();
		
		for (int index = 0; (name == null && index == 0) || index < profileCombo.getItemCount(); ++index) {
			FormatOption item = profileCombo.getItemAt(index);
			
			if (root.matches(item)) {
				if (selectedIndex == index) {
					return;
				}
				profileCombo.setSelectedIndex(index);
				if (name != null) {
					return;
				}
			}
		}
		
	}

	public static void setProfileName(String name) {
		profileName = name;
	}

	public static String getProfileName() {
		return profileName;
	}

	private static Exception asException(Exception exception) {
		return exception;
	}

	static {
		String[] decoded = new String[36];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		setProfileName("");
		char partLength = '#';
		int position = -1;
		int key = 110;
		boolean secondPart = false;
		// Each part is preceded by its length and masked with the key and a rotating value
		while (true) {
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 103;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 75;
					break;
				case 3:
					mask = 56;
					break;
				case 4:
					mask = 25;
					break;
				case 5:
					mask = 124;
					break;
				default:
					mask = 51;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u000b';
			position = -1;
			key = 6;
			secondPart = true;
		}
		strings = decoded;
		plainFont = new Font(strings[24], Font.PLAIN, 11);
		boldFont = new Font(strings[23], Font.BOLD, 11);
	}
}
