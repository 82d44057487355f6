package unnamed;

/**
 * No-operation Runnable.
 */
class NoOpRunnable implements Runnable {

    /**
     * Does nothing. Always safe to call.
     */
    @Override
    public void run() {
    }
}
