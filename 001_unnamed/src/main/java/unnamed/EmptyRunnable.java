/*
 * A Runnable that performs no work; run returns at once.
 */
package unnamed;

class EmptyRunnable implements Runnable {

    @Override
    public void run() {

    }

}
