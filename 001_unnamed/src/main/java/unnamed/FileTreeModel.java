/*
 * Scans a directory with a glob collector and rebuilds a tree of DesignNode objects under rootNode
 * from the matched files, so that buildResult can turn it into a menu. Directory nodes are created
 * first, including every missing ancestor. They are then linked by looking up each node's
 * description (its parent path) in a name-to-node map, and file leaves are attached last the same
 * way. Listeners are kept in an EventListenerList, and scan should run before buildResult for the
 * result to show files.
 */
package unnamed;

import annotations.Nullable2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

public class FileTreeModel {

    private PropertyBag tree = new PropertyBag();

    public PropertyBag getTree() {
	return tree;
    }
    private final EventListenerList listeners = new EventListenerList();

    private String rootPath;

    // The root node of the tree model
    private DesignNode rootNode;

    private AppContext3 host;

    public String getRootPath() {
	return this.rootPath;
    }

    public DesignNode getRootNode() {
	return this.rootNode;
    }

    public AppContext3 getHost() {
	return this.host;
    }

    /**
     * EventListenerList.add itself keeps duplicates, so the identity check here stores a given
     * instance only once.
     */
    public void addListener(TreeListener listener) {
	for (TreeListener treeListener : listeners.getListeners(TreeListener.class)) {
	    if (treeListener == listener)
		return;
	}
	listeners.add(TreeListener.class, listener);
    }

    public void removeListener(TreeListener listener) {
	listeners.remove(TreeListener.class, listener);
    }

    public TreeListener[] getListeners() {
	return listeners.getListeners(TreeListener.class);
    }

    /**
     * rootNode is bound to this model from the start; rootPath stays null until scan receives a
     * non-null path.
     */
    public FileTreeModel(AppContext3 host) {
	this.host = host;
	this.rootNode = new DesignNode(this);
    }
    
    /**
     * The menu reflects whatever the last scan left under rootNode.
     */
    public TreeNode2 buildResult() {
	TreeNode2 result = this.rootNode.createMenu(true);
	return result;
    }

