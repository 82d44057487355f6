package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import lombok.SneakyThrows;

import org.apache.commons.io.FilenameUtils;

public class ProjectImporter extends ExportTask4 {
	private final static String[] messages = new String[31];
	private final static String label;

	static {
		int count = 0;
		// Two packed blocks; every part after the first one is preceded by its length
		String packed = "";
		int packedLength = packed.length();
		char partLength = 4;
		int blockKey = 4;
		int pos = -1;

		while (true) {
			char[] chars = packed.substring(++pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 48;
						break;
					case 1:
						key = 65;
						break;
					case 2:
						key = 66;
						break;
					case 3:
						key = 62;
						break;
					case 4:
						key = 3;
						break;
					case 5:
						key = 97;
						break;
					default:
						key = 55;
						break;
				}
				chars[index] = (char) (chars[index] ^ (blockKey ^ key));
				index++;
			} while (index < chars.length);

			messages[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (blockKey == 8) {
				break;
			}

			packed = "";
			packedLength = packed.length();
			partLength = 8;
			blockKey = 8;
			pos = -1;
		}
		label = messages[25];
	}

	public ProjectImporter(DocumentSession owner) {
		super(owner);
	}

	public static Analysis2 importProject(DocumentSession session) {
		ProjectImporter task = new ProjectImporter(session);
		Analysis2 info = task.execute();
		session.setSize(task.getMatchedCount(), task.getUnmatchedCount());
		return info;
	}

	@Override
	public Analysis2 execute() {
		String flatKey = ConfigParser2.decodeText(ImportOption.PULL_UP_ONLY_CHILD.name());
		ValueSource.pullUpOnlyChild = messages[0].equals(flatKey);
		ValueSource task = importFile();
		if (task == null) {
			return null;
		}
		SceneNode2 rootAttr = task.getRootNode();
		if (rootAttr == null) {
			return null;
		}
		if (closed) {
			rootAttr.export(true);
		}

		if (ValueSource.stripCommonPrefix) {
			Log.logger.debug(messages[12]);
			if (rootAttr.getChildren() != null) {
				boolean ok = true;
				String prefix = null;
				for (SceneNode2 node : rootAttr.getChildren()) {
					if (!node.getName().contains("")) {
						ok = false;
						break;
					}

					String childPrefix = node.getName().substring(0, node.getName().lastIndexOf(""));
					if (prefix == null) {
						prefix = childPrefix;
					} else if (!prefix.equalsIgnoreCase(childPrefix)) {
						ok = false;
						break;
					}
				}

				if (ok && prefix != null) {
					rootAttr.setName(prefix);

					for (SceneNode2 child : rootAttr.getChildren()) {
						child.setName(child.getName().substring(prefix.length() + 1));
					}
				}
			}
		}

		DocumentSession session = getOwner();
		boolean isScrollable = session.isScrollable();
		boolean isPaused = session.isPaused();
		boolean isLoaded = session.isModified();
		Layer2 rootLayer = session.getSelection();

		Analysis2 result = runExport(getOwner().getViewer(), rootAttr, rootLayer, session.getBackgroundColor(), isScrollable, isPaused, getPrinter(), task.matchIndices, isLoaded, session.getSettingsCopy());

		new ExportJob(result, getOutputFile(), FileType.RVM, isScrollable, isPaused, true, session.isWrapping(), session.isLoaded(), rootLayer, null, session.isBusy(), isLoaded, null, true, null, null, session.getRenderer()).export();

		return result;
	}

	/**
	 * Loads information from RVM file and inserts it into existing
	 * project hierarchy.
	 *
	 * @return background task, or {@code null} if nothing was loaded
	 */
	public ValueSource importFile() {
		ValueSource task = createTask();
		if (task == null) {
			return null;
		}
		SceneNode2 rootAttr = task.getRootNode();
		if (rootAttr == null || CollectionUtil.isEmpty(rootAttr.getChildren())) {
			return null;
		}
		if (rootAttr.getChildren().size() <= 1) {
			rootAttr = rootAttr.getChildren().get(0);
		}

		File rvmFile = getTargetFile();
		if (rvmFile.exists()) {
			logMessage(Level2.INFO.getLevelName(), LocalizedMessage.format(messages[13]) + rvmFile.toString());
			RuleManager rm = RuleManager.getInstance();
			if (rm.getFile() != null) {
				logMessage(Level2.INFO.getLevelName(), LocalizedMessage.format(messages[26]) + RuleManager.getInstance().getFile());
			} else {
				logMessage(Level2.INFO.getLevelName(), LocalizedMessage.format(messages[18]));
			}

			File targetFile = getOwner().getFile();
			getOwner().setFile(rvmFile);

			AttributeLoader task2 = new AttributeLoader(getOwner());
			PipeModelParser parser = task2.parseFile();
			if (parser.getRootNode() == null) {
				logMessage(Level2.INFO.getLevelName(), LocalizedMessage.format(messages[21]));
				return task;
			}
			ShapeNode root2 = parser.getRootNode();

			String uniqueName = rootAttr.getName();
			SceneNode2 root2Attr = findNode(root2, node -> node != null && uniqueName.equals(node.getName()));
			if (root2Attr == null) {
				logMessage(Level2.INFO.getLevelName(), LocalizedMessage.format(messages[19], uniqueName));
			} else {
				mergeNodes(rootAttr, applyLabel(uniqueName, root2Attr));
			}

			getOwner().setFile(targetFile);
		} else {
			logMessage(Level2.INFO.getLevelName(), LocalizedMessage.format(messages[6]));
		}
		runTask(task);
		return task;
	}

