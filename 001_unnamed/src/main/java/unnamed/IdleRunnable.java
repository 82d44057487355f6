/*
 * Runnable with an empty body; calling run has no effect.
 */
package unnamed;

class IdleRunnable implements Runnable {
    @Override
    public void run() {

    }
}
