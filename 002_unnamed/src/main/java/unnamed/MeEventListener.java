package unnamed;

/**
 * Listener of the calendar events of a dialog frame, kept in its listener list: the same events, one method for each
 * kind, as {@link CalendarEventListener}.
 */
public interface MeEventListener extends CalendarEventListener {
}
