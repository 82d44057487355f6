/*
 * Runs as a task that checks the active theme, then shows a packed frame holding a ConfigPanel
 * that exits the application when closed; any exception is logged at debug level.
 */
package unnamed;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

class FrameLauncher implements Runnable {

    @Override
    public void run() {
        try {
            LookAndFeelSetup.validateTheme(LookAndFeelSetup.getActiveTheme());
            JFrame frame = new JFrame();
            ConfigPanel lp = new ConfigPanel();

            frame.getContentPane().add(lp);

            frame.pack();
            frame.setVisible(true);
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        } catch (Exception ex) {
            Log.logger.debug(Log.describe(ex));
        }
    }
}
