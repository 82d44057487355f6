package unnamed;

public class EventPayload extends DocumentBase
{
}
