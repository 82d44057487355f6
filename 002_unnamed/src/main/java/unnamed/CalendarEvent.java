package unnamed;

public class CalendarEvent {
}
