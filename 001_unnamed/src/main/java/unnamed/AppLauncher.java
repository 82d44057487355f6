/*
 * Applies the stored theme by name, then builds and shows a frame holding a settings panel; any
 * exception is logged at debug level, not rethrown.
 */
package unnamed;

import javax.swing.JFrame;

class AppLauncher implements Runnable {
	@Override
    public void run() {
		try {
			LookAndFeelManager.applyThemeByName(LookAndFeelManager.getThemeName());
			final JFrame frame = new JFrame();
			final SettingsPanel panel = new SettingsPanel();
			frame.getContentPane().add(panel);
			frame.pack();
			frame.setVisible(true);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		} catch (Exception e) {
			Logs.logger.debug(Logs.format(e));
		}
	}
}
