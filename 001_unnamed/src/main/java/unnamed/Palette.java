/*
 * Holds the rendering styles for a 3D view and its 2D overlay. A static block fills a string
 * table, and its entries serve as keys for settings, attribute caches and colour maps. Building a
 * Palette fills per-instance caches of line, point, polygon and transparency attributes, adds
 * entries to the shared static colour maps and makes a default appearance. getAppearance turns a
 * render state into a key and builds each Appearance once. applyConfig overwrites the static
 * parameters and axis colours that later construction and appearance building read, so it should
 * run before a Palette is made.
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

/**
 * Static state (colour maps, sizes, axis vectors) is shared by every instance and caller, while
 * the attribute caches and appearance cache belong to one instance; each constructor call re-puts
 * the same entries into the static colour maps.
 */
public class Palette {

    /**
     * Must be assigned before the later static block that reads entry 84 for the font family; Java
     * runs static initialisers in textual order, and this block comes first.
     */
    private static final String[] stringTable;

    // Decodes the packed string table
    static {
        // Sized for indices 0 to 104, the highest index read anywhere here; if the two blocks
        // produced more entries, the store would throw ArrayIndexOutOfBoundsException.
        final String[] table = new String[105];
        // The first block starts at index 0 and returns the next free index, so the second block
        // continues right after it with its own first chunk length and key.
        final int count = decodeBlock(table, 0, "", 23, 13);
        decodeBlock(table, count, "", 16, 84);
        stringTable = table;
    }

    // Each chunk is followed by a char holding the length of the next chunk
    private static int decodeBlock(final String[] table, int count, final String data, final int firstLength, final int key) {
        // The layout is: chunk, length char, chunk, length char, and so on. pos starts at -1 so
        // that the increment at the top of each pass skips the length char, and on the first pass
        // lands on 0. Example with first length 3 over "abc" + (char)2 + "de": pass one reads
        // [0,3) and moves pos to 3, then reads length 2; pass two moves pos to 4, reads [4,6) and
        // stops because pos reaches 6.
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            table[count++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            // Returns the count of entries written so far, which the caller uses as the start
            // index for the next block.
            if (pos >= data.length()) return count;
            chunkLength = data.charAt(pos);
        }
    }

