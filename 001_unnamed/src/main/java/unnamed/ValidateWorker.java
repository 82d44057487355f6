package unnamed;

import app.calib.ExportTask;

import javax.swing.SwingWorker;

/**
 * Worker thread that runs the export task for a single entity.
 */
class ValidateWorker extends SwingWorker<Boolean, Boolean>
{
	/**
	 * The entity.
	 */
	private final Entity item;

	/**
	 * Create a new validate worker.
	 *
	 * @param item the entity.
	 */
	ValidateWorker(Entity item)
	{
		super();

		this.item = item;
	}

	@Override
	protected Boolean doInBackground()
	{
		return ExportTask.exportItem(item);
	}
}
