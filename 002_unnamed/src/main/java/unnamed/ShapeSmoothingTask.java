package unnamed;

import java.util.ArrayList;
import java.util.List;

class ShapeSmoothingTask extends BackgroundTask {

	private final List shapes;
	private static final String[] strings;

	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int offset = -1;
		outer: while (true) {
			int seed = 70;
			offset++;
			String chunk = data.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				int modeCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int position = 0;
				int limit = charCount;
				char[] buffer = chars;
				int key = seed;
				int check;
				if (charCount <= 1) {
					check = 0;
				} else {
					check = 1;
				}
				while (true) {
					if (check != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int keyCopy = key;
						limit = limitCopy;
						if (limitCopy <= position) {
							String value = new String(buffer).intern();
							int limitValue = limit;
							switch (currentMode) {
								case 0:
									decoded[count++] = value;
									if ((offset += chunkLength) < dataLength) {
										chunkLength = data.charAt(offset);
										break;
									}
									break outer;
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < dataLength) {
										chunkLength = data.charAt(offset);
										continue outer;
									}
									data = "";
									dataLength = "".length();
									chunkLength = '\u0005';
									offset = -1;
									break;
							}
							seed = 77;
							offset++;
							chunk = data.substring(offset, offset + chunkLength);
							mode = 0;
							break;
						}
						check = 0;
						continue;
					}
					int keyValue = key;
					char[] target = buffer;
					int index = position;
					while (true) {
						char[] out = target;
						int outIndex = index;
						int currentKey = keyValue;
						char original = target[index];
						int mask;
						switch (position % 7) {
							case 0:
								mask = 64;
								break;
							case 1:
								mask = 59;
								break;
							case 2:
								mask = 41;
								break;
							case 3:
								mask = 81;
								break;
							case 4:
								mask = 31;
								break;
							case 5:
								mask = 118;
								break;
							default:
								mask = 71;
								break;
						}
						out[outIndex] = (char) (original ^ (currentKey ^ mask));
						position++;
						if (key != 0) {
							check = 1;
							break;
						}
						keyValue = key;
						target = buffer;
						index = key;
					}
				}
			}
		}
		strings = decoded;
	}

	ShapeSmoothingTask(ProgressPanel panel, List shapes) {
		super(panel);
		this.shapes = shapes;
	}

	@Override
	public Integer doInBackground() {
		// a non-zero mode makes the first loop run its first pass before checking its bound
		int flag = RuntimeState.mode();
		super.doInBackground();
		ProgressPanel progress = this.getProgressPanel();
		ProgressPanel.start(progress, LocalizedMessage.format(strings[3], new Object[0]), 0.0D);
		if (progress != null)
			progress.setIndeterminate(false);
		setProgress(0);
		double factorF = 0.8D;
		double factorG = 5.0D;
		double tolerance = 0.2D;
		boolean[] marks = new boolean[this.shapes.size()];
		for (int i = 0; i < this.shapes.size() || (flag != 0 && i == 0); i++) {
			Plate plate1 = (Plate)this.shapes.get(i);
			Plate plate2 = plate1;
			plate2.setTolerance(tolerance, true);
			if (i < this.shapes.size() - 1) {
				for (int j = i + 1; j < this.shapes.size(); j++) {
					if (!marks[j] || flag != 0) {
						plate2 = (Plate)this.shapes.get(j);
						List outline = PlateJoiner.join(plate1, plate2, factorF, factorG);
						if (outline != null) {
							marks[j] = true;
							plate1.setOutline(outline);
							plate1.setHeight(0.5D * (plate1.getThickness(false) + plate2.getThickness(false)));
							plate1.refresh();
							plate1.invalidate();
							plate1.notifyChange(ChangeType.RECALCULATE_SHAPE, false);
						}
					}
				}
			}
		}
		List newShapes = new ArrayList();
		for (int i = 0; i < this.shapes.size(); i++) {
			Plate plate = (Plate) this.shapes.get(i);
			if (marks[i]) {
				newShapes.add(plate);
				if (flag != 0)
					plate.setTolerance(tolerance, true);
			} else {
				plate.setTolerance(tolerance, true);
			}
		}
		if (!CollectionUtil.isEmpty(newShapes)) {
			PropertyMap map = new PropertyMap();
			map.put(strings[2], newShapes);
			map.put(strings[1], true);
			AppContext2.current().post(ActionType.DELETE_ITEMS, map);
		}
		Log.logger.debug(strings[0]);
		setProgress(Math.min(100, 100));
		ProgressPanel.hide(progress);
		return null;
	}

}
