/*
 * Creates and shows a MenuFrame, printing the stack trace of any exception it throws.
 */
package unnamed;

class MenuLauncher implements Runnable {
    public void run() {
        try {
            final MenuFrame f = new MenuFrame();
            f.setVisible(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
