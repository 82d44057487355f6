/*
 * Runnable that builds the main TableExportFrame, centres it on screen and shows it.
 */
package unnamed;

import javax.swing.JFrame;

class MainFrameLauncher implements Runnable {
    @Override
    public void run() {
        JFrame frame = new TableExportFrame();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
