/*
 * Shows a modal utility dialog that offers two ways to request a license, trial or full, and
 * builds the request data from a LicenseManager3. The constructor sets the footer text and then
 * builds the panel in a fixed order: the label, the header with both radio options, and then the
 * OK button row. The first option copies a manual request text to the clipboard and opens the
 * license page in the desktop browser. The second option formats a subject and body, URL-encodes
 * them and passes the resulting URI to the browser. Every key, layout constraint and literal comes
 * by index from a string table that is decoded once when the class loads.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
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

public class StandardActivationDialog extends JDialog
{

	private static final long serialVersionUID = 1L;
	protected final JPanel contentPanel = new JPanel();
	/**
	 * Read when an email body is built, not when the dialog is built, so a later assignment still
	 * reaches the email.
	 */
	public String footerText = "";
	protected final ButtonGroup optionGroup = new ButtonGroup();
	/**
	 * Lets the button lambdas close or hide this dialog; it is assigned in the constructor before
	 * any listener is attached.
	 */
	private JDialog selfDialog;

	/**
	 * Fills a three-argument format template from the table with the recipient and the encoded
	 * subject and body, then lets the desktop open the URI.
	 */
	public static void browseWithParams(String mailto, String subject, String body) throws IOException, URISyntaxException
	{
		String uriString = String.format(strings[56], mailto,
				urlEncode(subject),
				urlEncode(body));
		Desktop.getDesktop().browse(new URI(uriString));
	}

	/**
	 * Checked encoding failures are rethrown unchecked, so callers need not declare
	 * UnsupportedEncodingException.
	 */
	private static final String urlEncode(String val)
	{
		try
		{
			return URLEncoder.encode(val, strings[37]).replace("", strings[27]);
		} catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * footerText must be set before initLayout runs, and pack must follow the layout so the dialog
	 * is sized to its components. setLocationRelativeTo comes last so centering uses the final
	 * packed size.
	 */
	public StandardActivationDialog(JDialog parent, boolean trial, String manual, String footerText, LicenseManager3 mgr)
	{
		super(parent);
		setResizable(false);
		setType(Type.UTILITY);
		setTitle(SwingLocalizedString.getMessage(strings[11]));
		selfDialog = this;
		final var closeOperation = DISPOSE_ON_CLOSE;
		this.setModalityType(ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(closeOperation);
		this.footerText = footerText;
		initLayout(trial, manual, mgr);
		pack();
		setLocationRelativeTo(parent);
	}

	protected void initLayout(boolean trial, String manual, LicenseManager3 mgr)
	{
		// pack in the constructor later replaces this size with the preferred size, and
		// setLocationRelativeTo replaces this position.
		setBounds(100, 100, 672, 425);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, strings[39]);
		contentPanel.setLayout(new MigLayout("", strings[44], strings[42]));
		var lblText = SwingLocalizedString.getMessage(strings[40]);
		// The trial flag only chooses which localized key the top label uses.
		if (!trial)
		{
			lblText = SwingLocalizedString.getMessage(strings[3]);
		}
		var lbl = new JLabel(lblText);
		contentPanel.add(lbl, strings[41]);
		initHeader(trial, manual, mgr);
		initButtons();
	}

	protected void initButtons()
	{
		var buttonPane = new JPanel();
		getContentPane().add(buttonPane, strings[23]);
		var okButton = new JButton(SwingLocalizedString.getMessage(strings[26]));
		okButton.setActionCommand(strings[10]);
		// Dispose releases the dialog; the copy path only hides it.
		okButton.addActionListener((e) -> {
			selfDialog.dispose();
		});
		buttonPane.setLayout(new MigLayout("", strings[28], strings[12]));
		okButton.setIcon(IconLoader.loadIcon(strings[2], strings[48], 16));
		buttonPane.add(okButton, strings[51]);
		// Makes Enter trigger OK.
		getRootPane().setDefaultButton(okButton);
	}

	private void initHeader(boolean trial, String manual, LicenseManager3 mgr)
	{
		var infoLabel = new JLabel(SwingLocalizedString.getMessage(strings[55]));
		contentPanel.add(infoLabel, strings[16]);
		initFirstOption(trial, mgr);
		initSecondOption(trial, manual, mgr);
	}

	/**
	 * Defaults to the browser option. The ButtonGroup keeps the two radio buttons mutually
	 * exclusive.
	 */
	protected void initFirstOption(boolean trial, LicenseManager3 mgr)
	{
		var directLabel = new JRadioButton(SwingLocalizedString.getMessage(strings[38]));
		directLabel.setSelected(true);
		optionGroup.add(directLabel);
		contentPanel.add(directLabel, strings[25]);
		// Only the host appears on the button text. The listener asks mgr for the manual request
		// at click time, not the constructor's manual argument.
		var url = mgr.getLicenseUrl(trial);
		var urlLabel = strings[30] + SwingLocalizedString.getMessage(strings[22]) + strings[5] + url.getHost() + strings[31];
		var licenseReqLink = new JButton(urlLabel);
		licenseReqLink.setVerticalAlignment(SwingConstants.TOP);
		licenseReqLink.addActionListener((e) -> {
			copyAndBrowse(url, mgr.getManualRequest(trial));
		});
		contentPanel.add(licenseReqLink, strings[0]);
		var pasteMsg = new JLabel(SwingLocalizedString.getMessage(strings[4]));
		contentPanel.add(pasteMsg, strings[58]);
		var activateLabel = new JLabel(SwingLocalizedString.getMessage(strings[36]));
		contentPanel.add(activateLabel, strings[1]);
		var typeText = SwingLocalizedString.getMessage(strings[13]);
		if (!trial)
		{
			typeText = SwingLocalizedString.getMessage(strings[21]);
		}
		var typeLabel = new JLabel(typeText);
		contentPanel.add(typeLabel, strings[47]);
		var contEmailLabel = new JLabel(SwingLocalizedString.getMessage(strings[18]));
		contentPanel.add(contEmailLabel, strings[14]);
		var auxText = SwingLocalizedString.getMessage(strings[43]);
		if (!trial)
		{
			auxText = SwingLocalizedString.getMessage(strings[8]);
		}
		var auxLabel = new JLabel(auxText);
		contentPanel.add(auxLabel, strings[59]);
	}

	/**
	 * The clipboard is filled first, so the text is still copied even when browsing is unavailable
	 * and the method returns early with the dialog still showing.
	 */
	protected void copyAndBrowse(URL url, String manual)
	{

		var selection = new StringSelection(manual);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
		try
		{
			URI uri = url.toURI();
			Desktop desktop = null;
			if (Desktop.isDesktopSupported())
			{
				desktop = Desktop.getDesktop();
			}

			if (desktop == null)
				return;
			if (!desktop.isSupported(Desktop.Action.BROWSE))
				return;
			desktop.browse(uri);

			// Runs only after browse returns without throwing.
			selfDialog.setVisible(false);
		} catch (Exception e)
		{
			// Failures are logged with their message and not shown to the user.
			Log.Logs.error(strings[46] + e.getMessage());
		}
	}

	protected void initSecondOption(boolean trial, String manual, LicenseManager3 mgr)
	{
		var mailLabel = new JRadioButton(SwingLocalizedString.getMessage(strings[52]));
		optionGroup.add(mailLabel);
		contentPanel.add(mailLabel, strings[60]);
		var sendLabel = new JLabel(SwingLocalizedString.getMessage(strings[53]));
		contentPanel.add(sendLabel, strings[45]);
		var mailgen = SwingLocalizedString.getMessage(strings[33]);
		if (!trial)
		{
			mailgen = SwingLocalizedString.getMessage(strings[6]);
		}
		var btnNewButton = new JButton(mailgen);
		btnNewButton.addActionListener((e) -> {
			sendEmail(trial, manual, mgr);
		});
		contentPanel.add(btnNewButton, strings[20]);
		var afterLabel = new JLabel(SwingLocalizedString.getMessage(strings[9]));
		contentPanel.add(afterLabel, strings[15]);
	}

	protected void sendEmail(boolean trial, String manual, LicenseManager3 mgr)
	{
		// A nonzero alt state switches a trial request to the same subject template a full request
		// uses.
		var altPressed = LicenseManager2.getAltState();
		try
		{
			var mailTo = strings[24];
			var subject = "";
			if (trial)
			{
				// For example, trial true with alt state 0 uses template 19, while trial true with
				// alt state 1 uses template 54.
				subject = String.format(SwingLocalizedString.getMessage(strings[19]), mgr.getProductTypeName());
				if (altPressed != 0)
				{
					subject = String.format(SwingLocalizedString.getMessage(strings[54]), mgr.getProductTypeName());
				}
			} else
			{
				subject = String.format(SwingLocalizedString.getMessage(strings[54]), mgr.getProductTypeName());
			}
			var body = buildEmailBody(trial, manual, mgr);
			browseWithParams(mailTo, subject, body);
		} catch (IOException e1)
		{
			// Both failure kinds are only logged, so a click that fails leaves the dialog open
			// with no visible error.
			Log.Logs.error(strings[29] + e1.getMessage());
		} catch (URISyntaxException e1)
		{
			Log.Logs.error(strings[7] + e1.getMessage());
		}
	}

	protected String buildEmailBody(boolean trial, String manual, LicenseManager3 mgr)
	{
		// State 0 adds a second paragraph to a trial body; a full-license body has only that
		// paragraph.
		var diagLevel = LicenseManager2.getState();
		var bodyBuider = new StringBuilder();
		if (trial)
		{
			bodyBuider.append(String.format(SwingLocalizedString.getMessage(strings[32]), mgr.getProductTypeName()));
			if (diagLevel == 0)
			{
				bodyBuider.append(String.format(SwingLocalizedString.getMessage(strings[49]), mgr.getProductTypeName()));
			}
		} else
		{
			bodyBuider.append(String.format(SwingLocalizedString.getMessage(strings[49]), mgr.getProductTypeName()));
		}
		// After the opening paragraphs come fixed sections, split by the same separator: version
		// label and build date, license id, license key text, the manual request, and footerText.
		bodyBuider.append(strings[57]);
		bodyBuider.append(strings[17]);
		bodyBuider.append(BuildInfo.getVersionLabel());
		bodyBuider.append("");
		bodyBuider.append(BuildInfo.getBuildDate());
		bodyBuider.append(strings[34]);
		bodyBuider.append(mgr.getLicenseId());
		bodyBuider.append(strings[34]);
		bodyBuider.append(mgr.getLicenseKeyText());
		bodyBuider.append(strings[34]);
		bodyBuider.append(strings[50]);
		bodyBuider.append(manual);
		bodyBuider.append(strings[34]);
		bodyBuider.append(strings[35]);
		bodyBuider.append(footerText);
		bodyBuider.append(strings[34]);
		return bodyBuider.toString();
	}

	/**
	 * Holds 61 entries, filled in order from both blocks, and is indexed directly throughout the
	 * class.
	 */
	private static final String[] strings;

	static
	{
		// the string table is stored as two XOR-masked blocks of length-prefixed entries
		String[] table = new String[61];
		int count = 0;
		String[] blocks = { "", "" };
		int[] blockKeys = { 78, 30 };
		int[] mask = { 100, 35, 51, 83, 58, 79, 53 };
		// count is not reset between blocks, so the second block's entries follow the first
		// block's in the table.
		for (int block = 0; block < blocks.length; block++)
		{
			String packed = blocks[block];
			int packedLength = packed.length();
			// The first entry's length is fixed at 13. Each later entry is preceded by one char
			// whose code gives its length.
			int entryLength = '\r';
			int pos = -1;
			while (true)
			{
				pos++;
				// For example, pos goes from -1 to 0 and the first entry covers 0 to 12. pos then
				// becomes 13, where the next length char sits, and the next increment moves to 14,
				// the start of that entry.
				char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
				int index = 0;
				do
				{
					// index restarts at 0 for each entry, so the seven-value mask cycles from its
					// first value in every entry, combined with that block's key.
					chars[index] = (char) (chars[index] ^ (blockKeys[block] ^ mask[index % 7]));
					index++;
				} while (index < chars.length);
				table[count++] = new String(chars).intern();
				pos += entryLength;
				// Stops the block once pos reaches or passes its length, with no length char read
				// past the end.
				if (pos >= packedLength)
					break;
				entryLength = packed.charAt(pos);
			}
		}
		strings = table;
	}
}
