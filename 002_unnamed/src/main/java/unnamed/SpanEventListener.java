package unnamed;

import java.util.EventListener;

/**
 * Hears of the changes of a span collection (a calendar's time spans and the entries booked on them) by name: the
 * spans were reloaded, a span or entry was added, removed, moved, replaced, edited or selected, the entries were
 * cleared, and a save, load, undo or redo ran. The same events as {@link CalendarEventListener}, whose methods go
 * by letter.
 */
public interface SpanEventListener extends EventListener {

    /**
     * None of the twenty-three methods has a default, so an implementation must supply all of
     * them. Save and load each arrive as a started call and a finished call.
     */
    void onSpansReloaded(CalendarEvent event);

    void onSpanUpdated(CalendarEvent event);

    void onSpanAdded(CalendarEvent event);

    void onSpanRemoved(CalendarEvent event);

    void onSpanSelected(CalendarEvent event);

    void onSpanMoved(CalendarEvent event);

    void onSpanResized(CalendarEvent event);

    void onSpanReplaced(CalendarEvent event);

    void onEntryAdded(CalendarEvent event);

    void onEntryRemoved(CalendarEvent event);

    void onEntryMoved(CalendarEvent event);

    void onEntryReplaced(CalendarEvent event);

    void onEntryEdited(CalendarEvent event);

    void onEntrySelected(CalendarEvent event);

    void onEntryDeselected(CalendarEvent event);

    void onEntriesCleared(CalendarEvent event);

    void onSpanEdited(CalendarEvent event);

    void onSaveStarted(CalendarEvent event);

    void onSaveFinished(CalendarEvent event);

    void onLoadStarted(CalendarEvent event);

    void onLoadFinished(CalendarEvent event);

    void onUndone(CalendarEvent event);

    void onRedone(CalendarEvent event);
}
