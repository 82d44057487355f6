/*
 * Builds a modal utility dialog that offers two ways to pass license data on: copy a deactivation
 * request to the clipboard and open the purchase site, or open a prefilled message whose subject
 * and body come from the license manager. The constructor calls initLayout, which adds the info
 * label, then the browse options, then the send options to the shared panel, and finally the close
 * button. Button listeners keep the constructor's online flag, pass value and license manager, and
 * read them again only when clicked. Every text and layout constraint is looked up by index in a
 * static string table that is filled once when the class loads.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ShareDialog2 extends JDialog {

	private static final long serialVersionUID = 1L;
	protected final JPanel panel = new JPanel();
	public String message = "";
	protected final ButtonGroup radioGroup = new ButtonGroup();
	private JDialog dialog;
	/**
	 * Lookup table indexed by fixed positions throughout the class and assigned only after the
	 * static block has filled it.
	 */
	private static final String[] strings;

	static {
		// Decodes the string table from two encoded segments of length-prefixed chunks
		String[] decoded = new String[61];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 12;
		// Starts at -1 because the loop increments before slicing, so the first chunk begins at 0
		// and later increments step past each length character.
		int position = -1;
		int key = 52;
		boolean lastSegment = false;
		while (true) {
			position++;
			// Each chunk's length is the character just before it, except the first chunk of each
			// segment, which has a fixed length of 12.
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every seven characters within a chunk, so index 9 uses the mask
				// for 9 % 7 = 2.
				switch (index % 7) {
				case 0:
					mask = 77;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 125;
					break;
				case 3:
					mask = 66;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 27;
					break;
				default:
					mask = 114;
					break;
				}
				// Combines the per-segment key with the cycling mask, so the two segments decode
				// differently even at the same index.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal decoded strings share one instance.
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// Once the first segment is used up, the loop restarts on the second segment with a
			// new key, and it stops after the second one ends.
			if (lastSegment) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 12;
			position = -1;
			key = 22;
			lastSegment = true;
		}
		strings = decoded;
	}

	/**
	 * Formats the table template with the raw address and the encoded subject and body, then hands
	 * the result to the desktop's browse action; a string that is not a valid URI throws
	 * URISyntaxException before anything opens.
	 */
	public static void browseMessage(String toAddress, String subject, String body) throws IOException, URISyntaxException {

		String target = String.format(strings[28],
			toAddress,
			encodeParam(subject),
			encodeParam(body)
		);

		Desktop.getDesktop().browse(new java.net.URI(target));
	}

	/**
	 * Encode a parameter value for a query string.
	 * 
	 * @param s The param to encode
	 * @return the encoded string
	 */
	private static final String encodeParam(String s) {
		try {
			// The charset name comes from the table, and an unknown charset is rethrown unchecked,
			// so callers only deal with IOException and URISyntaxException.
			return URLEncoder.encode(s, strings[18]).replace("", strings[41]);
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Create the dialog.
	 */
	public ShareDialog2(JDialog parent, boolean online, String praxisCounterPass, String message, LicenseManager3 licman) {
		super(parent);
		setResizable(false);
		setType(Type.UTILITY);
		setTitle(SwingLocalizedMessage.getLocalString(strings[36]));
		// Stored so the anonymous listeners can hide or dispose this dialog.
		dialog = this;
		// Application modality makes setVisible(true) block the caller until the dialog is closed
		// or hidden.
		setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.message = message;
		initLayout(online, praxisCounterPass, licman);
		// Must come after initLayout so the size is worked out from the components already added.
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Set the layout.
	 */
	protected void initLayout(boolean online, String praxisCounterPass, LicenseManager3 licman) {
		setBounds(100, 100, 672, 425);

		getContentPane().setLayout(new BorderLayout());
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(panel, strings[16]);
		panel.setLayout(new MigLayout("", strings[54], strings[1]));
		String info = "";
		info = SwingLocalizedMessage.getLocalString(strings[57]);
		// Offline mode swaps only the label text; the layout stays the same.
		if(!online) {
			info = SwingLocalizedMessage.getLocalString(strings[60]);
		}
		JLabel lblNewLabel = new JLabel(info);
		panel.add(lblNewLabel, strings[33]);

		addContent(online, praxisCounterPass, licman);
		addCloseButton();
	}

	protected void addCloseButton()
	{
		JPanel panel1 = new JPanel();
		getContentPane().add(panel1, strings[37]);
		JButton closeButton = new JButton(SwingLocalizedMessage.getLocalString(strings[12]));
		closeButton.setActionCommand(strings[29]);
		// Disposes rather than hides, so the dialog's resources are released and it is not reused.
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispose();
			}

		});
		panel1.setLayout(new MigLayout("", strings[0], strings[35]));
		closeButton.setIcon(ImageIcons.loadIcon(strings[46], strings[34], 16));
		panel1.add(closeButton, strings[32]);
		// Pressing Enter anywhere in the dialog triggers this button.
		getRootPane().setDefaultButton(closeButton);
	}

	private void addContent(boolean online, String praxisCounterPass, LicenseManager3 licman) {

		JLabel introLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[48]));
		panel.add(introLabel, strings[49]);

		addBrowseOptions(online, licman);
		addSendOptions(online, praxisCounterPass, licman);
	}

	protected void addBrowseOptions(boolean online, LicenseManager3 licman)
	{

		JRadioButton browseOptionButton = new JRadioButton(SwingLocalizedMessage.getLocalString(strings[21]));
		// Preselected so that the shared group starts with exactly one choice.
		browseOptionButton.setSelected(true);
		radioGroup.add(browseOptionButton);
		panel.add(browseOptionButton, strings[56]);
		// The URL must be non-null, since its host is read when the button text is built.
		URL url = licman.getPurchaseUrl(online);
		String urlStr = strings[15] + SwingLocalizedMessage.getLocalString(strings[55]) + strings[45] + url.getHost() + strings[38];
		JButton btnBrowseWebsite = new JButton(urlStr);
		btnBrowseWebsite.setVerticalAlignment(SwingConstants.TOP);
		btnBrowseWebsite.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The deactivation request is fetched at click time, not when the dialog is built.
				copyAndBrowse(url, licman.getDeactivationRequest(online));
			}
		});
		panel.add(btnBrowseWebsite, strings[52]);


		JLabel browseNoteLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[8]));
		panel.add(browseNoteLabel, strings[11]);

		JLabel browseInfoLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[30]));
		panel.add(browseInfoLabel, strings[4]);

		String textLabel1 = SwingLocalizedMessage.getLocalString(strings[31]);
		if(!online)
			textLabel1 = SwingLocalizedMessage.getLocalString(strings[53]);
		JLabel lblNewLabel_4 = new JLabel(textLabel1);
		panel.add(lblNewLabel_4, strings[39]);

		JLabel lblNewLabel_1 = new JLabel(SwingLocalizedMessage.getLocalString(strings[17]));
		panel.add(lblNewLabel_1, strings[51]);

		String textLabel2 = SwingLocalizedMessage.getLocalString(strings[22]);
		if(!online) {
			textLabel2 = SwingLocalizedMessage.getLocalString(strings[13]);
		}
		JLabel lblNewLabel_2_1 = new JLabel(textLabel2);
		panel.add(lblNewLabel_2_1, strings[14]);
	}

	protected void copyAndBrowse(URL url, String deactivationRequestString) {
		// The clipboard is filled before any browse attempt, so the text stays available even when
		// browsing is unsupported or fails.
		StringSelection stringSelection = new StringSelection( deactivationRequestString );
		Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
		clpbrd.setContents( stringSelection, null );
		try
		{
			URI uri = url.toURI();
			Desktop desk = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
			if (desk != null && desk.isSupported(Desktop.Action.BROWSE))
			{
				desk.browse(uri);
				// Hides only after browse returns normally; if the desktop or BROWSE action is
				// unavailable, the dialog stays open with no message.
				dialog.setVisible(false);
			}
		}
		catch (Exception e1)
		{
			// Failures are logged and swallowed, and the dialog stays visible.
			Log.logger.error(strings[7]+e1.getMessage());
		}
	}

	protected void addSendOptions(boolean online, String praxisCounterPass, LicenseManager3 licman)
	{
		JRadioButton sendOptionButton = new JRadioButton(SwingLocalizedMessage.getLocalString(strings[6]));
		// Same group as the browse option, so selecting one deselects the other.
		radioGroup.add(sendOptionButton);
		panel.add(sendOptionButton, strings[59]);

		JLabel sendNoteLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[50]));
		panel.add(sendNoteLabel, strings[3]);


		String sendButtonText = SwingLocalizedMessage.getLocalString(strings[42]);
		if(!online) {
			sendButtonText = SwingLocalizedMessage.getLocalString(strings[20]);
		}
		JButton sendButton = new JButton(sendButtonText);
		sendButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				sendMessage(online, praxisCounterPass, licman);
			}

		});
		panel.add(sendButton, strings[23]);

		JLabel lblNewLabel_2 = new JLabel(SwingLocalizedMessage.getLocalString(strings[26]));
		panel.add(lblNewLabel_2, strings[58]);
	}

	protected void sendMessage(boolean online, String praxisCounterPass, LicenseManager3 licman) {
		String domain = LicenseManager3.getDomain();
		try
		{
			String recipient = strings[24];
			String subject = "";
			
			// Template choice: online with no domain uses entry 44, while online with a domain or
			// offline uses entry 43, each formatted with the product name.
			if(online) {
				subject = String.format(SwingLocalizedMessage.getLocalString(strings[44]), licman.getProductName());
				if(domain != null) {
					subject = String.format(SwingLocalizedMessage.getLocalString(strings[43]), licman.getProductName());
				}
			}
			else {
				subject = String.format(SwingLocalizedMessage.getLocalString(strings[43]), licman.getProductName());
			}
			
			
			browseMessage(recipient, subject, buildBody(online, praxisCounterPass, licman));
		}
		catch (IOException ex) {
			Log.logger.error(strings[19]+ex.getMessage());
		} catch (URISyntaxException ex) {
			Log.logger.error(strings[40]+ex.getMessage());
		}
	}

	/**
	 * Builds the body in a fixed order: the intro text, version and build, license id, license
	 * key, the pass value, and then the message field, with table entry 9 placed between fields.
	 */
	protected String buildBody(boolean online, String praxisCounterPass, LicenseManager3 licman) {
		String domain = LicenseManager3.getDomain();
		StringBuilder body = new StringBuilder();
		// Same branching as the subject: online adds entry 25 and also entry 5 when a domain
		// exists; offline adds only entry 5.
		if(online) {
			body.append(String.format(SwingLocalizedMessage.getLocalString(strings[25]), licman.getProductName()));
			if(domain != null) {
				body.append(String.format(SwingLocalizedMessage.getLocalString(strings[5]), licman.getProductName()));
			}
		}
		else {
			body.append(String.format(SwingLocalizedMessage.getLocalString(strings[5]), licman.getProductName()));
		}

		body.append(strings[2]);
		body.append(strings[47]);
		body.append(VersionInfo2.getVersionText());
		body.append("");
		body.append(VersionInfo2.getBuildVersion());
		body.append(strings[9]);
			body.append(licman.getLicenseIdString());
			body.append(strings[9]);
			body.append(licman.getLicenseKeyString());
			body.append(strings[9]);
		body.append(strings[10]);
		// A null pass value is appended as the text "null" by StringBuilder.
		body.append(praxisCounterPass);
		
			body.append(strings[9]);
			body.append(strings[27]);
			// Reads the public field at click time, so any change made after construction shows up
			// in the body.
			body.append(message);
			body.append(strings[9]);
		return body.toString();
	}
}
