/*
 * Builds and shows an OptionsFrame, printing any exception's stack trace instead of letting run
 * throw.
 */
package unnamed;

class ConfigLauncher implements Runnable {
    public void run() {
        try {
            final OptionsFrame f = new OptionsFrame();
            f.setVisible(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
