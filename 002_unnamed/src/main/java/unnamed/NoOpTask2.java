/*
 * A Runnable whose run does nothing, so executing it has no effect.
 */
package unnamed;

class NoOpTask2 implements Runnable {

    @Override
    public void run() {
    }
}
