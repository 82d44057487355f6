/*
 * Builds a file tree for the context's target, merges attributes from a companion project file
 * that sits beside the source, runs a ProjectProcessor over the result, then copies the tree for
 * the viewer and exports it. launch drives the path: createNode calls applyUpdate, which gets a
 * configured processor from createContext, merges the sibling project into its tree through
 * findNode, renameFirstChild and mergeNodes, and then calls runAndWait. captureState stores the
 * file and directory counts during that run, and launch passes them to the context after
 * createNode returns. Messages go out through writeLine and the Log.
 */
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

/**
 * Exporter whose context, listener and settings come from AbstractTreeExporter; launch creates a
 * fresh instance for each call.
 */
public class ModUpdater extends AbstractTreeExporter {

	public ModUpdater(FileDocument context) {
		super(context);
	}

	@Override
	public void setListener(ColorPalette listener) {
		// Kept for createContext, which hands it to the new ProjectProcessor only when it is not
		// null.
		this.listener = listener;
	}

	/**
	 * Progress listener handed to the processor.
	 */
	private BiConsumer<Long, Long> progressListener = AbstractSceneLoader.noopProgress;
	
	private long pendingBytes, totalBytes;
	
    /**
     * The counts are read after createNode because captureState sets them during the scan that
     * createNode starts.
     */
    public static FileNode launch(FileDocument context) {
    	ModUpdater lineColorUpdater = new ModUpdater(context);
        final FileNode root = lineColorUpdater.createNode();
        context.setOffsets(lineColorUpdater.getFileCount(), lineColorUpdater.getDirCount());
        return root;
    }

	@Override
	public FileNode createNode() {
		// The flag is static on ProjectProcessor, so it affects every processor, not only the one
		// built here; it becomes true only when the decoded option text equals table entry 16.
		String seperatorEnabledStr = ConfigParser2.decodeText(DisplayOption.PULL_UP_ONLY_CHILD.name());
		ProjectProcessor.pullUpOnlyChild = ModUpdater.strings18[16].equals(seperatorEnabledStr);

		// A null result means the processor could not be configured or its tree had no children,
		// and nothing is exported.
		final ProjectProcessor processor = applyUpdate();
		if (processor == null) {
			return null;
		}
		final TreeNode4 root = processor.getTree();
		if (root == null) {
			return null;
		}
		if (dryRun) {
			root.applyStyles(true);
		}
		// In debug mode, when every child name yields the same prefix (compared ignoring case),
		// the root takes that prefix and each child name loses it plus one following character.
		if (ProjectProcessor.debugMode) {
			Log.Logs.debug(ModUpdater.strings18[15]);
			if (root.getChildren() != null) {
				boolean prefixTheSame = true;
				String pfx = null;
				for (TreeNode4 ch : root.getChildren()) {
					if (!ch.getName().contains("")) {
						prefixTheSame = false;
						break;
					}
					String l = ch.getName().substring(0, ch.getName().lastIndexOf(""));
					if (pfx == null) {
						pfx = l;
					} else if (!pfx.equalsIgnoreCase(l)) {
						prefixTheSame = false;
						break;
					}
				}
				if (prefixTheSame && pfx != null) {
					root.setName(pfx);
					for (TreeNode4 ch : root.getChildren()) {
						ch.setName(ch.getName().substring(pfx.length() + 1));
					}
				}
			}
		}

		FileDocument ctx = this.getContext();
		boolean wrapping = ctx.isWrapping();
		boolean alwaysVisible = ctx.isHidden();
		boolean noFrame = ctx.isLocked();

		Context3 viewer = ctx.getViewer();
		// copyTree builds the FileNode that is both exported and returned, using the processor's
		// color indexes and the display flags read above.
		final FileNode fileTree = copyTree(getContext().getOwner(), root, viewer, ctx.getBackgroundColor(), wrapping,
				alwaysVisible, getSettings(), processor.colorIndexes, noFrame, ctx.copyOptions());

		// Writes the copied tree to getFile() in RVM format before the tree is returned.
		var exporter = new ExportJob(fileTree, getFile(), FileFormat.RVM, wrapping, alwaysVisible, true, ctx.isResizable(), ctx.isReady(), viewer, null, ctx.isCancelled(), noFrame, null, true, null, null, ctx.getSelection());
		exporter.export();

		return fileTree;
	}
	
