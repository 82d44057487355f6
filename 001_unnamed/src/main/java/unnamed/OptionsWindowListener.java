/*
 * On opening, selects the check dialog's radio button for the edition it was given and fills in
 * its results; closing the window cancels the dialog.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OptionsWindowListener extends WindowAdapter {

  final CheckDialog owner;
  private final Edition mode;

  OptionsWindowListener(CheckDialog owner, Edition mode) {
    this.owner = owner;
    this.mode = mode;
  }

  @Override
  public void windowOpened(WindowEvent e) {
    int altState = LicenseManager2.getAltState();
    if(mode == Edition.EDFSTANDARD) {
        owner.standardRadio.setSelected(true);
        // For the standard edition, a nonzero alternate state from LicenseManager2 also selects
        // the advanced button after the standard one.
        if(altState != 0) {
          owner.advancedRadio.setSelected(true);
        }
      }
      else {
        owner.advancedRadio.setSelected(true);
      }
      owner.populateResults();
  }

  @Override
  public void windowClosing(WindowEvent e) {
    owner.cancel();
  }

}
