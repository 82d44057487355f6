package unnamed;

import java.util.List;

/**
 * What the mouse is over in a calendar view when it is over overlapping segments: identified by the
 * descriptions of those segments, one after the other.
 */
class SelectionSource implements Identifiable {

    private final CalendarView view;

    SelectionSource(CalendarView view) {
        this.view = view;
    }

    @Override
    public String getKey() {
        List<Segment2> segments = view.selection.items;
        StringBuilder key = new StringBuilder();
        if (segments != null) {
            for (Segment2 segment : segments) {
                // Descriptions are joined without a separator; no segments or a null list give an
                // empty key.
                key.append(segment.describe());
            }
        }
        return key.toString();
    }
}
