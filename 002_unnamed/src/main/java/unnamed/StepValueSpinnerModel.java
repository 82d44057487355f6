package unnamed;

import javax.swing.SpinnerNumberModel;

/**
 * <code>StepValueSpinnerModel</code> holds <code>Measure</code> values and steps them by the
 * step size of the owning <code>ModelSpinner</code>.
 * 
 * @see ModelSpinner
 */
class StepValueSpinnerModel extends SpinnerNumberModel {

	Measure<KeyStroke2> pendingValue; // Last value set; the committed value only follows it
															// while the autoRefresh option is off.

	final ModelSpinner owner;
	StepValueSpinnerModel(ModelSpinner spinner) {
		super();
		owner = spinner;
	}

	/**
	 * Returns the most recent value of this spinner - this may differ from the committed value
	 * depending on the autoRefresh option.
	 */
	@Override
	public Measure<KeyStroke2> getValue() {
		if ((pendingValue != null)) {
			return pendingValue;
		} else {
			return new Measure<KeyStroke2>(owner.valueSupplier.get().getUnit(), 0d);
		}
	}

	private Measure<KeyStroke2> committedValue;
	@Override
	public void setValue(Object value) {
		Measure<KeyStroke2> m = null;
		if (value instanceof Measure) {
			m = (Measure<KeyStroke2>) value;
		} 
		if (!owner.autoRefresh) {
			committedValue = m;
		} 
		pendingValue = m;
		fireStateChanged();
	}

	public Measure<KeyStroke2> getCommittedValue() {
		return committedValue;
	}

	@Override
	public Measure<KeyStroke2> getNextValue() {
		return stepValue(1);
	}

	@Override
	public Measure<KeyStroke2> getPreviousValue() {
		return stepValue(-1);
	}

	/**
	 * Increments or decrements the current value by a factor of the step size
	 */
	final Measure<KeyStroke2> stepValue(double r) {
		Measure<KeyStroke2> m = this.getValue();
		return new Measure<KeyStroke2>(m.getUnit(), m.doubleValue() + (owner.getStep() * r));
	}
}
