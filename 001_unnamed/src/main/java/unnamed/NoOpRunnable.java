/*
 * Implements Runnable so that run completes at once, changing nothing.
 */
package unnamed;

class NoOpRunnable implements Runnable {
    @Override
    public void run() {

    }
}
