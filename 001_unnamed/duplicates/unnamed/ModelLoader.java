/*
 * Parses a line-based text model through a StreamTokenizer, one record per call, into vertex
 * positions, plane entries, texture coordinates and faces, with the record keyword taken from
 * st.sval. Positions and planes pass through the inherited handler matrix, and each face is stored
 * on the current appearance under the current group name. Material-library records open a second
 * file, which parseMaterials turns into named Appearance2 definitions merged into materialDefs.
 * onParseStart resets state, onModeChanged turns the lists into arrays that buildScene packs into
 * a Mesh, and onStart drops all collections. Keywords and error messages come from a string table
 * decoded once at class load.
 */
package unnamed;

import geometry.Color3f2;
import geometry.Matrix4dExt;
import geometry.Plane;
import geometry.Point3dExt;
import geometry.Tuple3dExt;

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
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.TexCoord2f;

/**
 * <p>
 * Loader for line-based model files with vertex, texture coordinate and face records
 * and separate material libraries.
 * </p>
 * <p>
 * Vertex coordinates and {@link Plane} entries are transformed by the loader's matrix,
 * {@link Plane} entries are normalized as well. {@link TexCoord2f} entries are not transformed.
 * </p>
 */
public class ModelLoader extends AbstractSceneLoader {
	/**
	 * Decoded string table.
	 */
	private static final String[] tokens;

	static {
		// Two blocks are decoded into one table; the count returned by the first call is the slot
		// where the second call starts writing.
		String[] decoded = new String[29];
		int count = decodeBlock("", '\u001f', 10, decoded, 0);
		decodeBlock("", '%', 47, decoded, count);
		tokens = decoded;
	}

	/**
	 * Current group name assigned to new faces.
	 */
	private String currentGroupName;
	/**
	 * Current active appearance
	 */
	private Shape3 currentAppearance;
	/**
	 * Appearances by name.
	 */
	private Map<String, Shape3> appearanceMap;
	/**
	 * List of the vertex coordinates parsed from model.
	 */
	private List<Point3dExt> normalList;
	/**
	 * Vertex coordinates (direct-access array).
	 */
	private Point3dExt[] normalArray;
	/**
	 * Texture coordinate array.
	 */
	private TexCoord2f[] texCoordArray;
	/**
	 * Point entity array (direct-access array).
	 */
	private Plane[] pointArray;
	/**
	 * List of the texture coordinates parsed from model.
	 */
	private List<TexCoord2f> texCoordList;
	/**
	 * List of the plane entities parsed from model.
	 */
	private List<Plane> pointList;
	/**
	 * Material definitions read from material libraries.
	 */
	private Map<String, Appearance2> materialDefs;
	/**
	 * Whether texture references in material libraries are resolved.
	 */
	private boolean flipNormals = false;
	private List<Shape2> shapes = new ArrayList<>();

	/**
	 * Returns the field itself, not a copy, as do the other getters below.
	 */
	public List<Shape2> getShapes() {
		return shapes;
	}

	public void setFlipNormals(boolean flipNormals) {
		this.flipNormals = flipNormals;
	}

	public Point3dExt[] getNormalArray() {
		return normalArray;
	}

	public TexCoord2f[] getTexCoordArray() {
		return texCoordArray;
	}

	public Plane[] getPointArray() {
		return pointArray;
	}

	public List<TexCoord2f> getTexCoordList() {
		return texCoordList;
	}

	public List<Plane> getPointList() {
		return pointList;
	}

	public Map<String, Shape3> getAppearanceMap() {
		return appearanceMap;
	}

	/**
	 * Creates a model loader.
	 */
	public ModelLoader() {
		// normalArray stays null until onModeChanged. onParseStart later replaces all of this
		// state.
		normalList = new ArrayList<Point3dExt>();
		//normalArray - to be initialized.
		texCoordList = new ArrayList<TexCoord2f>();
		pointList = new ArrayList<Plane>();
		appearanceMap = new LinkedHashMap<String, Shape3>();
		currentAppearance = new Shape3(tokens[11]);
		currentGroupName = tokens[4];
		materialDefs = new HashMap<String, Appearance2>();
	}

