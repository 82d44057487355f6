/*
 * Tests EventSource's built-in dispatching, listener registration and transform support against a
 * minimal anonymous source. Each test registers lambdas that append to a local list, dispatches
 * Event2 values built by the event helper and compares the recorded calls. State lives only in the
 * source under test, so two sources built by the same helper keep separate listener sets.
 * Transform support depends only on the array the helper stores.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventSourceTest {

    /** A source offering the given transforms; the events go through the interface's own dispatching. */
    private static EventSource source(TransformMode... types) {
        // getEventTypes hands back the varargs array as passed, so source() yields an empty array
        // and source((TransformMode[]) null) yields null; supportsOnlyTheOfferedTransforms checks
        // both cases.
        return new EventSource() {
            @Override
            public TransformMode[] getEventTypes() {
                return types;
            }

            @Override
            public void emit(TransformMode type, ConfigMap data) {
            }
        };
    }

    /**
     * Only the event type matters to these tests; the other two constructor arguments stay null.
     */
    private static Event2 event(EventType type) {
        return new Event2(type, null, null);
    }

    @Test
    void listenersRunOnlyForTheirEventType() {
        EventSource src = source();
        List<String> calls = new ArrayList<>();
        // Registered before the ANYTHING listener, and the expected ["open", "any"] requires
        // listeners to run in the order they were added.
        src.listenFor(EventType.EVT_TYPE_OPEN, () -> calls.add("open"));
        src.listenFor(EventType.ANYTHING, () -> calls.add("any"));
        List<Event2> handled = new ArrayList<>();
        // Unlike the no-argument actions above, this handler takes the dispatched Event2 itself,
        // which lets the test check identity and the source set on it.
        src.listenFor(EventType.EVT_TYPE_CLOSE, handled::add);

        src.dispatch(event(EventType.EVT_TYPE_OPEN));
        assertEquals(List.of("open", "any"), calls);

        calls.clear();
        Event2 close = event(EventType.EVT_TYPE_CLOSE);
        src.dispatch(close);
        assertEquals(List.of("any"), calls);
        assertEquals(1, handled.size());
        assertSame(close, handled.get(0));
        assertSame(src, close.getSource());   // dispatch marks the event as coming from the source
    }

    @Test
    void stoppingAnEventEndsItsPropagationForThatDispatchOnly() {
        EventSource src = source();
        List<String> calls = new ArrayList<>();
        // The first listener stops the event, so the second must never be reached during this
        // dispatch.
        src.addListener(e -> { calls.add("first"); e.stop(); });
        src.addListener(e -> calls.add("second"));

        Event2 e = event(EventType.EVT_TYPE_PICK);
        src.dispatch(e);
        assertEquals(List.of("first"), calls);
        assertFalse(e.isPropagating());

        // dispatched again, the stopped event is resumed and reaches the first listener again
        calls.clear();
        src.dispatch(e);
        // "second" is still missing because the first listener stops the event again during the
        // repeat dispatch.
        assertEquals(List.of("first"), calls);
    }

    @Test
    void listenersAreRegisteredOnceAndCanBeRemovedOrCleared() {
        EventSource src = source();
        EventSource other = source();
        List<String> calls = new ArrayList<>();
        EventHandler h = e -> calls.add("h");
        src.addListener(h);
        // The same handler instance is added twice, and the single "h" expected below shows the
        // duplicate is not kept.
        src.addListener(h);
        other.addListener(e -> calls.add("other"));

        src.dispatch(event(EventType.EVT_TYPE_FINISHED));
        assertEquals(List.of("h"), calls);   // once, and not the other source's listener

        src.removeListener(h);
        calls.clear();
        src.dispatch(event(EventType.EVT_TYPE_FINISHED));
        assertTrue(calls.isEmpty());

        // the handler listenFor returns is the one registered: removing it stops it
        EventHandler made = src.listenFor(EventType.ANYTHING, () -> calls.add("made"));
        // calls is empty at this point, so the empty list after the next dispatch shows that the
        // handler returned by listenFor was the one removed.
        src.removeListener(made);
        src.dispatch(event(EventType.EVT_TYPE_FINISHED));
        assertTrue(calls.isEmpty());

        // clearing drops this source's listeners only
        src.addListener(h);
        // h is registered again first, so the empty result below comes from clearListeners and not
        // from the earlier removal.
        src.clearListeners();
        src.dispatch(event(EventType.EVT_TYPE_FINISHED));
        assertTrue(calls.isEmpty());
        // other was never cleared, so its listener still runs and is the only entry recorded.
        other.dispatch(event(EventType.EVT_TYPE_FINISHED));
        assertEquals(List.of("other"), calls);
    }

    @Test
    void supportsOnlyTheOfferedTransforms() {
        EventSource src = source(TransformMode.TRANSLATE, TransformMode.ROTATE);
        // The null second argument is accepted; the result depends only on whether the mode is in
        // the offered array.
        assertTrue(src.supports(TransformMode.ROTATE, null));
        assertFalse(src.supports(TransformMode.DEFAULT, null));
        // An empty offer array supports nothing.
        assertFalse(source().supports(TransformMode.TRANSLATE, null));
        // A null offer array also yields false rather than throwing.
        assertFalse(source((TransformMode[]) null).supports(TransformMode.TRANSLATE, null));
    }
}
