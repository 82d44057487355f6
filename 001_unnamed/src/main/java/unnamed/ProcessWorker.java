/*
 * Runs on a background thread to export the items of an export source. It creates a progress
 * status through the application state and walks each processed item's entities through the export
 * task, counting failures. Progress is a share of the model's total, and a closing message reports
 * the outcome before the status finishes. Messages come from a table decoded once when the class
 * loads.
 */
package unnamed;

import app.calib.ExportTask;
import app.effect.AppState;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingWorker;

/**
 * Worker thread that exports every item of a model and reports progress.
 */
class ProcessWorker extends SwingWorker<Boolean, Boolean>
{
	/**
	 * The owner reference.
	 */
	final AppUtils owner;
	/**
	 * The model to use.
	 */
	private final ExportSource model;

	/**
	 * Messages for use in status updates.
	 */
	private static final String[] messages;

	/**
	 * Each chunk's characters are XORed with a seed combined with a mask cycling over seven
	 * values, and the char after a chunk sets the next chunk's length; a second packed part with
	 * its own seed fills the rest of the same array.
	 */
	static
	{
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 33;
		int position = -1;
		int seed = 65;
		boolean lastPart = false;

		while (true)
		{
			// Starting at -1 and stepping past the length char makes every chunk begin just after
			// it, so the first chunk begins at 0.
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;

			do
			{
				int mask;

				switch (index % 7)
				{
					case 0:
						mask = 20;
						break;
					case 1:
						mask = 96;
						break;
					case 2:
						mask = 100;
						break;
					case 3:
						mask = 108;
						break;
					case 4:
						mask = 102;
						break;
					case 5:
						mask = 94;
						break;
					default:
						mask = 33;
						break;
				}

				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			}
			while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			position += chunkLength;

			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}

			if (lastPart)
			{
				break;
			}

			// Continue with the second packed part.
			packed = "";
			packedLength = packed.length();
			chunkLength = 19;
			position = -1;
			seed = 90;
			lastPart = true;
		}

		messages = decoded;
	}

	/**
	 * Create a new process worker.
	 *
	 * @param owner the owning reference.
	 * @param model the model to process.
	 */
	ProcessWorker(AppUtils owner, ExportSource model)
	{
		super();

		this.owner = owner;
		this.model = model;
	}

	@Override
	protected Boolean doInBackground()
	{
		AppState state = AppState.getInstance();
		ImportResult status = state.createProgress(LocalizedString.format(messages[3], new Object[0]));
		status.setTitle(LocalizedString.format(messages[0], new Object[0]));

		String stickyMessage = AppUtils.getStatus();
		int totalSteps = model.getTotal();

		// The counters are atomic because the lambda below changes them, and captured locals must
		// be effectively final.
		AtomicInteger step = new AtomicInteger(0);
		AtomicInteger failureCount = new AtomicInteger(0);

		model.processEach(processedItem -> {
			boolean first = AppUtils.getStatus() == null;
			Iterator<?> items = processedItem.getItems().iterator();

			// Without a status the first item is taken before hasNext is checked.
			for (; first || items.hasNext(); first = false)
			{
				if (!ExportTask.exportItemTo((Entity) items.next(), status)) 
				{
					failureCount.incrementAndGet();
				}

				// The value before the increment is used, so with a total of 4 the steps report 0,
				// 25, 50 and 75. A total of 0 gives NaN or infinity from float division instead of
				// an exception.
				status.setProgress(100F * step.getAndIncrement() / totalSteps);
			}

			return true;
		});

		if (failureCount.get() > 0) 
		{
			status.setMessage(failureCount.get() + messages[2]);

			// When no status existed at the start, the failure count message is overwritten by the
			// closing message.
			if (stickyMessage == null) 
			{
				status.setMessage(messages[1]);
			}
		} 
		else 
		{
			status.setMessage(messages[1]);
		}

		status.finish();

		if (Workspace.getCurrent() == null) 
		{
			AppUtils.logMessage("");
		}

		return true;
	}
}
