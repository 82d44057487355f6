/*
 * An enum whose only constant is CHANGE_SCREEN_SCALE, with no other members.
 */
package unnamed;

public enum InteractionMode {
    CHANGE_SCREEN_SCALE;
}