    /**
     * XORs each char with key ^ mask, where the mask cycles with the char's position modulo 7, so
     * index 8 uses the same mask as index 1. XOR is its own inverse, so the same routine maps
     * values both ways.
     */
    private static String decode(final String encoded, final int key) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 23;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 26;
                    break;
                case 3:
                    mask = 78;
                    break;
                case 4:
                    mask = 80;
                    break;
                case 5:
                    mask = 77;
                    break;
                default:
                    mask = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interning makes equal decoded strings share one instance, although the map lookups here
        // compare with equals anyway.
        return new String(chars).intern();
    }

    // Named palette colors and their vector forms
    public static final Color whiteColor = NamedColor.COLOR_WHITE.getColor();
    /**
     * Both forms of each pair come from one enum constant, so findNamedColor can map these vectors
     * back to exactly these Color objects.
     */
    public static final Color3f2 whiteVector = NamedColor.COLOR_WHITE.getVector();
    public static final Color redColor = NamedColor.COLOR_RED.getColor();
    public static final Color3f2 redVector = NamedColor.COLOR_RED.getVector();
    public static final Color greenColor = NamedColor.COLOR_GREEN.getColor();
    public static final Color3f2 greenVector = NamedColor.COLOR_GREEN.getVector();
    public static final Color blueColor = NamedColor.COLOR_BLUE.getColor();
    public static final Color3f2 blueVector = NamedColor.COLOR_BLUE.getVector();
    public static final Color yellowColor = NamedColor.COLOR_YELLOW.getColor();
    public static final Color3f2 yellowVector = NamedColor.COLOR_YELLOW.getVector();
    public static final Color lightGrayColor = NamedColor.COLOR_LIGHT_GRAY.getColor();
    public static final Color3f2 lightGrayVector = NamedColor.COLOR_LIGHT_GRAY.getVector();
    public static final Color darkGrayColor = NamedColor.COLOR_DARK_GRAY.getColor();
    public static final Color3f2 darkGrayVector = NamedColor.COLOR_DARK_GRAY.getVector();
    public static final Color blackColor = NamedColor.COLOR_BLACK.getColor();
    public static final Color3f2 blackVector = NamedColor.COLOR_BLACK.getVector();

    /** How the outlines of markers are laid over the view: drawn over it, opaque. */
    public static final Composite outlineStroke = AlphaComposite.SrcOver;

    /**
     * Returns a new, empty Appearance each time and bypasses appearanceCache.
     */
    public static Appearance newAppearance() {
        return new Appearance();
    }

    /**
     * Scans the NamedColor constants in declaration order and returns the Color of the first one
     * whose vector equals the argument. Otherwise it scales each component by 255 and truncates,
     * so (0.5, 0.5, 0.5) gives (127, 127, 127). A component outside 0..1 yields a channel outside
     * 0..255, which java.awt.Color rejects with IllegalArgumentException.
     */
    public static Color findNamedColor(final Color3f2 color) {
        for (final NamedColor namedColor : NamedColor.values()) {
            if (namedColor.getVector().equals(color)) return namedColor.getColor();
        }
        return new Color((int)(color.x * 255), (int)(color.y * 255), (int)(color.z * 255));
    }

    /**
     * Stores a deep clone, so each key gets its own copy; the constructor can reuse one attributes
     * object for several keys, and later changes to one key's copy leave the others unchanged. The
     * four cache methods below follow the same rule.
     */
    private void cacheMaterial(final Material m, final String key) {
        this.materialCache.put(key, (Material)m.cloneNodeComponent(true));
    }

    private void cachePoint(final PointAttributes pa, final String key) {
        this.pointCache.put(key, (PointAttributes)pa.cloneNodeComponent(true));
    }

    private void cacheLine(final LineAttributes la, final String key) {
        this.lineCache.put(key, (LineAttributes)la.cloneNodeComponent(true));
    }

    private void cacheTransparency(final TransparencyAttributes ta, final String key) {
        this.transparencyCache.put(key, (TransparencyAttributes)ta.cloneNodeComponent(true));
    }

    private void cachePolygon(final PolygonAttributes pa, final String key) {
        this.polygonCache.put(key, (PolygonAttributes)pa.cloneNodeComponent(true));
    }

    /**
     * Sets the same transparency value on every entry in this instance's transparency cache and
     * skips keys that map to null.
     */
    private void setAllTransparency(final float transparency) {
        for (final Map.Entry<String, TransparencyAttributes> entry : this.transparencyCache.entrySet()) {
            final TransparencyAttributes ta = entry.getValue();
            if (ta != null) {
                ta.setTransparency(transparency);
            }
        }
    }

    /**
     * Writes to the static map shared by all instances; a repeated key replaces the earlier
     * vector.
     */
    private static void putSelectedColor(final Color3f2 vector, final String key) {
        selectedColors.put(key, vector);
    }

    /**
     * Fills the map that resolveCustomVector consults after an appearance's material.
     */
    public static void putCustomColor(final Color3f2 color, final String key) {
        customColors.put(key, color);
    }

    /**
     * Precedence: the diffuse colour of the appearance's material if there is one, then the
     * custom-colour entry for testName, then fill scaled to 0..1. For example, fill (255, 128, 0)
     * becomes (1.0, 0.502, 0.0). fill must be non-null when neither earlier source supplies a
     * colour.
     */
    public static Color3f2 resolveCustomVector(final SelectionState renderMode, final String testName, final Color fill, final Appearance app) {
        if (app != null) {
            final Material mat = app.getMaterial();
            if (mat != null) {
                final Color3f2 v = new Color3f2();
                mat.getDiffuseColor(v);
                return v;
            }
        }
        Color3f2 v = null;
        // A key that is present but mapped to null falls through to the fill colour, just like a
        // missing key.
        if (customColors.containsKey(testName)) {
            v = customColors.get(testName);
        }
        if (v != null) return v;
        return new Color3f2(((float)fill.getRed()) / 255, ((float)fill.getGreen()) / 255,
                ((float)fill.getBlue()) / 255);
    }

    /**
     * Same precedence as resolveCustomVector, but it uses the selected-colour map, and the
     * SELECTED_VERTEX mode returns selectedVertexVector before anything else, even when the
     * appearance has a material.
     */
    public static Color3f2 resolveSelectedVector(final SelectionState renderMode, final String testName, final Color fill, final Appearance app) {
        if (renderMode == SelectionState.SELECTED_VERTEX) return selectedVertexVector;
        if (app != null) {
            final Material mat = app.getMaterial();
            if (mat != null) {
                final Color3f2 v = new Color3f2();
                mat.getDiffuseColor(v);
                return v;
            }
        }
        Color3f2 v = null;
        if (selectedColors.containsKey(testName)) {
            v = selectedColors.get(testName);
        }
        if (v != null) return v;
        return new Color3f2(((float)fill.getRed()) / 255, ((float)fill.getGreen()) / 255,
                ((float)fill.getBlue()) / 255);
    }

    /**
     * Colour form of resolveSelectedVector. Vectors from a material or from the map go through
     * findNamedColor, so exact palette vectors come back as the matching named Color. With no
     * match, fill is returned unchanged, null included.
     */
    public static Color resolveSelectedColor(final SelectionState renderMode, final String testName, final Color fill, final Appearance app) {
        if (renderMode == SelectionState.SELECTED_VERTEX) return selectedVertexColor;
        if (app != null) {
            final Material mat = app.getMaterial();
            if (mat != null) {
                final Color3f2 v = new Color3f2();
                mat.getDiffuseColor(v);
                return findNamedColor(v);
            }
        }
        Color3f2 v = null;
        if (selectedColors.containsKey(testName)) {
            v = selectedColors.get(testName);
        }
        if (v != null) {
            return findNamedColor(v);
        }
        return fill;
    }

    /**
     * Fills the static map that resolveFallbackVector checks first.
     */
    private static void putOverrideColor(final Color3f2 vector, final String key) {
        overrideColors.put(key, vector);
    }

    /**
     * Truncates rather than rounds: 0.999 gives 254 and only 1.0 gives 255. Components outside
     * 0..1 make the Color constructor throw.
     */
    public static Color vectorToColor(final Color3f2 vector) {
        return new Color((int) (vector.x * 255), (int) (vector.y * 255), (int) (vector.z * 255));
    }

    /**
     * Divides each 0..255 channel by 255, so 255 maps to 1.0 and 0 to 0.0; alpha is dropped.
     */
    public static Color3f2 colorToVector(final Color color) {
        return new Color3f2(((float) color.getRed()) / 255, ((float) color.getGreen()) / 255, ((float) color
                .getBlue()) / 255);
    }

    // Reads the rendering settings from the configuration
    public static void applyConfig(final AppContext3 ac) {
        // With a null context, a freshly constructed ConfigMap is read instead of the context's
        // settings.
        final ConfigMap config = ac == null ? new ConfigMap() : ac.getSettings();

        // Numeric settings are expected as Double and narrowed to float; a value of another type
        // throws ClassCastException.
        if (config.containsKey(Palette.stringTable[35])) shininess = (float) ((Double) config.get(Palette.stringTable[37])).doubleValue();

        if (config.containsKey(Palette.stringTable[80])) {
            // The vector and its Color are updated together, so the resolve methods return
            // matching colours for SELECTED_VERTEX.
            selectedVertexVector = (Color3f2) config.get(Palette.stringTable[97]);
            selectedVertexColor = findNamedColor(selectedVertexVector);
        }

        if (config.containsKey(Palette.stringTable[94])) {
            // Width settings cascade from general to specific: a point size sets all three, a
            // wide-line width then replaces both widths, and a line width replaces lineWidth
            // alone.
            pointSize = (float) ((Double) config.get(Palette.stringTable[66])).doubleValue();
            wideLineWidth = pointSize;
            lineWidth = pointSize;
        }
        if (config.containsKey(Palette.stringTable[61])) {
            wideLineWidth = (float) ((Double) config.get(Palette.stringTable[0])).doubleValue();
            lineWidth = wideLineWidth;
        }
        if (config.containsKey(Palette.stringTable[90])) lineWidth = (float) ((Double) config.get(Palette.stringTable[25])).doubleValue();
        // Runs whatever the settings say, so wideLineWidth ends as twice lineWidth and any
        // wide-width value read above is overwritten. With only a point size of 3, lineWidth is 3
        // and wideLineWidth is 6; with no width settings, the earlier lineWidth (1.0 by default)
        // gives 2.0.
        wideLineWidth = 2 * lineWidth;

        if (config.containsKey(Palette.stringTable[58])) {
            // Scale settings cascade the same way: a general scale sets all four, a B scale then
            // sets A, B and C, and separate A and C values replace those two. With a scale of 2
            // and an A of 5, the result is A 5, B 2 and C 2.
            scale = (float) ((Double) config.get(Palette.stringTable[64])).doubleValue();
            scaleB = scale;
            scaleA = scale;
            scaleC = scale;
        }
        if (config.containsKey(Palette.stringTable[1])) {
            scaleB = (float) ((Double) config.get(Palette.stringTable[17])).doubleValue();
            scaleA = scaleB;
            scaleC = scaleB;
        }
        if (config.containsKey(Palette.stringTable[34])) scaleA = (float) ((Double) config.get(Palette.stringTable[83])).doubleValue();
        if (config.containsKey(Palette.stringTable[100])) scaleC = (float) ((Double) config.get(Palette.stringTable[31])).doubleValue();

        // The alpha-test function must be an Integer. These two values are copied into
        // renderingAttributes only when a Palette is constructed, so instances made before this
        // call keep the old ones.
        if (config.containsKey(Palette.stringTable[82])) alphaTestFunction = ((Integer) config.get(Palette.stringTable[43])).intValue();
        if (config.containsKey(Palette.stringTable[65])) alphaTestValue = (float) ((Double) config.get(Palette.stringTable[19])).doubleValue();

        // Read whatever the settings contain: missing keys give null, which the next lines replace
        // with red, green and blue.
        axisXVector = (Color3f2) config.get(Palette.stringTable[93]);
        axisYVector = (Color3f2) config.get(Palette.stringTable[47]);
        axisZVector = (Color3f2) config.get(Palette.stringTable[86]);

        if (axisXVector == null) axisXVector = new Color3f2(Color.red);
        if (axisYVector == null) axisYVector = new Color3f2(Color.green);
        if (axisZVector == null) axisZVector = new Color3f2(Color.blue);
    }

    /**
     * Public and mutable. It is filled by the following static block, which runs after stringTable
     * is set: family from table entry 84, white foreground, size 15.
     */
    public static final Hashtable<TextAttribute, Object> fontAttributes = new Hashtable<TextAttribute, Object>();

    static {
        fontAttributes.put(TextAttribute.FAMILY, stringTable[84]);
        fontAttributes.put(TextAttribute.FOREGROUND, Color.WHITE);
        fontAttributes.put(TextAttribute.SIZE, new Float(15.0F));
    }

    public static final int SLOT_COUNT_A = 5;
    public static final int SLOT_COUNT_B = 0;

    /**
     * Line attributes shared by this instance; the constructor allows width writes, and they are
     * handed with renderingAttributes to Appearance2.createAppearance.
     */
    private LineAttributes lineAttributes = null;

    private Material material = null;
    private ColoringAttributes coloringAttributes = null;
    private RenderingAttributes renderingAttributes = null;
    private TextureAttributes textureAttributes = null;

    /**
     * Each of these composites paints source over destination with the source alpha scaled by 0.5,
     * 0.2 and 0.1 respectively.
     */
    public static final Composite alphaHalf = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
            0.5f);
    public static final Composite alphaFifth = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
            0.2f);
    public static final Composite alphaTenth = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
            0.1f);
    /** How markers are drawn: half see-through, and opaque while highlighted. */
    public static final Composite NORMAL_COMPOSITE = alphaHalf;
    public static final Composite HIGHLIGHT_COMPOSITE = AlphaComposite.SrcOver;

    /**
     * Null until applyConfig runs. The constructor stores whatever they hold at that moment in the
     * override map.
     */
    private static Color3f2 axisXVector;
    private static Color3f2 axisYVector;
    private static Color3f2 axisZVector;

    public static final int SLOT_COUNT_C = 12;
    public static final int SLOT_COUNT_D = 6;
    public static final int SLOT_COUNT_E = 4;
    public static final int SLOT_COUNT_F = 12;
    private static final boolean DEBUG_MODE = false;

    /**
     * Paired with selectedVertexVector below; applyConfig updates both at once, and code that
     * assigns one directly should keep the two matching.
     */
    public static Color selectedVertexColor = whiteColor;
    /** The colour dimension lines and their labels are drawn in. */
    public static Color dimensionColor = yellowColor;
    public static Color3f2 selectedVertexVector = whiteVector;

    /**
     * Returned by resolveFallbackVector when no override applies, the mode is not SELECTED_VERTEX
     * and fill is null.
     */
    public static Color3f2 fallbackVector = blueVector;

    // Rendering parameters, overridable through the configuration
    private static float scale = 1.0f;
    /**
     * Copied from scale's value during class initialisation; later changes to scale reach these
     * only through applyConfig's cascade.
     */
    private static float scaleA = scale;
    private static float scaleB = scale;
    private static float scaleC = scale;
    private static float pointSize = 1.0f;
    private static float lineWidth = 1.0f;
    /**
     * Starts equal to lineWidth (1.0) rather than double it; the doubling happens only in
     * applyConfig.
     */
    private static float wideLineWidth = lineWidth;
    /**
     * Passed unchanged to RenderingAttributes.setAlphaTestFunction in the constructor.
     */
    private static int alphaTestFunction = 2;
    private static float alphaTestValue = 1.0f;

    /**
     * Read by the constructor's material and by every buildAppearance call, so its value at build
     * time is what an appearance gets.
     */
    private static float shininess = 64.0f;

    public static float pickScale = 1f;
    public static float selectionWidth = 2f;
    public static float outlineWidth = 5.0f;

    /**
     * Static HashMaps shared across all instances, without synchronisation: selected colours feed
     * the resolveSelected methods, custom colours feed resolveCustomVector, and overrides feed
     * resolveFallbackVector.
     */
    public static Map<String, Color3f2> selectedColors = new HashMap<String, Color3f2>();
    public static Map<String, Color3f2> customColors = new HashMap<String, Color3f2>();
    public static Map<String, Color3f2> overrideColors = new HashMap<String, Color3f2>();

    private ConfigMap properties = new ConfigMap();

    /**
     * Filled by the constructor and passed by reference to both key creation and appearance
     * creation.
     */
    private Map<String, TransparencyAttributes> transparencyCache = new HashMap<String, TransparencyAttributes>();
    private Map<String, PolygonAttributes> polygonCache = new HashMap<String, PolygonAttributes>();
    private Map<String, LineAttributes> lineCache = new HashMap<String, LineAttributes>();
    private Map<String, PointAttributes> pointCache = new HashMap<String, PointAttributes>();
    private Map<String, Material> materialCache = new HashMap<String, Material>();

    /**
     * Keyed by buildKey's result; getAppearance adds entries and nothing here removes them.
     */
    private Map<String, Appearance> appearanceCache = new HashMap<String, Appearance>();

    public Appearance defaultAppearance;

    /**
     * Checks the override map first, so an override wins even in SELECTED_VERTEX mode, unlike
     * resolveSelectedVector. A key stored with a null vector, such as an axis colour saved before
     * applyConfig ran, is treated as absent. After that come the selected-vertex vector, then
     * fallbackVector for a null fill, then fill scaled to 0..1.
     */
    public static Color3f2 resolveFallbackVector(final SelectionState renderMode, final String testName, final Color fill) {
        Color3f2 v = null;
        if (overrideColors.containsKey(testName)) v = overrideColors.get(testName);
        if (v != null) return v;
        else if (renderMode == SelectionState.SELECTED_VERTEX) return selectedVertexVector;
        else if (fill == null) return fallbackVector;
        else return new Color3f2(((float) fill.getRed()) / 255, ((float) fill.getGreen()) / 255,
                ((float) fill.getBlue()) / 255);
    }

    /**
     * Delegates to Appearance2.createKey with this instance's caches; cache hits in getAppearance
     * depend on equal inputs producing equal keys.
     */
    private String buildKey(final SelectionState renderMode, final String name, final String coloringStyle, final String testName, final Color c, final Context context, final boolean pickingMode) {
        return Appearance2.createKey(renderMode, name, coloringStyle, testName, c, context, pickingMode,
                transparencyCache, polygonCache, lineCache, pointCache, materialCache);
    }

    /**
     * Passes the current static sizes and shininess, so an appearance keeps the values in force
     * when it was built; cached appearances do not follow a later applyConfig.
     */
    private Appearance buildAppearance(final String key) {
        return Appearance2.createAppearance(key, transparencyCache, polygonCache, lineCache, pointCache, materialCache,
                lineAttributes, renderingAttributes, pointSize, lineWidth, wideLineWidth, shininess);
    }

    /**
     * Scales 0..255 channels to 0..1, so (255, 0, 128) gives a diffuse colour of about (1, 0,
     * 0.502). The ambient colour is black and the specular colour is mid grey, and read and write
     * capabilities let the components change after the material is live.
     */
    public static Material createMaterial(final int r, final int g, final int b, final float shininess) {
        final Color3f2 color = new Color3f2((float) r / 255, (float) g / 255, (float) b / 255);
        final Material mat = new Material();
        mat.setCapability(Material.ALLOW_COMPONENT_READ);
        mat.setCapability(Material.ALLOW_COMPONENT_WRITE);
        mat.setLightingEnable(true);
        mat.setShininess(shininess);
        mat.setDiffuseColor(color);
        mat.setAmbientColor(new Color3f2(0, 0, 0));
        mat.setSpecularColor(new Color3f2(0.5f, 0.5f, 0.5f));
        return mat;
    }

    /**
     * On a miss, builds and caches the appearance; after each insert that brings the cache size to
     * a multiple of ten (10, 20, …), it logs the size at debug level.
     */
    public Appearance getAppearance(final SelectionState renderMode, final String name, final String coloringStyle, final String testName, final Color c, final Context context, final boolean pickingMode) {
        final String key = buildKey(renderMode, name, coloringStyle, testName, c, context, pickingMode);

        Appearance appt = this.appearanceCache.get(key);

        if (appt == null) {
            appt = buildAppearance(key);

            this.appearanceCache.put(key, appt);

            if (this.appearanceCache.size() % 10 == 0) Log.Logs.debug(stringTable[41] + this.appearanceCache.size());
        }

        return appt;
    }

    public Appearance styleAppearance(final String name, final boolean flashOn, final boolean mouseOver, final float alpha, final String coloringstyle, final String testName, final Color c, final Context parseContext, final boolean pickingMode) {
        // flashOn takes priority over mouseOver; with neither, the state stays UNSELECTED.
        SelectionState renderMode = SelectionState.UNSELECTED;
        if (flashOn) {
            renderMode = SelectionState.SELECTED;
        } else if (mouseOver) { renderMode = SelectionState.HOVERED; }

        Appearance appt = getAppearance(renderMode, name, coloringstyle, null, c, parseContext, pickingMode);

        // The transparency override applies only to an unflashed, unhovered appearance with alpha
        // other than -1 and a colouring style other than table entry 20; a null style counts as
        // different. The deep clone keeps the cached appearance unchanged, so these calls return a
        // fresh object each time.
        if (!stringTable[20].equals(coloringstyle) && !flashOn && !mouseOver && alpha != -1f) {
            appt = (Appearance) appt.cloneNodeComponent(true);
            final TransparencyAttributes ta = new TransparencyAttributes();
            ta.setTransparencyMode(TransparencyAttributes.FASTEST);
            ta.setTransparency(alpha);
            appt.setTransparencyAttributes(ta);
        }
        // Wireframe mode clones again, possibly on top of the transparency clone, and switches
        // polygons to outline drawing, again leaving the cached appearance untouched.
        if (AppContext3.getCurrent() != null && AppContext3.getCurrent().isWireframe()) {
            appt = (Appearance) appt.cloneNodeComponent(true);
            PolygonAttributes pa = new PolygonAttributes();
            pa.setPolygonMode(PolygonAttributes.POLYGON_LINE);
            appt.setPolygonAttributes(pa);
        }

        return appt;
    }

    public Palette() {

        // Line attributes
        lineAttributes = new LineAttributes(1.0f, LineAttributes.PATTERN_SOLID, true);
        // The width-write capability lets the width change after the attributes are part of a live
        // scene.
        lineAttributes.setLineAntialiasingEnable(true);
        lineAttributes.setCapability(LineAttributes.ALLOW_WIDTH_WRITE);

        material = new Material();
        material.setCapability(Material.ALLOW_COMPONENT_READ);
        material.setCapability(Material.ALLOW_COMPONENT_WRITE);
        material.setLightingEnable(true);
        // Uses the shininess current at construction, so applyConfig must run first for a
        // configured value to take effect here.
        material.setShininess(shininess);

        coloringAttributes = new ColoringAttributes();
        coloringAttributes.setShadeModel(ColoringAttributes.NICEST);

        // The capabilities allow the alpha test, depth and vertex-colour settings to change later;
        // the alpha values come from the static fields as they stand now.
        renderingAttributes = new RenderingAttributes();
        renderingAttributes.setCapability(RenderingAttributes.ALLOW_ALPHA_TEST_FUNCTION_WRITE);
        renderingAttributes.setCapability(RenderingAttributes.ALLOW_DEPTH_ENABLE_WRITE);
        renderingAttributes.setCapability(RenderingAttributes.ALLOW_ALPHA_TEST_VALUE_WRITE);
        renderingAttributes.setCapability(RenderingAttributes.ALLOW_DEPTH_TEST_FUNCTION_WRITE);
        renderingAttributes.setCapability(RenderingAttributes.ALLOW_IGNORE_VERTEX_COLORS_WRITE);
        renderingAttributes.setAlphaTestFunction(alphaTestFunction);
        renderingAttributes.setAlphaTestValue(alphaTestValue);

        textureAttributes = new TextureAttributes();
        textureAttributes.setTextureMode(TextureAttributes.REPLACE);

        // Point Appearance
        PointAttributes pa = new PointAttributes();
        // Caches 20-pixel points without antialiasing under table entry 101.
        pa.setPointSize(20.0f);
        pa.setPointAntialiasingEnable(false);
        cachePoint(pa, stringTable[101]);

        // Gives the selected-colour map a red entry for table entry 55; being static, it persists
        // across instances.
        putSelectedColor(redVector, stringTable[55]);

        LineAttributes la = new LineAttributes();
        la.setLineAntialiasingEnable(true);
        la.setLineWidth(2.0f);
        la.setLinePattern(LineAttributes.PATTERN_DOT);
        cacheLine(la, stringTable[44]);

        // Each group builds one attributes object and caches it under several keys; because every
        // cache call clones, each key still gets an independent copy.
        la = new LineAttributes();
        la.setLineAntialiasingEnable(true);
        la.setLineWidth(1.5f);
        cacheLine(la, stringTable[33]);
        cacheLine(la, stringTable[95]);
        cacheLine(la, stringTable[73]);

        la = new LineAttributes();
        la.setLineAntialiasingEnable(true);
        la.setLineWidth(1f);
        la.setLinePattern(LineAttributes.PATTERN_SOLID);
        cacheLine(la, stringTable[69]);
        cacheLine(la, stringTable[2]);
        cacheLine(la, stringTable[26]);
        cacheLine(la, stringTable[30]);

        la = new LineAttributes();
        la.setLineAntialiasingEnable(true);
        la.setLineWidth(2f);
        la.setLinePattern(LineAttributes.PATTERN_SOLID);
        cacheLine(la, stringTable[18]);

        la = new LineAttributes();
        la.setLineAntialiasingEnable(true);
        la.setLineWidth(2.0f);
        la.setLinePattern(LineAttributes.PATTERN_DOT);
        cacheLine(la, stringTable[96]);
        cacheLine(la, stringTable[98]);

        la = new LineAttributes();
        la.setLineAntialiasingEnable(true);
        la.setLineWidth(1.0f);
        la.setLinePattern(LineAttributes.PATTERN_DOT);
        cacheLine(la, stringTable[103]);
        cacheLine(la, stringTable[46]);

        la = new LineAttributes();
        la.setLineAntialiasingEnable(true);
        la.setLineWidth(1f);
        cacheLine(la, stringTable[68]);
        cacheLine(la, stringTable[21]);
        cacheLine(la, stringTable[104]);
        cacheLine(la, stringTable[50]);

        la = new LineAttributes();
        la.setLineAntialiasingEnable(true);
        la.setLineWidth(3.0f);
        cacheLine(la, stringTable[56]);
        cacheLine(la, stringTable[54]);
        cacheLine(la, stringTable[62]);
        cacheLine(la, stringTable[79]);

        la = new LineAttributes();
        la.setLineAntialiasingEnable(true);
        la.setLineWidth(2f);
        cacheLine(la, stringTable[102]);

        la = new LineAttributes();
        la.setLineAntialiasingEnable(true);
        la.setLineWidth(6f);
        cacheLine(la, stringTable[10]);

        la = new LineAttributes();
        la.setLineAntialiasingEnable(true);
        la.setLineWidth(2.0f);
        cacheLine(la, stringTable[92]);
        cacheLine(la, stringTable[74]);

        // Filled polygons with no culling; flipping back-face normals lights back faces like front
        // faces.
        PolygonAttributes polygonAttributes = new PolygonAttributes();
        polygonAttributes.setPolygonMode(PolygonAttributes.POLYGON_FILL);
        polygonAttributes.setCullFace(PolygonAttributes.CULL_NONE);
        polygonAttributes.setBackFaceNormalFlip(true);
        cachePolygon(polygonAttributes, stringTable[71]);
        cachePolygon(polygonAttributes, stringTable[40]);
        cachePolygon(polygonAttributes, stringTable[67]);
        cachePolygon(polygonAttributes, stringTable[9]);
        cachePolygon(polygonAttributes, stringTable[13]);
        cachePolygon(polygonAttributes, stringTable[52]);
        cachePolygon(polygonAttributes, stringTable[5]);
        cachePolygon(polygonAttributes, stringTable[3]);

        // Filled polygons with back faces culled, for the three keys that follow.
        polygonAttributes = new PolygonAttributes();
        polygonAttributes.setPolygonMode(PolygonAttributes.POLYGON_FILL);
        polygonAttributes.setCullFace(PolygonAttributes.CULL_BACK);
        cachePolygon(polygonAttributes, stringTable[8]);
        cachePolygon(polygonAttributes, stringTable[39]);
        cachePolygon(polygonAttributes, stringTable[12]);

        // Outline-only polygons with no culling, for a single key.
        polygonAttributes = new PolygonAttributes();
        polygonAttributes.setPolygonMode(PolygonAttributes.POLYGON_LINE);
        polygonAttributes.setCullFace(PolygonAttributes.CULL_NONE);
        cachePolygon(polygonAttributes, stringTable[70]);

        // Transparency groups of 0.1, 0.3, 0.7 and 1.0; in Java 3D, 0 is opaque and 1.0 fully
        // transparent. Some keys, such as entries 9, 13, 40 and 52, also appear in the polygon
        // cache and the override map, so one key can select settings from several caches.
        TransparencyAttributes ta = new TransparencyAttributes();
        ta.setTransparencyMode(TransparencyAttributes.FASTEST);
        ta.setTransparency(0.1f);
        cacheTransparency(ta, stringTable[24]);

        ta = new TransparencyAttributes();
        ta.setTransparencyMode(TransparencyAttributes.FASTEST);
        ta.setTransparency(0.3f);
        cacheTransparency(ta, stringTable[91]);
        cacheTransparency(ta, stringTable[77]);
        cacheTransparency(ta, stringTable[27]);
        cacheTransparency(ta, stringTable[51]);
        cacheTransparency(ta, stringTable[42]);
        cacheTransparency(ta, stringTable[75]);
        cacheTransparency(ta, stringTable[76]);
        cacheTransparency(ta, stringTable[14]);
        cacheTransparency(ta, stringTable[9]);
        cacheTransparency(ta, stringTable[13]);
        cacheTransparency(ta, stringTable[52]);
        cacheTransparency(ta, stringTable[4]);
        cacheTransparency(ta, stringTable[28]);
        cacheTransparency(ta, stringTable[53]);
        cacheTransparency(ta, stringTable[16]);
        cacheTransparency(ta, stringTable[38]);
        cacheTransparency(ta, stringTable[99]);
        cacheTransparency(ta, stringTable[81]);
        cacheTransparency(ta, stringTable[85]);
        cacheTransparency(ta, stringTable[60]);
        cacheTransparency(ta, stringTable[89]);
        cacheTransparency(ta, stringTable[57]);

        ta = new TransparencyAttributes();
        ta.setTransparencyMode(TransparencyAttributes.FASTEST);
        ta.setTransparency(0.7f);
        cacheTransparency(ta, stringTable[59]);

        ta = new TransparencyAttributes();
        ta.setTransparencyMode(TransparencyAttributes.FASTEST);
        ta.setTransparency(1.0f);
        cacheTransparency(ta, stringTable[45]);
        cacheTransparency(ta, stringTable[40]);
        cacheTransparency(ta, stringTable[88]);
        cacheTransparency(ta, stringTable[49]);

        putOverrideColor(whiteVector, stringTable[24]);
        putOverrideColor(whiteVector, stringTable[29]);
        putOverrideColor(whiteVector, stringTable[22]);

        // The axis vectors are null here unless applyConfig has already run; a null stored value
        // makes resolveFallbackVector skip the override.
        putOverrideColor(axisXVector, stringTable[48]);
        putOverrideColor(axisYVector, stringTable[63]);
        putOverrideColor(axisZVector, stringTable[87]);
        putOverrideColor(redVector, stringTable[15]);
        putOverrideColor(blueVector, stringTable[23]);
        putOverrideColor(greenVector, stringTable[72]);
        putOverrideColor(redVector, stringTable[78]);

        putOverrideColor(yellowVector, stringTable[6]);
        putOverrideColor(yellowVector, stringTable[36]);
        putOverrideColor(yellowVector, stringTable[40]);

        putOverrideColor(greenVector, stringTable[9]);
        putOverrideColor(greenVector, stringTable[13]);
        putOverrideColor(redVector, stringTable[52]);
        putOverrideColor(whiteVector, stringTable[32]);
        putOverrideColor(redVector, stringTable[11]);

        // Built last, because building the key and the appearance reads the caches filled above;
        // it uses the unselected state, yellow, no context and no picking.
        this.defaultAppearance = buildAppearance(buildKey(SelectionState.UNSELECTED, stringTable[7], "", "", yellowColor, null, false));
    }

    // ---------------------------------------------------------------- handles and labels over a 3D view

    /**
     * Draws a handle of size pixels where the world point is seen: a square, or a circle for an active handle,
     * filled in fill and outlined in line as asked.
     */
    public static void drawHandle(geometry.Point3dExt worldPt, int size, Context context, java.awt.Graphics2D g,
            Color line, Color fill, boolean filled, boolean outlined, HandleStyle style) {
        // Draws nothing when the point, context or graphics is missing.
        if (worldPt == null || context == null || g == null) {
            return;
        }
        geometry.Screen2 pixel = context.toScreenPoint(worldPt);
        // Integer halving centres the box on the pixel: a size of 7 gives a half of 3, so the fill
        // covers x-3 through x+3. Only the ACTIVE style is drawn round.
        int half = size / 2;
        boolean round = style == HandleStyle.ACTIVE;
        // The fill is drawn before the outline so the outline sits on top; g's colour is left as
        // the last one set.
        if (filled && fill != null) {
            g.setColor(fill);
            if (round) {
                g.fillOval(pixel.x - half, pixel.y - half, size, size);
            } else {
                g.fillRect(pixel.x - half, pixel.y - half, size, size);
            }
        }
        if (outlined && line != null) {
            g.setColor(line);
            if (round) {
                g.drawOval(pixel.x - half, pixel.y - half, size, size);
            } else {
                g.drawRect(pixel.x - half, pixel.y - half, size, size);
            }
        }
    }

    /**
     * The world point as text ("x y z"), moved by the transform when one is given, in the coordinates of the
     * reference entity's document when the reference is an entity.
     */
    public static String formatLabel(geometry.Point3dExt worldPt, geometry.Matrix4dExt transform, Object reference) {
        // Returns an empty string for a missing point.
        if (worldPt == null) {
            return "";
        }
        // Works on a new Point3dExt built from worldPt rather than on worldPt itself.
        geometry.Point3dExt point = new geometry.Point3dExt(worldPt);
        if (transform != null) {
            transform.transform(point);
        }
        // The optional transform is applied before the entity's relative transform; matrix
        // products do not commute, so swapping the two would move the point differently.
        if (reference instanceof Entity2 entity && entity.getGeometry() != null) {
            App.relativeTransform(null, entity.getGeometry()).transform(point);
        }
        // The point is narrowed to float precision before formatting.
        return Locator2.formatPoint(new geometry.Point3fExt(point));
    }

    /**
     * Draws the text where the world point is seen, moved by (dx, dy) pixels, centred on it or starting at it,
     * over a box of the background colour (padding pixels around the text) when asked.
     */
    public static void drawText(geometry.Point3dExt worldPt, String text, boolean withBackground, boolean centered,
            Color textColor, Color backgroundColor, int dx, int dy, int padding, java.awt.Font font, Context context,
            java.awt.Graphics2D g, boolean antialias) {
        // Draws nothing when any of point, text, context or graphics is missing.
        if (worldPt == null || text == null || context == null || g == null) {
            return;
        }
        // Without a font, the graphics' current font is used; the font and the antialias hint both
        // stay set on g afterwards.
        if (font != null) {
            g.setFont(font);
        }
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, antialias
                ? java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON : java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        java.awt.FontMetrics metrics = g.getFontMetrics();
        int width = metrics.stringWidth(text);
        geometry.Screen2 pixel = context.toScreenPoint(worldPt);
        // Centring subtracts half the text width, so a width of 41 moves x left by 20; y is the
        // text baseline.
        int x = pixel.x + dx - (centered ? width / 2 : 0);
        int y = pixel.y + dy;
        if (withBackground) {
            g.setColor(backgroundColor != null ? backgroundColor : Color.WHITE);
            // The box runs from ascent plus padding above the baseline, over the full line height
            // plus padding on both sides. With baseline 100, ascent 12, height 15 and padding 2,
            // it spans 86 to 105.
            g.fillRect(x - padding, y - metrics.getAscent() - padding, width + 2 * padding,
                    metrics.getHeight() + 2 * padding);
        }
        // Missing colours default to black text and, above, a white background.
        g.setColor(textColor != null ? textColor : Color.BLACK);
        g.drawString(text, x, y);
    }
}
