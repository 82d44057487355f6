/*
 * Describes one event: the source component, its EventType2 kind and optional old and new values.
 * The matching methods first compare the kind by identity and then test the values with
 * Class.isInstance. A constructor taking an EventType maps it to the EventType2 of the same name
 * and keeps the original as the tag.
 */
package unnamed;

import annotations.Nullable2;

public class EventContext {
    private final Listenable component;
    private final EventType2 type;
    public final Object oldValue;
    public final Object newValue;
    public EventContext(Listenable ts, EventType2 eventType, Object oldVal, Object newVal) {
        this.component = ts;
        this.type = eventType;
        this.oldValue = oldVal;
        this.newValue = newVal;
    }
    
    public EventContext(Listenable ts, EventType2 eventType) {
        this(ts, eventType,null,null);
    }

    /** An event of a view of the program's other part: its kind as {@link EventType}, and the same-named EventType2 if any. */
    public EventContext(Listenable ts, EventType tag) {
        // The kind is null when no EventType2 has the tag's name, and matchesFlag then returns
        // false.
        this(ts, eventType2Of(tag), null, null);
        this.tag = tag;
    }

    /**
     * Set only by the EventType constructor; otherwise getTag derives it from type.
     */
    private EventType tag;

    private static EventType2 eventType2Of(EventType tag) {
        for (EventType2 t : EventType2.values()) {
            if (t.name().equals(tag.name())) {
                return t;
            }
        }
        return null;
    }
    
    public boolean matchesFlag(int code) {
    	return this.type != null && this.type.hasFlag(code);
    }
    
    public EventType2 getType() {
        return type;
    }

    /** The kind of the event as the views of the program name it: the {@link EventType} of the same name. */
    public EventType getTag() {
        // Enum.valueOf throws when no EventType has the same name as type.
        return tag != null ? tag : EventType.valueOf(type.name());
    }

    public Listenable getComponent() {
        return component;
    }
    
    public boolean matchesClass(@Nullable2 Class<?> eventSourceType) {
        // The same class is tested against both values, so both must be instances of it.
        return matchesClasses(eventSourceType, eventSourceType);
    }
    
    private boolean matchesClasses(@Nullable2 Class<?> oldType, @Nullable2 Class<?> newType) {
        // isInstance is false for a null value, so an event with a missing old or new value never
        // matches here.
        if (oldType.isInstance(oldValue) && newType.isInstance(newValue)) {
            return true;
        } 
        
        return false;
    }
    
    public boolean matchesType(EventType2 eventType, Class<?> eventSourceType) {
    	if(this.type != eventType) return false;
        return matchesClass(eventSourceType);
    }
    
    public boolean matchesTypes(EventType2 eventType, Class<?> oldType, Class<?> newType) {
    	if(this.type != eventType) return false;
        return matchesClasses(oldType, newType);
    }
    
    public <T> T getOldValue(Class<T> clazz) {
    	return CollectionUtil.cast(oldValue,clazz,false);
    }
    
    public <T> T getNewValue(Class<T> clazz) {
    	return CollectionUtil.cast(newValue,clazz,false);
    }
}
