/*
 * Turns an OBJ file into a FileNode holding mesh entities and then runs an OBJ ExportJob on that
 * node. importFile reads its settings from a FileDocument, creates a Context3 whose FileNode
 * receives the entities, and gets the meshes from collectEntries. collectEntries loads the file
 * with ObjFileLoader and returns either one mesh for the whole scene or, when split is true, one
 * mesh per group with its own compacted vertex and normal arrays. The verbose field, reset from
 * the document's user data on each import, decides which form importFile asks for.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point3dExt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileImporter {
	private AppContext3 context;
	/**
	 * Set to empty by the constructor and not changed anywhere in this class, so getName and
	 * getPath return empty strings.
	 */
	private String name;
	private String path;
	private boolean enabled;
	/**
	 * Overwritten by importFile from the document's user data on every call, so a setVerbose made
	 * before an import does not carry into it.
	 */
	private boolean verbose;
	private boolean skipErrors;
	/**
	 * Never null after construction, because the constructor keeps its own empty store when the
	 * argument is null.
	 */
	private StringListStore options;
	/**
	 * Decoded once by the static initializer; its three entries serve as a mesh property key and
	 * two error message prefixes.
	 */
	private static final String[] strings;

	// Decodes the string table from a length-prefixed encoded source.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\r';
		int position = -1;
		while (true) {
			position++;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 80;
					break;
				case 1:
					mask = 105;
					break;
				case 2:
					mask = 96;
					break;
				case 3:
					mask = 46;
					break;
				case 4:
					mask = 63;
					break;
				case 5:
					mask = 53;
					break;
				default:
					mask = 86;
					break;
				}
				// Each character is XORed with a fixed seed combined with a mask chosen by its
				// index modulo 7; the loop stops once position reaches the end of the source.
				chars[index] = (char) (chars[index] ^ (95 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= sourceLength) {
				break;
			}
			chunkLength = source.charAt(position);
		}
		strings = decoded;
	}

	public StringListStore getOptions() {
		return this.options;
	}

	public FileImporter(AppContext3 context, StringListStore options) {
		this.name = "";
		this.path = "";
		this.enabled = true;
		this.verbose = false;
		this.skipErrors = false;
		this.options = new StringListStore();
		this.context = context;
		if (options != null) {
			this.options = options;
		}
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public String getName() {
		return this.name;
	}

	public String getPath() {
		return this.path;
	}

	/**
	 * A mesh that throws while being wrapped is logged with the base name and skipped, and the
	 * rest are still added. If collectEntries returns null because loading failed, the node stays
	 * empty but the export still runs.
	 */
	public FileNode importFile(FileDocument fileDocument) {
		int guard = Counter.getCount();
		File file = fileDocument.getSourceFile();
		Context3 viewer = fileDocument.getViewer();
		Matrix4dExt transform = fileDocument.getReporter();
		boolean cancelled = fileDocument.isCancelled();
		boolean locked = fileDocument.isLocked();
		boolean resizable = fileDocument.isResizable();
		String baseName = FilenameUtils.removeExtension(file.getName());
		boolean wrapping = fileDocument.isWrapping();
		boolean hidden = fileDocument.isHidden();
		boolean interactive = fileDocument.isInteractive();
		boolean userFlag = false;
		// Only a Boolean user object can switch on per-group splitting; null or any other type
		// leaves verbose false and yields one combined mesh.
		if (fileDocument.getUserData() instanceof Boolean) {
			userFlag = (Boolean) fileDocument.getUserData();
		}
		this.setVerbose(userFlag);
		Geometry2 geometry = viewer.getGeometry();
		Date date = new Date();
		Context3 created = Context3.create(this.context, baseName, viewer, wrapping, hidden, date);
		FileNode fileNode = created.getFileNode();
		List<Mesh> meshes = FileImporter.collectEntries(file, transform, this.verbose, interactive);
		if (meshes != null) {
			for (Mesh mesh : meshes) {
				if (mesh == null)
					continue;
				try {
					// The single whole-scene mesh gets a property under the first table key before
					// it is wrapped.
					if (!this.verbose) {
						mesh.properties.put(strings[0], (Object) "");
					}
					Entity2 entity = new MeshEntity(this.context, geometry, mesh);
					entity.setDisplayName(baseName, false);
					entity.setCreationDate(date);
					entity.setModificationDate(date, false);
					// Arranging happens only when wrapping is on and the viewer's geometry has an
					// arranger, passing the new context and a Layout with all flags false.
					if (wrapping && geometry != null && geometry.getArranger() != null) {
						geometry.getArranger().arrange(entity, created, new Layout(false, false, false), hidden, -1, null);
						if (guard == 0)
							continue;
					}
					fileNode.addEntity(entity);
				} catch (Exception exception) {
					Log.Logs.error(strings[1] + baseName);
				}
			}
		}
		// The export reuses the document's flags, viewer and transform, and runs only after every
		// mesh has been handled.
		ExportJob exportJob = new ExportJob(fileNode, file, FileFormat.OBJ, wrapping, hidden, true, resizable, false, viewer, transform, cancelled, locked, null, true,
				null, null, null);
		exportJob.export();
		return fileNode;
	}

	/**
	 * Standalone helper that makes a named FileNode on the default AppContext3, with creation and
	 * modification time set to the same instant.
	 */
	public static FileNode createDocument(String name) {
		Date date = new Date();
		FileNode fileNode = new FileNode(AppContext3.getDefault());
		fileNode.setName(name, false);
		fileNode.setCreationDate(date);
		fileNode.setModificationDate(date, false);
		return fileNode;
	}

	/**
	 * Returns null when loading throws, an empty list when split is requested but the loader has
	 * no groups, and otherwise the meshes; flipNormals reaches the loader only as setLoadTextures.
	 */
	public static List<Mesh> collectEntries(File file, Matrix4dExt transform, boolean split, boolean flipNormals) {
		int guard = Counter.getCount();
		ObjFileLoader modelLoader = new ObjFileLoader();
		modelLoader.setOwner(transform);
		modelLoader.setLoadTextures(flipNormals);
		try {
			modelLoader.loadFile(file);
		} catch (Exception exception) {
			Log.Logs.error(strings[2] + file);
			return null;
		}
		modelLoader.setEnabled(false);
		ArrayList<Mesh> meshes = new ArrayList<Mesh>();
		if (!split) {
			meshes.add(modelLoader.toScene());
			return meshes;
		}
		if (modelLoader.getGroupValues() == null) {
			return meshes;
		}
		Point3dExt[] points = modelLoader.getCoords();
		Normal[] normals = toNormals(modelLoader.getNormals());
		for (Object element : modelLoader.getGroupValues()) {
			Ids shape = (Ids) element;
			if (CollectionUtil.isEmpty((Collection) shape.items) && guard == 0)
				continue;
			Mesh mesh = new Mesh(null);
			Shape3 copy = new Shape3(shape.name);
			mesh.shapes.add(copy);
			ConfigMap vertexMap = new ConfigMap();
			ConfigMap normalMap = new ConfigMap();
			List<Point3dExt> vertices = new ArrayList<>();
			List<Normal> meshNormals = new ArrayList<>();
			for (Object entry : shape.items) {
				IndexLists source = (IndexLists) entry;
				IndexedShape item = new IndexedShape();
				copy.addItem(item);
				// Global vertex indices are renumbered in order of first use: a group using
				// vertices 7, 3, 7 gets local indices 0, 1, 0 and the array points[7], points[3].
				// The map is per group, so one global vertex can appear in several meshes.
				for (Object value : source.vertexIndices) {
					int index = (Integer) value;
					int mapped = vertexMap.getInt(Integer.valueOf(index), -1);
					if (mapped == -1) {
						vertices.add(points[index]);
						mapped = vertices.size() - 1;
						vertexMap.put(index, mapped);
					}
					item.addVertexIndex(mapped);
				}
				// Without loader normals the normal indices are ignored and the mesh's normals end
				// up null.
				if (normals == null)
					continue;
				// Normals are compacted the same way with a separate map, so a vertex's local
				// index and its normal's local index need not match.
				for (Object value : source.normalIndices) {
					int index = (Integer) value;
					int mapped = normalMap.getInt(Integer.valueOf(index), -1);
					if (mapped == -1) {
						meshNormals.add(normals[index]);
						mapped = meshNormals.size() - 1;
						normalMap.put(index, mapped);
					}
					item.addNormalIndex(mapped);
				}
			}
			mesh.vertices = vertices.toArray(new Point3dExt[0]);
			mesh.normals = normals == null ? null : meshNormals.toArray(new Normal[0]);
			mesh.finish();
			meshes.add(mesh);
		}
		return meshes;
	}

	/** The loader's normals as mesh normals; null for none. */
	private static Normal[] toNormals(geometry.Vector3fExt[] vectors) {
		if (vectors == null) {
			return null;
		}
		Normal[] normals = new Normal[vectors.length];
		for (int i = 0; i < vectors.length; i++) {
			// Null entries stay null at the same position, so the loader's normal indices still
			// point at the right element.
			normals[i] = vectors[i] == null ? null : new Normal(vectors[i]);
		}
		return normals;
	}
}
