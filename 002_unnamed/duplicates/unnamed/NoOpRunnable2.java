/*
 * A Runnable whose run method does nothing, for callers needing a task without work.
 */
package unnamed;

class NoOpRunnable2 implements Runnable {

    @Override
    public void run() {
    }
}
