package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;

import org.apache.commons.io.FilenameUtils;

public class NodeTreeImporter extends AbstractTreeExporter {

	public NodeTreeImporter(FileDocument document) {
		super(document);
	}

	public static FileNode execute(FileDocument document) {
		NodeTreeImporter ztreeImporter = new NodeTreeImporter(document);
		FileNode result = ztreeImporter.createNode();
		document.setOffsets(ztreeImporter.getFileCount(), ztreeImporter.getDirCount());
		return result;
	}

	@Override
	public FileNode createNode() {
		PipeSpecParser project = loadProject();
		DrawNode root;
		if (project != null && (root = project.getRoot()) != null) {
			logStats();
			return createOutput(root);
		}
		return null;
	}

	public PipeSpecParser loadProject() {
		initProgress(getContext());
		ResourceLoader.register(AppContext4.lookup(ResourceLoader.scanSession(), Material3.class));
		PipeSpecParser p = new PipeSpecParser(getSettings());
		p.setOwner(getContext().getReporter());
		p.setProgressListener(progress);
		try {
			p.loadFile(getFile());
		} catch (Exception ie) {
			Log.Logs.error(messages[7] + getFile());
			Log.Logs.error(Log.getStackTrace(ie));
			return null;
		}
		p.addElement(FilenameUtils.getBaseName(getFile()
				.getName()));
		fileCount = p.getNodeCount();
		dirCount = p.getEdgeCount();
		boolean okay = startTraversal(p.getRoot());
		return (okay) ? p : null;
	}

	private boolean startTraversal(TreeNode4 root) {
		return traverseTree(root);
	}

	/*
	 * Walks the tree breadth-first and moves each node under the node its
	 * label refers to.
	 */
	private boolean traverseTree(TreeNode4 root) {
		Deque<TreeNode4> queue = new ArrayDeque<>();
		queue.add(root);

		do {
			TreeNode4 node = queue.pollFirst();
			processNode(node, root);

			queue.addAll(node.getChildren());
		} while (!queue.isEmpty());

		return true;
	}

	public static TreeNode4 resolvePath(Collection<String> labels, TreeNode4 root) {
		TreeNode4 outNode = null;
		if (root == null) {
			return null;
		}
		outNode = root;
		for (String step : labels) {
			TreeNode4 node = outNode.findByName(step, false);
			if (node == null) {
				return null;
			}
			outNode = node;
		}
		return outNode;
	}

	private AddResult processNode(@Nullable2 TreeNode4 node, @NonNull TreeNode4 root) {
		if (node == null) {
			getSettings().addError(messages[4]);
			return AddResult.FAIL;
		}
		String bId = node.getLabel();
		if (CollectionUtil.isEmpty(bId)) {
			if (node.hasParent()) {
				getSettings().addWarning(String.format(messages[2],
						node.getName()));
				return AddResult.FAIL;
			} else {
				getSettings().addInfo(String.format(messages[3], node.getName()));
				return AddResult.SKIP;
			}
		}
		String refId = node.getParent() == null ? "" : node.getParent()
				.getId();
		if (refId.equals(bId)) {
			getSettings().addInfo(String.format(messages[5],
					node.getName(), node.getLabel()));
			return AddResult.SKIP;
		}
		TreeNode4 parent = root.findById(bId, true);
		if (parent == null) {
			if (!messages[0].equals(bId))
				getSettings().addWarning(String.format(messages[8],
						node.getName(), bId));
			return AddResult.FAIL;
		} else {
			Log.Logs.warn(String.format(messages[6],
					node.getName(), refId, parent.getName()));
			node.reparentTo(parent);
		}
		return AddResult.SUCCESS;
	}

	protected FileNode createOutput(DrawNode root) {
		if (root == null) {
			return null;
		}
		if (dryRun) {
			root.applyStyles(true);
		}
		FileNode outFile = createRootNode(root);
		ExportJob f = new ExportJob(outFile, getFile(), FileFormat.ATT, getContext()
				.isWrapping(), getContext().isHidden(), true, getContext().isResizable(),
				getContext().isReady(), getContext().getRootContext(), null, getContext().isCancelled(),
				getContext().isLocked(), null, true, null, null, null);
		f.export();
		return outFile;
	}

	protected FileNode createRootNode(
			DrawNode drawNode) {
		FileNode fNode = new FileNode(getContext().getAppContext());

		Context3 layers = getContext().getRootContext();

		processChildren(drawNode, fNode, layers);

		return fNode;
	}