	/**
	 * Renames the first child of {@code rootAttr} to {@code newLabel}
	 * if its current name equals a predefined label.
	 *
	 * @param newLabel new name for the node
	 * @param rootAttr scene hierarchy to analyze
	 * @return the renamed child, or {@code rootAttr} if nothing was renamed
	 */
	private SceneNode2 applyLabel(@NonNull String newLabel, @NonNull SceneNode2 rootAttr) {
		SceneNode2 child = rootAttr.childAt(0);
		if (child != null && messages[11].equals(child.getName())) {
			logMessage(Level2.WARN.getLevelName(), LocalizedMessage.format(messages[3]));
			child.setName(newLabel);
			rootAttr = child;
		}
		return rootAttr;
	}

	/**
	 * Traverses node tree breadth-first and returns a node satisfying a predicate.
	 *
	 * @param root node tree to analyze
	 * @param predicate predicate to satisfy by the desired node
	 * @return first node satisfying the predicate, or {@code null}
	 */
	@Nullable2
	public static SceneNode2 findNode(SceneNode2 root, Predicate<SceneNode2> predicate) {
		Deque<SceneNode2> queue = new ArrayDeque<>();
		queue.add(root);
		while (!queue.isEmpty()) {
			SceneNode2 node = queue.pollFirst();
			if (predicate.test(node)) {
				return node;
			}
			for (SceneNode2 source : node.getChildren()) {
				queue.addLast(source);
			}
		}
		return null;
	}

	/**
	 * Creates a background task for generating source geometry.
	 *
	 * @return background task, or {@code null} if the output file cannot be loaded
	 */
	@SneakyThrows
	public ValueSource createTask() {
		DocumentSession session = getOwner();
		updateProgress(session);
		Material3 material = AppContext4.locate(session.getSelection(), Material3.class);
		ValueSource task = new ValueSource(getOwner().getViewer(), material, session.isLoaded(), true, true, getPrinter());
		if (listener != null) {
			task.setColorScheme(listener);
		}
		task.appContext = AppContext2.getDefault();
		task.setListener(session.getListener());
		task.setProgressListener(progressListener);
		try {
			task.loadFile(getOutputFile());
			return task;
		} catch (Exception ex) {
			Log.logger.error(messages[17] + getOutputFile());
			Log.logger.error(Log.stackTrace(ex));
			return null;
		}
	}

	/**
	 * Runs background task for generating source geometry.
	 * <p>
	 * Results of the calculations are copied to {@link #matchedCount}
	 * and {@link #unmatchedCount} fields.
	 * <p>
	 * Also returns general status of the calculation process:
	 * {@code true} for success
	 * and {@code false} for error(s).
	 *
	 * @param task background task
	 * @return {@code true} for success
	 */
	private boolean runTask(ValueSource task) {
		ExecutorService pool = Executors.newSingleThreadExecutor();
		Future<Boolean> future = task.start(task.getRootNode(), pool);
		copyResults(task);
		boolean success = false;
		try {
			success = future.get(10L, TimeUnit.DAYS);
		} catch (InterruptedException ex) {
			Log.logger.error(Log.stackTrace(ex));
			logMessage(Level2.ERROR.getLevelName(), messages[5]);
			Thread.currentThread().interrupt();
		} catch (ExecutionException|TimeoutException ex) {
			Log.logger.error(messages[2] + owner.getFile().getPath());
			Log.logger.error(Log.stackTrace(ex));
			logMessage(Level2.ERROR.getLevelName(), messages[30]);
		}
		return success;
	}

