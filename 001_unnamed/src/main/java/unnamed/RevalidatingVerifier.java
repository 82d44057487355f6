/*
 * Input verifier that reruns the owning dialog's validation on every check and returns true, so
 * focus is never held in the field.
 */
package unnamed;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class RevalidatingVerifier extends InputVerifier {
    final ScanImportDialog owner;

    RevalidatingVerifier(final ScanImportDialog panel) {
        super();
        this.owner = panel;
    }

    @Override
    public boolean verify(final JComponent jComponent) {
        this.owner.validateInputs();
        return true;
    }
}
