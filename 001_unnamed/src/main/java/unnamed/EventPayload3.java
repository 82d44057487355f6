package unnamed;

public class EventPayload3 extends DocumentBase
{
}
