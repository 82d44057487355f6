package unnamed;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class KeyEntryDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final String textKey;

	/**
	 * @return the result
	 */
	public int getResult() {
		return result;
	}

	JTextField keyField;

	private KeyMode selectedMode = null;
	private JPanel typePanel;
	private BannerPanel headerPanel;
	private JPanel buttonPanel;
	private JPanel optionsPanel;
	private JPanel enterKeyPanel;
	private JPanel queryServerPanel;
	private JComboBox<KeyMode> modeCombo;
	JButton okButton;

	/**
	 * The results of user interaction with the dialog boxes are stored here. Once
	 * the dialog box is closed, it is up to the other code to retrieve these
	 * results and act on them.
	 * 
	 * There are two potential results:
	 * <ul>
	 * <li>User accepts the dialog box with the "Ok" button
	 * ({@link JOptionPane#YES_OPTION} value),</li>
	 * <li>The user cancels the dialog box ({@link JOptionPane#CANCEL_OPTION} or
	 * any close action beside the "Ok" button), which is the default</li>
	 * </ul>
	 */
	private int result = JOptionPane.CANCEL_OPTION;
	/**
	 * @return the enteredKey
	 */
	public String getEnteredKey() {
		return enteredKey;
	}

	private String enteredKey = "";
	ActionListener cancelListener = e -> cancel();
	private JTextField serverField;
	private JTextField portField;

	public KeyEntryDialog(Window parent) {
		super(parent, ModalityType.APPLICATION_MODAL);
		configureWindow(parent);
		buildContent();
		updateVisibility();
	}

	private void configureWindow(Window parent) {
		setResizable(false);

		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(cancelListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		BufferedImage icon = IconLoader.loadBufferedImage(strings[46]);
		if (icon != null) {
			setIconImage(icon);
		}

		this.addWindowListener(new ClosingWindowListener(this));
		this.setTitle(LocalizedString.format(strings[2]));
		this.setSize(509, 339);
		this.getContentPane()
				.setLayout(new MigLayout("", strings[5], strings[12]));

		headerPanel = new BannerPanel();
		this.getContentPane().add(headerPanel, strings[41]);

		setLocationRelativeTo(parent);

		pack();
	}

	private void buildContent() {
		optionsPanel = new JPanel();
		optionsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		this.getContentPane().add(optionsPanel, strings[17]);
		optionsPanel.setLayout(new MigLayout("", strings[55], strings[4]));

		buildTypePanel();

		buildButtonPanel();
		this.getContentPane().add(buttonPanel, strings[1]);
		this.getRootPane().setDefaultButton(okButton);
	}

	private void buildTypePanel() {
		typePanel = new JPanel();
		optionsPanel.add(typePanel, strings[7]);
		typePanel.setLayout(new MigLayout(strings[11], strings[51],
				strings[28]));

		JLabel lblNewLabel = new JLabel(LocalizedString.format(strings[3]));
		typePanel.add(lblNewLabel, strings[47]);

		modeCombo = new JComboBox<>();
		modeCombo.addActionListener(e -> {
			selectedMode = (KeyMode) modeCombo.getSelectedItem();
			updateVisibility();
		});
		modeCombo.setModel(new DefaultComboBoxModel<>(KeyMode.values()));
		typePanel.add(modeCombo, strings[36]);

		buildEnterKeyPanel();
		optionsPanel.add(enterKeyPanel, strings[53]);

		buildQueryServerPanel();
		optionsPanel.add(queryServerPanel, strings[38]);
	}

	private void buildEnterKeyPanel() {
		enterKeyPanel = new JPanel();
		enterKeyPanel.setLayout(new MigLayout("", strings[32],
				strings[37]));

		JLabel lblNewLabel_1 = new JLabel(LocalizedString.format(strings[24]));
		enterKeyPanel.add(lblNewLabel_1, strings[6]);

		keyField = new JTextField();
		keyField.addFocusListener(new PlaceholderFocusListener(this));
		keyField.getDocument().addDocumentListener(new InputChangeListener(this));
		keyField.setHorizontalAlignment(SwingConstants.CENTER);
		keyField.setText(strings[40]);
		keyField.setFont(new Font(strings[50], Font.PLAIN, 11));
		enterKeyPanel.add(keyField, strings[10]);
		keyField.setColumns(10);
	}

	private void buildQueryServerPanel() {
		queryServerPanel = new JPanel();
		queryServerPanel.setLayout(new MigLayout("", strings[48],
				strings[33]));

		JLabel lblNewLabel_1_1 = new JLabel(LocalizedString.format(strings[26]));
		queryServerPanel.add(lblNewLabel_1_1, strings[44]);

		serverField = new JTextField();
		queryServerPanel.add(serverField, strings[58]);
		serverField.setColumns(10);

		JLabel lblNewLabel_2 = new JLabel(strings[18]);
		queryServerPanel.add(lblNewLabel_2, strings[52]);

		portField = new JTextField();
		portField.setHorizontalAlignment(SwingConstants.CENTER);
		portField.setText(strings[19]);
		portField.setColumns(10);
		queryServerPanel.add(portField, strings[22]);

		JLabel lblNewLabel_3 = new JLabel(LocalizedString.format(strings[45]));
		queryServerPanel.add(lblNewLabel_3, strings[43]);

		JLabel lblAuthParams = new JLabel(LocalizedString.format(strings[20]));
		queryServerPanel.add(lblAuthParams, strings[15]);

		JComboBox<Object> authMethodCombo = new JComboBox<>();
		queryServerPanel.add(authMethodCombo, strings[57]);

		JLabel lblProxyParams = new JLabel(LocalizedString.format(strings[30]));
		queryServerPanel.add(lblProxyParams, strings[31]);

		JComboBox<Object> proxyHostCombo = new JComboBox<>();
		queryServerPanel.add(proxyHostCombo, strings[25]);
	}

	private void buildButtonPanel() {
		buttonPanel = new JPanel();
		buttonPanel.setBorder(null);
		buttonPanel.setLayout(new MigLayout(strings[21], strings[29],
				strings[56]));

		JPanel bottomButtonsPanel = new JPanel();
		buttonPanel.add(bottomButtonsPanel, strings[0]);
		bottomButtonsPanel
				.setLayout(new MigLayout(strings[11],
						strings[8],
						strings[23]));

		String iconName = strings[49];

		JButton cancelButton = new JButton(LocalizedString.format(strings[42]));
		cancelButton.setActionCommand(strings[9]);
		cancelButton.setIcon(IconLoader.loadIcon(iconName, strings[34], 16));
		cancelButton.addActionListener(e -> cancel());
		bottomButtonsPanel.add(cancelButton, strings[35]);

		okButton = new JButton(LocalizedString.format(strings[14]));
		okButton.setFont(new Font(strings[27], Font.BOLD, 11));
		okButton.setActionCommand(strings[39]);
		okButton.setIcon(IconLoader.loadIcon(iconName, strings[16], 16));
		okButton.addActionListener(e -> confirm());
		bottomButtonsPanel.add(okButton, strings[13]);
	}

	private void updateVisibility() {
		LicenseManager2.getState();
		enterKeyPanel.setVisible(false);
		queryServerPanel.setVisible(false);

		typePanel.setVisible(true);

		if (selectedMode == null) {
			selectedMode = (KeyMode) modeCombo.getSelectedItem();
		}

		okButton.setEnabled(false);
		enterKeyPanel.setVisible(selectedMode == KeyMode.ENTER_KEY);

		queryServerPanel.setVisible(selectedMode == KeyMode.QUERY_SERVER);
		if (selectedMode == KeyMode.QUERY_SERVER) {
			for (Component c : queryServerPanel.getComponents()) {
				c.setEnabled(false);
			}
		}

		pack();
	}

	private void confirm() {
		result = JOptionPane.YES_OPTION;

		setVisible(false);

		if (selectedMode == KeyMode.ENTER_KEY) {
			enteredKey = keyField.getText();
		}
	}

	final void cancel() {
		result = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}

	private static final String[] strings;
	// Decodes the string table: two length-prefixed data blocks, each chunk XORed with a key and a 7-entry mask.
	static {
		String[] result = new String[59];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\'';
		int pos = -1;
		int key = 108;
		boolean secondPart = false;
		while (true) {
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 0x1b;
					break;
				case 1:
					mask = 0x0f;
					break;
				case 2:
					mask = 0x58;
					break;
				case 3:
					mask = 0x5c;
					break;
				case 4:
					mask = 0x36;
					break;
				case 5:
					mask = 0x72;
					break;
				default:
					mask = 0x18;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			result[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u000e';
			pos = -1;
			key = 87;
			secondPart = true;
		}
		strings = result;
		textKey = strings[54];
	}

}
