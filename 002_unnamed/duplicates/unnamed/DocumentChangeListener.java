/*
 * Keeps a key-entry dialog's confirm button enabled only while the typed key looks usable. Every
 * insert, remove or attribute change in the watched document reruns one check that reads the
 * dialog's key field and the current domain. The check disables the button for an empty entry or
 * one equal to a string decoded once in the static initializer, and otherwise enables it exactly
 * when LicenseBackend recognises the serial. It reads and writes the owning dialog's fields
 * directly, so keyField must already exist when a document event arrives.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener
{

    /**
     * Dialog whose keyField is read and whose confirmButton is toggled; fixed at construction.
     */
    final KeyEntryDialog owner;
    /**
     * Entry treated like an empty key field; set once by the static initializer.
     */
    private static final String placeholderText;

    DocumentChangeListener(KeyEntryDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        updateButtonState();
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        updateButtonState();
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        updateButtonState();
    }



    public void updateButtonState()
    {

        String name = LicenseManager3.getDomain();
        String serial = owner.keyField.getText();
        // Without a button there is nothing to toggle, so the whole check is skipped.
        if(owner.confirmButton!=null)
        {
            // An empty or matching entry disables the button, but only a null domain stops here;
            // with a domain known, the text still goes to fromSerial below, whose result sets the
            // final state.
            if(serial.equals("") || serial.equals(placeholderText))
            {
                owner.confirmButton.setEnabled(false);
                if(name == null)
                    return;
            }
            //noinspection ConstantConditions
            LicenseBackend t = LicenseBackend.fromSerial(serial);
            // Enabled whenever fromSerial maps the text to anything other than UNDEFINED, so every
            // format rule lives in LicenseBackend.
            owner.confirmButton.setEnabled(t != LicenseBackend.UNDEFINED);
        }
    }

    // Decodes the placeholder string
    static
    {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 36;
                    break;
                case 4:
                    mask = 18;
                    break;
                case 5:
                    mask = 55;
                    break;
                default:
                    mask = 109;
                    break;
            }
            // Each char is XORed with 105 ^ mask, the mask cycling through seven values by index
            // mod 7.
            chars[index] = (char) (chars[index] ^ (105 ^ mask));
            index++;
        } while (index < chars.length);
        placeholderText = new String(chars).intern();
    }
}
