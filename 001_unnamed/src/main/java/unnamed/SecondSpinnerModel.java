package unnamed;

import javax.swing.SpinnerNumberModel;

/**
 * Model for the second spinner control.
 */
class SecondSpinnerModel extends SpinnerNumberModel
{
	/**
	 * The owner reference.
	 */
	final DateTimeDialog owner;

	/**
	 * Create a new second spinner model.
	 *
	 * @param owner a reference to the owning object.
	 * @param value the initial value.
	 */
	public SecondSpinnerModel(DateTimeDialog owner, int value)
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
