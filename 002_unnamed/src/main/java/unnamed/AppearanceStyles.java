/*
 * Builds and caches Java 3D appearance components for scene objects, and supplies colors for the
 * normal, selected, hovered and text display of labelled items. The constructor fills per-instance
 * maps with deep copies of line, point, polygon and transparency attributes under string-table
 * keys. It also writes label-keyed entries into static color maps that every instance shares.
 * appearanceFor turns a role, label, type and color into a cache key through ObjMaterial, builds
 * the Appearance from those maps on a miss and keeps it for reuse. loadSettings writes static
 * values that an instance reads only while it is being constructed, so settings loaded later do
 * not reach instances that already exist.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import geometry.Color3f2;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.TextureAttributes;
import org.jogamp.java3d.TransparencyAttributes;

public class AppearanceStyles
{
	// <editor-fold defaultstate="collapsed" desc="Static Fields and Values">
	public static final Color whiteColor 			= NamedColor.COLOR_WHITE.getColor();
	/**
	 * Each paired Color and Color3f2 field comes from the same NamedColor constant, so the AWT
	 * form and the vector form of a color always agree.
	 */
	public static final Color3f2 whiteVec 			= NamedColor.COLOR_WHITE.getVector();
	public static final Color redColor 			= NamedColor.COLOR_RED.getColor();
	public static final Color3f2 redVec 			= NamedColor.COLOR_RED.getVector();
	public static final Color greenColor 			= NamedColor.COLOR_GREEN.getColor();
	public static final Color3f2 greenVec 			= NamedColor.COLOR_GREEN.getVector();
	public static final Color blueColor 			= NamedColor.COLOR_BLUE.getColor();
	public static final Color3f2 blueVec 			= NamedColor.COLOR_BLUE.getVector();
	public static final Color yellowColor 			= NamedColor.COLOR_YELLOW.getColor();
	public static final Color3f2 yellowVec 			= NamedColor.COLOR_YELLOW.getVector();
	public static final Color lightGrayColor 		= NamedColor.COLOR_LIGHT_GRAY.getColor();
	public static final Color3f2 lightGrayVec 		= NamedColor.COLOR_LIGHT_GRAY.getVector();
	public static final Color darkGrayColor 		= NamedColor.COLOR_DARK_GRAY.getColor();
	public static final Color3f2 darkGrayVec 		= NamedColor.COLOR_DARK_GRAY.getVector();
	public static final Color blackColor 			= NamedColor.COLOR_BLACK.getColor();
	public static final Color3f2 blackVec 			= NamedColor.COLOR_BLACK.getVector();
	/**
	 * Built as the last constructor step, from the caches filled before it.
	 */
	public Appearance defaultAppearance;
	/**
	 * Declared above the static block, so the table already exists when that block adds the
	 * family, foreground and size entries.
	 */
	public static final Hashtable<TextAttribute,Object> fontAttributes = new Hashtable<>();
	/**
	 * Passed to setTextureMode on the texture attributes each constructor builds.
	 */
	public static final int defaultTextureMode = 5;
	public static final int defaultPolygonMode = 0;
	/**
	 * Source-over composites for Java2D drawing with a constant alpha of 0.5, 0.2 and 0.1.
	 */
	public static final Composite halfOpacityComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f);
	public static final Composite fifthOpacityComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.2f);
	public static final Composite tenthOpacityComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.1f);
	public static final int thinLineWidth			= 12;
	public static final int mediumLineWidth			= 6;
	public static final int thickLineWidth			= 4;
	public static final int wideLineWidth			= 12;
	private final static boolean debugEnabled = false;

	/**
	 * loadSettings replaces selectedVec and selectedColor together, deriving the Color from the
	 * vector through presetColorOf; the selection lookups return them for the SELECTED_VERTEX
	 * role.
	 */
	public static Color selectedColor = AppearanceStyles.whiteColor;
	public static Color3f2 selectedVec = AppearanceStyles.whiteVec;
	/**
	 * Returned by overrideVectorFor when a label has no override and the caller passes no color.
	 */
	public static Color3f2 fallbackVec = AppearanceStyles.blueVec;

	/**
	 * Set only by the cascade in loadSettings, where a broader key fills several of the four
	 * components and narrower keys then overwrite single ones.
	 */
	private static float ambientScaleX = 1.0f;
	private static float ambientScaleY = 1.0f;
	private static float ambientScaleZ = 1.0f;
	private static float ambientScaleW = 1.0f;

	/**
	 * Passed to buildAppearance. Once loadSettings has run, Z is always twice Y.
	 */
	private static float lineScaleX = 1.0f;
	private static float lineScaleY = 1.0f;
	private static float lineScaleZ = 1.0f;

	/**
	 * Copied into renderingAttributes when an instance is built, so a later change only reaches
	 * instances built after it.
	 */
	private static int alphaTestFunction = 2;
	private static float alphaTestValue = 1.0f;

	/**
	 * Read by the constructor's material and passed to every buildAppearance call.
	 */
	private static float shininess = 64.0f;

	public static float unselectedScale = 1.0f;
	public static float lineScale = 2.0f;
	public static float selectedScale = 5.0f;

	/**
	 * Static, label-keyed maps shared by all instances. Each constructor run puts the same entries
	 * again and replaces earlier values. The selection lookups read selectedColors, textVectorFor
	 * reads textColors and overrideVectorFor reads overrideColors.
	 */
	public static Map<String,Color3f2> selectedColors = new HashMap<>();
	public static Map<String,Color3f2> textColors = new HashMap<>();
	public static Map<String,Color3f2> overrideColors = new HashMap<>();

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Instance & Static Fields and Values">
	// <editor-fold defaultstate="collapsed" desc="Appearance component fields">
	private LineAttributes lineAttributes					= null;
	private Material material							= null;
	private ColoringAttributes coloringAttributes			= null;
	private RenderingAttributes renderingAttributes			= null;
	private TextureAttributes textureAttributes				= null;
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Vectors">
	private static Color3f2 xAxisVec;
	private static Color3f2 yAxisVec;
	private static Color3f2 zAxisVec;
	// </editor-fold>
	private PropertyMap settings = new PropertyMap();
	// <editor-fold defaultstate="collapsed" desc="Maps">
	private Map<String,TransparencyAttributes> transparencyCache 	= new HashMap<>();
	private Map<String,PolygonAttributes> polygonCache;
	private Map<String,LineAttributes> lineCache;
	private Map<String,PointAttributes> pointCache;
	private Map<String,Material> materialCache;
	private Map<String,Appearance> appearanceCache;
	// </editor-fold>
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Static Accessors">
	// <editor-fold defaultstate="collapsed" desc="COLOR SCHEME INITIALIZERS FROM OBJECTS">
	public static Appearance newAppearance() {
		Appearance newAppearance = new Appearance();
		return newAppearance; }
    /**
     * Scans NamedColor in declaration order and returns the Color of the first constant whose
     * vector equals refColor. Otherwise each component is scaled by 255 and truncated, so 0.5
     * becomes 127. A component outside 0..1 gives a value outside 0..255, and the AWT Color
     * constructor rejects that with IllegalArgumentException.
     */
    public static Color presetColorOf(Color3f2 refColor) {
        for (NamedColor selectedColor : NamedColor.values())
            if (selectedColor.getVector().equals(refColor))
                return selectedColor.getColor();
        // if we reach here we need to make a new color and return it
        int r = ((int) (refColor.x * 255));
        int g = ((int) (refColor.y * 255));
        int b = ((int) (refColor.z * 255));
        return new Color(r, g, b); }
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="REGISTERING COLORS FOR SHAPENODES (OVER MAP)">
	private void cacheMaterial(Material newMaterial, String keyName) {
		// The deep clone matters because the constructor passes one source object under several
		// keys: each key owns a separate copy, and later edits to the source do not reach the
		// cache. A put replaces any earlier entry with the same key.
		Material clonedMaterial = (Material) newMaterial.cloneNodeComponent(true);
		materialCache.put(keyName, clonedMaterial); }
	private void cachePointAttributes(PointAttributes newPointAttributes, String keyName) {
		PointAttributes clonedPointAttributes = (PointAttributes) newPointAttributes.cloneNodeComponent(true);
		pointCache.put(keyName, clonedPointAttributes); }
	private void cacheLineAttributes(LineAttributes newLineAttributes, String keyName) {
		LineAttributes clonedLineAttributes = (LineAttributes) newLineAttributes.cloneNodeComponent(true);
		lineCache.put(keyName, clonedLineAttributes); }
	private void cacheTransparencyAttributes(TransparencyAttributes newTransparencyAttributes, String keyName) {
		TransparencyAttributes clonedTransparencyAttributes = (TransparencyAttributes) newTransparencyAttributes.cloneNodeComponent(true);
		transparencyCache.put(keyName, clonedTransparencyAttributes); }
	private void cachePolygonAttributes(PolygonAttributes newPolygonAttributes, String keyName) {
		PolygonAttributes clonedPolygonAttributes = (PolygonAttributes) newPolygonAttributes.cloneNodeComponent(true);
		polygonCache.put(keyName, clonedPolygonAttributes); }
	/**
	 * Writes the same value into every cached transparency copy and skips null values. Entries
	 * cloned from one source object are separate copies, so each is updated on its own.
	 */
	private void setAllTransparency(float transparencyValue) {
        for (Map.Entry<String, TransparencyAttributes> entry : transparencyCache.entrySet()) {
            TransparencyAttributes t = entry.getValue();
            if(t != null)
				t.setTransparency(transparencyValue);
        } }
	/**
	 * Plain puts into shared static maps; a later registration under the same label replaces the
	 * earlier one.
	 */
	private static void registerSelectedColor(Color3f2 refColor, String catID) {
		selectedColors.put(catID, refColor); }
	public static void registerTextColor(Color3f2 refColor, String catID) {
		textColors.put(catID, refColor); }
	private static void registerOverrideColor(Color3f2 refColor, String catID) {
		overrideColors.put(catID, refColor); }
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="COLOR CONVERTERS">
	public static Color vectorToColor(Color3f2 vec) {
        int r = ((int) (vec.x * 255));
        int g = ((int) (vec.y * 255));
        int b = ((int) (vec.z * 255));
        return new Color(r, g, b); }
	/**
	 * Uses float division, so 128 maps to about 0.502 and every component stays within 0..1.
	 */
	public static Color3f2 colorToVector(Color color) {
		float r = color.getRed();
		float g = color.getGreen();
		float b = color.getBlue();
		return new Color3f2(r/255, g/255, b/255); }
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="COLOR SCHEME SETTERS FROM PREFERENCES">
	public static void loadSettings(AppContext2 c) {
		ConfigMap s;
		if(c == null) s = new ConfigMap(); else {
			s = c.getSettings(); }
		if(s.containsKey(stringTable[78])) {
			shininess = (float)((double) s.get(stringTable[69])); }
		if(s.containsKey(stringTable[33])) {
			selectedVec = (Color3f2) s.get(stringTable[77]);
			selectedColor = AppearanceStyles.presetColorOf(selectedVec); }
		// The line scales cascade: the broad value fills all three components, and the narrower
		// ones below overwrite subsets.
		if(s.containsKey(stringTable[75])) {
			lineScaleX = (float)((double) s.get(stringTable[76]));
			lineScaleZ = lineScaleX;
			lineScaleY = lineScaleX; }
		if(s.containsKey(stringTable[31])) {
			lineScaleZ = (float)((double) s.get(stringTable[16]));
			lineScaleY = lineScaleZ; }
		if(s.containsKey(stringTable[10])) {
			lineScaleY = (float)((double) s.get(stringTable[103])); }
		// This runs unconditionally, so Z always ends up twice Y and overrides any Z set above.
		// For example, Y = 1.5 gives Z = 3.0.
		lineScaleZ = 2.0f * lineScaleY;
		// The ambient cascade works like the line one but with four components, and W follows the
		// broad values too.
		if(s.containsKey(stringTable[24])) {
			ambientScaleX = (float)((double) s.get(stringTable[8]));
			ambientScaleZ = ambientScaleX;
			ambientScaleY = ambientScaleX;
			ambientScaleW = ambientScaleX; }
		if(s.containsKey(stringTable[25])) {
			ambientScaleZ = (float)((double) s.get(stringTable[66]));
			ambientScaleY = ambientScaleZ;
			ambientScaleW = ambientScaleZ; }
		if(s.containsKey(stringTable[6])) {
			ambientScaleY = (float)((double) s.get(stringTable[61])); }
		if(s.containsKey(stringTable[14])) {
			ambientScaleW = (float)((double) s.get(stringTable[56])); }
		if(s.containsKey(stringTable[47])) {
			// The int cast requires the stored value to be an Integer.
			alphaTestFunction = (int) s.get(stringTable[50]); }
		if(s.containsKey(stringTable[94])) {
			alphaTestValue = (float)((double) s.get(stringTable[44])); }
        // The axis colors are read without a containsKey check; a null result is replaced below by
        // pure red, green and blue.
        xAxisVec = (Color3f2) s.get(stringTable[34]);		// get color
        yAxisVec = (Color3f2) s.get(stringTable[97]);		// get color
        zAxisVec = (Color3f2) s.get(stringTable[51]);		// get color
		if (xAxisVec == null) xAxisVec = new Color3f2(Color.red);	// initialize on fail
		if (yAxisVec == null) yAxisVec = new Color3f2(Color.green);	// initialize on fail
		if (zAxisVec == null) zAxisVec = new Color3f2(Color.blue); }// initialize on fail
	// </editor-fold>
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Constructor and appearance lookup">
	public AppearanceStyles() {
		polygonCache = new HashMap<>();
		lineCache = new HashMap<>();
		pointCache = new HashMap<>();
		materialCache = new HashMap<>();
		appearanceCache = new HashMap<>();
		// Width 1.0, solid and antialiased. ALLOW_WIDTH_WRITE lets the width change after the
		// component is live; this object is passed to every buildAppearance call.
		lineAttributes = new LineAttributes(1.0f, LineAttributes.PATTERN_SOLID, true);
		lineAttributes.setLineAntialiasingEnable(true);
		lineAttributes.setCapability(LineAttributes.ALLOW_WIDTH_WRITE);
		material = new Material();
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setCapability(Material.ALLOW_COMPONENT_WRITE);
		material.setLightingEnable(true);
		material.setShininess(AppearanceStyles.shininess);
		coloringAttributes = new ColoringAttributes();
		coloringAttributes.setShadeModel(ColoringAttributes.NICEST);
		renderingAttributes = new RenderingAttributes();
		// These capabilities let the alpha test, the depth settings and vertex-color handling
		// change after the component is live.
		renderingAttributes.setCapability(RenderingAttributes.ALLOW_ALPHA_TEST_FUNCTION_WRITE);
		renderingAttributes.setCapability(RenderingAttributes.ALLOW_DEPTH_ENABLE_WRITE);
		renderingAttributes.setCapability(RenderingAttributes.ALLOW_ALPHA_TEST_VALUE_WRITE);
		renderingAttributes.setCapability(RenderingAttributes.ALLOW_DEPTH_TEST_FUNCTION_WRITE);
		renderingAttributes.setCapability(RenderingAttributes.ALLOW_IGNORE_VERTEX_COLORS_WRITE);
		renderingAttributes.setAlphaTestFunction(AppearanceStyles.alphaTestFunction);
		renderingAttributes.setAlphaTestValue(AppearanceStyles.alphaTestValue);
		textureAttributes = new TextureAttributes();
		textureAttributes.setTextureMode(AppearanceStyles.defaultTextureMode);
		// <editor-fold defaultstate="collapsed" desc="Precalculate (stored in HashMaps)">
		PointAttributes p = new PointAttributes();
		p.setPointSize(20.0f);
		p.setPointAntialiasingEnable(false);
		cachePointAttributes(p, stringTable[35]);
		registerSelectedColor(redVec, stringTable[57]);
		LineAttributes l1 = new LineAttributes();
		l1.setLineAntialiasingEnable(true);
		l1.setLineWidth(2.0f);
		l1.setLinePattern(LineAttributes.PATTERN_DOT);
		cacheLineAttributes(l1, stringTable[71]);
		// One object is cached under three keys. Each key receives its own deep copy, so the key
		// entries never share state.
		LineAttributes l = new LineAttributes();
		l.setLineAntialiasingEnable(true);
		l.setLineWidth(1.5f);
		cacheLineAttributes(l, stringTable[22]);
		cacheLineAttributes(l, stringTable[62]);
		cacheLineAttributes(l, stringTable[9]);
		LineAttributes l2 = new LineAttributes();
		l2.setLineAntialiasingEnable(true);
		l2.setLineWidth(1.0f);
		l2.setLinePattern(LineAttributes.PATTERN_SOLID);
		cacheLineAttributes(l2, stringTable[19]);
		cacheLineAttributes(l2, stringTable[7]);
		cacheLineAttributes(l2, stringTable[99]);
		cacheLineAttributes(l2, stringTable[21]);
		LineAttributes l3 = new LineAttributes();
		l3.setLineAntialiasingEnable(true);
		l3.setLineWidth(2.0f);
		l3.setLinePattern(LineAttributes.PATTERN_SOLID);
		cacheLineAttributes(l3, stringTable[48]);
		LineAttributes l4 = new LineAttributes();
		l4.setLineAntialiasingEnable(true);
		l4.setLineWidth(2.0f);
		l4.setLinePattern(LineAttributes.PATTERN_DOT);
		cacheLineAttributes(l4, stringTable[52]);
		cacheLineAttributes(l4, stringTable[84]);
		LineAttributes l5 = new LineAttributes();
		l5.setLineAntialiasingEnable(true);
		l5.setLineWidth(1.0f);
		l5.setLinePattern(LineAttributes.PATTERN_DOT);
		cacheLineAttributes(l5, stringTable[11]);
		cacheLineAttributes(l5, stringTable[4]);
		LineAttributes l6 = new LineAttributes();
		l6.setLineAntialiasingEnable(true);
		l6.setLineWidth(1.0f);
		cacheLineAttributes(l6, stringTable[68]);
		cacheLineAttributes(l6, stringTable[83]);
		cacheLineAttributes(l6, stringTable[102]);
		cacheLineAttributes(l6, stringTable[0]);
		LineAttributes l7 = new LineAttributes();
		l7.setLineAntialiasingEnable(true);
		l7.setLineWidth(3.0f);
		cacheLineAttributes(l7, stringTable[49]);
		cacheLineAttributes(l7, stringTable[18]);
		cacheLineAttributes(l7, stringTable[17]);
		cacheLineAttributes(l7, stringTable[43]);
		LineAttributes l8 = new LineAttributes();
		l8.setLineAntialiasingEnable(true);
		l8.setLineWidth(2.0f);
		cacheLineAttributes(l8, stringTable[90]);
		LineAttributes l9 = new LineAttributes();
		l9.setLineAntialiasingEnable(true);
		l9.setLineWidth(6.0f);
		cacheLineAttributes(l9, stringTable[23]);
		LineAttributes l10 = new LineAttributes();
		l10.setLineAntialiasingEnable(true);
		l10.setLineWidth(2.0f);
		cacheLineAttributes(l10, stringTable[65]);
		cacheLineAttributes(l10, stringTable[20]);
		// Filled polygons with no culling. The back-face normal flip makes back faces lit like
		// front faces, so both sides of a surface are visible.
		PolygonAttributes p1 = new PolygonAttributes();
		p1.setPolygonMode(PolygonAttributes.POLYGON_FILL);
		p1.setCullFace(PolygonAttributes.CULL_NONE);
		p1.setBackFaceNormalFlip(true);
		cachePolygonAttributes(p1, stringTable[59]);
		cachePolygonAttributes(p1, stringTable[72]);
		cachePolygonAttributes(p1, stringTable[45]);
		cachePolygonAttributes(p1, stringTable[38]);
		cachePolygonAttributes(p1, stringTable[73]);
		cachePolygonAttributes(p1, stringTable[12]);
		cachePolygonAttributes(p1, stringTable[28]);
		cachePolygonAttributes(p1, stringTable[88]);
		// Back faces are culled, so only front faces are drawn.
		PolygonAttributes p2 = new PolygonAttributes();
		p2.setPolygonMode(PolygonAttributes.POLYGON_FILL);
		p2.setCullFace(PolygonAttributes.CULL_BACK);
		cachePolygonAttributes(p2, stringTable[15]);
		cachePolygonAttributes(p2, stringTable[2]);
		cachePolygonAttributes(p2, stringTable[29]);
		// Polygons are drawn as outlines, with no culling.
		PolygonAttributes p3 = new PolygonAttributes();
		p3.setPolygonMode(PolygonAttributes.POLYGON_LINE);
		p3.setCullFace(PolygonAttributes.CULL_NONE);
		cachePolygonAttributes(p3, stringTable[93]);
		// In Java 3D a transparency of 0 is opaque and 1 is fully transparent, so the four levels
		// range from nearly opaque (0.1) to invisible (1.0).
		TransparencyAttributes t1 = new TransparencyAttributes();
		t1.setTransparencyMode(TransparencyAttributes.FASTEST);
		t1.setTransparency(0.1f);
		cacheTransparencyAttributes(t1, stringTable[41]);
		TransparencyAttributes t2 = new TransparencyAttributes();
		t2.setTransparencyMode(TransparencyAttributes.FASTEST);
		t2.setTransparency(0.3f);
		cacheTransparencyAttributes(t2, stringTable[30]);
		cacheTransparencyAttributes(t2, stringTable[74]);
		cacheTransparencyAttributes(t2, stringTable[85]);
		cacheTransparencyAttributes(t2, stringTable[36]);
		cacheTransparencyAttributes(t2, stringTable[53]);
		cacheTransparencyAttributes(t2, stringTable[42]);
		cacheTransparencyAttributes(t2, stringTable[58]);
		cacheTransparencyAttributes(t2, stringTable[100]);
		cacheTransparencyAttributes(t2, stringTable[38]);
		cacheTransparencyAttributes(t2, stringTable[73]);
		cacheTransparencyAttributes(t2, stringTable[12]);
		cacheTransparencyAttributes(t2, stringTable[26]);
		cacheTransparencyAttributes(t2, stringTable[70]);
		cacheTransparencyAttributes(t2, stringTable[82]);
		cacheTransparencyAttributes(t2, stringTable[13]);
		cacheTransparencyAttributes(t2, stringTable[86]);
		cacheTransparencyAttributes(t2, stringTable[27]);
		cacheTransparencyAttributes(t2, stringTable[89]);
		cacheTransparencyAttributes(t2, stringTable[96]);
		cacheTransparencyAttributes(t2, stringTable[104]);
		cacheTransparencyAttributes(t2, stringTable[63]);
		cacheTransparencyAttributes(t2, stringTable[95]);
		TransparencyAttributes t3 = new TransparencyAttributes();
		t3.setTransparencyMode(TransparencyAttributes.FASTEST);
		t3.setTransparency(0.7f);
		cacheTransparencyAttributes(t3, stringTable[54]);
		TransparencyAttributes t4 = new TransparencyAttributes();
		t4.setTransparencyMode(TransparencyAttributes.FASTEST);
		t4.setTransparency(1.0f);
		cacheTransparencyAttributes(t4, stringTable[80]);
		// A key can appear in several maps, such as this one also held in the polygon cache. Each
		// map is looked up independently.
		cacheTransparencyAttributes(t4, stringTable[72]);
		cacheTransparencyAttributes(t4, stringTable[91]);
		cacheTransparencyAttributes(t4, stringTable[37]);
		registerOverrideColor(AppearanceStyles.whiteVec, stringTable[41]);
		registerOverrideColor(AppearanceStyles.whiteVec, stringTable[32]);
		registerOverrideColor(AppearanceStyles.whiteVec, stringTable[3]);
		// If loadSettings has not run, the axis vectors are still null, and overrideVectorFor
		// treats a null entry as no override.
		registerOverrideColor(AppearanceStyles.xAxisVec, stringTable[55]);
		registerOverrideColor(AppearanceStyles.yAxisVec, stringTable[87]);
		registerOverrideColor(AppearanceStyles.zAxisVec, stringTable[5]);
		registerOverrideColor(AppearanceStyles.redVec, stringTable[39]);
		registerOverrideColor(AppearanceStyles.blueVec, stringTable[1]);
		registerOverrideColor(AppearanceStyles.greenVec, stringTable[101]);
		registerOverrideColor(AppearanceStyles.redVec, stringTable[79]);
		registerOverrideColor(AppearanceStyles.yellowVec, stringTable[64]);
		registerOverrideColor(AppearanceStyles.yellowVec, stringTable[98]);
		registerOverrideColor(AppearanceStyles.yellowVec, stringTable[72]);
		registerOverrideColor(AppearanceStyles.greenVec, stringTable[38]);
		registerOverrideColor(AppearanceStyles.greenVec, stringTable[73]);
		registerOverrideColor(AppearanceStyles.redVec, stringTable[12]);
		registerOverrideColor(AppearanceStyles.whiteVec, stringTable[60]);
		registerOverrideColor(AppearanceStyles.redVec, stringTable[40]);
		// </editor-fold>
		defaultAppearance = buildAppearance(cacheKeyFor(ColorRole.UNSELECTED, stringTable[81], "", "", AppearanceStyles.yellowColor, null, false)); }
	/**
	 * Order of precedence: a non-null override for the label, then selectedVec for
	 * SELECTED_VERTEX, then fallbackVec when color is null, then the color itself converted to a
	 * 0..1 vector.
	 */
	public static Color3f2 overrideVectorFor(ColorRole role, String label, Color color) {
		Color3f2 override = null;
		if (overrideColors.containsKey(label))
			override = overrideColors.get(label);
		if(override != null) {
			return override; }
        switch (role) {
            case SELECTED_VERTEX:
                return AppearanceStyles.selectedVec;
            default:
                break;
        }
        if(color == null) return AppearanceStyles.fallbackVec;
        // Example: Color(255, 128, 0) gives (1.0, about 0.502, 0.0).
        Color3f2 colorVec = new Color3f2((float) color.getRed() / 255, (float) color.getGreen() / 255, (float) color.getBlue() / 255);
        return colorVec;
    }
	/**
	 * ObjMaterial.create derives the key from the arguments together with the cache maps.
	 */
	private String cacheKeyFor(ColorRole role, String label, String type, String defaultBasename, Color color, RenderContext ctx, boolean clipped) {
		return ObjMaterial.create(role, label, type, defaultBasename, color, ctx, clipped, transparencyCache, polygonCache, lineCache, pointCache, materialCache); }
	/**
	 * Combines the cached entries for the key with the shared line and rendering attributes and
	 * the current static scales and shininess.
	 */
	private Appearance buildAppearance(String cacheKey) {
		return ObjMaterial.create(cacheKey, transparencyCache, polygonCache, lineCache, pointCache, materialCache, lineAttributes, renderingAttributes, lineScaleX, lineScaleY, lineScaleZ, shininess); }
	/**
	 * Takes 0..255 integer channels and scales them to floats, so (255, 0, 0) gives a diffuse of
	 * (1, 0, 0). Ambient is black and specular is mid-gray 0.5.
	 */
	public static Material createMaterial(int r, int g, int b, float shininess) {
		Color3f2 diffuseVec = new Color3f2(r/255.0f,g/255.0f,b/255.0f);
		Material m = new Material();
		m.setCapability(Material.ALLOW_COMPONENT_READ);
		m.setCapability(Material.ALLOW_COMPONENT_WRITE);
		m.setLightingEnable(true);
		m.setShininess(shininess);
		m.setDiffuseColor(diffuseVec);
		m.setAmbientColor(new Color3f2(0,0,0));
		m.setSpecularColor(new Color3f2(0.5f,0.5f,0.5f));
		return m; }
	/**
	 * Order of precedence: the material's diffuse color, then the textColors entry for the label,
	 * then fallbackColor. If the first two miss, fallbackColor must be non-null, or getRed throws
	 * NullPointerException.
	 */
	public static Color3f2 textVectorFor(ColorRole role, String label, Color fallbackColor, Appearance appearance) {
		Color3f2 textVec;
		if(appearance != null) {
			Material material = appearance.getMaterial();
			if(material != null) {
				textVec = new Color3f2();
				material.getDiffuseColor(textVec);
				return textVec; } }
		Color3f2 override = null;
		if(textColors.containsKey(label)) {
			override = textColors.get(label); }
		if(override != null) {
			return override; }
		float r = (float)fallbackColor.getRed();
		float g = (float)fallbackColor.getGreen();
		float b = (float)fallbackColor.getBlue();
		textVec = new Color3f2(r/255, g/255, b/255);
		return textVec; }
	/**
	 * Same chain as textVectorFor, except that SELECTED_VERTEX returns selectedVec first and the
	 * override map is selectedColors.
	 */
	public static Color3f2 selectionVectorFor(ColorRole role, String label, Color fallbackColor, Appearance appearance) {
		Color3f2 highlight;
		if(role == ColorRole.SELECTED_VERTEX) {
			highlight = AppearanceStyles.selectedVec;
			return highlight; }
		if(appearance != null) {
			Material material = appearance.getMaterial();
			if(material != null) {
				highlight = new Color3f2();
				material.getDiffuseColor(highlight);
				return highlight; } }
		Color3f2 override = null;
		if(selectedColors.containsKey(label)) {
			override = selectedColors.get(label); }
		if(override != null) {
			return override; }
		float r = (float)fallbackColor.getRed();
		float g = (float)fallbackColor.getGreen();
		float b = (float)fallbackColor.getBlue();
		Color3f2 highlightVec = new Color3f2(r/255, g/255, b/255);
		return highlightVec; }
	/**
	 * Color form of selectionVectorFor. Vectors go through presetColorOf, so a vector that matches
	 * a named color returns that constant's Color. fallbackColor is returned unchanged and may be
	 * null.
	 */
	public static Color selectionColorFor(ColorRole role, String label, Color fallbackColor, Appearance appearance) {
		Color3f2 selectedVec;
		if(role == ColorRole.SELECTED_VERTEX) {
			return AppearanceStyles.selectedColor; }
		if(appearance != null) {
			Material presentMaterial = appearance.getMaterial();
			if(presentMaterial != null) {
				selectedVec = new Color3f2();
				presentMaterial.getDiffuseColor(selectedVec);
				return presetColorOf(selectedVec); } }
		Color3f2 override = null;
		if(selectedColors.containsKey(label)) {
			override = selectedColors.get(label); }
		if(override != null) {
			return presetColorOf(override); }
		return fallbackColor; }
	/**
	 * The Appearance returned is shared by every caller whose arguments produce the same key, so a
	 * caller must copy it before modifying it. A debug line is logged each time the cache size
	 * reaches a multiple of ten.
	 */
	public Appearance appearanceFor(ColorRole role, String label, String type, String defaultBasename, Color color, RenderContext ctx, boolean clipped) {
		String cacheKey = cacheKeyFor(role, label, type, defaultBasename, color, ctx, clipped);
		Appearance appearance = appearanceCache.get(cacheKey);
		if (appearance == null) {
			appearance = buildAppearance(cacheKey);
			appearanceCache.put(cacheKey, appearance);
			if(appearanceCache.size() % 10 == 0)
				Log.logger.debug(new StringBuilder(stringTable[92]).append(appearanceCache.size()).toString()); }
		return appearance; }
	/**
	 * Selection outranks hover, which outranks the unselected state. The cached appearance is
	 * never modified here: each adjustment works on a deep copy.
	 */
	public Appearance resolveAppearance(String label, boolean isSelected, boolean isMouseOverride, float alpha, String type, String defaultBasename, Color color, RenderContext ctx, boolean clipped) {
		ColorRole role = ColorRole.UNSELECTED;
		if(isSelected) {
			role = ColorRole.SELECTED; }
		else if(isMouseOverride) {
			role = ColorRole.HOVERED; }
		Appearance appearance = appearanceFor(role, label, type, null, color, ctx, clipped);
		// An alpha of -1 means no alpha adjustment. Selected, hovered and stringTable[46]-typed
		// objects keep their cached transparency.
		if(!stringTable[46].equals(type) && !isSelected && !isMouseOverride && alpha != -1.0f) {
			// Only the copy gets the new transparency, so the shared cached Appearance keeps its
			// original one.
			Appearance temp = (Appearance) appearance.cloneNodeComponent(true);
			TransparencyAttributes t = new TransparencyAttributes();
			t.setTransparencyMode(TransparencyAttributes.FASTEST);
			t.setTransparency(alpha);
			temp.setTransparencyAttributes(t);
			appearance = temp; }
		// Wireframe is applied after transparency. When both apply, the appearance is copied twice
		// and the second copy keeps the first one's transparency.
		if(AppContext2.getCurrent() != null && AppContext2.getCurrent().isWireframe()) {
			Appearance temp = (Appearance) appearance.cloneNodeComponent(true);
			PolygonAttributes p = new PolygonAttributes();
			p.setPolygonMode(PolygonAttributes.POLYGON_LINE);
			temp.setPolygonAttributes(p);
			appearance = temp; }
		return appearance; }
	// </editor-fold>


	private static final String[] stringTable;
	static {
		// The highest index read anywhere in the file is 104, which fits in 105 slots.
		String[] decoded = new String[105];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The char is used as a number. After the first chunk, each chunk's length is read from
		// the character that precedes it in the data.
		char chunkLength = '!';
		int key = 15;
		boolean secondPart = false;
		int offset = -1;
		// two packed sections of XOR-masked chunks; each chunk is followed by the length of the next one
		while (true) {
			offset++;
			// offset was just advanced past the length character, so the substring covers exactly
			// one chunk.
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				// The mask repeats every seven characters and is XORed with the section key. For
				// example, position 9 gives 9 % 7 = 2, mask 2, and 15 ^ 2 = 13 in the first
				// section.
				switch (pos % 7) {
					case 0:
						mask = 2;
						break;
					case 1:
						mask = 8;
						break;
					case 2:
						mask = 2;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 93;
						break;
					case 5:
						mask = 9;
						break;
					default:
						mask = 8;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			// Interning makes the entries identical to equal string constants elsewhere.
			decoded[count++] = new String(chars).intern();
			// If data remains, the next character is read as the next chunk's length, and the
			// loop's increment skips past it.
			if ((offset += chunkLength) < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			// The loop ends when the second section runs out.
			if (secondPart)
				break;
			secondPart = true;
			data = "";
			dataLength = data.length();
			// The second section restarts with its own first length and key, and fills the table
			// where the first one stopped.
			chunkLength = '\u0016';
			key = 100;
			offset = -1;
		}
		stringTable = decoded;
		// This must run after stringTable is assigned, because the font family comes from it.
		fontAttributes.put(TextAttribute.FAMILY, stringTable[67]);
		fontAttributes.put(TextAttribute.FOREGROUND, Color.WHITE);
		fontAttributes.put(TextAttribute.SIZE, new Float(15.0f));
	}
}