	/**
	 * Generates ProjectProcessor with correct tree for further operations.
	 */
	public ProjectProcessor applyUpdate() {
		ProjectProcessor pp = createContext();
		if (pp == null) {
			return null;
		}
		TreeNode4 existingTree = pp.getTree();

		// A missing tree or an empty child list ends the update with null.
		if (existingTree == null || CollectionUtil.isEmpty(existingTree.getChildren())) {
			return null;
		}
		
		TreeNode4 treeRoot = existingTree;
		// The list is non-empty here, so a lone child becomes the merge root; a tree whose root
		// has one child named A matches A against the sibling project.
		if (existingTree.getChildren().size() <= 1) {
			treeRoot = existingTree.getChildren().get(0);
		}

		// For a source file dir/model.x the sibling is dir/model with the AP format's extension.
		File sibling = siblingFile();
		if(sibling.exists()) {
			writeLine(Key.INFO.value(), LocalizedString.format(strings18[12]) + sibling.toString());
			if (RuleManager.getInstance().getFile() != null) {
				writeLine(Key.INFO.value(), LocalizedString.format(strings18[11]) + RuleManager.getInstance().getFile());
			} else {
				writeLine(Key.INFO.value(), LocalizedString.format(strings18[21]));
			}

			// The source file is swapped so that the importer, built from the context, loads the
			// sibling; it is set back after the merge.
			File original = getContext().getSourceFile();
			getContext().setSourceFile(sibling);
			NodeTreeImporter importer = new NodeTreeImporter(getContext());

			PipeSpecParser si = importer.loadProject();
			if (si.getRoot() == null) {
				writeLine(Key.INFO.value(), LocalizedString.format(strings18[25]));
				return pp;
			}
			DrawNode fo = si.getRoot();
			
            final String fName = treeRoot.getName();
			// The sibling project is searched breadth-first for the first node named exactly like
			// the merge root.
			TreeNode4 nc = findNode(fo, n -> n != null && fName.equals(n.getName()));
			if (nc == null) {
				writeLine(Key.INFO.value(), LocalizedString.format(strings18[1], fName));
			} else {
				// When the match's first child has the marker name, that renamed child is merged
				// instead of the match.
				mergeNodes(treeRoot, renameFirstChild(fName, nc));
			}
			getContext().setSourceFile(original);
		} else {
			writeLine(Key.INFO.value(), LocalizedString.format(strings18[18]));
		}
		// The scan is submitted after the merge, so the processor's tree already holds the merged
		// attributes.
		runAndWait(pp);

		return pp;
	}
	
	/**
	 * Renames the first child of initial to newName and returns it if its name
	 * matches the marker name; otherwise returns initial.
	 */
	private TreeNode4 renameFirstChild(@NonNull String newName, @NonNull final TreeNode4 initial) {
		final TreeNode4 n = initial.getChild(0);

		// A null first child or any other name leaves initial as the result.
		if (n != null && strings18[13].equals(n.getName())) {
			writeLine(Key.WARN.value(), LocalizedString.format(strings18[23]));
			n.setName(newName);
			return n;
		}
		return initial;
	}

	/**
	 * Finds the first node, breadth-first starting with parent itself, that
	 * satisfies the provided predicate.
	 */
	@Nullable2
	public static TreeNode4 findNode(TreeNode4 parent, Predicate<TreeNode4> test) {
		Deque<TreeNode4> q = new ArrayDeque<>();
		// Starting the queue with parent tests parent first; appending children at the tail visits
		// the tree level by level.
		q.add(parent);
		do {
			final TreeNode4 n = q.pollFirst();
			if (test.test(n)) {
				return n;
			}
			for (TreeNode4 c : n.getChildren()) {
				q.addLast(c);
			}
		} while (!q.isEmpty());
		return null;
	}
	
