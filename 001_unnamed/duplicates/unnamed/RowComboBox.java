/*
 * Combo box whose items are three-string rows built from a decoded string table, with the third
 * string of each row serving as its key. The constructor installs a DefaultComboBoxModel and fills
 * it through addRows. selectByName picks the row whose key equals a lowercased name and otherwise
 * retries with a fixed table entry, and getSelectedKey reads the key back from the current
 * selection.
 */
package unnamed;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class RowComboBox extends JComboBox<Object> {

    private static final long serialVersionUID = 1L;
    

    /**
     * Rows added by the constructor; each holds three strings, and index 2 is the key that
     * selectByName and getSelectedKey compare and return.
     */
    String[][] rows;

    private ComboBoxModel<Object> model;
    private static final String[] strings;
    static {
        // Decodes the string table, stored in two encoded parts.
        final String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int partLength = 23;
        int pos = -1;
        int key = 89;
        boolean secondPart = false;
        // Each segment's length is read from the character right after the previous segment, and
        // each character is XORed with the key combined with a value that cycles every seven
        // positions; the second part repeats this with its own key and first length.
        while (true) {
            final char[] charArray = encoded.substring(++pos, pos + partLength).toCharArray();
            int n = 0;
            do {
                charArray[n] = (char) (charArray[n] ^ (key ^ ((n % 7 == 0) ? 31 : ((n % 7 == 1) ? 54 : ((n % 7 == 2) ? 112 : ((n % 7 == 3) ? 48 : ((n % 7 == 4) ? 4 : ((n % 7 == 5) ? 52 : 54))))))));
                n++;
            } while (n < charArray.length);
            decoded[count++] = new String(charArray).intern();
            pos += partLength;
            if (pos < length) {
                partLength = encoded.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            partLength = 7;
            pos = -1;
            key = 123;
            secondPart = true;
        }
        strings = decoded;
    }

    public RowComboBox() {
        super();
        this.rows = new String[][] { { this.strings[8], this.strings[0], this.strings[6] }, { this.strings[1], this.strings[2], this.strings[4] }, { this.strings[9], this.strings[3], this.strings[5] } };
        // The model has to be a DefaultComboBoxModel before addRows runs, because addRows casts it
        // to add elements.
        this.setModel(this.model = new DefaultComboBoxModel<Object>());
        this.setRenderer(new ComboRenderer());
        this.addRows(this.rows);
    }

    public void addRows(final String[][] array) {
        final String[] stringTable = Tables.getStringTable();
        final int length = array.length;
        // Without a table the first row is added before the bounds check.
        for (int n = 0; (stringTable == null && n == 0) || n < length; n++) {
            ((DefaultComboBoxModel<Object>) this.model).addElement(array[n]);
        }
    }

    public void selectByName(final String s) {
        boolean found = false;
        final String[] stringTable = Tables.getStringTable();
        // Only the argument is lowercased, so a row can match only if its key is already
        // lowercase.
        final String lowerCase = s.toLowerCase();
        final int itemCount = this.getItemCount();
        for (int n = 0; (stringTable == null && n == 0) || n < itemCount; n++) {
            final String[] row = (String[]) this.getItemAt(n);
            if (lowerCase.equals(row[2])) {
                this.setSelectedItem(row);
                found = true;
                // With a table present the first match wins; without one the scan goes on and the
                // last matching row stays selected.
                if (stringTable != null) {
                    break;
                }
            }
        }
        // The != compares references with the interned fallback entry, so the retry is skipped
        // only when the lowercased name is that very instance.
        if (!found && lowerCase != RowComboBox.strings[7]) {
            this.selectByName(RowComboBox.strings[7]);
        }
    }

    public String getSelectedKey() {
        // Needs a selection; the selected item is cast to a row and its key column is returned.
        return ((String[])this.getSelectedItem())[2];
    }
}
