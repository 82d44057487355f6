/*
 * When run, shows a TableEditDialog for a freshly created Entity3, passing null as the second
 * argument.
 */
package unnamed;

class MainWindowLauncher implements Runnable {
	
	@Override
	public void run() {
		Entity3 lay = new Entity3();
		TableEditDialog dialog = new TableEditDialog(lay, null);
		dialog.setVisible(true);
	}

}