	@SneakyThrows
	public ProjectProcessor createContext() {
		FileDocument ctx = getContext();
		initProgress(ctx);
		
		Geometry2 geometry = App.lookup(ctx.getViewer(), Geometry2.class);
		// The processor gets the viewer's Geometry2 found through App.lookup, plus the owner and
		// the shared settings.
		ProjectProcessor pp = new ProjectProcessor(getContext().getOwner(), geometry, ctx.isReady(), true, true, getSettings());

		try {
			if(listener != null) {
				pp.setListener(listener);
			}
		} catch (Exception e) {
			e = unwrapException(e);
			throw e;
		}
		// Output mode, reporter and progress listener are all set before the target file, the one
		// step here that can fail.
		pp.outputMode = AppContext3.DEFAULT_MODE;
		pp.setReporter(ctx.getReporter());
		pp.setProgressListener(progressListener);

		// A rejected target file is logged with its name and ends setup with null, which
		// applyUpdate turns into no update.
		try {
			pp.setTargetFile(getFile());
		} catch (Exception e) {
			Log.Logs.error(strings18[30] + getFile());
			Log.Logs.error(Log.describe(e));
			return null;
		}

		return pp;
	}

	/**
	 * Executes the ProjectProcessor and waits for it to finish.
	 */
	private boolean runAndWait(ProjectProcessor pp) {
		// A single worker thread runs the scan while this thread blocks on its future.
		ExecutorService es = Executors.newSingleThreadExecutor();

		Future<Boolean> fc = pp.submit(pp.getTree(), es);
		captureState(pp);
		try {
			// The ten-day limit makes the wait effectively unbounded; the result is the
			// processor's own success flag.
			return fc.get(10l, TimeUnit.DAYS);
		} catch (InterruptedException e) {
			Log.Logs.error(Log.describe(e));
			writeLine(Key.ERROR.value(), strings18[10]);
			// Restores the interrupt status so callers can still see it; the method then returns
			// false.
			Thread.currentThread().interrupt();
		} catch (ExecutionException | TimeoutException e) {
			// A failed or timed-out scan is logged with the context root's path and also yields
			// false.
			Log.Logs.error(strings18[24] + this.context.getRoot().getPath());
			Log.Logs.error(Log.describe(e));
			writeLine(Key.ERROR.value(), strings18[19]);
		}
		return false;
	}

	/**
	 * Captures state at the end of the scan
	 */
	private void captureState(ProjectProcessor pp) {
		// Copies the processor's counts into the fields that launch later passes to the context.
		fileCount = pp.getFileCount();
		dirCount = pp.getDirCount();
		logStats();
	}
	
	public static List<TreeNode4> copyChildren(TreeNode4 des) {
		// Always returns a new ArrayList, empty when the node has no children, so callers can
		// change it without changing the node's list.
		return CollectionUtil.isEmpty(des.getChildren()) ? new ArrayList<>() : new ArrayList<>(des.getChildren());
	}

