/*
 * Creates an ItemListFrame2 and shows its frame field, printing any exception's stack trace rather
 * than letting run throw.
 */
package unnamed;

class FrameLauncher2 implements Runnable {
    public void run() {
        try {
            final ItemListFrame2 f = new ItemListFrame2();
            f.frame.setVisible(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
