package unnamed;

import geometry.Matrix4dExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a model file and returns the meshes of its nodes.
 *
 * @see ValueSource
 */
public class ModelLoader2 {
	private AppContext2 context;
	private int startIndex = 0;
	private int endIndex = 0;
	private final static String messagePrefix;

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 59;
					break;
				case 1:
					key = 66;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 29;
					break;
				case 4:
					key = 58;
					break;
				case 5:
					key = 26;
					break;
				default:
					key = 24;
					break;
			}
			chars[index] = (char) (chars[index] ^ (61 ^ key));
			index++;
		} while (index < chars.length);
		messagePrefix = new String(chars).intern();
	}

	public ModelLoader2(AppContext2 appContext) {
		this.context = appContext;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	/**
	 * Reads file and collects the meshes of its node hierarchy.
	 *
	 * @param file file
	 * @param material material whose transform is used for loading
	 * @return list of mesh items, or {@code null} if the file cannot be loaded
	 */
	public List<MeshItem> loadNodes(String file, Material3 material) {
		ValueSource task = new ValueSource(context, material, false, true, true, new ProgressLogger());
		Matrix4dExt transform = material.getTransform(true);
		task.setTransform(new Matrix4dExt(transform));
		try {
			task.load(file);
		} catch (Exception ex) {
			Log.logger.error(messagePrefix + file);
			Log.logger.error(ex.getMessage());
			return null;
		}
		List<MeshItem> shapes = new ArrayList<>();
		task.getRootNode().forEachNode(node -> {
			if (node.getMeshes() == null) {
				return;
			}
			for (Item5 mesh : node.getMeshes()) {
				mesh.refresh();
				MeshItem shape = new MeshItem(null, mesh);
				shape.setKind(mesh.getKind());
				shapes.add(shape);
			}
		});
		return shapes;
	}
}
