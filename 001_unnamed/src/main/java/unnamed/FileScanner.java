package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.JLabel;

public class FileScanner {

	private List<ModelEntry> entries = null;
	ConfigMap cache = null;

	public ConfigMap getCache() {
		return cache;
	}

	public void setEntries(List<ModelEntry> entries) {
		this.entries = entries;
	}

	public List<ModelEntry> getEntries() {
		return entries;
	}

	public int count = 0;
	JLabel label = null;
	private File root = null;
	private String filter = null;

	public FileScanner(File root, JLabel label, String filter, ProgressPanel controller) {
		this.root = root;
		this.label = label;
		this.controller = controller;
		this.filter = filter == null ? null : filter.toLowerCase();
		entries = new ArrayList<ModelEntry>();
	}

	ProgressPanel controller = null;
	boolean loaded = false;

	final List<ModelEntry> collectFiles(final File dir, List<ModelEntry> list, BiConsumer<Float, Integer> callback) {
		boolean exitFlag = MapViewController.getDefaultExitCode() != 0;
		if (callback == null) {
			callback = (percent, count) -> {
			};
		}

		if (list == null) {
			list = new ArrayList<ModelEntry>();
		}

		int count = 0;
		File[] files = dir.listFiles(ScanFileUtils.mediaFilter);
		int total = files.length;
		// without the exit flag the first entry is taken before the bounds check
		boolean checkBounds = exitFlag;

		for (int index = 0; !checkBounds || index < files.length; ++index) {
			checkBounds = true;
			File f = files[index];
			++count;
			if (f.isDirectory()) {
				// directories matching the filter are skipped, others are searched recursively
				if (filter != null && f.getName().equalsIgnoreCase(filter)
						|| f.getName().equalsIgnoreCase(strings[3])) {
					continue;
				}
				this.collectFiles(f, list, callback);
				if (exitFlag) {
					continue;
				}
			}

			list.add(new ModelEntry(f));
			callback.accept((float) count / (float) total, list.size());
		}

		return list;
	}

	public void loadFolder(File root) {
		boolean exitFlag = MapViewController.getDefaultExitCode() != 0;
		label.setText(strings[0]);
		label.setFont(new Font(strings[2], Font.BOLD, 12));
		label.setForeground(Color.ORANGE);
		if (root != null && root.isDirectory()) {
			new FileLoadWorker(this, entries, root).execute();
			if (exitFlag) {
				return;
			}
		}

		label.setText(strings[4]);
		label.setFont(new Font(strings[1], Font.BOLD, 12));
		label.setForeground(Color.RED);
	}

	private static final String[] strings;

	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = ':';
		int pos = -1;

		outer:
		while (true) {
			int key = 95;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int mode = -1;

			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				// chunks of at most one character are decoded before the bounds check
				boolean checkBounds = chars.length > 1;
				while (!checkBounds || index < chars.length) {
					checkBounds = true;
					int mask;
					switch (index % 7) {
						case 0:
							mask = 31;
							break;
						case 1:
							mask = 8;
							break;
						case 2:
							mask = 44;
							break;
						case 3:
							mask = 25;
							break;
						case 4:
							mask = 27;
							break;
						case 5:
							mask = 32;
							break;
						default:
							mask = 93;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}

				String value = new String(chars).intern();
				switch (mode) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < dataLength) {
							chunkLength = data.charAt(pos);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < dataLength) {
							chunkLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						dataLength = data.length();
						chunkLength = '\u0003';
						pos = -1;
						break;
				}

				key = 93;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
	}

}
