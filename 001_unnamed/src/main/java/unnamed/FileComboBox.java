/*
 * Combo box backed by a DefaultComboBoxModel and drawn by FileRenderer. addFiles appends the
 * entries of a list to the model. loadDirectory clears the kept list and lists a directory through
 * an ExtensionFilter built with this box. selectByName and getSelectedKey treat items as string
 * rows whose third element is the key, with a retry name taken from the decoded table.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class FileComboBox extends JComboBox<Object>
{
    private static final long serialVersionUID = 1L;

    /**
     * Entry list kept by the box; it is empty when the constructor passes it to addFiles, so a new
     * box starts with no items.
     */
    private List<FileEntry> files = new ArrayList<>();

    private ComboBoxModel<Object> model = new DefaultComboBoxModel<Object>();
    private static final String[] strings;
    static {
        // Decodes the string table.
        final String[] decoded = new String[2];
        int count = 0;
        final String encoded = "";
        final int length = encoded.length();
        int partLength = 2;
        int pos = -1;
        // Each segment's length is read from the character after the previous segment, the first
        // being two, and each character is XORed with 19 combined with a value that cycles every
        // seven positions.
        while (true) {
            final char[] charArray = encoded.substring(++pos, pos + partLength).toCharArray();
            int n = 0;
            do {
                charArray[n] = (char) (charArray[n] ^ (19 ^ ((n % 7 == 0) ? 30 : ((n % 7 == 1) ? 102 : ((n % 7 == 2) ? 26 : ((n % 7 == 3) ? 32 : ((n % 7 == 4) ? 48 : ((n % 7 == 5) ? 33 : 100))))))));
                n++;
            } while (n < charArray.length);
            decoded[count++] = new String(charArray).intern();
            pos += partLength;
            if (pos >= length) {
                break;
            }
            partLength = encoded.charAt(pos);
        }
        strings = decoded;
    }
    
    public FileComboBox() {
        super();
        this.setModel(this.model);
        this.setRenderer(new FileRenderer());
        this.addFiles(this.files);
    }
    
    public void addFiles(final List<FileEntry> list) {
        final int mode = ModeFlags.mode();
        final Iterator<FileEntry> iterator = list.iterator();
        // With mode 0 the first entry is taken before hasNext is checked.
        for (boolean first = mode == 0; first || iterator.hasNext(); first = false) {
            final FileEntry e = iterator.next();
            ((DefaultComboBoxModel<Object>) this.model).addElement(e);
        }
    }
    
    public void selectByName(final String s) {
        final int altMode = ModeFlags.altMode();
        boolean found = false;
        final String lowerCase = s.toLowerCase();
        final int itemCount = this.getItemCount();
        for (int n = 0; (altMode != 0 && n == 0) || n < itemCount; n++) {
            final String[] row = (String[]) this.getItemAt(n);
            if (lowerCase.equals(row[2])) {
                this.setSelectedItem(row);
                found = true;
                // With altMode 0 the first matching row wins; otherwise the scan continues and the
                // last match stays selected.
                if (altMode == 0) {
                    break;
                }
            }
        }
        // The guard compares the lowercased name by reference with one table entry, while the
        // retry passes the other entry.
        if (!found && lowerCase != FileComboBox.strings[0]) {
            this.selectByName(FileComboBox.strings[1]);
        }
    }
    
    public String getSelectedKey() {
        return ((String[])this.getSelectedItem())[2];
    }
    
    public void loadDirectory(final String s) {
        final int mode = ModeFlags.mode();
        // Clearing first keeps entries from an earlier directory out of the list.
        this.files.clear();
        final File file = new File(s);
        final File[] listFiles = file.listFiles(new ExtensionFilter(this));
        final int length = listFiles.length;
        for (int n = 0; (mode == 0 && n == 0) || n < length; n++) {
            final File entry = listFiles[n];
        }
    }
}
