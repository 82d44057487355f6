/*
 * Reacts to each edit of a text document in one of two modes picked by the constructor. For a
 * DebugConfig it reapplies that window's filter; for a KeyEntryDialog it decides whether the
 * dialog's confirm button is enabled. Insert, remove and attribute changes all go to update, which
 * picks the mode by whether keyDialog is set.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener
{
    /**
     * The window whose filter is reapplied; null in key dialog mode, where it is never read.
     */
    final DebugConfig owner;
    
    /** The licence key dialog whose confirm button follows the key field; null when the listener filters a DebugConfig. */
    final KeyEntryDialog keyDialog;

    DocumentChangeListener(final DebugConfig debugConfig) {
        owner = debugConfig;
        keyDialog = null;
    }

    DocumentChangeListener(final KeyEntryDialog keyEntryDialog) {
        owner = null;
        keyDialog = keyEntryDialog;
    }

    private void update() {
        if (keyDialog != null) {
            updateButtonState();
        } else {
            owner.applyFilter();
        }
    }

    /** Enables the key dialog's confirm button when the key field holds a key of a known licence library. */
    public void updateButtonState()
    {

        // With no domain, an empty or placeholder key ends the check with the button off. With a
        // domain, such a key still goes on to detection below, whose result decides.
        String name = LicenseManager3.getDomain();
        String serial = keyDialog.keyField.getText();
        // A dialog without a confirm button leaves nothing to update.
        if(keyDialog.confirmButton!=null)
        {
            if(serial.equals("") || serial.equals(Placeholder.placeholderText))
            {
                keyDialog.confirmButton.setEnabled(false);
                if(name == null)
                    return;
            }
            // Any key that detect maps to something other than UNDEFINED enables the button; every
            // other key disables it.
            LicenseBackend t = LicenseBackend.detect(serial);
            keyDialog.confirmButton.setEnabled(t != LicenseBackend.UNDEFINED);
        }
    }
    
    @Override
    public void changedUpdate(final DocumentEvent documentEvent) {
        update();
    }
    
    @Override
    public void insertUpdate(final DocumentEvent documentEvent) {
        update();
    }
    
    @Override
    public void removeUpdate(final DocumentEvent documentEvent) {
        update();
    }

    /** The key field's placeholder text, kept apart so that only the key dialog's listener decodes it. */
    private static final class Placeholder
    {
        /**
         * Compared against the field text so that the placeholder shown in an empty field counts
         * as no key.
         */
        private static final String placeholderText;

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
                chars[index] = (char) (chars[index] ^ (105 ^ mask));
                index++;
            } while (index < chars.length);
            placeholderText = new String(chars).intern();
        }
    }
}