    /**
     * Returns false for a null path or an IOException from the walk, and true otherwise, including
     * when the root does not exist. The root's children are cleared first, so each call replaces
     * the previous tree.
     */
    public boolean scan(@Nullable2 Path path) {
	boolean result = path != null;
	try {
	    if (path != null) {
		File rootFile = path.toFile();
		this.rootNode.clearChildren();
		this.rootPath = rootFile.getAbsolutePath();
		List<String> list = new ArrayList<>();
		List<String> list2 = new ArrayList<>();
		List<String> directories = new ArrayList<>();
		// strings[1] is the glob pattern; during the walk the collector fills matchedPaths.
		GlobFileLogCollector collector = new GlobFileLogCollector(strings[1]);
		// For a missing root nothing is walked, so the tree stays empty while the result stays
		// true.
		if (!rootFile.exists()) 
		    Log.Logs.info(strings[0] + rootFile + strings[2]);
		else {
		    Files.walkFileTree(path, collector);
		}
		// Each match becomes a path relative to rootPath with any leading separator removed, so
		// root /data and file /data/a/b.txt give a/b.txt in directory a. Directories are listed
		// once each, in first-seen order.
		for (String p : collector.matchedPaths) {
		    p = p.replace("", "");
		    File file = new File(p);
		    String tempPath = file.getAbsolutePath().substring(this.rootPath.length());
		    if (tempPath.startsWith(File.separator))
			tempPath = tempPath.substring(1);
		    list.add(p);
		    list2.add(tempPath);
		    String dir = tempPath.substring(0, tempPath.lastIndexOf(file.getName()));
		    if (dir.endsWith(File.separator))
			dir = dir.substring(0, dir.length() - 1);
		    if (!directories.contains(dir))
			directories.add(dir);
		}
		String fullPath = null, tempPath = null;
		List<DesignNode> nodes = new ArrayList<>();
		Map<String, DesignNode> namesToNode = new HashMap<>();
		// Each directory gets a node named by its relative path, with its parent path as the
		// description (null for a top-level directory), and is keyed in namesToNode by getName3.
		for (String dir1 : directories) {
		    DesignNode node1 = new DesignNode(this);
		    String formatted = dir1.replace("", "");
		    tempPath = null;
		    String fileName = formatted;
		    if (formatted.contains("")) {
			int tempInt = formatted.lastIndexOf("");
			fileName = formatted.substring(tempInt + 1);
			tempPath = formatted.substring(0, tempInt);
		    }
		    node1.setName(formatted);
		    node1.setDescription(tempPath);
		    node1.setFileInfo(fileName, null, false);
		    nodes.add(node1);
		    namesToNode.put(node1.getName3(), node1);
		    if (tempPath != null) {
			List<String> names3 = new ArrayList<>();
			List<String> descriptions = new ArrayList<>();
			List<String> fileNames = new ArrayList<>();
			String[] array = tempPath.split("");
			// For index i1, fullPath joins pieces 0..i1 and tempPath joins pieces 0..i1-1, leaving
			// tempPath null when i1 is 0. This yields every ancestor path paired with its own
			// parent path.
			for (int i1 = 0; i1 < array.length; i1++) {
			    fullPath = null;
			    tempPath = null;
			    for (int j = 0; j <= i1; j++) {
				if (fullPath == null)
				    fullPath = array[j];
				else
				    fullPath += "" + array[j];
				if ((j < i1) && (tempPath == null))
				    tempPath = array[j];
				else if (j < i1) {
				    tempPath += "" + array[j];
				}
			    }
			    names3.add(fullPath);
			    descriptions.add(tempPath);
			    fileNames.add(array[array.length - 1]);
			}
			// Ancestors that already have a node are skipped, so a directory shared by several
			// paths gets one node.
			for (int i1 = 0; i1 < names3.size(); i1++) {
			    String name3 = names3.get(i1);
			    String description = descriptions.get(i1);
			    String fileName1 = fileNames.get(i1);
			    DesignNode node3 = namesToNode.get(name3);
			    if (node3 == null) {
				DesignNode node4 = new DesignNode(this);
				node4.setName(name3);
				node4.setDescription(description);
				node4.setFileInfo(fileName1, null, false);
				nodes.add(node4);
				namesToNode.put(node4.getName3(), node4);
			    }
			}
		    }
		}
		// Nodes without a description hang off the root. A node whose parent name is not in the
		// map is silently left out of the tree.
		for (DesignNode node3 : nodes) {
		    if (node3.getDescription() == null)
			this.rootNode.addChild(node3);
		    else {
			DesignNode parentNode = namesToNode.get(node3.getDescription());
			if (parentNode != null) {
			    parentNode.addChild(node3);
			}
		    }
		}
		// Second pass: one leaf per matched file, named by its relative path and carrying the full
		// path in its file info, attached to its directory node or to the root.
		for (int i = 0; i < list.size(); i++) {
		    fullPath = list.get(i).replace("", "");
		    tempPath = list2.get(i).replace("", "");
		    String tempPath2 = null;
		    String fileName = tempPath;
		    if (tempPath.contains("")) {
			int tempInt = tempPath.lastIndexOf("");
			fileName = tempPath.substring(tempInt + 1);
			tempPath2 = tempPath.substring(0, tempInt);
		    }
		    if (fileName.contains(""))
			fileName = fileName.substring(0, fileName.lastIndexOf(""));
		    
		    DesignNode node21 = new DesignNode(this);
		    node21.setName(tempPath);
		    node21.setFileInfo(fileName, fullPath, false);
		    node21.setDescription(tempPath2);
		    namesToNode.put(node21.getName3(), node21); //Adding file leaf nodes to the map to be queried as the parents
		    if (tempPath2 != null) {
			DesignNode parent = namesToNode.get(node21.getDescription());
			if (parent != null) {
			    parent.addChild(node21);
			}
		    } else {
			this.rootNode.addChild(node21);
		    }
		}
	    }
	} catch (IOException ex) {
	    Log.Logs.debug(Log.describe(ex));
	    result = false;
	}
	return result;
    }
    /**
     * Filled once by the static block below: strings[1] is the glob pattern, and strings[0] and
     * strings[2] frame the missing-root log message.
     */
    private static final String[] strings;
    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[3];
        int stringIndex = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0014';
        int i = -1;
        do {
            i++;
            String chunk = encoded.substring(i, i + chunkLength);
            char[] chars = chunk.toCharArray();
            int j = 0;
            for (char ch : chars) {
                switch (j % 7) {
                    case 0: ch = (char) (ch ^ 16); break;
                    case 1: ch = (char) (ch ^ 49); break;
                    case 2: ch = (char) (ch ^ 51);break;
                    case 3: ch = (char) (ch ^ 96); break;
                    case 4: ch = (char) (ch ^ 2); break;
                    case 5: ch = (char) (ch ^ 71); break;
                    default: ch = (char) (ch ^ 92);
                } chars[j++] = ch;
            }
            chunk = new String(chars);
            chunk = chunk.intern();
            decoded[stringIndex++] = chunk;
            i += chunkLength;
            if (i < length) chunkLength = encoded.charAt(i); else break;
        } while (true);
        strings = decoded;
    }
}