	private Context3 processChildren(DrawNode drawNode, FileNode fileNode,
			Context3 nodeContext) {
		Context3 context3 = createResultNode(drawNode, nodeContext);

		for (TreeNode4 t : drawNode.getChildren()) {
			processChild(drawNode, (DrawNode) t);
		}
		return context3;
	}

	protected void processChild(DrawNode drawNode, DrawNode child) {
		Geometry2 m = getContext().getGeometry();
		AppContext3 doc = getContext().getAppContext();
		Context3 layers = drawNode.getContext();

		if (!child.hasChildren()) {
			child.setContext(layers);
			SphereSolid m1 = new SphereSolid(doc, m);
			m1.setName(child.getName(), false);
			m1.setPosition(child.getHandle());
			m1.setRadius(0.2, false);
			m1.setDate(DateUtils.getCurrentDate(), false);
			if (getContext().isWrapping() && m != null && m.getPlacer() != null) {
				Layout dp = getContext().getLayout();
				dp.setOverwrite(false);
				dp.setAutoAdjust(true);
				dp.setRelative(false);
				m.getPlacer().place(m1, layers, dp, getContext().isHidden(), -1, null);
			} else {
				layers.getNode().add(m1, true);
			}
		} else {

			FileNode node = new FileNode(doc);
			layers.getNode().insertNode(node, false);

			processChildren(child, node, layers);
		}
	}

	@Override
	public boolean isRunning() {
		return true;
	}

	protected Context3 createResultNode(DrawNode drawNode, Context3 nodeContext) {

		FileNode treeNode = nodeContext.getNode();
		treeNode.setName(drawNode.getName(), false);
		drawNode.setContext(nodeContext);
		String newVer = null;
		Browser newCreatedBy = null;
		Date modDate = DateUtils.getCurrentDate();
		Date clDate = modDate;

		geometry.Transform swPos = drawNode.getHandle();
		geometry.Transform bounds;
		if (isRunning()) {
			DrawNode parent = (DrawNode) drawNode.getParent();
			geometry.Transform from = (parent == null) ? null : parent.getHandle();
			bounds = ArrayUtil.multiply(new geometry.Transform[]{from, swPos});
			drawNode.setHandle(bounds);
		} else {
			bounds = swPos;
		}
		String latlon = null;
		if (bounds != null) {
			latlon = messages[1] + ArrayUtil.describe(bounds);
		}

		treeNode.setCreated((clDate != null) ? clDate : DateUtils.getCurrentDate());

		treeNode.setModified((modDate != null) ? modDate : DateUtils.getCurrentDate());
		if (newVer != null) {
			treeNode.setVersion(newVer, false);
		}
		if (newCreatedBy != null) {
			treeNode.setCreatedBy(newCreatedBy, false);
		}

		treeNode.getProperties().setLocation(latlon);
		Context3 p = Context3.create(nodeContext,
				getContext().isWrapping(), getContext().isHidden(), getContext().getGeometry(), treeNode);
		drawNode.setContext(p);

		return p;
	}

	private static final String[] messages = new String[9];

	// Decodes the string table: length-prefixed chunks in two parts, each
	// XOR-ed with a per-part key and a seven-step mask.
	static {
		String code = "";
		int codeLen = code.length();
		char key = '\u0002';
		int salt = 90;
		boolean lastPart = false;
		int base = 0;
		int i = -1;
		while (true) {
			i++;
			char[] data = code.substring(i, i + key).toCharArray();
			int di = 0;
			do {
				int mod;
				switch (di % 7) {
				case 0:
					mod = 11;
					break;
				case 1:
					mod = 61;
					break;
				case 2:
					mod = 16;
					break;
				case 3:
					mod = 117;
					break;
				case 4:
					mod = 110;
					break;
				case 5:
					mod = 113;
					break;
				default:
					mod = 55;
					break;
				}
				data[di] = (char) (data[di] ^ (salt ^ mod));
				di++;
			} while (di < data.length);
			messages[base++] = new String(data).intern();
			if ((i += key) < codeLen) {
				key = code.charAt(i);
				continue;
			}
			if (lastPart) {
				break;
			}
			code = "";
			codeLen = "".length();
			key = '\u0015';
			salt = 32;
			i = -1;
			lastPart = true;
		}
	}
}
