/*
 * Supplies a DataSource2 that forwards each log call directly to Log.LayerRegistry and ignores
 * progress, timing, labels and UI parts. LoggerFactory hands out a new one when no AppContext2 is
 * current, and a shared INSTANCE is also built in the static initializer once the label has been
 * decoded. Nothing is stored, so the methods that read state answer null, zero or false, and
 * getLabel alone returns a value.
 */
package unnamed;

import annotations.NonNull;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * Logger that writes messages straight to {@link Log#LayerRegistry}.
 */
public class SimpleLogger implements DataSource2 {
	public final static SimpleLogger INSTANCE;

	private static final String label;

	static {
		// decodes the label string
		char[] chars = ""
				.toCharArray();
		// Same scheme as in NullLogger with another key and masks: character j is XORed with key ^
		// mask, with mask chosen by j % 7, so for j = 0 it is 13 ^ 30 = 19.
		int key = 13;
		int j = 0;

		do {
			int mask;

			switch(j % 7) {
				case 0:
					mask = 30;
					break;
				case 1:
					mask = 29;
					break;
				case 2:
					mask = 84;
					break;
				case 3:
					mask = 23;
					break;
				case 4:
					mask = 61;
					break;
				case 5:
					mask = 34;
					break;
				default:
					mask = 125;
					break;
			}

			chars[j] = (char) (chars[j] ^ (key ^ mask));
			j++;
		} while(j < chars.length);

		label = new String(chars).intern();
		INSTANCE = new SimpleLogger();
	}

	@Override
	public void logMessage(@NonNull String message) {
		Log.LayerRegistry.info(message);
	}

	/**
	 * Only the second argument reaches the log, at info level; the first is dropped.
	 */
	@Override
	public void logValue(String logger, String replacedValue) {
		Log.LayerRegistry.info(replacedValue);
	}

	@Override
	public void logError(String s) {
		Log.LayerRegistry.error(s);
	}

	@Override
	public void logWarning(String s) {
		Log.LayerRegistry.warn(s);
	}

	/**
	 * Notices have no level of their own here and go out at info, like messages and lines.
	 */
	@Override
	public void logNotice(String s) {
		Log.LayerRegistry.info(s);
	}

	@Override
	public void logDebug(String s) {
		Log.LayerRegistry.debug(s);
	}

	@Override
	public void setVerbosity(int level) { }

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
		return null;
	}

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
	}

	/**
	 * Progress is not tracked: the update is refused and getProgress stays 0.
	 */
	@Override
	public boolean updateProgress(@NonNull Float value) {
		return false;
	}

	@Override
	public float getProgress() {
		return 0;
	}

	@Override
	@NonNull
	public MultiValueStore getDelegate() {
		return null;
	}

	@Override
	public void finish() { }

	@Override
	public void resetTimer() {

	}

	@Override
	public long getStartTime() {
		return 0;
	}

	@Override
	public long getElapsed() {
		return 0;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public ProgressPanel getModel() {
		return null;
	}
}
