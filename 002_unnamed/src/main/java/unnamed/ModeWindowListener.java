package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Sets up the mode dialog when it opens (the button of the current mode selected, the features listed) and
 * cancels it when it is closed.
 */
class ModeWindowListener extends WindowAdapter {

    final ModeDialog owner;
    private final LicenseType mode;

    ModeWindowListener(ModeDialog owner, LicenseType mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void windowOpened(WindowEvent e) {
        // With a standard licence, a non-zero alt state selects the advanced button as well, after
        // the standard one. Any other licence selects only advanced.
        int altState = LicenseManager2.getAltState();
        if (mode == LicenseType.EDFSTANDARD) {
            owner.standardButton.setSelected(true);
            if (altState != 0) {
                owner.advancedButton.setSelected(true);
            }
        } else {
            owner.advancedButton.setSelected(true);
        }
        // This runs after the buttons are set.
        owner.populateOutput();
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Closing the window counts as cancelling the dialog.
        owner.cancel();
    }
}
