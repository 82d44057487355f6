package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

public class FilePathPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JPanel innerPanel;
	private AppContext3 controller;
	private AppEnvironment environment;
	private boolean initialized = false;
	private boolean updating = false;
	private JTextField pathField;
	private JButton browseButton;
	private String enteredText;
	private JLabel statusLabel;
	private boolean required;
	private String path = "";
	private String suffix = "";
	private String title = "";
	private String tooltip = "";
	private final EventListenerList listeners = new EventListenerList();
	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
		this.pathField.setText(this.path);
		refresh();
	}

	private JLabel titleLabel;
	private JPopupMenu popupMenu;
	private JMenuItem clearItem;
	private JMenuItem copyItem;
	private JMenuItem browseItem;

	private static final String[] strings;

	static {
		// Builds the string table by XOR-decoding two data blocks
		String[] strData = new String[31];
		int strIdx = 0;
		String dataSource = "";
		int dataLen = dataSource.length();
		char len = '\r';
		int srcIdx = -1;
		int seed = 92;
		boolean lastBlock = false;
		for (;;) {
			srcIdx++;
			char[] chars = dataSource.substring(srcIdx, srcIdx + len).toCharArray();
			int charIdx = 0;
			do {
				chars[charIdx] = (char) (chars[charIdx] ^ (seed ^ switch (charIdx % 7) {
				case 0:
					yield 68;
				case 1:
					yield 98;
				case 2:
					yield 91;
				case 3:
					yield 12;
				case 4:
					yield 30;
				case 5:
					yield 21;
				default:
					yield 67;
				}));
				charIdx++;
			} while (charIdx < chars.length);
			strData[strIdx++] = new String(chars).intern();
			if ((srcIdx += len) < dataLen) {
				len = dataSource.charAt(srcIdx);
				continue;
			}
			if (lastBlock)
				break;
			dataSource = "";
			dataLen = dataSource.length();
			len = '\u0006';
			srcIdx = -1;
			seed = 32;
			lastBlock = true;
		}
		strings = strData;
	}

	public void addPathListener(PayloadListener listener) {
		this.listeners.add(PayloadListener.class, listener);
	}

	public void removePathListener(PayloadListener listener) {
		this.listeners.remove(PayloadListener.class, listener);
	}

	public PayloadListener[] getPathListeners() {
		return this.listeners.getListeners(PayloadListener.class);
	}

	/**
	 * Create panel
	 */
	public FilePathPanel(final JDialog dialog, AppContext3 controller, AppEnvironment environment, String title, String suffix, String tooltip, boolean required) {
		try {
			this.innerPanel = new JPanel();
			this.environment = environment;
			this.controller = controller;
			this.suffix = suffix;
			this.title = title;
			this.tooltip = tooltip;
			this.required = required;
			setLayout(new MigLayout(strings[23],
						strings[24],
						strings[14]));
			setPreferredSize(new Dimension(425, 57));
			if (!(this.title.equals("")))
				this.innerPanel
						.setBorder(new TitledBorder(null, this.title, TitledBorder.LEADING, TitledBorder.TOP, null,
								null));
			this.popupMenu = new JPopupMenu();
			addPopupListener(this.innerPanel, this.popupMenu);
			{
				this.browseItem = new JMenuItem(strings[30]);
				this.popupMenu.add(this.browseItem);
			}
			{
				this.clearItem = new JMenuItem(strings[13]);
				this.popupMenu.add(this.clearItem);
			}
			{
				this.copyItem = new JMenuItem(strings[2]);
				this.popupMenu.add(this.copyItem);
			}
			this.innerPanel.setLayout(new MigLayout("",
							strings[1],
							strings[7]));
			{
				add(this.innerPanel,
							strings[12]);
			}
			{
				this.titleLabel = new JLabel(strings[20]);
				this.innerPanel.add(this.titleLabel, strings[9]);
			}
			{
				this.statusLabel = new JLabel(strings[22]);
				this.innerPanel.add(this.statusLabel, strings[19]);
			}
			{
				this.pathField = new JTextField();
				this.innerPanel.add(this.pathField,
							strings[5]);
				this.pathField.setColumns(10);
				this.pathField.addKeyListener(new KeyReleaseUpdateListener(this));
				this.pathField.setToolTipText(this.tooltip);
				this.pathField.setFont(new Font(strings[29], Font.PLAIN, 11));
				this.pathField.setColumns(10);
			}
			this.browseButton = new JButton();
			this.browseButton.setIcon(ImageIcons.loadIcon(strings[27], strings[15],
						16));
			this.browseButton.setMaximumSize(new Dimension(30, 30));
			this.browseButton.setFocusPainted(false);
			this.innerPanel.add(this.browseButton, strings[0]);
			browseButton.addActionListener(e -> {
				File file;
				if (this.controller instanceof AppContext4 engine) engine.pause();
				file = new File(this.pathField.getText());
				FileChooserDialog2 fileChooser = new FileChooserDialog2();
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fileChooser.setCurrentDirectory(file.getAbsoluteFile());
				fileChooser.setSelectedFile(file.getAbsoluteFile());
				fileChooser.setDialogTitle((SwingLocalizedMessage.getLocalString(strings[6])));
				fileChooser.setApproveButtonText(SwingLocalizedMessage.getLocalString(strings[28]));
				File daflile = null;
				int result = fileChooser.showOpenDialog(dialog);
				dialog.requestFocus();
				switch (result) {
				case JFileChooser.APPROVE_OPTION: {
					if ((fileChooser.getSelectedFile() == null))
						break;

					daflile = fileChooser.getSelectedFile().exists() ? fileChooser.getSelectedFile()
							: new File(fileChooser.getSelectedFile().getParent());
					this.pathField.setText(daflile.getAbsolutePath());
				}
				default:
				}
				fileChooser.removeAll();
				refresh();
			});
			this.initialized = true;
			UiStyles.setPopupMenuRecursive(this.innerPanel, this.popupMenu);
			refresh();
		} catch (Exception e) {
			AppLog.log.error(e);
		}
	}

	/**
	 * Checks the given path and shows the result as icon and tooltip on the
	 * status label. Returns null if the directory is not writable.
	 */
	public static Boolean validatePath(JTextField pathField, JLabel statusIndicator, String suffixlessPath, String suffix,
			boolean critical) {
		boolean flag = ControlFlags.isEnabled();
		Boolean returnee = null;
		try {
			File file = null;
			String path = suffixlessPath;
			check: {
				if (path.equals("")) {
					path = pathField.getText();
					if (!path.endsWith(File.separator))
						break check;
					path = path.substring(0, path.lastIndexOf(File.separator));
					if (flag)
						break check;
				}
				file = new File(path);
				if (!(file.exists()) && path.endsWith(suffix))
					path = path.substring(0, path.lastIndexOf(File.separator));
			}
			String icon = "";
			String description = "";
			file = new File(path);
			statusIndicator.setText("");
			boolean higher = critical;
			if (higher) {
				if ((new File(pathField.getText()).exists())) {
					icon = strings[11];
					description = SwingLocalizedMessage.getLocalString(strings[25]);
					pathField.setForeground(Color.BLACK);
					returnee = true;
				} else {
					icon = strings[8];
					description = SwingLocalizedMessage.getLocalString(strings[10]);
					pathField.setForeground(Color.RED);
					returnee = false;
				}
			} else {
				if ((file.canWrite())) {
					if ((new File(pathField.getText()).exists())) {
						icon = strings[21];
						description = SwingLocalizedMessage.getLocalString(strings[3]);
						pathField.setForeground(Color.BLACK);
						returnee = true;
					} else {
						icon = strings[4];
						description = SwingLocalizedMessage.getLocalString(strings[18]);
						pathField.setForeground(ColorPalette.orange);
						returnee = false;
					}
				} else {
					icon = strings[17];
					description = SwingLocalizedMessage.getLocalString(strings[26]);
					pathField.setForeground(Color.RED);
				}
			}
			statusIndicator.setIcon(ImageIcons.loadIcon("", icon,
					16));
			statusIndicator.setToolTipText(description);
		} catch (Exception e) {
			AppLog.log.error(AppLog.describe(e));
		}
		return returnee;
	}

	final void refresh() {
		boolean flag = ControlFlags.isEnabled();
		try {
			if ((this.environment != null) && this.initialized && !this.updating) {
				this.updating = true;
				Boolean valid = false;
				this.enteredText = this.pathField.getText();
				valid = validatePath(this.pathField, this.statusLabel, this.enteredText, "", this.required);
				if ((valid == null) || !(valid)) {
					this.path = "";
					if (!flag)
						this.path = this.enteredText + this.suffix;
				} else
					this.path = this.enteredText + this.suffix;
				this.pathField.setToolTipText(this.pathField.getText());
				{
					PayloadListener[] updateListeners = getPathListeners();
					EventPayload payload = null;
					for (PayloadListener l : updateListeners) {
						if (payload == null) {
							payload = new EventPayload(this);
						}
						l.onPayload(payload);
					}
				}
				this.updating = false;
			}
		} catch (Exception e) {
			AppLog.log.error(strings[16] + e.getMessage());
		}
		this.updating = false;
	}

	private static void addPopupListener(Component component, JPopupMenu popupMenu) {
		component.addMouseListener(new PopupTriggerPressListener(popupMenu));
	}
}
