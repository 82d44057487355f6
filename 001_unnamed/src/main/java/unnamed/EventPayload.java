package unnamed;

public class EventPayload extends DocumentBase
{
	private Object source;

	public EventPayload()
	{
	}

	/** A payload sent by the source. */
	public EventPayload(Object source)
	{
		this.source = source;
	}

	/** What sent the payload, or null. */
	public Object getSource()
	{
		return source;
	}
}
