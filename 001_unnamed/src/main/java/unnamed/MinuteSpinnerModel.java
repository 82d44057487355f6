package unnamed;

import javax.swing.SpinnerNumberModel;

/**
 * Model for the minute spinner control.
 */
class MinuteSpinnerModel extends SpinnerNumberModel
{
	/**
	 * The owner reference.
	 */
	final DateTimeDialog owner;

	/**
	 * Create a new minute spinner model.
	 *
	 * @param value the initial value.
	 */
	public MinuteSpinnerModel(DateTimeDialog owner, int value)
	{
		super(value, 0, 59, 1);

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
