package unnamed;

/**
 * Pairs an integer code with a label, both fixed at construction.
 */
class LabeledCode {
	final int code;
	final String label;
	
	public LabeledCode(int code, String label) {
		this.code = code;
		this.label = label;
	}
}