	/**
	 * Merges the attributes of source into target and, recursively, into the
	 * matching children. Returns false if the node names differ.
	 */
	public boolean mergeNodes(final TreeNode4 target, final TreeNode4 source) {
		// Names must match exactly and case-sensitively; a mismatch is how the child loop below
		// rejects a pairing.
		if (!target.getName().equals(source.getName())) {
			return false;
		}
		
		Log.Logs.debug(strings18[26] + target.getFullPath() + strings18[14] + source.getFullPath());
		
		if(target.getAttributes().size() != 0) {
			// target already carries attributes
			Log.Logs.debug(strings18[27] + target.getFullPath());
		}
		// Source attributes are added even when the target already has some.
		target.addAttributes(source.getAttributes());
		
		// When either side has no child list, only the attributes are merged.
		if(target.getChildren() == null || source.getChildren() == null) {
			return true;
		}

		final int sourceCount = source.getChildren() == null ? 0 : source.getChildren().size();
		final int targetCount = target.getChildren() == null ? 0 : target.getChildren().size();
		
		int sourceChildRemainingCounter = sourceCount;
		int targetChildRemainingCounter = targetCount;

		// Each target child pairs with the first source child that merges with it, and each pair
		// lowers both counters by one; target children A, B, C against source children A, B leave
		// one target child and no source child unmatched.
		for (int tidx = 0; tidx < targetCount; tidx++) {
			for (int sidx = 0; sidx < sourceCount; sidx++) {
				if (mergeNodes(target.getChildren().get(tidx), source.getChildren().get(sidx))) {
					sourceChildRemainingCounter--;
					targetChildRemainingCounter--;
					break;
				}
			}
		}
		
		if(sourceChildRemainingCounter > 0 && !CollectionUtil.isEmpty(target.getEffects())) {
			// source children matching one of the target's effects count as merged
			List<Shape4> effects = new ArrayList<>(target.getEffects());
			int effectsRemaining = target.getEffects() == null ? 0 : target.getEffects().size();
			
			// Each effect is compared by name with the source children; a match lowers both the
			// effect count and the source count, and leftover effects are reported together with
			// the total effect count.
			for(int lidx = 0; lidx < effects.size(); lidx++) {
				for(int cidx = 0; cidx < source.getChildren().size(); cidx++) {
					if(effects.get(lidx).getName().equals(source.getChildren().get(cidx).getName())) {
						Log.Logs.debug(strings18[9] + target.getFullPath() + "" + effects.get(lidx).getName() + strings18[20] + source.getChildren().get(cidx).getFullPath());
						
						effectsRemaining--;
						sourceChildRemainingCounter--;
						break;
					}
				}
			}
			if(effectsRemaining > 0) {
				writeLine(Key.ERROR.value(), strings18[17] + target.getFullPath() + strings18[8] + effects.size() + strings18[4]);
			}
		}
		// Leftover children on either side are reported as errors, yet the method still returns
		// true because the names matched.
		if(targetChildRemainingCounter > 0) {
			writeLine(Key.ERROR.value(), strings18[5] + target.getFullPath() + strings18[22] + targetChildRemainingCounter + strings18[0]);
		}
		if(sourceChildRemainingCounter > 0) {
			writeLine(Key.ERROR.value(), strings18[5] + source.getFullPath() + strings18[22] + sourceChildRemainingCounter + strings18[29]);
		}
		// With debug flags on, a node whose children all paired up is reported with both child
		// counts.
		if(DebugFlags.isEnabled() && (sourceCount > 0 || targetCount > 0) && (sourceChildRemainingCounter + targetChildRemainingCounter) == 0) {
			writeLine(strings18[7], strings18[6] + target.getFullPath() + strings18[3] + sourceCount + "" + targetCount + strings18[28]);
		}
		return true;
	}
	/**
	 * Derived from the current source file, so it is called before applyUpdate swaps that file.
	 */
	private File siblingFile() {
		File origin = getContext().getSourceFile();
		return new File(origin.getParentFile(), FilenameUtils.getBaseName(origin.getName()) + FileExporter2.FILE_FORMAT_AP.getDottedExtension());
	}
	private static final Exception unwrapException(Exception e) {
		return e;
	}

	/**
	 * Table of 31 strings filled once by the static block and read by index for messages and the
	 * marker name; label holds entry 2.
	 */
	private static final String strings18[];
	private static final String label;
	static {
		final String[] localizedString = new String[31];
		int itemIndex = 0;
		String decodeText = "";
		int nextIndex = "".length();
		char decodeVersion = '\u0013';
		int offset = -1;
		int pattern = 100;
		boolean secondPart = false;
		while (true) {
			offset++;
			final char[] charArray = decodeText.substring(offset, offset + decodeVersion).toCharArray();
			int position = 0;
			// each character is XORed with the key and a seven-step mask
			do {
				int mask;
				switch (position % 7) {
				case 0:
					mask = 9;
					break;
				case 1:
					mask = 113;
					break;
				case 2:
					mask = 70;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 37;
					break;
				case 5:
					mask = 6;
					break;
				default:
					mask = 54;
					break;
				}
				charArray[position] = (char) (charArray[position] ^ (pattern ^ mask));
				position++;
			} while (position < charArray.length);
			localizedString[itemIndex++] = new String(charArray).intern();
			// Each pass reads a length character, then that many characters, until its text is
			// used up.
			if ((offset += decodeVersion) < nextIndex) {
				decodeVersion = decodeText.charAt(offset);
				continue;
			}
			// The table is filled in two passes with different keys, and the end of the second
			// pass ends the loop.
			if (secondPart) {
				break;
			}
			// second block, decoded with another key
			decodeText = "";
			nextIndex = "".length();
			decodeVersion = '\u0013';
			offset = -1;
			pattern = 114;
			secondPart = true;
		}
		strings18 = localizedString;
		label = ModUpdater.strings18[2];
	}
}
