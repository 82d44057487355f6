/*
 * Enum of four event kinds, declared as plain constants without members.
 */
package unnamed;

public enum EventType3 {
    MOUSE_ANY,
    MOUSE_CLICK,
    DEFAULT,
    MOUSE_HOVER;
}
