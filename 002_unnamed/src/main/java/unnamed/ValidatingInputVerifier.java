package unnamed;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class ValidatingInputVerifier extends InputVerifier {

	final PathChooser validator;

	ValidatingInputVerifier(PathChooser validator) { this.validator = validator; }

	@Override
	public boolean verify(JComponent component) { validator.checkInput(); return true; }
}
