package unnamed;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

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
	private JPanel modePanel;
	JTextField keyField;
	private BannerPanel headerPanel;
	private JPanel buttonPanel;
	private JPanel mainPanel;
	private JPanel enterKeyPanel;
	private JPanel queryServerPanel;
	private JComboBox<ConnectMode> modeCombo;
	private ConnectMode mode = null;
	private int result = JOptionPane.CANCEL_OPTION;
	private String enteredKey = "";
	JButton confirmButton;
	ActionListener escapeAction = (ActionEvent e) -> cancel();
	private JTextField serverField;
	private JTextField portField;

	public KeyEntryDialog(Window parent) {
		super(parent, ModalityType.APPLICATION_MODAL);

		setResizable(false);
		getRootPane().registerKeyboardAction(escapeAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		var icon = ImageIcons.loadImage(strings[13]);
		if (icon != null) {
			setIconImage(icon);
		}
		addWindowListener(new ShutdownOnCloseListener(this));

		setTitle(LocalizedMessage.format(strings[10]));
		setSize(509, 339);
		getContentPane().setLayout(new MigLayout("", strings[3], strings[33]));

		headerPanel = new BannerPanel();
		getContentPane().add(headerPanel, strings[50]);

		setLocationRelativeTo(parent);
		pack();

		buildLayout();
		updateVisibility();
	}

	private void buildLayout() {
		mainPanel = new JPanel();
		mainPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		getContentPane().add(mainPanel, strings[25]);
		mainPanel.setLayout(new MigLayout("", strings[54], strings[36]));

		buildModePanel();

		buildButtonPanel();

		getContentPane().add(buttonPanel, strings[44]);

		getRootPane().setDefaultButton(confirmButton);
	}

	private void buildModePanel() {
		modePanel = new JPanel();
		mainPanel.add(modePanel, strings[46]);
		modePanel.setLayout(new MigLayout(strings[12], strings[18], strings[4]));

		var modeDescr = new JLabel(LocalizedMessage.format(strings[57]));
		modePanel.add(modeDescr, strings[15]);

		modeCombo = new JComboBox<>();
		modeCombo.addActionListener(l -> {
			mode = (ConnectMode) modeCombo.getSelectedItem();
			updateVisibility();
		});
		modeCombo.setModel(new DefaultComboBoxModel<>(ConnectMode.values()));
		modePanel.add(modeCombo, strings[39]);

		buildEnterKeyPanel();
		mainPanel.add(enterKeyPanel, strings[31]);

		buildQueryServerPanel();
		mainPanel.add(queryServerPanel, strings[32]);
	}

	private void buildEnterKeyPanel() {
		enterKeyPanel = new JPanel();
		enterKeyPanel.setLayout(new MigLayout("", strings[14], strings[51]));

		var lblNewLabel = new JLabel(LocalizedMessage.format(strings[1]));
		enterKeyPanel.add(lblNewLabel, strings[55]);

		keyField = new JTextField();
		keyField.addFocusListener(new PlaceholderFocusListener(this));
		keyField.getDocument().addDocumentListener(new DocumentChangeListener(this));
		keyField.setHorizontalAlignment(SwingConstants.CENTER);
		keyField.setText(strings[35]);
		keyField.setFont(new Font(strings[2], Font.PLAIN, 11));
		enterKeyPanel.add(keyField, strings[34]);
		keyField.setColumns(10);
	}

	private void buildQueryServerPanel() {
		queryServerPanel = new JPanel();
		queryServerPanel.setLayout(new MigLayout("", strings[43], strings[24]));

		var lblNewLabel_7 = new JLabel(LocalizedMessage.format(strings[30]));
		queryServerPanel.add(lblNewLabel_7, strings[52]);

		serverField = new JTextField();
		queryServerPanel.add(serverField, strings[47]);
		serverField.setColumns(10);

		var lblNewLabel_8 = new JLabel(strings[48]);
		queryServerPanel.add(lblNewLabel_8, strings[7]);

		portField = new JTextField();
		portField.setHorizontalAlignment(SwingConstants.CENTER);
		portField.setText(strings[27]);
		portField.setColumns(10);
		queryServerPanel.add(portField, strings[26]);

		var lblNewLabel_9 = new JLabel(LocalizedMessage.format(strings[20]));
		queryServerPanel.add(lblNewLabel_9, strings[41]);

		var lblNewLabel_10 = new JLabel(LocalizedMessage.format(strings[8]));
		queryServerPanel.add(lblNewLabel_10, strings[28]);

		var comboBox_1 = new JComboBox<String>();
		queryServerPanel.add(comboBox_1, strings[37]);

		var lblNewLabel_11 = new JLabel(LocalizedMessage.format(strings[19]));
		queryServerPanel.add(lblNewLabel_11, strings[49]);

		var comboBox_2 = new JComboBox<String>();
		queryServerPanel.add(comboBox_2, strings[53]);
	}

	private void buildButtonPanel() {
		buttonPanel = new JPanel();
		buttonPanel.setBorder(null);
		buttonPanel.setLayout(new MigLayout(strings[16], strings[56], strings[40]));

		var panel_1 = new JPanel();
		buttonPanel.add(panel_1, strings[11]);
		panel_1.setLayout(new MigLayout(strings[12], strings[23], strings[0]));

		var iconBase = strings[42];
		var cancelButton = new JButton(LocalizedMessage.format(strings[5]));
		cancelButton.setActionCommand(strings[9]);
		cancelButton.setIcon(ImageIcons.loadIcon(iconBase, strings[45], 16));
		cancelButton.addActionListener((ActionEvent e) -> {
			cancel();
		});
		panel_1.add(cancelButton, strings[22]);

		confirmButton = new JButton(LocalizedMessage.format(strings[21]));
		confirmButton.setFont(new Font(strings[58], Font.BOLD, 11));
		confirmButton.setActionCommand(strings[6]);
		confirmButton.setIcon(ImageIcons.loadIcon(iconBase, strings[29], 16));
		confirmButton.addActionListener((ActionEvent e) -> {
			accept();
		});
		panel_1.add(confirmButton, strings[17]);
	}

	private void updateVisibility() {
		LicenseManager3.getDomain();

		enterKeyPanel.setVisible(false);
		queryServerPanel.setVisible(false);
		modePanel.setVisible(true);

		if (mode == null) {
			mode = (ConnectMode) modeCombo.getSelectedItem();
		}

		confirmButton.setEnabled(false);

		enterKeyPanel.setVisible(mode == ConnectMode.ENTER_KEY);
		queryServerPanel.setVisible(mode == ConnectMode.QUERY_SERVER);

		if (mode == ConnectMode.QUERY_SERVER) {
			for (Component c : queryServerPanel.getComponents()) {
				c.setEnabled(false);
			}
		}

		pack();
	}

	private void accept() {
		result = JOptionPane.OK_OPTION;
		setVisible(false);

		if (mode == ConnectMode.ENTER_KEY) {
			enteredKey = keyField.getText();
		}
	}

	final void cancel() {
		result = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}

	public int getResult() {
		return result;
	};

	public String getEnteredKey() {
		return enteredKey;
	};
	private static final String[] strings;
	private static final String encodedEntry;

	// Decodes the string table: two segments of length-prefixed chunks, each XORed with its own key.
	static {
		final String[] _decodedStrings = new String[59];
		int _decodedStringsIndex = 0;
		String _encodedString = "";
		int _encodedStringLength = "".length();
		char _masterKey = '\u0007';
		int _offset = -1;
		int _xorKey = 51;
		boolean lastSegment = false;
		while (true) {
			_offset++;
			char[] _charArray = _encodedString.substring(_offset, _offset + _masterKey).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 102;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 55;
					break;
				case 3:
					mask = 76;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 54;
					break;
				default:
					mask = 44;
					break;
				}
				_charArray[k] = (char) (_charArray[k] ^ (_xorKey ^ mask));
				k++;
			} while (k < _charArray.length);
			_decodedStrings[_decodedStringsIndex++] = new String(_charArray).intern();
			if ((_offset += _masterKey) < _encodedStringLength) {
				_masterKey = _encodedString.charAt(_offset);
				continue;
			}
			if (lastSegment) {
				break;
			}
			_encodedString = "";
			_encodedStringLength = "".length();
			_masterKey = '*';
			_offset = -1;
			_xorKey = 10;
			lastSegment = true;
		}
		strings = _decodedStrings;
		encodedEntry = strings[38];
	}
}
