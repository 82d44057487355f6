package unnamed;

import geometry.Color3f2;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Tuple3;
import geometry.Vector3fExt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.TexCoord2f;

public class ObjFileLoader extends AbstractSceneLoader {
	private List<IndexLists> faces;

	public List<IndexLists> getFaces() {
		return faces;
	}

	private List<Point3dExt> vertices;
	private Point3dExt[] coords;
	private TexCoord2f[] texCoords;
	private Vector3fExt[] normals;
	private List<TexCoord2f> texCoordList;
	private List<Vector3fExt> normalList;
	private Map<String, Ids> groups;
	private Ids currentGroup;
	private String currentMaterial;
	private Map<String, ObjMaterial> materials;
	private boolean loadTextures;
	private static final String[] keywords;

	/* the keyword table is stored XOR-encoded in length-prefixed chunks */
	static {
		final String[] decoded = new String[29];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = '\u0006';
		int position = -1;
		int key = 104;
		boolean lastPart = false;

		while (true) {
			position++;
			final char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
				case 0:
					mask = 35;
					break;
				case 1:
					mask = 61;
					break;
				case 2:
					mask = 47;
					break;
				case 3:
					mask = 92;
					break;
				case 4:
					mask = 35;
					break;
				case 5:
					mask = 94;
					break;
				default:
					mask = 113;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < length) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			length = data.length();
			chunkLength = '\u0006';
			position = -1;
			key = 57;
			lastPart = true;
		}
		keywords = decoded;
	}

	public ObjFileLoader() {
		super();
		this.faces = new ArrayList<IndexLists>();
		this.vertices = new ArrayList<Point3dExt>();
		this.coords = null;
		this.texCoords = null;
		this.normals = null;
		this.texCoordList = new ArrayList<TexCoord2f>();
		this.normalList = new ArrayList<Vector3fExt>();
		this.groups = new LinkedHashMap<String, Ids>();
		this.currentGroup = new Ids(ObjFileLoader.keywords[3]);
		this.currentMaterial = ObjFileLoader.keywords[11];
		this.materials = new HashMap<String, ObjMaterial>();
		this.loadTextures = false;
	}

	public void setLoadTextures(final boolean loadTextures) {
		this.loadTextures = loadTextures;
	}

	public Point3dExt[] getCoords() {
		return this.coords;
	}

	public TexCoord2f[] getTexCoords() {
		return this.texCoords;
	}

	public Vector3fExt[] getNormals() {
		return this.normals;
	}

	public List<TexCoord2f> getTexCoordList() {
		return this.texCoordList;
	}

	public List<Vector3fExt> getNormalList() {
		return this.normalList;
	}

	public Map<String, Ids> getGroupMap() {
		return this.groups;
	}

	@Override
	public SceneNode2 createContext() {
		throw new UnsupportedException();
	}

	private static Point3dExt readVertex(final StreamTokenizer st, final Matrix4dExt transform) throws IOException {
		final double x = ObjFileLoader.readDouble(st);
		final double y = ObjFileLoader.readDouble(st);
		final double z = ObjFileLoader.readDouble(st);

		final double tx = CoordTransform.transformX(x, y, z, 1.0, transform);
		final double ty = CoordTransform.transformY(x, y, z, 1.0, transform);
		final double tz = CoordTransform.transformZ(x, y, z, 1.0, transform);

		final Point3dExt p = new Point3dExt(tx, ty, tz);

		if (st.nextToken() == '\n') {
			st.pushBack();
		}

		return p;
	}

	private static Vector3fExt readNormal(final StreamTokenizer st, final Matrix4dExt transform) throws IOException {
		final float x = ObjFileLoader.readFloat(st);
		final float y = ObjFileLoader.readFloat(st);
		final float z = ObjFileLoader.readFloat(st);

		final float nx = (float) CoordTransform.transformX(x, y, z, 0.0, transform);
		final float ny = (float) CoordTransform.transformY(x, y, z, 0.0, transform);
		final float nz = (float) CoordTransform.transformZ(x, y, z, 0.0, transform);

		final Vector3fExt normal = new Vector3fExt(nx, ny, nz);

		return normal;
	}

	private static TexCoord2f readTexCoord(final StreamTokenizer st) throws IOException {
		final TexCoord2f texCoord = new TexCoord2f(ObjFileLoader.readFloat(st), ObjFileLoader.readFloat(st));

		if (st.nextToken() == '\n') {
			st.pushBack();
		}

		return texCoord;
	}

	private static Ids readGroup(final StreamTokenizer st, final Ids currentGroup,
			final Map<String, Ids> groups) throws IOException {
		final boolean parentSmooth;
		Ids result;

		parentSmooth = ((currentGroup != null) ? currentGroup.isSmooth() : false);

		if (st.nextToken() == StreamTokenizer.TT_WORD) {
			result = ((groups != null) ? groups.get(st.sval) : null);

			if (result == null) {
				result = new Ids(st.sval);

				if (groups != null) {
					groups.put(result.getName(), result);
				}
			}
		} else if (st.ttype == '\n') {
			/* without a group name, use the group created in onLoadStart. */
			result = groups.get(ObjFileLoader.keywords[11]);
			st.pushBack();
		} else {
			throw new IncorrectFormatException(ObjFileLoader.keywords[1] + st.lineno());
		}

		result.setSmooth(parentSmooth);

		while (st.nextToken() == StreamTokenizer.TT_WORD) {
			/* skip any further words. */
		}

		/* always push back the redundant token. */
		st.pushBack();

		return result;
	}

	private static Ids readGroupName(final StreamTokenizer st) throws IOException {
		final Ids result = new Ids("");

		if (st.nextToken() == StreamTokenizer.TT_WORD) {
			result.setName(st.sval);
		} else if (st.ttype == '\n') {
			st.pushBack();
		}

		while (st.nextToken() == StreamTokenizer.TT_WORD) {
			/* skip any further words. */
		}

		/* always push back the redundant token. */
		st.pushBack();

		return result;
	}

	private static void readMaterialLib(final StreamTokenizer st, final URL base,
			final Map<String, ObjMaterial> materials, final boolean loadTextures, final File parentDir)
			throws IOException {
		String filename = "";
		int count = 0;
		boolean done = false;
		boolean parsed = false;

		while (!parsed) {
			switch (st.nextToken()) {
			case StreamTokenizer.TT_WORD:
				filename += st.sval + " ";
				count++;
				break;
			case '\n':
			case StreamTokenizer.TT_EOF:
				done = true;
				break;
			default:
				break;
			}

			if (done) {
				if (count == 0) { // file name is missing
					throw new IncorrectFormatException(ObjFileLoader.keywords[17] + st.lineno());
				}
				// load the material library file
				ObjFileLoader.loadMaterialFile(filename.substring(0, filename.length() - 1), base, materials,
						loadTextures, parentDir);
				st.pushBack();
				parsed = true;
			}
		}
	}

	@Override
	public int parseRecord(final StreamTokenizer st, final URL base) throws IOException {
		final IndexLists il;

		if ("".equals(st.sval)) {
			this.vertices.add(ObjFileLoader.readVertex(st, this.owner));
		} else if (ObjFileLoader.keywords[25].equals(st.sval)) {
			final Vector3fExt normal = ObjFileLoader.readNormal(st, this.owner);
			normal.normalize();
			this.normalList.add(normal);
		} else if (ObjFileLoader.keywords[18].equals(st.sval)) {
			this.texCoordList.add(ObjFileLoader.readTexCoord(st));
		} else if ("".equals(st.sval)) {
			final List<Integer> vertexIndices;
			final List<Integer> texCoordIndices;
			final List<Integer> normalIndices;
			int index;

			/*
			 * '/' separates the indices of a face element, so it is
			 * read as a token of its own while the face is parsed.
			 */
			st.ordinaryChar('/');

			vertexIndices = new ArrayList<Integer>();
			texCoordIndices = new ArrayList<Integer>();
			normalIndices = new ArrayList<Integer>();

			while (st.nextToken() != '\n') {
				st.pushBack();
				index = ObjFileLoader.readInt(st) - 1;
				if (index < 0) {
					index += this.vertices.size() + 1;
				}
				vertexIndices.add(index);

				if (st.nextToken() != '/') {
					st.pushBack();
					continue;
				}

				if (st.nextToken() != '/') {
					st.pushBack();
					index = ObjFileLoader.readInt(st) - 1;
					if (index < 0) {
						index += this.texCoordList.size() + 1;
					}
					texCoordIndices.add(index);
					st.nextToken();
				}

				if (st.ttype == '/') {
					index = ObjFileLoader.readInt(st) - 1;
					if (index < 0) {
						index += this.normalList.size() + 1;
					}
					normalIndices.add(index);
				} else {
					st.pushBack();
				}
			}

			st.pushBack();
			st.wordChars('/', '/');
			if (!texCoordIndices.isEmpty()
					&& texCoordIndices.size() != vertexIndices.size()) {
				texCoordIndices.clear();
			}
			if (!normalIndices.isEmpty()
					&& normalIndices.size() != vertexIndices.size()) {
				normalIndices.clear();
			}

			if (vertexIndices.size() > 2) {
				il = new IndexLists(vertexIndices, texCoordIndices,
						normalIndices, this.currentMaterial);
				this.currentGroup.addIndexLists(il);
			}
		} else if ("".equals(st.sval)
				|| "".equals(st.sval)) {
			this.currentGroup = ObjFileLoader.readGroup(st, this.currentGroup, this.groups);
		} else if ("".equals(st.sval)) {
			if (st.nextToken() == StreamTokenizer.TT_WORD) {
				this.currentGroup.setSmooth(!ObjFileLoader.keywords[26].equals(st.sval));
			} else {
				throw new IncorrectFormatException(ObjFileLoader.keywords[4] + st.lineno());
			}
		} else if (ObjFileLoader.keywords[5].equals(st.sval)) {
			if (st.nextToken() == StreamTokenizer.TT_WORD) {
				this.currentMaterial = st.sval;
			} else {
				throw new IncorrectFormatException(ObjFileLoader.keywords[28] + st.lineno());
			}
		} else if (ObjFileLoader.keywords[27].equals(st.sval)) {
			ObjFileLoader.readMaterialLib(st, base, this.materials, this.loadTextures, this.parentDir);
		} else {
			/* skip the rest of an unhandled line. */
			int ttype;
			do {
				ttype = st.nextToken();
			} while (ttype != '\n' && ttype != StreamTokenizer.TT_EOF);
			st.pushBack();
		}

		switch (st.nextToken()) {
		case '\n':
		case StreamTokenizer.TT_EOF:
			return 0;
		default:
			throw new IncorrectFormatException(ObjFileLoader.keywords[23] + st.lineno());
		}
	}

	@Override
	public void setEnabled(final boolean flag) {
		final BoundingBox2 bbox = new BoundingBox2();

		this.coords = new Point3dExt[this.vertices.size()];

		for (int i = 0; i < this.vertices.size(); i++) {
			this.coords[i] = new Point3dExt(this.vertices.get(i));
			bbox.include((Tuple3) this.coords[i]);
		}
		this.vertices = null;

		final Point3dExt center = bbox.getCenter();

		if (flag) {
			for (int n = 0; n < this.coords.length; n++) {
				this.coords[n].x -= center.x;
				this.coords[n].y -= center.y;
				this.coords[n].z -= center.z;
			}
		}

		this.texCoords = (!CollectionUtil.isEmpty((Collection<TexCoord2f>) this.texCoordList)) ? this.texCoordList
				.toArray(new TexCoord2f[this.texCoordList.size()]) : null;
		this.texCoordList = null;

		this.normals = (!CollectionUtil.isEmpty((Collection<Vector3fExt>) this.normalList)) ? this.normalList
				.toArray(new Vector3fExt[this.normalList.size()]) : null;
		this.normalList = null;

		this.lineCount = this.coords.length;

		this.mode = 0;

		if (!CollectionUtil.isEmpty(this.groups)) {
			final List<Ids> vector = new ArrayList<Ids>();
			final Iterator<Ids> iterator = this.groups.values().iterator();
			while (iterator.hasNext()) {
				final Ids group = iterator.next();
				vector.add(group);
				this.mode += group.getFaceCount();
			}
		}
	}

	private static ObjMaterial readMaterial(final StreamTokenizer st, final Map<String, ObjMaterial> materials,
			ObjMaterial material, final URL base, final File parentDir, final boolean loadTextures) throws IOException {
		float shininess;
		Color3f2 color;
		Path path;

		/* new material */
		if (ObjFileLoader.keywords[0].equals(st.sval)) {
			if (st.nextToken() == StreamTokenizer.TT_WORD) {
				material = new ObjMaterial();
				material.setDefaults(true, 0, 2);
				materials.put(st.sval, material);
				material.setName(st.sval);
			} else {
				throw new IncorrectFormatException(ObjFileLoader.keywords[8] + st.lineno());
			}
		} else if (ObjFileLoader.keywords[9].equals(st.sval)) {

			color = new Color3f2(ObjFileLoader.readFloat(st), ObjFileLoader.readFloat(st), ObjFileLoader
					.readFloat(st));

			if (material != null) {
				material.setAmbient(color.x, color.y, color.z);
			}
		} else if (ObjFileLoader.keywords[7].equals(st.sval)) {
			color = new Color3f2(ObjFileLoader.readFloat(st), ObjFileLoader.readFloat(st), ObjFileLoader
					.readFloat(st));

			if (material != null) {
				material.setDiffuse(color.x, color.y, color.z);
			}
		} else if (ObjFileLoader.keywords[13].equals(st.sval)) {
			color = new Color3f2(ObjFileLoader.readFloat(st), ObjFileLoader.readFloat(st), ObjFileLoader
					.readFloat(st));

			if (material != null) {
				material.setSpecular(color.x, color.y, color.z);
			}
		} else if (ObjFileLoader.keywords[14].equals(st.sval)) {
			shininess = ObjFileLoader.readFloat(st);
			if (material != null) {
				if (!material.hasIllum() || material.getIllum() >= 2) {
					material.setShininess(Math.max(1.0F, Math.min(shininess, 128.0F)));
				} else {
					material.setShininess(1.0F);
				}
			}
		} else if (ObjFileLoader.keywords[22].equals(st.sval)) {
			ObjFileLoader.readFloat(st);
		} else if (ObjFileLoader.keywords[15].equals(st.sval)) {
			ObjFileLoader.readFloat(st);
		} else if ("".equals(st.sval)) {
			if (st.nextToken() == StreamTokenizer.TT_WORD) {
				if (ObjFileLoader.keywords[2].equals(st.sval)) {
					ObjFileLoader.readFloat(st);
				} else {
					st.pushBack();
					final float value = ObjFileLoader.readFloat(st);
					if (material != null && value < 1.0F) {
						material.setTransparency(1.0F - Math.max(0.0F, value));
					}
				}
			} else {
				throw new IncorrectFormatException(ObjFileLoader.keywords[10] + st.lineno());
			}
		} else if (ObjFileLoader.keywords[6].equals(st.sval)) {
			final int illum = ObjFileLoader.readInt(st);
			if (material != null) {
				material.setIllum(illum);
			}
		} else if (ObjFileLoader.keywords[19].equals(st.sval)) {
			String name = "";
			boolean done = false;

			do {
				final int ttype = st.nextToken();

				/* process end of line and end of stream */
				if (ttype == '\n' || ttype == StreamTokenizer.TT_EOF) {
					done = true;
				} else if (ttype == StreamTokenizer.TT_WORD) {
					name += st.sval + " ";
				}

				if (done) {
					/* strip the last SPACE */
					if (!name.isEmpty()) {
						name = name.substring(0, name.length() - 1);
					}

					if (loadTextures) {
						if (name.equals("")) {
							throw new IncorrectFormatException(ObjFileLoader.keywords[21]
									+ st.lineno());
						}
						path = Paths.get(parentDir.getPath(), name);

						if (ObjFileLoader.isInside(Paths.get(parentDir.getPath()), path)) {
							material.setTexture(path.toString(), path, null);
						}
					}
					break;
				}
			} while (true);

			st.pushBack();
		} else {
			/* skip the rest of an unhandled line. */
			int ttype;
			do {
				ttype = st.nextToken();
			} while (ttype != '\n' && ttype != StreamTokenizer.TT_EOF);
			st.pushBack();
		}

		switch (st.nextToken()) {
		case '\n':
		case StreamTokenizer.TT_EOF:
			return material;
		default:
			throw new IncorrectFormatException(ObjFileLoader.keywords[16] + st.lineno());
		}
	}

	public static Map<String, ObjMaterial> parseMaterials(final Reader in, final URL base, final File parentDir,
			final boolean loadTextures) throws IOException {
		ObjMaterial material = null;
		final Map<String, ObjMaterial> materials = new HashMap<String, ObjMaterial>();

		final StreamTokenizer st = ColorParser.createTokenizer(in);
		while (st.nextToken() != StreamTokenizer.TT_EOF) {
			switch (st.ttype) {
			case StreamTokenizer.TT_WORD:
				material = ObjFileLoader.readMaterial(st, materials, material, base, parentDir, loadTextures);
				break;
			case '\n':
				break;
			default:
				throw new IncorrectFormatException(ObjFileLoader.keywords[12] + st.sval
						+ ObjFileLoader.keywords[20] + st.lineno());
			}
		}

		return materials;
	}

	private static void loadMaterialFile(final String fileName, final URL base, final Map<String, ObjMaterial> materials,
			final boolean loadTextures, final File file) {
		InputStream is = null;

		try {
			if (base != null) {
				final URL url = new URL(base, fileName);
				if (!ObjFileLoader.isInside(base, url)) {
					throw new FileNotFoundException(fileName);
				}
				is = url.openStream();
			} else {
				if (!ObjFileLoader.isInside(Paths.get(""), Paths.get(fileName))) {
					throw new FileNotFoundException(fileName);
				}
				is = new FileInputStream(fileName);
			}
		} catch (final IOException e) {
			Log.logger.error(ObjFileLoader.keywords[24] + fileName.toString());
		}

		if (is != null) {
			try {
				final BufferedReader br = new BufferedReader(
						new InputStreamReader(is, ConfigTable.formatName));

				materials.putAll(ObjFileLoader.parseMaterials(br, base, file, loadTextures));
			} catch (final IOException ioe) {
				throw new ParsingErrorException(ioe.getMessage());
			} finally {
				try {
					is.close();
				} catch (final IOException ioe) {
					throw new ParsingErrorException(ioe.getMessage());
				}
			}
		}
	}

	private static boolean isInside(final Path dir, final Path path) {
		final Path root = dir.toAbsolutePath().normalize();
		return path.toAbsolutePath().normalize().startsWith(root);
	}

	private static boolean isInside(final URL base, final URL url) {
		final String basePath = base.getPath();
		final String dir = basePath.substring(0, basePath.lastIndexOf('/') + 1);
		final String path = url.getPath();
		return base.getProtocol().equals(url.getProtocol())
				&& Objects.equals(base.getAuthority(), url.getAuthority())
				&& path.startsWith(dir)
				&& !Arrays.asList(path.substring(dir.length()).replace("%2e", ".").replace("%2E", ".")
						.replace("%5c", "/").replace("%5C", "/").replace('\\', '/').split("/")).contains("..");
	}

	public List<Ids> getGroupValues() {
		if (this.groups == null) {
			return null;
		}

		final List<Ids> retval = new ArrayList<Ids>();

		final Iterator<Ids> iterator = this.groups.values().iterator();
		while (iterator.hasNext()) {
			retval.add(iterator.next());
		}

		return retval;
	}

	@Override
	public void onLoadStart() {
		this.vertices = new ArrayList<Point3dExt>();
		this.coords = null;
		this.texCoordList = new ArrayList<TexCoord2f>();
		this.normalList = new ArrayList<Vector3fExt>();
		this.groups = new LinkedHashMap<String, Ids>();
		this.currentGroup = new Ids(ObjFileLoader.keywords[11]);
		this.groups.put(ObjFileLoader.keywords[11], this.currentGroup);
		this.currentMaterial = ObjFileLoader.keywords[11];
		this.materials = new HashMap<String, ObjMaterial>();
	}

	@Override
	public void onLoadComplete() {
		this.vertices = null;
		this.coords = null;
		this.texCoordList = null;
		this.normalList = null;
		this.groups = null;
		this.materials = null;
	}

	/** The vectors as mesh normals; null for none. */
	private static geometry.Normal[] toNormals(Vector3fExt[] vectors) {
		if (vectors == null) {
			return null;
		}
		geometry.Normal[] normals = new geometry.Normal[vectors.length];
		for (int i = 0; i < vectors.length; i++) {
			normals[i] = vectors[i] == null ? null : new geometry.Normal(vectors[i]);
		}
		return normals;
	}

	public Mesh toScene() {
		final Mesh scene = new Mesh(null);

		scene.coords = this.getCoords();
		scene.normals = toNormals(this.getNormals());
		scene.texCoords = this.getTexCoords();
		scene.groups = this.getGroupValues();
		scene.materials = new HashMap<String, ObjMaterial>();

		for (final Ids group : scene.groups) {
			if (group.indexLists != null) {
				for (final IndexLists indexes : group.indexLists) {
					final String name = indexes.name;

					if (!scene.materials.containsKey(name)) {
						scene.materials.put(name, this.materials.get(name));
					}
				}
			}
		}

		scene.finish();

		return scene;
	}
}