	/**
	 * Extracts results of the calculation from background task.
	 *
	 * @param task background task
	 */
	private void copyResults(ValueSource task) {
		matchedCount = task.getMatchedCount();
		unmatchedCount = task.getUnmatchedCount();
		logCounts();
	}

	public static List<SceneNode2> childrenOf(SceneNode2 root) {
		List<SceneNode2> children = CollectionUtil.isEmpty(root.getChildren()) ? new ArrayList<>() : new ArrayList<>(root.getChildren());
		return children;
	}

	/**
	 * Recursively matches two scene hierarchies by name, copies styles
	 * from {@code source} to {@code target} and logs unmatched nodes.
	 *
	 * @param target node with the name to search
	 * @param source new data to merge
	 * @return {@code false} if the node names differ, otherwise {@code true}
	 */
	public boolean mergeNodes(@NonNull SceneNode2 target, @NonNull SceneNode2 source) {
		if (!target.getName().equals(source.getName())) {
			return false;
		}

		Log.logger.debug(messages[9] + target.getPathName() + messages[4] + source.getPathName());
		if (!target.getStyles().isEmpty()) {
			Log.logger.debug(messages[1] + target.getPathName());
		}
		target.addStyles(source.getStyles());

		if (target.getChildren() != null && source.getChildren() != null) {
			int sourceSize = source.getChildren() == null ? 0 : source.getChildren().size();
			int targetSize = target.getChildren() == null ? 0 : target.getChildren().size();
			int unmatched1 = sourceSize;
			int unmatched2 = targetSize;
			for (int i = 0; i < targetSize; i++) {
				for (int j = 0; j < sourceSize; j++) {
					SceneNode2 child1 = target.getChildren().get(i);
					SceneNode2 child2 = source.getChildren().get(j);
					boolean matching = mergeNodes(child1, child2);
					if (matching) {
						unmatched1--;
						unmatched2--;
						break;
					}
				}
			}

			if (unmatched1 <= 0 || CollectionUtil.isEmpty(target.getFaces())) {
				if (unmatched2 > 0) {
					logMessage(Level2.ERROR.getLevelName(), messages[22] + target.getPathName() + messages[29] + unmatched2 + messages[24]);
				}
				if (unmatched1 > 0) {
					logMessage(Level2.ERROR.getLevelName(), messages[22] + source.getPathName() + messages[29] + unmatched1 + messages[10]);
				}

				if (DebugMode.isEnabled() && (sourceSize > 0 || targetSize > 0) && unmatched1 + unmatched2 == 0) {
					logMessage(messages[16], messages[20] + target.getPathName() + messages[7] + sourceSize + "" + targetSize + messages[23]);
				}

				return true;
			}

			List<Face> attrs1 = new ArrayList<>(target.getFaces());
			int numberFaces = target.getFaces() == null ? 0 : target.getFaces().size();

			for (int j = 0; j < attrs1.size(); j++) {
				for (int k = 0; k < source.getChildren().size(); k++) {
					if (attrs1.get(j).getName().equals(source.getChildren().get(k).getName())) {
						Log.logger.debug(messages[15] + target.getPathName() + "" + attrs1.get(j).getName() + messages[28] + source.getChildren().get(k).getPathName());
						unmatched1--;
						numberFaces--;
						break;
					}
				}
			}

			if (numberFaces > 0) {
				logMessage(Level2.ERROR.getLevelName(), messages[14] + target.getPathName() + messages[27] + attrs1.size() + messages[8]);
			}

			if (unmatched2 > 0) {
				logMessage(Level2.ERROR.getLevelName(), messages[22] + target.getPathName() + messages[29] + unmatched2 + messages[24]);
			}
			if (unmatched1 > 0) {
				logMessage(Level2.ERROR.getLevelName(), messages[22] + source.getPathName() + messages[29] + unmatched1 + messages[10]);
			}

			if (DebugMode.isEnabled() && (sourceSize > 0 || targetSize > 0) && unmatched1 + unmatched2 == 0) {
				logMessage(messages[16], messages[20] + target.getPathName() + messages[7] + sourceSize + "" + targetSize + messages[23]);
			}
		}
		return true;
	}

	/**
	 * Returns RVM file mapped to the main model file
	 * by file name.
	 *
	 * @return target RVM file
	 */
	private File getTargetFile() {
		File file = getOwner().getFile();
		return new File(file.getParentFile(), FilenameUtils.getBaseName(file.getName()) + ReportExporter.loadFormat.getSuffix());
	}

	@Override
	public void setListener(ColorScheme listener) {
		this.listener = listener;
	}

	private BiConsumer<Long, Long> progressListener = AbstractSceneLoader.noopProgress;
	private long startTime;
	private long endTime;
}
