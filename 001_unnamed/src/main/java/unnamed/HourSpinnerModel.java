package unnamed;

import javax.swing.SpinnerNumberModel;

/**
 * Model for the time (hour) spinner control.
 */
class HourSpinnerModel extends SpinnerNumberModel
{
	/**
	 * The owner reference.
	 */
	final DateTimeDialog owner;

	/**
	 * Create a new hour spinner model.
	 *
	 * @param value the value to implement the spinner with
	 */
	public HourSpinnerModel(DateTimeDialog owner, int value)
	{
		super(value, 0, 23, 1);

		this.owner = owner;
	}

	@Override
	public Object getNextValue()
	{
		Object next = super.getNextValue();

		if (next == null) 
		{
			next = super.getMinimum();
		}

		return next;
	}

	@Override
	public Object getPreviousValue()
	{
		Object previous = super.getPreviousValue();

		if (previous == null) 
		{
			previous = super.getMaximum();
		}

		return previous;
	}
}
