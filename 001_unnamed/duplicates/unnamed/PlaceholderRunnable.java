/*
 * Supplies a Runnable whose run method does nothing when called.
 */
package unnamed;

class PlaceholderRunnable implements Runnable {
    @Override
    public void run() {

    }
}
