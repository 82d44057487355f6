/*
 * SwingWorker that raises its progress by random amounts at random intervals until it reaches 100,
 * then beeps and logs when done. Its two log messages are built once in the static block.
 */
package unnamed;

import java.awt.Toolkit;
import java.util.Random;

import javax.swing.SwingWorker;

public class RandomProgressWorker extends SwingWorker<Void, Void> {

	private String name;
	
	private Object value;
	
	public RandomProgressWorker(String n, Object v) {
		name = n;
		value = v;
	}
	
	@Override
	public Void doInBackground() {
		int current = 0;
		ProgressTask.getWorkerMode();
		Random random = new Random();
		setProgress(0);
		while (current < 100) {
			try {
				Thread.sleep(random.nextInt(1000));
			} catch (InterruptedException e) {
				Log.Logs.debug(Log.describe(e));
			}
			Log.Logs.debug(messages[0]);
			// Each round adds 0 to 9 after a pause under one second, so progress can stay
			// unchanged for several rounds; the value set is capped at 100.
			current += random.nextInt(10);
			setProgress(Math.min(current, 100));
		}
		return null;
	}
	
	@Override
	public void done() {
		Toolkit.getDefaultToolkit().beep();
		Log.Logs.debug(messages[1]);
	}
	
	private final static String[] messages;
	
	static {
		String[] s = new String[2];
		unpack("", 16, 72, s, 0);
		messages = s;
	}
	
	/** Decodes the length-prefixed pieces of {@code packed} into {@code out} from {@code index} on; returns the next free index. */
	private static int unpack(final String packed, int length, final int key, final String[] out, int index) {
		int pos = 0;
		while (true) {
			char[] c = packed.substring(pos, pos + length).toCharArray();
			int i = -1;
			while (c.length > ++i) {
				int k = (i % 7 == 0) ? 14 : (i % 7 == 1) ? 24 : (i % 7 == 2) ? 77 : (i % 7 == 3) ? 37 : (i % 7 == 4) ? 22 : (i % 7 == 5) ? 109 : 74;
				// Each character is XORed with the caller's key combined with one of seven values
				// chosen by its position.
				c[i] = (char)(c[i] ^ (key ^ k));
			}
			out[index++] = new String(c).intern();
			pos += length;
			if (pos >= packed.length())
				return index;
			length = packed.charAt(pos++);
		}
	}
	
}
