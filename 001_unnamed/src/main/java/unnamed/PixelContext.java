package unnamed;

/**
 * A view that picks by the pixels of the image it shows (a point-of-view image) rather than by scene items: its
 * pixel picks keep their target and source when they become the mouse target of the selection.
 */
public interface PixelContext {
}
