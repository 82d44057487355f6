/*
 * Loads a project file with a ProjectProcessor and turns every rule found on the tree's nodes into
 * an ItemNode2 named after that rule. The processor is built from the stored configuration and the
 * caller's geometry, and a failed load is logged with its path.
 */
package unnamed;

import geometry.Matrix4dExt;

import java.util.ArrayList;
import java.util.List;

public class ProjectLoader {
	private AppContext3 config;
	private int loadedCount = 0, skippedCount = 0;
	
	public ProjectLoader(AppContext3 config) {
		super();
		this.config = config;
	}

	public int getLoadedCount() {
		return loadedCount;
	}
	
	public int getSkippedCount() {
		return skippedCount;
	}
	/**
	 * Loads the project and creates an item for every rule of every node.
	 * @return Items, or null if loading fails
	 */
	public List<ItemNode2> loadItems(String path, Geometry2 geometry) {
		final ProjectProcessor p = new ProjectProcessor(config, geometry, false, true, true, new ProgressReporter());
		
		Matrix4dExt originalMatrix = geometry.getTransform(true);
		// The processor gets its own new Matrix4dExt instance built from the geometry's transform,
		// not the object the geometry returned.
		p.setMatrix(new Matrix4dExt(originalMatrix));
		
		try {
			p.load(path);
		} catch (Exception ex) {
			// Any load failure yields null rather than a partial list, so callers must tell null
			// from an empty list, which means no rules were found.
			Log.Logs.error(errorPrefix + path);
			Log.Logs.error(ex.getMessage());
			return null;
		}
		
		final List<ItemNode2> overwriters = new ArrayList<ItemNode2>();
		p.getTree().forEachNode((n) -> {
			// Nodes without rules are skipped; each rule is cast to Entity2 and refreshed before
			// it is wrapped.
			if(n.getRules() == null) {
				return;
			}
			for (Object r : n.getRules()) {
				Entity2 en = ((Entity2)r);
				en.refresh();
				final ItemNode2 on = new ItemNode2(null, en);
				on.setLocalName(en.getName());
				overwriters.add(on);
			}
		});
		return overwriters;
	}
	
	/**
	 * Set once when the class loads and placed before the path in the load-failure log.
	 */
	private static final String errorPrefix;
	static {
		final char[] charArray = "".toCharArray();
		int position = 0;
		// each character is XORed with the key and a seven-step mask
		do {
			int mask;
			switch (position % 7) {
			case 0:
				mask = 4;
				break;
			case 1:
				mask = 45;
				break;
			case 2:
				mask = 83;
				break;
			case 3:
				mask = 56;
				break;
			case 4:
				mask = 67;
				break;
			case 5:
				mask = 41;
				break;
			default:
				mask = 9;
				break;
			}
			charArray[position] = (char) (charArray[position] ^ (102 ^ mask));
			position++;
		} while (position < charArray.length);
		errorPrefix = new String(charArray).intern();
	}
}
