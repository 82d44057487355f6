package unnamed;

/**
 * One touch on a touch screen: where it is, how many fingers, and whether a tool has handled it.
 */
public class TouchInput {

    private final int x;
    private final int y;
    private final int pointerCount;
    /**
     * The only mutable field. It starts false until setHandled changes it.
     */
    private boolean handled = false;

    public TouchInput(int x, int y, int pointerCount) {
        this.x = x;
        this.y = y;
        this.pointerCount = pointerCount;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getPointerCount() {
        return pointerCount;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
