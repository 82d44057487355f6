/*
 * Carries out page actions for the notebook window through the Session, which it gets either
 * directly or from the main frame's getController. Property editing and deletion first ask
 * findReferences whether the page is still referenced, and show an information message instead of
 * acting when the list is not empty. Export writes the page through an ExportWriter into the file
 * the user picks. Every user-facing text comes from the strings table, which the static
 * initializer builds once when the class loads.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class NotebookActions {

	/**
	 * The MissionDialog opens only when findReferences(page, true, true) returns an empty list;
	 * any hit shows an information message and nothing else.
	 */
	public static void openPropertiesDialog(MainFrame4 mf4, ItemShape page) {
		Session d = mf4.getController();
		if (d.findReferences(page, true, true).size() > 0) {
			new JOptionPane();
			JOptionPane.showMessageDialog(mf4, strings[15], strings[11],JOptionPane.INFORMATION_MESSAGE);
		} else {
			MissionDialog dialog = new MissionDialog(d, page);
			dialog.setVisible(true);
			dialog.pack();
		}	
	}

	public static void openNewPageDialog(Session dataDoc, ItemShape parent) {
		ItemListFrame dialog = new ItemListFrame(dataDoc, parent);
		dialog.setVisible(true);
		dialog.pack();
	}
	
	/**
	 * Removes by position: the page's index in the Session is looked up first and then handed to
	 * removeAt.
	 */
	public static void removePage(Session dataDoc, ItemShape page) {
		int index = dataDoc.indexOf(page);
		dataDoc.removeAt(index, true);
	}

	public static void exportPage(final MainFrame4 mf4, final ItemShape page) {
		FileChooserDialog2 fc = new FileChooserDialog2();
		fc.setDialogTitle(LocalizedMessage.format(strings[7], new Object[0]));
		fc.setFileSelectionMode( JFileChooser.FILES_ONLY );
		fc.setAcceptAllFileFilterUsed(false);		
		fc.addChoosableFileFilter(MainFrame.archiveFilter);
		fc.setFileFilter(MainFrame.archiveFilter);
		// Preselects a file named after the page, resolved by getAbsoluteFile against the current
		// working directory.
		fc.setSelectedFile(new File(page.getName()).getAbsoluteFile());

		int returnVal = fc.showDialog(mf4, LocalizedMessage.format(strings[2], new Object[0]));

		if (returnVal == JFileChooser.APPROVE_OPTION) {			
			// The suffix in strings[10] is always appended, even when the chosen name already ends
			// with it.
			String destinationFile = fc.getSelectedFile().getAbsolutePath() + (strings[10]);
			try {	
				// try-with-resources closes the stream even if writeTo throws; any failure,
				// including failing to open the file, is only logged below, so no dialog reports
				// it.
				try (FileOutputStream fos = new FileOutputStream(destinationFile)) {
					page.writeTo(new ExportWriter(fos), (strings[4]), (strings[12]), null, false, null);
					System.out.println(strings[9]);
				}
			} catch (Exception exc) {
				Log.logger.error(strings[5] + Log.stackTrace(exc));				
			}
			fc.setVisible(true);
		}	

	}

	/**
	 * Deletion passes up to three gates: a hit from the first findReferences call blocks it with a
	 * message; otherwise the user confirms; then a hit from a second call with other flags asks
	 * once more, naming the page, before deletePage runs.
	 */
	public static void confirmDeletePage(MainFrame4 mf4, ItemShape page) {	
		Session d = mf4.getController();
		if (d.findReferences(page, true, false).size() > 0) {
			new JOptionPane();
			JOptionPane.showMessageDialog(mf4, strings[14], strings[16],JOptionPane.INFORMATION_MESSAGE);
		} else {
			int answer = JOptionPane.showConfirmDialog(mf4, strings[3], strings[0], JOptionPane.YES_NO_OPTION);
			if(answer == JOptionPane.YES_OPTION) {
				
				if (d.findReferences(page, false, false).size() > 0) {
					 answer = JOptionPane.showConfirmDialog(mf4, (strings[1]) + page.getName() +
							 (strings[13]) + (strings[8]), (strings[6]), JOptionPane.YES_NO_OPTION);
				     // Any answer but yes, including closing the dialog, cancels the deletion.
				     if (answer != JOptionPane.YES_OPTION) return;
				}

				d.deletePage(page);
			}
		}	

	}
	
	/**
	 * Message texts used by every method here, looked up by index; the static block below fills
	 * the array once.
	 */
	private static final String[] strings;
	// decodes the obfuscated string table; the second part uses another mask
	static {
		String[] decoded = new String[17];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int partLength = 23;
		int position = -1;
		int mask = 70;
		boolean lastSource = false;
		for(;;) {
			char[] chars = source.substring(++position, position + partLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch(index % 7) {
				case 0:
					key = 51;
					break;
				case 1:
					key = 40;
					break;
				case 2:
					key = 32;
					break;
				case 3:
					key = 56;
					break;
				case 4:
					key = 86;
					break;
				case 5:
					key = 5;
					break;
				default:
					key = 67;
					break;
				}
				// Each char is XORed with mask XOR a key chosen by index modulo 7, so the key
				// repeats every seven chars.
				chars[index] = (char)(chars[index] ^ (mask ^ key));
			} while(++index < chars.length);
			decoded[count++] = new String(chars).intern();
			// After each part, the char at the new position gives the length of the next part, and
			// the ++position at the loop's top steps past that char.
			if((position += partLength) < sourceLength) {
				partLength = source.charAt(position);
				continue;
			}
			if(lastSource) {
				break;
			}
			// Once the first source runs out, the loop switches once to a second source with its
			// own part length and mask; lastSource ends the loop after that.
			source = "";
			sourceLength = source.length();
			partLength = 80;
			position = -1;
			mask = 120;
			lastSource = true;
		}
		strings = decoded;
	}

}
