/*
 * Sets the dialog's first edition choice when it opens, then fills its output; the window close
 * button acts as cancel.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OptionsWindowListener extends WindowAdapter {
    final ModeDialog owner;
    private final LicenseType editionType;

    OptionsWindowListener(ModeDialog dialog, LicenseType licenseType) {
        this.owner = dialog;
        this.editionType = licenseType;
    }

    @Override
    public void windowOpened(WindowEvent paramWindowEvent) {
        String appDomain = LicenseManager3.getDomain();
        // For the standard edition the standard button is selected, and a non-null domain from
        // LicenseManager3 also selects advanced; any other edition selects advanced only.
        if (this.editionType == LicenseType.EDFSTANDARD) {
            this.owner.standardButton.setSelected(true);
            if (appDomain != null) {
                this.owner.advancedButton.setSelected(true);
            }
        } else {
            this.owner.advancedButton.setSelected(true);
        }
        // Runs after the buttons are set, whichever edition applies.
        this.owner.populateOutput();
    }

    @Override
    public void windowClosing(WindowEvent paramWindowEvent) {
        this.owner.cancel();
    }
}
