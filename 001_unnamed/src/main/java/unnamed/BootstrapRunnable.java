/*
 * Runnable whose only work is to build and show the DebugConfig window.
 */
package unnamed;

class BootstrapRunnable implements Runnable
{
    @Override
    public void run() {
        DebugConfig.createAndShow();
    }
}
