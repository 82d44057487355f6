package unnamed;

public class EventsMenu {
}
