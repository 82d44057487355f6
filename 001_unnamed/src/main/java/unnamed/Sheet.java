package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import geometry.AffineTransform2D;
import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Rotation2f;
import geometry.Vector4dExt;

import java.awt.Dimension;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Sheet {
	
	public static final String nameKey;
	public static final String aliasKey;
	private static final String indexKey;
	private static final String titleKey;
	
	private static final String commentKey;
	
	public static final String pathKey;
	
	private static final String typeKey;
	
	public static final String stateKey;
	private static final String cornerAKey;
	private static final String cornerBKey;
	private static final String cornerCKey;
	private static final String cornerDKey;
	private static final String offsetKey;
	private static final String heightKey;
	private static final String rangeAKey;
	private static final String rangeBKey;
	private static final String auxiliaryKey;
	private static final String secondAuxiliaryKey;
	
	public static final String extraKey;
	
	private static final double minRange = 0.0;
	private static final double maxRange = 5.0;
	
	public static final int defaultSize = 512;
	public static final float defaultDimension = (10f * (float) defaultSize) / 100f;
	
	private boolean valid = true;
	private boolean loaded = true;
	private String title = null;
	private String name;
	
	private String group;
	
	@Nullable2
	private AffineTransform2D transform;
	
	@Nullable2
	private AffineTransform2D inverseTransform;
	
	@Nullable2
	private Path path;
	
	@Nullable2
	private String comment;
	
	@Nullable2
	@Deprecated
	private Rotation2f rotation;
	
	@Deprecated
	private double scale;
	
	@Deprecated
	private Point3 offset;
	
	@NonNull
	private PointQuad corners;
	
	@NonNull
	private PointQuad pendingCorners;
	
	
	private double height;
	private DoubleRange sizeRange;
	
	private boolean hasSize;
	private int index;
	@NonNull
	private PageState state;
	
	public void setState(PageState state) {
		this.state = state;
	}
	
	public PageState getState() {
		return state;
	}
	
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	public boolean isValid() {
		return valid;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	public boolean isPendingCompletion() {
		return !isLoaded() || getState() == PageState.INCOMPLETE;
	}
	
	public boolean isRaw() {
		return getState() == PageState.RAW;
	}
	
	public boolean isPublished() {
		return getState() == PageState.PUBLISHED;
	}
	
	public double getScale() {
		return scaleOf(transform);
	}
	
	public double getDefaultWidth() {
		return defaultDimension;
	}
	
	public double getDefaultHeight() {
		return defaultDimension;
	}
	
	
	public Point3fExt getCornerA() {
		return corners.a;
	}
	
	public Point3 getCornerB() {
		return corners.b;
	}
	
	public Point3fExt getCornerC() {
		return corners.c;
	}
	
	public Point3 getCornerD() {
		return corners.d;
	}
	
	public Point3fExt getPendingCornerA() {
		return pendingCorners.a;
	}
	
	public Point3fExt getPendingCornerC() {
		return pendingCorners.c;
	}
	
	public Point3 getPendingCornerB() {
		return pendingCorners.b;
	}
	
	public Point3 getPendingCornerD() {
		return pendingCorners.d;
	}
	
	public void setPendingOrigin(Point3fExt point) {
		pendingCorners.setOrigin(point);
	}
	
	public void setPendingCorner(Point3fExt point) {
		pendingCorners.setCorner(point);
	}
	public void setPendingSize(Point3 point) {
		pendingCorners.setSize(point);
	}
	
	public void setPendingSizeB(Point3 point) {
		pendingCorners.setSizeB(point);
	}
	
	
	
	public Sheet() {
		int flags = computeFlags();
		this.name = null;
		this.group = "";
		this.transform = null;
		this.inverseTransform = null;
		this.path = null;
		this.comment = null;
		this.rotation = null;
		this.scale = 1.0;
		this.offset = new Point3(0, 0);
		this.corners = new PointQuad();
		this.pendingCorners = new PointQuad();
		this.hasSize = false;
		this.index = 0;
		this.state = PageState.INCOMPLETE;
		
		this.name = getStringTable()[27];
		this.rotation = new Rotation2f(1, 0);
		this.index = 0;
		this.hasSize = false;
		this.sizeRange = new DoubleRange(minRange, maxRange);
		this.height = sizeRange.getMin();
		this.title = "";
		useDefaultSize();
		if (ControlFlags.current() == null) {
			flags++;
			setMode(flags);
		}
	}
	
	private boolean useDefaultSize() {
		return setSize(defaultSize, defaultSize);
	}
	
	public boolean readImageSize(@Nullable2 Project project) {
		if (project == null) return false;
		
		Path imagePath = resolvePath(project);
		if (CollectionUtil.isAbsent(imagePath)) {
			return false;
		}
		
		Dimension dimension = ColorConverter.readDimension(imagePath.toFile());
		
		if (dimension == null) {
			return useDefaultSize();
		}
		else {
			return setSize(dimension.width, dimension.height);
		}
	}
	
	private boolean setSize(int width, int height) {
		float gridSize = 10;
		
		if (width > 0 && height > 0) {
			float ppcx = (float) width / gridSize;// get pixels per cell
			float ppcy = (float) height / gridSize;
			
			corners.b = new Point3(0, 0);
			corners.a = new Point3fExt(0, (float) this.height, 0);
			
			corners.d = new Point3(width - 1.0F, height - 1.0F);
			corners.c = new Point3fExt(-ppcx, (float) this.height, -ppcy);
			
			refreshTransforms(true);
			return true;
		}
		else {
			Log.Logs.error(String.format(getStringTable()[7],
					width,
					height));
			return false;
		}
	}
	
	
	
	public Sheet(Sheet other) {
		this.name = null;
		this.group = "";
		this.transform = null;
		this.inverseTransform = null;
		this.path = null;
		this.comment = null;
		this.rotation = null;
		this.scale = 1.0;
		this.offset = new Point3(0, 0);
		this.corners = new PointQuad();
		this.pendingCorners = new PointQuad();
		this.hasSize = false;
		this.index = 0;
		
		this.copyFrom(other);
	}
	
	public static Sheet copy(Sheet other) {
		Sheet sheet = new Sheet();
		sheet.copyFrom(other);
		return sheet;
	}
	
	public void copyFrom(Sheet other) {
		this.title = other.title;
		this.name = other.name;
		this.path = other.path;
		this.comment = other.comment;
		this.rotation = new Rotation2f(other.rotation);
		this.offset = new Point3(other.offset);
		this.corners = new PointQuad(other.corners);
		this.pendingCorners = new PointQuad(other.pendingCorners);
		this.sizeRange = new DoubleRange(other.sizeRange);
		this.valid = other.valid;
		this.loaded = other.loaded;
		this.scale = other.scale;
		this.height = other.height;
		this.index = other.index;
		this.hasSize = other.hasSize;
		this.state = other.state;
	}
	
	public boolean isSized() {
		return hasSize;
	}
	
	public DoubleRange getSizeRange() {
		return sizeRange;
	}
	
	public int getIndex() {
		return index;
	}
	
	private String[] tokenize(String value) {
		int flags = computeFlags();
		String tempValue;
		tempValue = value.trim();
		tempValue = tempValue.replaceAll("", "");
		if (flags != 0) {
			tempValue = tempValue.replaceAll(getStringTable()[9], " ");
		}
		while (tempValue.contains(getStringTable()[34])) {
			tempValue = tempValue.replaceAll(getStringTable()[9], " ");
		}
		
		// separate by tabs
		if (tempValue.contains("\t")) {
			String[] parts = tempValue.split("\t");
			if (flags == 0) {
				return parts;
			}
		}
		return tempValue.split(" ");
	}
	
	public void loadFromXml(Element xml) {
		this.title = XmlUtil.getChildText(xml, getStringTable()[26]);
		this.name = XmlUtil.getChildText(xml, getStringTable()[23]);
		this.index = XmlUtil.getChildInt(xml, getStringTable()[14]);
		String typeString = XmlUtil.getChildText(xml, getStringTable()[5]);
		String stateString = XmlUtil.getChildText(xml, getStringTable()[39]);
		
		this.state = CollectionUtil.parseEnum(
				PageState.class,
				stateString,
				PageState.PUBLISHED);
		
		if (!CollectionUtil.isEmpty(typeString)) {
			this.setPath(Paths.get(typeString));
		}
		
		Element imageElement = (Element) xml.getElementsByTagName(getStringTable()[1]).item(0);
		
		if (imageElement != null) {
			if (imageElement.hasAttribute(getStringTable()[16]) &&
					imageElement.getAttribute(getStringTable()[40]).equals(getStringTable()[32]) &&
					imageElement.hasAttribute(getStringTable()[25]))
			{
				String groupString = imageElement.getAttribute(getStringTable()[47]);
				this.setGroup(groupString);
			}
		}
		this.loaded = false;
		this.loaded = readCorners(xml);
		if (this.loaded) this.refresh();
		
		//read range attributes, falling back to a second key when the first is missing
		double rangeA = XmlUtil.getChildDouble(xml, getStringTable()[38], Double.NaN);
		
		if (Double.isNaN(rangeA)) {
			rangeA = XmlUtil.getChildDouble(xml, getStringTable()[43], Double.NaN);
		}
		
		double rangeX = XmlUtil.getChildDouble(xml, getStringTable()[10], Double.NaN);
		
		if (Double.isNaN(rangeX)) {
			rangeX = XmlUtil.getChildDouble(xml, getStringTable()[36], Double.NaN);
		}
		
		hasSize = false;
		
		if (Double.isFinite(rangeA) && Double.isFinite(rangeX)) {
			sizeRange = new DoubleRange(rangeA, rangeX);
			hasSize = true;
		}
		
		//not necessarily the same as sizeRange.getMin()
		this.height = XmlUtil.getChildDouble(xml, getStringTable()[45], Double.NaN);
		
		//if no explicit height exists, fall back to the minimum of the size range
		if (Double.isNaN(height) && sizeRange != null) {
			height = sizeRange.getMin();
		}
		
		String commentText = XmlUtil.getChildText(xml, getStringTable()[8]);
		
		if (commentText != null) {
			setComment(commentText);
		}
	}
	
	public double getHeight() {
		return height;
	}
	
	public void refresh() {
		refreshTransforms(true);
	}
	
	private boolean readCorners(Element e){
		int flags = getMode();
		Point3fExt a = parseVector3(XmlUtil.getChildText(e, cornerAKey));
		if(a != null){
			corners.a = a;
		}
		if(a == null || flags == 0){
			Log.Logs.error(getStringTable()[48] + title + getStringTable()[42]);
			return false;
		}

		Point3 b = parseVector2(XmlUtil.getChildText(e, cornerBKey));
		if(b != null){
			corners.b = b;
		}
		else{
			Log.Logs.error(getStringTable()[13] + title + getStringTable()[35]);
			return false;
		}
		
		Point3fExt c = parseVector3(XmlUtil.getChildText(e, cornerCKey));
		if(c != null){
			corners.c = c;
		}
		else{
			Log.Logs.error(getStringTable()[13] + title + getStringTable()[30]);
			return false;
		}
		
		Point3 d = parseVector2(XmlUtil.getChildText(e, cornerDKey));
		if(d != null){
			corners.d = d;
		}
		else{
			Log.Logs.error(getStringTable()[13] + title + getStringTable()[18]);
			return false;
		}
		
		return true;
	}
	
	private Point3fExt parseVector3(String value){
		String[] parts = null;
		if(value != null){
			parts = tokenize(value);
		}
		if(!CollectionUtil.isEmptyArray(parts)){
			Point3fExt result = new Point3fExt();
			result.x = Float.parseFloat(parts[0].trim());
			result.y = Float.parseFloat(parts[1].trim());
			if(parts.length > 2) result.z = Float.parseFloat(parts[2].trim());
			result = TransformUtils.applyFlipXFloatInverse(result);
			return result;
		}
		else{
			return null;
		}
	}
	
	private Point3 parseVector2(String value){
		String[] parts = null;
		if(value != null){
			parts = tokenize(value);
		}
		if(parts != null && parts.length > 1){
			Point3 result = new Point3();
			result.x = Float.parseFloat(parts[0].trim());
			result.y = Float.parseFloat(parts[1].trim());
			return result;
		}
		else{
			return null;
		}
	}
	
	public void writeXml(Document doc, Element e, int index) {
		if (this.path != null || isPendingCompletion()) {
			NumberParser.appendTextChild(doc, e, indexKey, String.valueOf(index));
			
			if (!CollectionUtil.isEmpty(this.title)) {
				NumberParser.appendTextChild(doc, e, titleKey, this.title);
			}
			
			
			NumberParser.appendTextChild(doc, e, typeKey, getStringTable()[0]);
			NumberParser.appendPathChild(doc, e, pathKey, this.getPath());
			
			if (state != PageState.PUBLISHED) NumberParser.appendTextChild(doc, e, stateKey, state.name());
			
			if (Double.isFinite(height)) NumberParser.appendTextChild(doc, e, heightKey, String.valueOf(height));
			
			if (sizeRange != null && Double.isFinite(getSizeRange().getMin()))
				NumberParser.appendTextChild(doc, e, rangeAKey, String.valueOf(getSizeRange().getMin()));
			if (sizeRange != null && Double.isFinite(getSizeRange().getMax()))
				NumberParser.appendTextChild(doc, e, rangeBKey, String.valueOf(getSizeRange().getMax()));
			
			boolean writeCorners = comment == null;
			//corners are only serialized when there is no comment
			if (writeCorners) {
				NumberParser.appendTextChild(doc, e, getStringTable()[24], Locator2.formatPoint(this.getCornerA()));
				final int precision = 3;
				
				float cbx = (float) (Math.round(this.getCornerB().x * Math.pow((double) 10, (double) precision)) /
						Math.pow((double) 10, (double) precision));
				float cby = (float) (Math.round(this.getCornerB().y * Math.pow((double) 10, (double) precision)) /
						Math.pow((double) 10, (double) precision));
				
				NumberParser.appendTextChild(doc, e, getStringTable()[44],
						"" + (int) cbx + " " + (int) cby);
				NumberParser.appendTextChild(doc, e, getStringTable()[50], Locator2.formatPoint(this.getCornerC()));
				
				float cdx = (float) (Math.round(this.getCornerD().x * Math.pow((double) 10, (double) precision)) /
						Math.pow((double) 10, (double) precision));
				float cdy = (float) (Math.round(this.getCornerD().y * Math.pow((double) 10, (double) precision)) /
						Math.pow((double) 10, (double) precision));
				
				NumberParser.appendTextChild(doc, e, getStringTable()[33],
						"" + (int) cdx + " " + (int) cdy);
				doc.createElement(getStringTable()[19]);
				NumberParser.appendTextChild(doc, e, offsetKey,
						"" + (int) offset.x + " " + (int) offset.y);
			}
			
			
		}
		
		if (comment != null) {
			NumberParser.appendTextChild(doc, e, commentKey, comment);
		}
		
	}
	
	public void setGroup(String group) {
		this.group = group;
	}
	
	public String getGroup() {
		return group;
	}
	
	public double getRotationAngle() {
		return rotation.y > 0 ?
				Math.atan2((double) rotation.y, (double) rotation.x) :
				Math.atan2((double) -rotation.y, (double) rotation.x);
	}
	
	public void clearPending() {
		pendingCorners.reset();
	}
	
	public void applyPending() {
		corners.set(pendingCorners);
		clearPending();
		refreshTransforms(true);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Sheet sheet = (Sheet) o;
		
		return isEqualTo(sheet);
	}
	
	public boolean isEqualTo(Sheet sheet) {
		if (sheet == null) {
			return false;
		}
		
		if (!CollectionUtil.areEqual(valid, sheet.valid)
				|| !CollectionUtil.areEqual(loaded, sheet.loaded)
				|| !CollectionUtil.areEqual(offset, sheet.offset)
				|| !CollectionUtil.areEqual((Object) title, (Object) sheet.title)
				|| !CollectionUtil.areEqual((Object) name, (Object) sheet.name)
				|| !CollectionUtil.areEqual(path, sheet.path)
				|| !CollectionUtil.areEqual((Object) comment, (Object) sheet.comment)
				|| !CollectionUtil.areEqual(rotation, sheet.rotation)
				|| !CollectionUtil.areEqual(scale, sheet.scale)
				|| !CollectionUtil.areEqual(corners, sheet.corners)
				|| !CollectionUtil.areEqual(pendingCorners, sheet.pendingCorners)
				|| !CollectionUtil.areEqual(height, sheet.height)
				|| !CollectionUtil.areEqual(sizeRange, sheet.sizeRange)
				|| !CollectionUtil.areEqual(index, sheet.index)) return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(valid, loaded, offset, title, name, path, comment, rotation, scale, corners, pendingCorners, height, sizeRange, index);
	}
	
	public Path resolveAbsolutePath(Project project) {
		Path rawPath = resolvePath(project);
		
		if (CollectionUtil.isAbsent(rawPath)) {
			return null;
		}
		
		return rawPath.isAbsolute() ? rawPath :
				project.getBaseDirectory().resolve(rawPath);
	}
	
	@Nullable2
	public Path resolvePath(@Nullable2 Project project) {
		switch (state) {
			case PUBLISHED:
				return project == null ? null : project.resolvePagePath(getPath(), PageState.PUBLISHED);
			case RAW:
				return project == null ? null : project.resolvePagePath(getPath(), PageState.RAW);
			case INCOMPLETE:
				return getPath();
			default:
				return null;
		}
	}
	
	public boolean deleteFile(Project project) {
		if (getState() == PageState.INCOMPLETE) {
			return true;
		}
		
		Path absolutePath = resolvePath(project);
		
		try {
			if (CollectionUtil.isAbsent(absolutePath)) {
				return false;
			}
			
			Files.delete(absolutePath);
			return true;
		}
		catch (IOException e) {
			Log.Logs.error(Log.format(e));
			return false;
		}
	}
	
	@Nullable2
	public String getFileName() {
		return this.hasPath() ? this.path.getFileName().toString() : null;
	}
	
	public boolean hasPath() {
		return path != null;
	}
	
	public void setPath(Path path) {
		setPathInProject(path, null);
	}
	
	public void setPathInProject(Path path, Project project) {
		this.path = path;
		readImageSize(project);
	}
	
	public Path getPath() {
		return path;
	}
	
	public String getName(){
		return name;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getCommentText() {
		return comment;
	}
	
	@Nullable2
	public String getFileStem() {
		return this.hasPath() ?
				FileUtils2.stripSuffix(this.path.getFileName().toString(), getStringTable()[12]) :
				null;
	}
	
	@NonNull
	public void refreshTransforms(boolean force) {
		if (force || transform == null) {
			transform = computeTransform(
					getCornerB(),
					getCornerD(),
					getCornerA(),
					getCornerC());
			inverseTransform = ArrayUtil.invert(transform);
		}
	}
	
	@NonNull
	protected static AffineTransform2D computeTransform(
			Point3 pixelCornerA,
			Point3 pixelCornerB,
			Point3fExt unitCornerA,
			Point3fExt unitCornerB) {
		int flags = computeFlags();
		// solve for the rotation, scale and translation that map the unit corners (x, z)
		// onto the pixel corners
		
		Matrix4dExt unitToPixel = new Matrix4dExt();
		
		
		unitToPixel.m00 = unitCornerA.getX();
		unitToPixel.m01 = -unitCornerA.getZ();
		unitToPixel.m02 = 1;
		
		unitToPixel.m10 = unitCornerA.getZ();
		unitToPixel.m11 = unitCornerA.getX();
		unitToPixel.m13 = 1;
		
		unitToPixel.m20 = unitCornerB.getX();
		unitToPixel.m21 = -unitCornerB.getZ();
		unitToPixel.m22 = 1;
		
		unitToPixel.m30 = unitCornerB.getZ();
		unitToPixel.m31 = unitCornerB.getX();
		unitToPixel.m33 = 1;
		
		Matrix4dExt unitToPixelInv = ArrayUtil.invertMatrix(unitToPixel);
		
		Vector4dExt unitCorners = new Vector4dExt(
				pixelCornerA.getX(), pixelCornerA.getY(),
				pixelCornerB.getX(), pixelCornerB.getY());
		
		Vector4dExt imageCorners = new Vector4dExt(unitCorners);
		
		unitToPixelInv.transform(imageCorners);
		
		AffineTransform2D result = new AffineTransform2D();
		
		result.m00 = imageCorners.x;
		result.m01 = -imageCorners.y;
		result.m02 = imageCorners.z;
		
		result.m10 = imageCorners.y;
		result.m11 = imageCorners.x;
		result.m12 = imageCorners.w;
		result.m22 = 1;
		if (flags != 0) {
			ControlFlags.update(new String[4]);
		}
		return result;
	}
	
	public double getUnitScale() {
		return scaleOf(transform);
	}
	
	private static double scaleOf(AffineTransform2D transform2D) {
		return Math.sqrt((transform2D.m00 * transform2D.m00) + (transform2D.m10 * transform2D.m10));
	}
	
	@NonNull
	public Point3dExt toVector3d(double x, double y) {
		if (inverseTransform == null) {
			return new Point3dExt();
		}
		
		Point3dExt imageVector = new Point3dExt(x, y, 1f);
		
		refreshTransforms(false);
		
		inverseTransform.transform(imageVector);
		
		return new Point3dExt(imageVector.x, 0.0, imageVector.y);
	}
	
	public Point22 toPoint2d(Point3dExt vector) {
		
		Point3dExt unitVector = TransformUtils.flatVectorXZ(vector);
		
		if (transform != null) {
			transform.transform(unitVector);
		}
		
		return new Point22(unitVector.x, unitVector.y);
	}
	
	public Point3dExt toVector3(Point22 point) {
		Point3dExt imageVector = new Point3dExt(point.x, point.y, 1f);
		
		if (inverseTransform != null) {
			inverseTransform.transform(imageVector);
		}
		
		Point3dExt projectVector = TransformUtils.flatVectorXY(imageVector);
		return projectVector;
	}
	
	private static final String[] stringTable;
	
	private static String[] getStringTable() {
		return stringTable;
	}
	
	public static void setMode(int mode) {
		Sheet.mode = mode;
	}
	
	private static int mode;
	
	public static int getMode() {
		return mode;
	}
	
	public static int computeFlags() {
		return getMode() == 0 ? 111 : 0;
	}
	
	// decode the string table
	static {
		String[] table = new String[51];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u0004';
		setMode(117);
		int position = -1;
		nextSegment:
		while (true) {
			int key = 8;
			position++;
			String segment = data.substring(position, position + segmentLength);
			int stage = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				boolean checkEnd = charCount > 1;
				while (!checkEnd || charIndex < charCount) {
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 38;
							break;
						case 1:
							mask = 51;
							break;
						case 2:
							mask = 72;
							break;
						case 3:
							mask = 112;
							break;
						case 4:
							mask = 17;
							break;
						case 5:
							mask = 104;
							break;
						default:
							mask = 32;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
					checkEnd = true;
				}
				String decoded = new String(chars).intern();
				table[count++] = decoded;
				position += segmentLength;
				if (stage == 0) {
					if (position < dataLength) {
						segmentLength = data.charAt(position);
					} else {
						break nextSegment;
					}
				} else {
					if (position < dataLength) {
						segmentLength = data.charAt(position);
						continue nextSegment;
					}
					data = "";
					dataLength = "".length();
					segmentLength = '\r';
					position = -1;
				}
				key = 34;
				position++;
				segment = data.substring(position, position + segmentLength);
				stage = 0;
			}
		}
		stringTable = table;
		heightKey = table[46];
		nameKey = table[27];
		cornerCKey = table[15];
		auxiliaryKey = table[20];
		aliasKey = table[28];
		pathKey = table[1];
		indexKey = table[31];
		rangeBKey = table[21];
		titleKey = table[6];
		cornerDKey = table[4];
		extraKey = table[11];
		typeKey = table[2];
		cornerAKey = table[3];
		rangeAKey = table[17];
		commentKey = table[22];
		secondAuxiliaryKey = table[29];
		stateKey = table[41];
		cornerBKey = table[49];
		offsetKey = table[37];
	}
}
