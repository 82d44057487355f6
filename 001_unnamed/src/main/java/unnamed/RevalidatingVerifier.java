package unnamed;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class RevalidatingVerifier extends InputVerifier {
    final ValidatedPanel owner;

    RevalidatingVerifier(final ValidatedPanel panel) {
        super();
        this.owner = panel;
    }

    @Override
    public boolean verify(final JComponent jComponent) {
        this.owner.validateInputs();
        return true;
    }
}
