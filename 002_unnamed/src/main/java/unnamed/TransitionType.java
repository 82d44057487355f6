/*
 * Two kinds of transition, listed as constants: FADE_IN and FADE_OUT.
 */
package unnamed;

public enum TransitionType {
    FADE_IN,
    FADE_OUT
}
