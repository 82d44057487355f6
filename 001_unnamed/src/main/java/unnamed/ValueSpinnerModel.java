package unnamed;

import javax.swing.SpinnerNumberModel;

/**
 * Model for the value spinner control.
 */
class ValueSpinnerModel extends SpinnerNumberModel
{
	/**
	 * The last value set while the owner was not adjusting.
	 */
	private Measure<ListItem> pinnedValue;
	/**
	 * The current value.
	 */
	Measure<ListItem> currentValue;
	/**
	 * The owner reference.
	 */
	final NumberSpinner owner;

	/**
	 * Create a new value spinner model.
	 *
	 * @param owner the owning spinner.
	 */
	ValueSpinnerModel(NumberSpinner owner)
	{
		super();
		this.owner = owner;
	}

	/**
	 * Gets the current value.
	 *
	 * @return the value.
	 */
	@Override
	public Measure<ListItem> getValue()
	{
		if (currentValue != null) 
		{
			return currentValue;
		} 
		else 
		{
			return new Measure<>(owner.format.getItem(), 0.0);
		}
	}

	/**
	 * Sets value of spinner.
	 *
	 * @param value the value.
	 */
	@Override
	public void setValue(Object value)
	{
		Measure<ListItem> doubleValue = null;

		if (value instanceof Measure) 
		{
			doubleValue = (Measure<ListItem>) value;
		}

		if (!owner.adjusting) 
		{
			pinnedValue = doubleValue;
		}

		currentValue = doubleValue;

		fireStateChanged();
	}

	/**
	 * Gets the pinned value.
	 *
	 * @return the last value set while the owner was not adjusting.
	 */
	public Measure<ListItem> getPinnedValue()
	{
		return pinnedValue;
	}

	/** the value editing began with: the pinned value */
	public Measure<ListItem> getInitialValue()
	{
		return pinnedValue;
	}

	/**
	 * Gets the next value.
	 *
	 * @return the next value in the sequence.
	 */
	@Override
	public Measure<ListItem> getNextValue()
	{
		return stepBy(1.0);
	}

	/**
	 * Gets the previous value.
	 *
	 * @return the previous value in the sequence.
	 */
	@Override
	public Measure<ListItem> getPreviousValue()
	{
		return stepBy(-1.0);
	}

	/**
	 * Gets a new value by stepping a value by a set number.
	 *
	 * @param steps the number of steps by which to displace.
	 * @return the displaced value.
	 */
	final Measure<ListItem> stepBy(double steps)
	{
		Measure<ListItem> value = getValue();

		return new Measure<>(value.getFirst(),
				value.doubleValue() + owner.getScaleFactor() * steps);
	}
}
