package unnamed;

import geometry.Point3dExt;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.logging.log4j.Logger;

class LevelCollectionTask extends BackgroundTask {

	private final BaseTask baseTask;
	private final double scale;
	private final Material3 layer;
	private static final String[] strings;

	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0004';
		int offset = -1;
		outer: while (true) {
			int seed = 25;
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
									dataLength = ""
											.length();
									chunkLength = '\u000e';
									offset = -1;
									break;
							}
							seed = 57;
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
								mask = 27;
								break;
							case 1:
								mask = 78;
								break;
							case 2:
								mask = 96;
								break;
							case 3:
								mask = 61;
								break;
							case 4:
								mask = 22;
								break;
							case 5:
								mask = 53;
								break;
							default:
								mask = 73;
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

	LevelCollectionTask(ProgressPanel panel, BaseTask baseTask, double scale, Material3 layer) {
		super(panel);
		this.baseTask = baseTask;
		this.scale = scale;
		this.layer = layer;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		ProgressPanel progress = this.getProgressPanel();
		ProgressPanel.start(progress, LocalizedMessage.format(strings[5], new Object[0]), 0.0D);
		if (progress != null)
			progress.setIndeterminate(false);
		setProgress(0);
		int level = this.baseTask.countLevels(this.scale);
		Logger logger = Log.logger;
		String str = strings[3] + level;
		logger.debug(str);
		VoxelGrid grid = new VoxelGrid(100, this.scale, null);
		Counter counter = new Counter(0L);
		TileNode base = this.baseTask.getRootNode();

		base.visit((node) -> {
			if (!(node instanceof TileNode)) return false;
			if (node.getBaseLevel() > level + 1) return false;
			if (node.getBaseLevel() == level + 1) {
				List<Item> matches = ((TileNode)node)
						.mapEntries((Function<Item, Item>) RouteNodeFactory::new);
				if (matches != null) {
					grid.insertAll(matches);
					counter.setValue(counter.getValue() + matches.size());
				}
			}
			return true;
		});

		grid.buildTree();
		Log.logger.debug(strings[2] + counter.getValue());
		setProgress(50);
		int radius = 1;
		int threshold = (int)(0.8D * (int)Math.pow((2 * radius + 1), 3.0D));
		grid.updateCellCounts(radius);
		setProgress(75);
		Mesh mesh = new Mesh(null);
		mesh.groups = new ArrayList();
		Ids ids = new Ids("");
		mesh.groups.add(ids);
		mesh.category = TreeNode8.DEFAULT;
		List list = new ArrayList();
		grid.forEachCell((cell) -> {
			if (cell.getAttributes() != null) {
				ConfigMap map = cell.getAttributes();
				int levels = map.getInt(strings[6], 0);
				int count = map.getInt(strings[4], 0);
				if (count > threshold) {
					cell.collect(ids, list, null, false, null, grid);
				}
			}
		});

		mesh.points = !CollectionUtil.isEmpty(list) ? (Point3dExt[]) list.toArray(new Point3dExt[list.size()]) : null;
		mesh.build();
		if (mesh.points != null) {
			Layer2.Builder builder = this.layer.newBuilder().setVisible(true);
			Layer2 layer = builder.build();
			Item5 item = mesh.toNode(true, AppContext2.current(), layer.getMaterial(), true, false);
			item.setName(strings[1], false);
			ExportOptions2 options = new ExportOptions2(true, false, false);
			layer.addItem(item);
			layer.getNotifier().stateChanged(ChangeType.ITEM_ADDED, layer, false, item);
		}
		Log.logger.debug(strings[0]);
		setProgress(Math.min(100, 100));
		ProgressPanel.hide(progress);
		return null;
	}
}
