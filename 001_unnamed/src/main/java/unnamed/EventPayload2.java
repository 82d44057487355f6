package unnamed;

public class EventPayload2 extends DocumentBase
{
	/** Stores a value of the payload under the key (same as setProperty). */
	public void put(String key, Object value)
	{
		setProperty(key, value);
	}
}
