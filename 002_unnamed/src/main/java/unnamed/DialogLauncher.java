/*
 * When run, opens an entry editor dialog on a new Beam, passing null as the second argument.
 */
package unnamed;

/**
 * Otwiera okno {@link EntryEditorDialog}.
 */
class DialogLauncher implements Runnable {
	/** {@inheritDoc} */
	@Override
	public void run() {
		Beam sm = new Beam();
		EntryEditorDialog dlg = new EntryEditorDialog(sm, null);
		dlg.setVisible(true);

	}
}
