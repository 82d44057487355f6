package unnamed;

import annotations.Bindable;

/** Analysis with a fixed label. */
class LabeledNode extends Analysis2 {

	/** Returns the fixed label. */
	@Override
    @Bindable
	public String getLabel() {
		return LABEL;
	}

	/** Identification string */
	private static final String LABEL = " Óký 3õpÏ";
}