	/**
	 * Decodes the length-prefixed entries of an encoded block into the given array.
	 */
	private static int decodeBlock(String block, int length, int blockKey, String[] target, int count) {
		// The first entry's length is the length argument, and each later entry's length is the
		// character just before it. The return value is the next free slot in target.
		int pos = 0;
		while (true) {
			char[] chars = block.substring(pos, pos + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				// Each character is XORed with blockKey combined with the value keyAt gives for
				// that character's position inside the entry.
				chars[j] = (char) (chars[j] ^ (blockKey ^ keyAt(j)));
			}
			// Entries are interned, so every keyword comparison uses a single shared instance.
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= block.length()) {
				return count;
			}
			length = block.charAt(pos);
			pos++;
		}
	}

	/**
	 * Returns whether the relative name stays below the folder it is resolved against.
	 */
	private static boolean staysInside(String name) {
		try {
			// normalize resolves dot segments first, so "a/../b.mtl" becomes "b.mtl" and passes,
			// while "../b.mtl" and any absolute or rooted path fail.
			Path p = Paths.get(name).normalize();
			return !p.isAbsolute() && p.getRoot() == null && !p.startsWith("..");
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * Repeats every seven characters, so positions 0 and 7 get the same value.
	 */
	private static int keyAt(int index) {
		switch (index % 7) {
			case 0:
				return 81;
			case 1:
				return 78;
			case 2:
				return 97;
			case 3:
				return 46;
			case 4:
				return 88;
			case 5:
				return 56;
			default:
				return 17;
		}
	}

	@Override
	public SceneParser createParser() {
		// Records are read through parseRecord instead of a separate parser object.
		throw new UnsupportedFeatureException();
	}

	private static Point3dExt readVertex(StreamTokenizer st, Matrix4dExt handler) throws IOException {
		// w of 1.0 applies the full matrix, translation included, to the position.
		double x = readDouble(st), y = readDouble(st), z = readDouble(st), w = 1.0;
		Point3dExt point = new Point3dExt(LoaderUtil.transformX(x, y, z, w, handler),
				LoaderUtil.transformY(x, y, z, w, handler),
				LoaderUtil.transformZ(x, y, z, w, handler));
		// An end of line is pushed back for parseRecord's end-of-record check; any other single
		// trailing token, such as a fourth coordinate, is consumed and dropped.
		if (st.nextToken() == StreamTokenizer.TT_EOL) {
			st.pushBack();
		}
		return point;
	}

	private static Plane readPoint(StreamTokenizer st, Matrix4dExt handler) throws IOException {
		// These are transformed with w of 0.0, while positions use 1.0, so the matrix treats them
		// as directions. parseRecord normalizes the result.
		float x = readFloat(st), y = readFloat(st), z = readFloat(st);
		//we must set w to 0.0;
		float u = (float) LoaderUtil.transformX(x, y, z, 0.0, handler);
		float v = (float) LoaderUtil.transformY(x, y, z, 0.0, handler);
		float s = (float) LoaderUtil.transformZ(x, y, z, 0.0, handler);
		return new Plane(u, v, s);
	}

	private static TexCoord2f readTexCoord(StreamTokenizer st) throws IOException {
		// Java evaluates arguments left to right, so the first number read becomes the first
		// coordinate.
		TexCoord2f texCoord = new TexCoord2f(readFloat(st), readFloat(st));
		if (st.nextToken() == StreamTokenizer.TT_EOL) {
			st.pushBack();
		}
		return texCoord;
	}

	private static Shape3 readAppearanceRef(StreamTokenizer st, Shape3 appearance,
	                                        Map<String, Shape3> appearanceMap)
			throws IOException {

		// The new appearance inherits the visibility of the one it replaces, so a hidden state
		// stays in force across appearance changes.
		boolean visible = (appearance != null) ? appearance.isVisible() : false;

		Shape3 answer;
		if (st.nextToken() == StreamTokenizer.TT_WORD) {
			// A name not yet seen creates an appearance and registers it, so a later reference to
			// the same name reuses it and its faces.
			answer = appearanceMap != null ? appearanceMap.get(st.sval) : null;
			if (answer == null) {
				answer = new Shape3(st.sval);
				if (appearanceMap != null) {
					appearanceMap.put(answer.getName(), answer);
				}
			}
		} else if (st.ttype == StreamTokenizer.TT_EOL) {
			// With no name given, the appearance registered under the default entry is reused, and
			// the end of line is pushed back for the caller.
			answer = appearanceMap.get(tokens[4]);
			st.pushBack();
		} else {
			throw new IncorrectFormatException(tokens[15] + st.lineno());
		}
		answer.setVisible(visible);
		// Extra words after the name are ignored; the first non-word token is pushed back so the
		// end check in parseRecord still sees it.
		while (st.nextToken() == StreamTokenizer.TT_WORD) {
			//skip remaining words.
		}
		st.pushBack();
		return answer;
	}

	private static Shape3 readAppearance(StreamTokenizer st) throws IOException {
		// Builds an unregistered appearance named by the first word, or left unnamed at an end of
		// line, and skips any further words.
		Shape3 appearance = new Shape3("");
		if (st.nextToken() == StreamTokenizer.TT_WORD) {
			appearance.setName(st.sval);
		} else if (st.ttype == StreamTokenizer.TT_EOL) {
			st.pushBack();
		}
		while (st.nextToken() == StreamTokenizer.TT_WORD) {
			//skip remaining words.
		}
		st.pushBack();
		return appearance;
	}

	private static void readMaterialLibrary(StreamTokenizer st, URL url, Map<String,
			Appearance2> materialDefs, boolean flipTextures, File dir) throws IOException {
		//all words of the line are part of a filename in the same order.
		String value = "";
		int wordCount = 0;
		while (true) {
			int token = st.nextToken();
			if (token == StreamTokenizer.TT_EOL || token == StreamTokenizer.TT_EOF) {
				break;
			}
			if (token == StreamTokenizer.TT_WORD) {
				// Words are joined with single spaces in order, so "my" and "lib.mtl" give "my
				// lib.mtl" once the trailing space is cut.
				value += st.sval + " ";
				wordCount++;
			}
		}
		// A record with no file name is rejected before any file is opened.
		if (wordCount == 0) {
			throw new IncorrectFormatException(tokens[24] + st.lineno());
		}
		loadMaterialFile(value.substring(0, value.length() - 1), url, materialDefs, flipTextures, dir);
		// The end of line or end of file that stopped the loop is pushed back for parseRecord's
		// end check.
		st.pushBack();
	}

	//Handles a single record of the model.
	@Override
	public int parseRecord(StreamTokenizer st, URL loader) throws IOException {
		if ("".equals(st.sval)) {
			normalList.add(readVertex(st, handler));
		} else if (tokens[26].equals(st.sval)) {
			//we need to normalize points, :)
			Plane p = readPoint(st, handler);
			p.normalize();
			pointList.add(p);
		} else if (tokens[17].equals(st.sval)) {
			texCoordList.add(readTexCoord(st));
		} else if ("".equals(st.sval)) {
			//each entry is v, v/t, v/t/p or v//p; indices start from 1, negative ones count from the end.
			st.ordinaryChar('/');
			// With '/' made an ordinary character, "3/1/2" splits into numbers and slash tokens
			// instead of forming a single word.
			ArrayList<Integer> vInd = new ArrayList<Integer>(), tInd = new ArrayList<Integer>(),
					pInd = new ArrayList<Integer>();
			while (st.nextToken() != StreamTokenizer.TT_EOL) {
				//read vertex index
				st.pushBack();
				// Indices are 1-based, and a negative index counts back from the list size at that
				// point: -1 with 5 vertices gives -1 - 1 + 6 = 4, the last vertex.
				int index = readInt(st) - 1;
				if (index < 0) {
					index += normalList.size() + 1;
				}
				vInd.add(index);
				// A lone index, with no slash after it, ends this entry.
				if (st.nextToken() != '/') {
					st.pushBack();
					continue;
				}
				//read texture index
				if (st.nextToken() != '/') {
					st.pushBack();
					// A second slash straight after the first, as in "4//2", skips the texture
					// index and leaves ttype on '/' so the parameter is read next.
					index = readInt(st) - 1;
					if (index < 0) {
						index += texCoordList.size() + 1;
					}
					tInd.add(index);
					// Advances to the token after the texture index; if it is a slash, a parameter
					// index follows.
					st.nextToken();
				}
				//read parameter
				if (st.ttype == '/') {
					index = readInt(st) - 1;
					if (index < 0) {
						index += pointList.size() + 1;
					}
					pInd.add(index);
				} else {
					st.pushBack();
				}
			}
			// Pushes back the end of line that ended the loop; the '/' word character is then
			// restored for all other records.
			st.pushBack();
			st.wordChars('/', '/');
			//texture and parameter lists are either empty or reference every vertex.
			if (!tInd.isEmpty()) {
				// A partial list is discarded: three vertices with only two texture indices keep
				// the vertices and drop all texture indices.
				if (tInd.size() != vInd.size()) {
					tInd.clear();
				}
			}
			if (!pInd.isEmpty()) {
				if (pInd.size() != vInd.size()) {
					pInd.clear();
				}
			}
			// Faces with fewer than three vertices are dropped.
			if (vInd.size() > 2) {
				currentAppearance.addItem(new IndexedShape(vInd, tInd, pInd,
						currentGroupName));
			}
		} else if (("".equals(st.sval) || "".equals(st.sval))) {
			// Every later face goes to the appearance returned here.
			currentAppearance = readAppearanceRef(st, currentAppearance, appearanceMap);
		} else if ("".equals(st.sval)) {
			if (st.nextToken() == StreamTokenizer.TT_WORD) {
				// One keyword from the table hides the current appearance; any other word shows
				// it.
				currentAppearance.setVisible(!tokens[21].equals(st.sval));
			} else {
				throw new IncorrectFormatException(tokens[8] + st.lineno());
			}
		} else if (tokens[3].equals(st.sval)) {
			if (st.nextToken() == StreamTokenizer.TT_WORD) {
				// The group name is stored on each face created after this record.
				currentGroupName = st.sval;
			} else {
				throw new IncorrectFormatException(tokens[14] + st.lineno());
			}
		} else if (tokens[10].equals(st.sval)) {
			// The flipNormals setting is passed on as the flag that controls whether texture
			// records in the library are resolved.
			readMaterialLibrary(st, loader, materialDefs, flipNormals, this.parentDir);
		} else {
			//nothing is found;
			//read all words
			while ((st.nextToken() != StreamTokenizer.TT_EOL) && (st.ttype !=
					StreamTokenizer.TT_EOF)) {
				//loop
			}
			// Unknown records are skipped up to the end of the line; the end of line is pushed
			// back for the shared end check.
			st.pushBack();
		}

		//the record must end here.
		st.nextToken();
		// Every branch leaves the end-of-record token pending, and any extra token on the line
		// makes the record invalid.
		if (st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF) {
			throw new IncorrectFormatException(tokens[9] + st.lineno());
		}
		return 0;
	}

	@Override
	public void onModeChanged(boolean isYDown) {
		// Each position is copied into the array and added to the bounding box, whose centre is
		// used below.
		BoundingBox2 bb = new BoundingBox2();
		normalArray = new Point3dExt[normalList.size()];
		for (int k = 0; k < normalList.size(); k++) {
			normalArray[k] = new Point3dExt(normalList.get(k));
			bb.add((Tuple3dExt) normalArray[k]);
		}
		// normalList is now null, so parseRecord cannot add vertices again until onParseStart
		// rebuilds the lists.
		normalList = null; //let the GC work.
		Point3dExt centre = bb.getCenter();
		//move the model so that its centre is at the origin.
		if (isYDown) {
			// Only when isYDown is true, each vertex is shifted by the box centre; a box from
			// (0,0,0) to (2,4,6) moves every vertex by (-1,-2,-3).
			for (int k = 0; k < normalArray.length; k++) {
				normalArray[k].x -= centre.x;
				normalArray[k].y -= centre.y;
				normalArray[k].z -= centre.z;
			}
		}
		//convert lists to arrays, :)
		TexCoord2f[] tex = null;
		// An empty texture or plane list gives a null array rather than an empty one.
		if (!CollectionUtil.isEmpty((Collection) texCoordList)) {
			tex = texCoordList.toArray(new TexCoord2f[texCoordList.size()]);
		}
		texCoordArray = tex;
		//clean memory
		texCoordList = null;
		Plane[] pl = null;
		if (!CollectionUtil.isEmpty((Collection) pointList)) {
			pl = pointList.toArray(new Plane[pointList.size()]);
		}
		pointArray = pl;
		//clean memory
		pointList = null;
		// pendingCount becomes the sum of pointCount over all registered appearances.
		vertexCount = normalArray.length;
		pendingCount = 0;
		if (!CollectionUtil.isEmpty(appearanceMap)) {
			ArrayList<Shape3> shapes = new ArrayList<Shape3>();
			for (Shape3 temp : appearanceMap.values()) {
				shapes.add(temp);
				pendingCount += temp.pointCount();
			}
		}
	}

	//factory
	private static Appearance2 readMaterialDef(StreamTokenizer st, Map<String, Appearance2>
			def, Appearance2 currentMaterial, URL loader, File parentDir, boolean flipTextures) throws IOException {
		// A new-material record creates a definition and makes it current, and the following
		// records fill it in. Reusing a name replaces the earlier definition in the map.
		if (tokens[23].equals(st.sval)) {
			if (st.nextToken() == StreamTokenizer.TT_WORD) {
				//lets create new material, :)
				currentMaterial = new Appearance2();
				currentMaterial.initialize(true, 0, 2);
				String name = st.sval;
				def.put(name, currentMaterial);
				currentMaterial.setName(name);
			} else {
				throw new IncorrectFormatException(tokens[0] + st.lineno());
			}
		} else if (tokens[1].equals(st.sval)) {
			//triplet.
			Color3f2 color = new Color3f2(readFloat(st), readFloat(st), readFloat(st));
			// Colour records that come before any new-material record are read but not applied.
			if (currentMaterial != null) {
				currentMaterial.setPrimaryColor(color.x, color.y, color.z);
			}
		} else if (tokens[12].equals(st.sval)) {
			//triplet
			Color3f2 color = new Color3f2(readFloat(st), readFloat(st), readFloat(st));
			if (currentMaterial != null) {
				currentMaterial.setSecondaryColor(color.x, color.y, color.z);
			}
		} else if (tokens[19].equals(st.sval)) {
			//triplet
			Color3f2 color = new Color3f2(readFloat(st), readFloat(st), readFloat(st));
			if (currentMaterial != null) {
				currentMaterial.setTertiaryColor(color.x, color.y, color.z);
			}
		} else if (tokens[18].equals(st.sval)) {
			float coefficient = readFloat(st);
			if (currentMaterial != null) {
				// The value is clamped to the range 1 to 128, so 200 gives 128 and 0.5 gives 1,
				// unless the material is active with a mode below 2, when it is forced to 1.
				if (!currentMaterial.isActive() || currentMaterial.getMode() >= 2) {
					currentMaterial.setShininess(Math.max(1.0f, Math.min(coefficient, 128.0f)));
				} else {
					currentMaterial.setShininess(1.0f);
				}
			}
		} else if (tokens[25].equals(st.sval)) {
			// These two records each consume one number and ignore it.
			readFloat(st);
		} else if (tokens[16].equals(st.sval)) {
			readFloat(st);
		} else if ("".equals(st.sval)) {
			if (st.nextToken() != StreamTokenizer.TT_WORD) {
				throw new IncorrectFormatException(tokens[27] + st.lineno());
			}
			// When the word after the keyword matches this table entry, the number that follows is
			// read and ignored.
			if (tokens[6].equals(st.sval)) {
				readFloat(st);
			} else {
				st.pushBack();
				// Otherwise the pushed-back token is read as opacity: 0.25 gives transparency
				// 0.75, a negative value gives 1.0, and 1.0 or more leaves transparency unchanged.
				float opaqDeg = readFloat(st);
				if ((currentMaterial != null) && (opaqDeg < 1.0f)) {
					currentMaterial.setTransparency(1.0f - Math.max(0.0f, opaqDeg));
				}
			}
		} else if (tokens[5].equals(st.sval)) {
			int mode = readInt(st);
			if (currentMaterial != null) {
				currentMaterial.setMode(mode);
			}
		} else if (tokens[2].equals(st.sval)) {
			//all words of the line are part of a filename in the same order.
			String value = "";
			while (true) {
				int token = st.nextToken();
				if (token == StreamTokenizer.TT_EOL || token == StreamTokenizer.TT_EOF) {
					break;
				}
				if (token == StreamTokenizer.TT_WORD) {
					value += st.sval + " ";
				}
			}
			// The file name is rebuilt from the line's words joined by single spaces.
			String fileName = value.isEmpty() ? "" : value.substring(0, value.length() - 1);
			if (flipTextures) {
				if (!fileName.equals("")) {
					// The texture path is resolved against parentDir and accepted only if its
					// normalized absolute form stays under that folder: "tex/a.png" is set, while
					// "../a.png" is silently skipped.
					Path base = Paths.get(parentDir.getPath()).toAbsolutePath().normalize();
					Path path = Paths.get(parentDir.getPath(), fileName);
					if (path.toAbsolutePath().normalize().startsWith(base)) {
						currentMaterial.setTexture(path.toString(), path, null);
					}
				} else {
					throw new IncorrectFormatException(tokens[13] + st.lineno());
				}
			}
			// The end of line that ended the word loop is pushed back for the end-of-record check.
			st.pushBack();
		} else {
			while ((st.nextToken() != StreamTokenizer.TT_EOL) && (st.ttype !=
					StreamTokenizer.TT_EOF)) {
				//ignore up to EOL.
			}
			st.pushBack();
		}
		//the record must end here.
		int token = st.nextToken();
		// The current material is returned so that the next record applies to it.
		if (token == StreamTokenizer.TT_EOL || token == StreamTokenizer.TT_EOF) {
			return currentMaterial;
		}
		throw new IncorrectFormatException(tokens[7] + st.lineno());
	}

	public static Map<String, Appearance2> parseMaterials(Reader reader, URL url, File parentDir, boolean flipTextures) throws
			IOException {
		// Definitions read from this library only; loadMaterialFile merges them into the loader's
		// map.
		HashMap<String, Appearance2> defs = new HashMap<String, Appearance2>();
		// Stays null until the first new-material record, so earlier property records change
		// nothing.
		Appearance2 currentMaterialDef = null;
		//initialize stream.
		StreamTokenizer st = NumberParser.createTokenizer(reader);
		while (true) {
			int lookahead = st.nextToken();
			if (lookahead == StreamTokenizer.TT_EOF) {
				return defs;
			}
			// A line must start with a word; blank lines are skipped and any other leading token
			// is rejected.
			switch (st.ttype) {
				case StreamTokenizer.TT_WORD:
					currentMaterialDef = readMaterialDef(st, defs, currentMaterialDef, url,
							parentDir, flipTextures);
					break;
				case StreamTokenizer.TT_EOL:
					break;
				default:
					throw new IncorrectFormatException(tokens[28] + st.sval +
							tokens[22] + st.lineno());
			}
		}
	}

	/**
	 * Loads a material library and adds its definitions to the given map.
	 *
	 * @param lib name of the material library
	 */
	private static void loadMaterialFile(String lib, URL loader, Map<String, Appearance2>
			materialDefs, boolean flipTextures, File parentDir) {
		Map<String, Appearance2> defs = null;
		InputStream is = null;
		try {
			// Names that escape the base folder are treated as missing files and logged like any
			// other open failure.
			if (!staysInside(lib)) {
				throw new FileNotFoundException(lib);
			}
			// Without a URL, lib is opened as given, relative to the process working directory.
			if (loader != null) {
				// The name is resolved relative to the model URL, and the result must still begin
				// with the URL of that URL's own folder.
				URL url = new URL(loader, lib);
				if (!url.toString().startsWith(new URL(loader, ".").toString())) {
					throw new FileNotFoundException(lib);
				}
				is = url.openStream();
			} else {
				is = new FileInputStream(lib);
			}
		} catch (IOException e) {
			// A library that cannot be opened is logged and skipped; parsing of the model
			// continues.
			Logs.logger.error(tokens[20] + lib.toString());
		}
		if (is != null) {
			try {
				defs = parseMaterials(new BufferedReader(new InputStreamReader(is, TextEncoding.STRING_ENCODING)),
						loader, parentDir, flipTextures);
				// putAll lets a later library replace definitions of the same name from an earlier
				// one.
				materialDefs.putAll(defs);
			} catch (IOException e) {
				throw new ParsingErrorException(e.getMessage());
			} finally {
				//close the stream.
				try {
					// The stream is closed whether parsing succeeds or fails; a close failure is
					// rethrown as a ParsingErrorException.
					is.close();
				} catch (IOException e1) {
					throw new ParsingErrorException(e1.getMessage());
				}
			}
		}
	}

	public List<Shape3> getAppearanceList() {
		// Returns null after onStart; otherwise a new list in the order appearances were first
		// registered.
		if (appearanceMap == null) {
			return null;
		}
		List<Shape3> shapes = new ArrayList<Shape3>();
		for (Shape3 temp : appearanceMap.values()) {
			shapes.add(temp);
		}
		return shapes;
	}

	@Override
	public void onParseStart() {
		normalList = new ArrayList<Point3dExt>();
		normalArray = null;
		texCoordList = new ArrayList<TexCoord2f>();
		pointList = new ArrayList<Plane>();
		appearanceMap = new LinkedHashMap<String, Shape3>();
		currentAppearance = new Shape3(tokens[4]);
		// The starting appearance is registered under the default name, so faces read before any
		// appearance record appear in getAppearanceList, and a nameless appearance record finds
		// it.
		appearanceMap.put(tokens[4], currentAppearance);
		currentGroupName = tokens[4];
		materialDefs = new HashMap<String, Appearance2>();
	}

	@Override
	public void onStart() {
		// Releases every collection; the getters and buildScene depend on onParseStart and
		// onModeChanged running again first.
		normalList = null;
		normalArray = null;
		texCoordList = null;
		pointList = null;
		appearanceMap = null;
		materialDefs = null;
	}

	public Mesh buildScene() {
		// The arrays come from onModeChanged, so buildScene has to run after it.
		Mesh library = new Mesh(null);
		library.normalArray = getNormalArray();
		library.pointArray = getPointArray();
		library.texCoordArray = getTexCoordArray();
		library.appearanceList = getAppearanceList();
		library.materialDefs = new HashMap<String, Appearance2>();
		String name;
		// Appearances with no faces are skipped.
		for (Shape3 appearance : library.appearanceList) {
			if (appearance.items == null) {
				continue;
			}
			for (IndexedShape index : appearance.items) {
				name = index.name;
				// Materials are looked up by each face's stored name, which is the group name
				// current when the face was read. Each name is stored once, and a name without a
				// definition maps to null.
				if (!library.materialDefs.containsKey(name)) {
					library.materialDefs.put(name, materialDefs.get(name));
				}
			}
		}
		// prepare runs only after all arrays, appearances and materials are set on the mesh.
		library.prepare();
		return library;
	}

}
