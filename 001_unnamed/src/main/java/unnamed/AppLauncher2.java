/*
 * Runnable that builds a dialog context and shows its frame, printing the stack trace if this
 * fails.
 */
package unnamed;

class AppLauncher2 implements Runnable {
	@Override
	public void run() {
		DialogContext context = null;
		try {
			context = new DialogContext();
			context.frame.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
