/*
 * Builds a modal, fixed-size information dialog whose panels are laid out by absolute pixel
 * bounds. A logo and version header sit above an etched info panel holding configuration details,
 * clickable path labels and two link labels. Construction registers the dialog as a key filter on
 * the supplied AppContext3, and dispose removes it again, so every instance must be disposed to
 * undo the registration. All fixed texts, font names and the URL format come from a string table
 * decoded once when the class loads. The static openBrowserUrl fills that format with URL-encoded
 * parameters and opens the result in the system browser when the desktop allows it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

public class SettingsDialog2 extends JDialog implements KeyFilter {

	/**
	 * Held so dispose can remove the same key filter that the constructor added.
	 */
	private AppContext3 appContext = null;

    private static final long serialVersionUID = -1544412928926339905L;

	private AppEnvironment environment;
	Window parentWindow = null;
    /**
     * Shared by the Escape key binding, and it routes through dispose so the key filter is always
     * unregistered.
     */
    ActionListener escapeAction = this::onEscape;

	/**
	 * Create the dialog.
	 * 
	 * @param environment
	 */
	public SettingsDialog2(AppContext3 appContext, Window parent, AppEnvironment environment) {
		// APPLICATION_MODAL blocks input to every other window of the application until this
		// dialog closes.
		super(parent, ModalityType.APPLICATION_MODAL);
		this.appContext = appContext;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Must stay paired with removeKeyFilter in dispose, which DISPOSE_ON_CLOSE and the Escape
		// key also reach.
		this.appContext.addKeyFilter(this);
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW fires the binding whichever component inside the dialog holds
        // focus.
        this.rootPane.registerKeyboardAction(this.escapeAction, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.addComponentListener(new WindowEventListener(this));
		parentWindow = parent;
		setResizable(false);
		setTitle(Messages2.getLocalString(stringTable[16]));
		this.environment = environment;
		// With a null layout every child needs explicit setBounds, or it stays zero-sized and
		// invisible.
		getContentPane().setLayout(null);
		
		JPanel infoPanel = new JPanel();
		infoPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		int theme = DisplaySettingsDialog.getTheme();
		Color panelBackground = UIManager.getColor(stringTable[0]);
		infoPanel.setBackground(panelBackground);
		infoPanel.setBounds(10, 102, 528, 256);
		getContentPane().add(infoPanel);
		infoPanel.setLayout(null);
		
		AppConfig config = AppContext8.getInstance().getConfig();
		// Without a config the heading rows and the data path row are left out, and only the
		// warning is logged.
		if (config != null) {
			populateInfo(infoPanel, config);
			// A nonzero theme also bumps the shared StatusCounter by one, so a count of 3 becomes
			// 4.
			if (theme != 0) {
				int count = StatusCounter.getCount();
				count++;
				StatusCounter.setCount(count);
				Log.logger.warn(stringTable[8]);
			}
		} else {
			Log.logger.warn(stringTable[8]);
		}
		AppConfig config1 = AppContext8.getInstance().getConfig();
		// Fetches the config again, and environment.resolvePath receives it even when the earlier
		// check found it null.
		Path configPath = environment.resolvePath(config1, false);
		String path = configPath.toString();
		JLabel lblNewLabel = new JLabel(path);
		lblNewLabel.setToolTipText(path);
		// Registers UiStyles' mouse handling on the label for the full path, which may be wider
		// than the 342-pixel label and so also sits in the tooltip.
		UiStyles.addPathMouseListener(this, lblNewLabel, configPath);
		lblNewLabel.setFont(new Font(stringTable[10], Font.PLAIN, 10));
		lblNewLabel.setBounds(62, 205, 342, 14);
		infoPanel.add(lblNewLabel);
		
		JLabel lblNewLabel_4 = new JLabel(Messages2.getLocalString(stringTable[5]));
		lblNewLabel_4.setBounds(10, 116, 56, 14);
		infoPanel.add(lblNewLabel_4);
		lblNewLabel_4.setFont(new Font(stringTable[10], Font.PLAIN, 10));
		
		JLabel lblNewLabel_5 = new JLabel((String) null);
		lblNewLabel_5.setBounds(62, 116, 342, 14);
		infoPanel.add(lblNewLabel_5);
		lblNewLabel_5.setFont(new Font(stringTable[10], Font.PLAIN, 10));
		
		JLabel lblNewLabel_7 = new JLabel(Messages2.getLocalString(stringTable[1]));
		lblNewLabel_7.setFont(new Font(stringTable[10], Font.PLAIN, 10));
		lblNewLabel_7.setBounds(10, 133, 56, 14);
		infoPanel.add(lblNewLabel_7);
		
		JLabel lblNewLabel_8 = new JLabel(Messages2.getLocalString(stringTable[20]));
		lblNewLabel_8.setFont(new Font(stringTable[10], Font.PLAIN, 10));
		lblNewLabel_8.setBounds(10, 150, 95, 14);
		infoPanel.add(lblNewLabel_8);
		
		String BROWSE_URL = stringTable[13];
		JLabel lblNewLabel_9 = new JLabel(BROWSE_URL);
		lblNewLabel_9.addMouseListener(new LinkBrowseListener(this, BROWSE_URL));
		lblNewLabel_9.setForeground(UiStyles.getBlueTintedColor());
		lblNewLabel_9.setFont(new Font(stringTable[10], Font.ITALIC, 10));
		lblNewLabel_9.setBounds(98, 150, 112, 14);
		infoPanel.add(lblNewLabel_9);
		
		JLabel lblNewLabel_8_1 = new JLabel(Messages2.getLocalString(stringTable[17]));
		lblNewLabel_8_1.setFont(new Font(stringTable[10], Font.PLAIN, 10));
		lblNewLabel_8_1.setBounds(10, 223, 95, 14);
		infoPanel.add(lblNewLabel_8_1);
		
		String BROWSE_FALLBACK_URL = stringTable[11];
		JLabel lblNewLabel_9_1 = new JLabel(BROWSE_FALLBACK_URL);
		// This listener is built with BROWSE_URL, the same value as the first link label above.
		lblNewLabel_9_1.addMouseListener(new LinkBrowseFallbackListener(this, BROWSE_URL));
		lblNewLabel_9_1.setForeground(UiStyles.getBlueTintedColor());
		lblNewLabel_9_1.setFont(new Font(stringTable[10], Font.ITALIC, 10));
		lblNewLabel_9_1.setBounds(98, 223, 112, 14);
		infoPanel.add(lblNewLabel_9_1);
		
		JLabel lblNewLabel_10 = new JLabel(this.environment.getState().getSource().getName());
		lblNewLabel_10.setFont(new Font(stringTable[10], Font.PLAIN, 10));
		lblNewLabel_10.setBounds(62, 133, 342, 14);
		infoPanel.add(lblNewLabel_10);

		JPanel customLogoPanel = new JPanel();
		customLogoPanel.setBorder(null);
		customLogoPanel.setBounds(10, 11, 528, 92);
		getContentPane().add(customLogoPanel);
		customLogoPanel.setLayout(null);
		
		JLabel lblVersion = new JLabel();
		// Concatenates the localized prefix, the version text, a space and the build version into
		// one right-aligned line.
		lblVersion.setText(Messages2.getLocalString(stringTable[6]) + VersionInfo2.getVersionText() + " " + VersionInfo2.getBuildVersion());
		lblVersion.setHorizontalAlignment(SwingConstants.RIGHT);
		lblVersion.setFont(new Font(stringTable[15], Font.PLAIN, 10));
		lblVersion.setBounds(32, 68, 486, 24);
		customLogoPanel.add(lblVersion);
		
		JLabel lblLogo = new JLabel("");
		lblLogo.setHorizontalAlignment(SwingConstants.CENTER);
		lblLogo.setIcon(ResourceLocator.getIconImage(false));
		lblLogo.setBounds(0, 0, 528, 72);
		customLogoPanel.add(lblLogo);
		
		// The 552 by 395 size leaves room for the logo panel (top 11, height 92) and the info
		// panel (top 102, height 256) inside the fixed frame.
		setSize(552, 395);
		setLocationRelativeTo(parentWindow);
	}

	/**
	 * Adds the four centered 14-point bold heading rows at y 8 to 68 and the config-dependent
	 * detail rows at y 178 to 191. It is called only with a non-null config.
	 */
	private void populateInfo(JPanel infoPanel, AppConfig config) {
		JLabel lblNewLabel_2 = new JLabel(config.getHeading());
		lblNewLabel_2.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel_2.setFont(new Font(stringTable[18], Font.BOLD, 14));
		lblNewLabel_2.setBounds(10, 8, 528, 18);
		infoPanel.add(lblNewLabel_2);

		JLabel lblNewLabel_2_2 = new JLabel(config.getSubheading());
		lblNewLabel_2_2.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel_2_2.setFont(new Font(stringTable[15], Font.BOLD, 14));
		lblNewLabel_2_2.setBounds(10, 28, 528, 18);
		infoPanel.add(lblNewLabel_2_2);
		
		JLabel lblNewLabel_2_2_2 = new JLabel(config.getCaption());
		lblNewLabel_2_2_2.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel_2_2_2.setFont(new Font(stringTable[15], Font.BOLD, 14));
		lblNewLabel_2_2_2.setBounds(10, 48, 528, 18);
		infoPanel.add(lblNewLabel_2_2_2);
		
		JLabel lblNewLabel_2_2_2_1 = new JLabel(Messages2.getLocalString(stringTable[12])+stringTable[3] + config.getDetail());
		lblNewLabel_2_2_2_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel_2_2_2_1.setFont(new Font(stringTable[15], Font.BOLD, 14));
		lblNewLabel_2_2_2_1.setBounds(10, 68, 528, 18);
		infoPanel.add(lblNewLabel_2_2_2_1);
		
		JLabel lblNewLabel_4_1 = new JLabel(Messages2.getLocalString(stringTable[9]));
		lblNewLabel_4_1.setFont(new Font(stringTable[14], Font.PLAIN, 10));
		lblNewLabel_4_1.setBounds(10, 178, 56, 14);
		infoPanel.add(lblNewLabel_4_1);
		
		JLabel lblNewLabel_7_1 = new JLabel(Messages2.getLocalString(stringTable[21]));
		lblNewLabel_7_1.setFont(new Font(stringTable[10], Font.PLAIN, 10));
		lblNewLabel_7_1.setBounds(10, 191, 56, 14);
		infoPanel.add(lblNewLabel_7_1);
		
		JLabel lblNewLabel_7_1_1 = new JLabel(Messages2.getLocalString(stringTable[4]));
		lblNewLabel_7_1_1.setFont(new Font(stringTable[10], Font.PLAIN, 10));
		lblNewLabel_7_1_1.setBounds(10, 205, 56, 14);
		infoPanel.add(lblNewLabel_7_1_1);
		
		JLabel lblNewLabel_5_1 = new JLabel(environment.getDescription());
		lblNewLabel_5_1.setFont(new Font(stringTable[10], Font.PLAIN, 10));
		lblNewLabel_5_1.setBounds(62, 178, 276, 14);
		infoPanel.add(lblNewLabel_5_1);
		
		// Like the config path label, this data path is shown in full as a tooltip and made
		// clickable through UiStyles.
		Path dataPath = config.getPath();
		String dataPathStr = dataPath.toString();
		JLabel lblNewLabel_6 = new JLabel(dataPathStr);
		lblNewLabel_6.setToolTipText(dataPathStr);
		UiStyles.addPathMouseListener(this, lblNewLabel_6, dataPath);
		lblNewLabel_6.setFont(new Font(stringTable[10], Font.PLAIN, 10));
		lblNewLabel_6.setBounds(62, 191, 342, 14);
		infoPanel.add(lblNewLabel_6);
	}
	
	private static final String[] stringTable;

	// decodes the string table: two encoded blocks, each a sequence of length-prefixed chunks
	static {
		// Sized for exactly 22 entries; count advances once per decoded chunk across both blocks.
		String[] table = new String[22];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// This char is used as a number: 21 is the length of the first chunk, and later lengths
		// are read from the encoded text itself.
		char chunkLength = '\u0015';
		int position = -1;
		int key = 16;
		boolean secondBlock = false;
		while (true) {
			// Skips the length char in front of each chunk; the start value of -1 makes the first
			// chunk begin at 0.
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 119;
						break;
					case 1:
						mask = 70;
						break;
					case 2:
						mask = 115;
						break;
					case 3:
						mask = 15;
						break;
					case 4:
						mask = 112;
						break;
					case 5:
						mask = 118;
						break;
					default:
						mask = 124;
						break;
				}
				// Each char is XORed with key ^ mask; for example, index 0 in the first block uses
				// 16 ^ 119 = 103, and in the second block 127 ^ 119 = 8.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			// After a chunk, position lands on the next length char, which is read here and
			// skipped by the increment at the loop top.
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// Resets all cursor state for the second block, which uses its own key 127 and first
			// chunk length 35.
			encoded = "";
			encodedLength = "".length();
			chunkLength = '#';
			position = -1;
			key = 127;
			secondBlock = true;
		}
		stringTable = table;
	}

	/**
	 * Formats the URL from stringTable[19] with the raw browseURL and the two encoded parameters.
	 * It returns silently when Desktop or its BROWSE action is unavailable, and URI parsing errors
	 * and browser failures propagate to the caller.
	 */
	public static void openBrowserUrl(String browseURL, String encodedUID, String encodedPassword) throws IOException, URISyntaxException {
		String BROWSE_URL = String.format(stringTable[19], browseURL, encodeParam(encodedUID), encodeParam(encodedPassword));
		Desktop desktop = null;
		if (Desktop.isDesktopSupported()) {
			desktop = Desktop.getDesktop();
		}
		if (desktop == null || !desktop.isSupported(Desktop.Action.BROWSE)) {
			return;
		}
		Desktop.getDesktop().browse(new URI(BROWSE_URL));
	}

	private final static String encodeParam(String param) {
		try {
			return URLEncoder.encode(param, stringTable[7]).replace("", stringTable[2]);
		} catch (UnsupportedEncodingException e) {
			// Wraps the checked exception so callers need not declare it. It is raised only if the
			// charset named in the table is unsupported.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void dispose() {
		// Unregisters before the superclass dispose, so the context stops calling accepts on a
		// dialog that is closing.
		this.appContext.removeKeyFilter(this);
		super.dispose();
	}

	@Override
	public boolean accepts(KeyEvent ev) {
		return true;
	}

    /**
     * Reached only through the Escape binding registered in the constructor.
     */
    private void onEscape(ActionEvent ev) {
        dispose();
    }

}
