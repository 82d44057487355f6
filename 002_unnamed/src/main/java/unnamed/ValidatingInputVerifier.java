/*
 * An input verifier that runs dialog-wide validation on each check but never keeps focus from
 * leaving.
 */
package unnamed;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class ValidatingInputVerifier extends InputVerifier {

	final ScanImportDialog validator;

	ValidatingInputVerifier(ScanImportDialog validator) { this.validator = validator; }

	@Override
	public boolean verify(JComponent component) { validator.validateInputs(); return true; }
}
