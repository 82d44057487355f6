/*
 * A single view preset, so values() holds only BIRDS_EYE.
 */
package unnamed;

public enum ViewPreset {
    BIRDS_EYE
}
