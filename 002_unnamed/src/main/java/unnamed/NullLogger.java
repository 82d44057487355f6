/*
 * Supplies a DataSource2 that discards every message, value and progress update, for callers that
 * need a logger but want no output. One shared INSTANCE is built in the static initializer after
 * the label is decoded. Every query answers with null, zero or false, and only getLabel returns
 * something, that decoded label.
 */
package unnamed;

import annotations.NonNull;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * Logger that discards everything.
 */
public class NullLogger implements DataSource2 {
	public final static NullLogger INSTANCE;

	private static final String label;

	static {
		// decodes the label string
		char[] chars = ""
				.toCharArray();
		// Each character j is XORed with key ^ mask, where mask cycles through seven values chosen
		// by j % 7; for j = 0 that is 61 ^ 77 = 112, and j = 7 reuses the same 112.
		int key = 61;
		int j = 0;

		do {
			int mask;

			switch(j % 7) {
				case 0:
					mask = 77;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 122;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 1;
					break;
				case 5:
					mask = 10;
					break;
				default:
					mask = 95;
					break;
			}

			chars[j] = (char) (chars[j] ^ (key ^ mask));
			j++;
		} while(j < chars.length);

		// Interned, so equal labels obtained from getLabel are the same String instance.
		label = new String(chars).intern();
		INSTANCE = new NullLogger();
	}

	@Override
	public void logMessage(@NonNull String replacedValue) {
	}

	@Override
	public void logError(String s) {

	}

	@Override
	public void logWarning(String s) {

	}

	@Override
	public void logNotice(String s) {

	}

	@Override
	public void logDebug(String s) {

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
	public void logLine(String line) { }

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

	@Override
	public void logValue(String logger, String replacedValue) {

	}

	/**
	 * Returns false so a caller sees the update as not accepted; getProgress stays 0.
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
