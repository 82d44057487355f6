/*
 * Reads a file with ComponentParser, records its node and edge counts, and turns the parsed
 * DrawNode tree into a FileNode tree that is then exported in DATAL format. The static execute
 * calls createNode, which calls createOutput. That builds the tree with processChildren and
 * processChild, which call each other recursively from the root down. Each inner node gets a
 * FileNode and a chained Context3 from createResultNode. Each leaf becomes a SphereSolid of radius
 * 0.2.
 */
package unnamed;

import java.util.Date;

public class DataListImporter extends AbstractTreeExporter {
	public DataListImporter(FileDocument document) {
		super(document);
	}

	public static FileNode execute(FileDocument document) {
		DataListImporter ztreeImporter = new DataListImporter(document);
		FileNode result = ztreeImporter.createNode();
		// Must come after createNode, because fileCount and dirCount are only assigned inside it.
		document.setOffsets(ztreeImporter.getFileCount(), ztreeImporter.getDirCount());
		return result;
	}

	@Override
	public FileNode createNode() {
		initProgress(getContext());
		ResourceLoader.register(AppContext4.lookup(ResourceLoader.scanSession(), Material3.class));
		final ComponentParser p = new ComponentParser(getSettings());
		p.setOwner(getContext().getReporter());
		p.setProgressListener(progress);
		try {
			p.loadFile(getFile());
		} catch (Exception ie1) {
			// On a load failure the counts are left untouched, so execute still passes whatever
			// values fileCount and dirCount already held.
			Log.Logs.error(messages[1] + getFile());
			Log.Logs.error(Log.getStackTrace(ie1));
			return null;
		}
		fileCount = p.getNodeCount();
		dirCount = p.getEdgeCount();
		logStats();
		return createOutput(p.getRoot());
	}

	protected FileNode createOutput(
			DrawNode root) {
		if (root == null) {
			return null;
		}
		// Styles are applied to the source tree before conversion, so the converted nodes see
		// them.
		if (dryRun) {
			root.applyStyles(true);
		}
		FileNode outNode;
		outNode = createRootNode(root);
		FileDocument doc = getContext();
		ExportJob f = new ExportJob(outNode, getFile(), FileFormat.DATAL, doc.isWrapping(), doc.isHidden(),
				true, doc.isResizable(), doc.isReady(), doc.getRootContext(), null, doc.isCancelled(),
				doc.isLocked(), null, true,
				null, null, null);
		// The export starts only once createRootNode has built the whole tree.
		f.export();
		return outNode;
	}

	protected FileNode createRootNode(
			DrawNode drawNode) {
		FileNode fNode = new FileNode(getContext().getAppContext());

		Context3 layers = getContext().getRootContext();

		// The root DrawNode maps onto fNode itself, with the document's root context as the start
		// of the context chain.
		processChildren(drawNode, fNode, layers);

		return fNode;
	}

	private Context3 processChildren(DrawNode drawNode, FileNode fileNode,
			Context3 nodeContext) {
		// Runs before the loop, so every child receives the context and the composed handle of
		// this node.
		Context3 layers = createResultNode(drawNode, fileNode, nodeContext);
		for (TreeNode4 t : drawNode.getChildren()) {
			// Every child is cast to DrawNode; a child of any other type throws
			// ClassCastException.
			processChild(drawNode, fileNode, layers, (DrawNode) t);
		}
		return layers;
	}

	protected void processChild(DrawNode drawNode, FileNode fileNode,
			Context3 layers, DrawNode child) {
		Geometry2 m = getContext().getGeometry();
		AppContext3 doc = getContext().getAppContext();

		// A leaf gets its containing FileNode and its parent's context, and its handle is used as
		// the sphere position without composition.
		if (!child.hasChildren()) {
			child.setLayout(fileNode);
			child.setContext(layers);
			SphereSolid m1 = new SphereSolid(doc, m);
			m1.setName(child.getName(), false);
			m1.setPosition(child.getHandle());
			m1.setRadius(0.2, false);
			m1.setDate(DateUtils.getCurrentDate(), false);
			// The placer is used only when wrapping is on and both geometry and placer exist. The
			// shared Layout from the document is reset to the same three flags for every leaf.
			if (getContext().isWrapping() && m != null && m.getPlacer() != null) {
				Layout dp = getContext().getLayout();
				dp.setOverwrite(false);
				dp.setAutoAdjust(true);
				dp.setRelative(false);
				m.getPlacer().place(m1, layers, dp, getContext().isHidden(), -1, null);
			} else {
				fileNode.add(m1, true);
			}
		} else {
			// An inner node gets its own FileNode under the current one, and recursion continues
			// with this node's context as the parent context.
			FileNode node = new FileNode(doc);
			fileNode.addNode(node);
			processChildren(child, node, layers);
		}
	}

	@Override
	public boolean isRunning() {
		// Always true here, so createResultNode always composes handles; an override returning
		// false would keep each handle unchanged.
		return true;
	}

	protected Context3 createResultNode(DrawNode drawNode, FileNode treeNode,
			Context3 nodeContext) {
		treeNode.setName(drawNode.getName(), false);
		drawNode.setLayout(treeNode);
		String newVer = null;
		Browser newCreatedBy = null;
		Date modDate = DateUtils.getCurrentDate();
		Date clDate = modDate;

		String latlon = null;
		geometry.Transform swPos = drawNode.getHandle();
		geometry.Transform bounds;
		if (isRunning()) {
			DrawNode parent = (DrawNode) drawNode.getParent();
			geometry.Transform from = (parent == null) ? null : parent.getHandle();
			// The parent was handled first, so its handle is already composed: a node at depth
			// three gets root, middle and its own handle combined.
			bounds = ArrayUtil.multiply(new geometry.Transform[]{from, swPos});
			drawNode.setHandle(bounds);
		} else {
			bounds = swPos;
		}
		if (bounds != null) {
			// When bounds is null, latlon stays null and the location is set to null.
			latlon = messages[0] + ArrayUtil.describe(bounds);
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
		// The new context chains to the parent's and wraps treeNode; it is stored on drawNode and
		// passed to the children.
		Context3 p = Context3.create(nodeContext,
				getContext().isWrapping(), getContext().isHidden(), getContext().getGeometry(), treeNode);
		drawNode.setContext(p);

		return p;
	}

	private static final String[] messages = new String[2];

	// Decodes the string table: length-prefixed chunks, each XOR-ed with a
	// fixed key and a seven-step mask.
	static {
		String code = "";
		int codeLen = code.length();
		char key = '\b';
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
					mod = 59;
					break;
				case 1:
					mod = 48;
					break;
				case 2:
					mod = 22;
					break;
				case 3:
					mod = 110;
					break;
				case 4:
					mod = 29;
					break;
				case 5:
					mod = 35;
					break;
				default:
					mod = 102;
					break;
				}
				data[di] = (char) (data[di] ^ (75 ^ mod));
				di++;
			} while (di < data.length);
			messages[base++] = new String(data).intern();
			if ((i += key) >= codeLen) {
				break;
			}
			key = code.charAt(i);
		}
	}
}
