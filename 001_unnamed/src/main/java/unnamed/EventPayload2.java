package unnamed;

public class EventPayload2 extends DocumentBase
{
}
