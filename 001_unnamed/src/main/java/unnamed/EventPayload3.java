package unnamed;

public class EventPayload3 extends DocumentBase
{
	/** Stores a value of the payload under the key (same as setProperty). */
	public void put(String key, Object value)
	{
		setProperty(key, value);
	}
}
