package unnamed;

import javax.swing.SwingWorker;

import app.convert.StitchJob;

/**
 * Runs a single item through <code>StitchJob</code> in the background and returns the result.
 */
class ValidateItemWorker extends SwingWorker<Boolean, Boolean> {
	
	private final Element2 item;
	
	/**
	 * Sets the item to validate
	 */
	ValidateItemWorker(Element2 target) {
		item = target;
	}
	
	@Override
	protected Boolean doInBackground() {
		return StitchJob.stitchFile(item);
	}
}
