/*
 * Minute spinner model over 0 to 59 with step 1 that wraps around at both ends instead of
 * stopping.
 */
package unnamed;

import javax.swing.SpinnerNumberModel;

class MinuteSpinnerModel extends SpinnerNumberModel {
	
	final DateTimeDialog owner;
	
	public MinuteSpinnerModel(DateTimeDialog owner0, int value) {
		super(value, 0, 59, 1);
		owner = owner0;
	}
	
	@Override
	public Object getNextValue() {
		Object value = super.getNextValue();
		// Past 59 the base model returns null, so stepping up from 59 gives 0.
		if (value == null) {
			value = super.getMinimum();
		}
		return value;
	}
	
	@Override
	public Object getPreviousValue() {
		Object value = super.getPreviousValue();
		// Likewise, stepping down from 0 gives 59.
		if (value == null) {
			value = super.getMaximum();
		}
		return value;
	}
}
