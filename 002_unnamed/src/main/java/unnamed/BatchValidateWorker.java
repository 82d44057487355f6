package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingWorker;

import app.convert.StitchJob;
import app.layer.ActionRegistry;

/**
 * Runs the elements of a <code>ChangeNotice</code> through <code>StitchJob</code> in the
 * background and reports the progress.
 */
class BatchValidateWorker extends SwingWorker<Boolean, Boolean> {
	
	/**
	 * Stores the items to validate.
	 */
	private final ChangeNotice items;
	
	/**
	 * Stores the reference to <code>ValidationPanel</code>.
	 */
	final ValidationPanel owner;
	
	/**
	 * Creates the worker class to validate the given items.
	 */
	BatchValidateWorker(ValidationPanel owner, ChangeNotice validateItems) {
		super();
		this.owner = owner;
		this.items = validateItems;
	}
	
	
	/**
	 * Validates the items, reports the progress and shows the final message.
	 */
	@Override
	protected Boolean doInBackground() {
		boolean singleResult;
		int[] flags = ValidationPanel.getFlags();
		ActionRegistry registry = ActionRegistry.getInstance();
		DataSource2 progress = registry.createTask(LocalizedMessage.format(strings[0], new Object[]{}));
		progress.setMessage(LocalizedMessage.format(strings[1], new Object[]{}));
		final int itemCount = items.getSize();
		final AtomicInteger currentItem = new AtomicInteger(0);
		final AtomicInteger validationErrors = new AtomicInteger(0);
		final DataSource2 progressCopy = progress;
		items.visit((element) -> {
			for (Object project : element.getItems()) {
				if (!StitchJob.stitchProject((Element2) project, progressCopy)) {
					validationErrors.incrementAndGet();
				}
				progressCopy.setProgress(100f * currentItem.getAndIncrement() / itemCount);
			}
			return true;
		});
		
		if (validationErrors.get() > 0) {
			
			progress
			.addMessage(validationErrors.get()
					+ strings[2]);
			
			if (flags == null) {
				progress
				.addMessage(strings[3]);
			}
		} else {
			progress
			.addMessage(strings[3]);
		}
		progress.finish();
		singleResult = true;

		if (Counter2.getCount() == 0) {
			ValidationPanel.setFlags(new int[3]);
		}
		
		return singleResult;
	}

	private static final String[] strings;
	// Decodes the string table used by this class, stored in two encoded parts
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '"';
		int position = -1;
		int key = 107;
		boolean secondPart = false;
		for (;;) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 72;
						break;
					case 1:
						mask = 13;
						break;
					case 2:
						mask = 99;
						break;
					case 3:
						mask = 108;
						break;
					case 4:
						mask = 107;
						break;
					case 5:
						mask = 104;
						break;
					default:
						mask = 35;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Continue with the second encoded part
			encoded = "";
			encodedLength = ""
					.length();
			chunkLength = '\u0013';
			position = -1;
			key = 114;
			secondPart = true;
		}

		strings = decoded;
	}

}
