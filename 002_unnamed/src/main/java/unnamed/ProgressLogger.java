package unnamed;

import annotations.NonNull;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * This class handles logging of progress with a message, all printed as needed.
 * <br>The preferred way to interact with it would be to log the fact there is work
 * to be done, then continuously update the progress with the new value through
 * {@link #updateProgress(Float)}.
 * <br>When the work is finished, {@link #finish()} can be called which clears
 * the delegate, if there is one.
 */
public class ProgressLogger implements DataSource2 {
	protected final @NonNull MultiValueStore delegate;

	/**
	 * The time the timer was last reset, first set on creation.
	 */
	protected long startTime;

	/**
	 * The current progress from [0;100].
	 */
	float progress;

	protected StringBuilder buffer;

	private static final String[] STRINGS;

	static {
		// decodes the message strings, stored as length-prefixed chunks in two blobs
		String[] decoded = new String[5];
		int count = 0;
		String blob = "";
		int blobLength = ""
				.length();
		int chunkLength = 12;
		int key = 41;
		boolean lastBlob = false;
		int pos = -1;

		while(true) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;

			do {
				int mask;

				switch(j % 7) {
					case 0:
						mask = 112;
						break;
					case 1:
						mask = 99;
						break;
					case 2:
						mask = 105;
						break;
					case 3:
						mask = 90;
						break;
					case 4:
						mask = 77;
						break;
					case 5:
						mask = 55;
						break;
					default:
						mask = 115;
						break;
				}

				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while(j < chars.length);

			decoded[count++] = new String(chars).intern();
			pos += chunkLength;

			if(pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}

			if(lastBlob)
				break;

			lastBlob = true;
			blob = "";
			blobLength = ""
					.length();
			chunkLength = 21;
			key = 21;
			pos = -1;
		}

		STRINGS = decoded;
	}

	/**
	 * Instantiates a new progress logger with no delegate.
	 */
	public ProgressLogger() {
		this(false);
	}

	public ProgressLogger(boolean useDelegate) {
		this(useDelegate, null);
	}

	/**
	 * Instantiates a new progress logger.
	 *
	 * @param useDelegate True for usage of a delegate map, false for {@link #delegate} to be null.
	 * @param label logged on creation when not null
	 */
	public ProgressLogger(boolean useDelegate, @NonNull String label) {
		this(useDelegate, label, null);
	}

	/**
	 * Instantiates a new progress logger.
	 *
	 * @param useDelegate True for usage of a delegate map, false for {@link #delegate} to be null.
	 * @param label logged on creation when not null
	 * @param title logged on creation when not empty
	 */
	public ProgressLogger(boolean useDelegate, @NonNull String label, @NonNull String title) {
		buffer = new StringBuilder();
		delegate = useDelegate ? new MultiValueStore() : null;

		if(label != null)
			Log.LayerRegistry.info(STRINGS[3], label);

		if(!CollectionUtil.isEmpty(title)) {
			Log.LayerRegistry.info(title);
		}

		resetTimer();

		if(Counter2.getCount() == 0) {
			ElementFactory.setSharedArgs(new String[3]);
		}
	}

	@Override
	public void logMessage(@NonNull String message) {
		if(!DebugMode.isEnabled()) {
			Log.LayerRegistry.info(message);
		}
	}

	@Override
	public void logValue(String replacedValue, String format) {
		String[] args = ElementFactory.getSharedArgs();

		if(hasDelegate()) {
			delegate.addEntry(replacedValue, format);

			if(args == null) {
				return;
			}
			/* fall through */
		}

		Log.LayerRegistry.info(STRINGS[4], replacedValue, format);
	}

	@Override
	public void setVerbosity(int level) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public ActionHandler getHandler() {
		return null;
	}

	@Override
	public String getName() {
		return "";
	}

	/**
	 * Log line through a string.
	 *
	 * @param line the line
	 */
	@Override
	public void logLine(String line) {
		Log.LayerRegistry.info(line);
	}

	@Override
	public List<String> getEntries() {
		return null;
	}

	@Override
	public void setLabel(String label) {

	}

	@Override
	public void setTags(String[] tags) {

	}

	@Override
	public void setTitle(String title) {

	}

	@Override
	public void setOptions(String[] options) {

	}

	@Override
	public Component createComponent(ButtonState state) {
		return null;
	}

	@Override
	public void flush() {

	}

	@Override
	public AbstractButton getButton() {
		return null;
	}

	@Override
	public void printStatus() {
		if(hasDelegate()) {
			System.out.print(new StringBuilder(STRINGS[2]).append(getDelegate().dump()).toString());
		}
	}

	@Override
	public void finish() {
		if(hasDelegate()) {
			delegate.clear();
		}
	}

	private boolean hasDelegate() {
		return delegate != null;
	}

	@Override
	public boolean updateProgress(Float value) {
		if(!(value >= 0))
			return false;

		progress = Math.min(100, value);

		printProgressBar(progress, 100);

		return true;
	}

	public static void printProgressBar(float n, int n2) {
		String[] args = ElementFactory.getSharedArgs();
		int progressWidth = 50;
		int range = (int) (((double) n / (double) n2) * progressWidth) /* number of filled cells */;

		StringBuilder bdr = new StringBuilder();
		bdr.append(STRINGS[0]);

		if(args != null) {
			int count = Counter2.getCount();
			count++;
			Counter2.setCount(count);
		}

		{ // draw progress
			for(int i = 0; i < progressWidth; i++) {
				if(i < range) {
					bdr.append("");
					if(args != null)
						bdr.append(" ");
				} else {
					bdr.append(" ");
				}
			}
		}

		bdr.append(STRINGS[1]);
		bdr.append((int) (((double) n / (double) n2) * 100)).append(""); // percentage

		System.out.print(bdr.toString());

		if(n == n2) {
			System.out.println();
		}
	}

	@Override
	public float getProgress() {
		return progress;
	}

	/**
	 * Gets the data-store delegate used to store data mappings.
	 *
	 * @return the delegate, or null when none is used
	 */
	@Override
	@NonNull
	public MultiValueStore getDelegate() {
		return delegate;
	}

	@Override
	public final void resetTimer() {
		startTime = System.currentTimeMillis();
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getElapsed() {
		return System.currentTimeMillis() - startTime;
	}

	@Override
	public ProgressPanel getModel() {
		return null;
	}
}
