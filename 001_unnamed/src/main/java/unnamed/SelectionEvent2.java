package unnamed;

public class SelectionEvent2 extends DocumentBase
{
	/** Stores a value of the event under the given name. */
	public void put(String key, Object value)
	{
		setProperty(key, value);
	}

	/** The value stored under the given name, or null. */
	public Object get(String key)
	{
		return getProperty(key);
	}
}
