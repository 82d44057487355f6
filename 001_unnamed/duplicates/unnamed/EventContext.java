/*
 * Immutable event value holding a source context, a type tag and two optional payload objects. Its
 * checks test the tag and the payload types before a caller casts the payloads out.
 */
package unnamed;

import annotations.NonNull;

public class EventContext {
    private final AppContext source;
    private final EventType tag;
    public final Object first;
    public final Object second;

    public EventContext(AppContext source, EventType tag, Object first, Object second) {
        this.source = source;
        this.tag = tag;
        this.first = first;
        this.second = second;
    }

    public EventContext(AppContext source, EventType tag) {
        this(source, tag, null, null);
    }

    public boolean matchesCode(int code) {
        return this.tag.matches(code);
    }

    public EventType getTag() {
        return this.tag;
    }

    public AppContext getSource() {
        return this.source;
    }

    public boolean isInstanceOf(@NonNull Class<?> type) {
        return this.matchTypes(type, type);
    }

    /**
     * Class.isInstance is false for null, so a null payload never matches; isInstanceOf requires
     * both payloads to be of the one given type.
     */
    private boolean matchTypes(@NonNull Class<?> firstType, @NonNull Class<?> secondType) {
        if (firstType.isInstance(this.first) && secondType.isInstance(this.second)) {
            return true;
        }
        return false;
    }

    /**
     * Tags are compared by reference, and the payload types must match too for a true result.
     */
    public boolean matchesTag(EventType expectedTag, Class<?> type) {
        if (this.tag == expectedTag && this.isInstanceOf(type)) {
            return true;
        }
        return false;
    }

    public boolean matchesTag(EventType expectedTag, Class<?> firstType, Class<?> secondType) {
        if (this.tag == expectedTag && this.matchTypes(firstType, secondType)) {
            return true;
        }
        return false;
    }

    /**
     * Both accessors hand the cast to CollectionUtil.safeCast, passing false as its third
     * argument.
     */
    public <T> T firstAs(Class<T> type) {
        return CollectionUtil.safeCast(this.first, type, false);
    }

    public <T> T secondAs(Class<T> type) {
        return CollectionUtil.safeCast(this.second, type, false);
    }
}
