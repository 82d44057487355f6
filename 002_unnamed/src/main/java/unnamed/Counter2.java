/*
 * Holds a per-instance int count that callers read, set, bump and add to, plus a class-wide count
 * and frame array shared by the whole program. Every static accessor of the shared count goes
 * through the synchronized getCount or setCount, so all aliases read and write the same value
 * under the class lock. The frame array is guarded by the same lock but is stored and handed out
 * as a whole reference.
 */
package unnamed;

/**
 * A mutable int counter (get, set, increment, add), and the program-wide pass counter that guarded code paths read
 * and bump: zero until some pass increments it.
 */
public class Counter2 {

    /** The program-wide pass counter. */
    private static int shared;

    /** The frames of the current pass, or null while none is recorded. */
    private static Frame[] frameBuffer;

    /**
     * Per-instance count, not synchronized; zero after the no-argument constructor.
     */
    private int value;

    public Counter2() {
    }

    public Counter2(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }

    /**
     * Pre-increment, so the new count is returned: 4 becomes 5 and 5 comes back.
     */
    public int increment() {
        return ++value;
    }

    /**
     * A negative delta lowers the count; past the int range the sum wraps around.
     */
    public int add(int delta) {
        value += delta;
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }

    // ------------------------------------------------------------------ program-wide counter

    public static synchronized int getCount() {
        return shared;
    }

    public static synchronized void setCount(int count) {
        shared = count;
    }

    public static int count() {
        return getCount();
    }

    public static int current() {
        return getCount();
    }

    public static int value() {
        return getCount();
    }

    public static int getValue() {
        return getCount();
    }

    public static void setValue(int count) {
        setCount(count);
    }

    public static int getFlag() {
        return getCount();
    }

    public static int getMode() {
        return getCount();
    }

    public static int getGuard() {
        return getCount();
    }

    public static int getCheckState() {
        return getCount();
    }

    public static int getPending() {
        return getCount();
    }

    public static int getPendingCount() {
        return getCount();
    }

    public static int getRemaining() {
        return getCount();
    }

    /**
     * Only reads the shared count; it does not lower or reset it.
     */
    public static int consume() {
        return getCount();
    }

    public static int readCount() {
        return getCount();
    }

    public static int peekCount() {
        return getCount();
    }

    public static void writeCount(int count) {
        setCount(count);
    }

    public static void update(int count) {
        setCount(count);
    }

    public static void setCurrent(int count) {
        setCount(count);
    }

    public static int getStateCounter() {
        return getCount();
    }

    public static void setStateCounter(int count) {
        setCount(count);
    }

    public static int getCounter() {
        return getCount();
    }

    public static void setCounter(int count) {
        setCount(count);
    }

    /**
     * cE and l read and write the shared count like getCount and setCount.
     */
    public static int cE() {
        return getCount();
    }

    public static void l(int count) {
        setCount(count);
    }

    /**
     * Hands out the stored array itself, so a caller's changes to its elements reach every other
     * reader; null until set.
     */
    public static synchronized Frame[] getFrameBuffer() {
        return frameBuffer;
    }

    public static synchronized void setFrameBuffer(Frame[] frames) {
        frameBuffer = frames;
    }
}
