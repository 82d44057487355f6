package core;

/**
 * An image source that can be previewed.
 */
public interface Viewable {

    /** Whether the image has an alpha channel. */
    boolean hasAlpha();
}
