package unnamed;

import java.awt.Color;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.vecmath.Color3f;

/**
 * Appearances of a palette, built from a key that names how a shape is drawn (selection state, name, colouring
 * style, test name, colour, picking), sharing their attribute objects through the palette's caches. An instance
 * names one output file under a key (the file a group of exported tiles is written to).
 */
public class Appearance2 {

    private static final String SEPARATOR = "|";

    private final String key;
    private final boolean overwrite;
    private final Path path;

    public Appearance2(String key, boolean overwrite, Path path) {
        this.key = key;
        this.overwrite = overwrite;
        this.path = path;
    }

    /** The output file of the key at the path. */
    public static Appearance2 create(String key, boolean overwrite, String path) {
        return new Appearance2(key, overwrite, Paths.get(path));
    }

    public String getKey() {
        return key;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public Path getPath() {
        return path;
    }

    // ---------------------------------------------------------------- appearance keys

    /**
     * The key of an appearance: selection state, name, colouring style, test name, colour (ARGB, the palette's
     * resolved colour) and picking mode. The caches are those the appearance is built with.
     */
    public static String createKey(SelectionState renderMode, String name, String coloringStyle, String testName,
            Color c, Context context, boolean pickingMode, Map<String, TransparencyAttributes> transparencyCache,
            Map<String, PolygonAttributes> polygonCache, Map<String, LineAttributes> lineCache,
            Map<String, PointAttributes> pointCache, Map<String, Material> materialCache) {
        SelectionState mode = renderMode != null ? renderMode : SelectionState.UNSELECTED;
        // An unselected (or null) state takes the palette's fallback colour; every other state
        // takes the selected colour.
        Color color = renderMode == SelectionState.UNSELECTED || renderMode == null
                ? Palette.vectorToColor(Palette.resolveFallbackVector(mode, testName, c))
                : Palette.resolveSelectedColor(mode, testName, c, null);
        // Alpha comes from the given colour, not the resolved one; a null colour counts as opaque.
        int alpha = c != null ? c.getAlpha() : 255;
        // E.g. alpha 128 with RGB 0x336699 gives 0x80336699, written as "80336699"; with alpha 0
        // the leading zeros drop, leaving "336699".
        int argb = (alpha << 24) | (color.getRGB() & 0xFFFFFF);
        return mode.name() + SEPARATOR + text(name) + SEPARATOR + text(coloringStyle) + SEPARATOR + text(testName)
                + SEPARATOR + Integer.toHexString(argb) + SEPARATOR + pickingMode;
    }

    private static String text(String value) {
        // Replacing "|" keeps the key at exactly six fields. Only fields 0, 4 and 5 are read back.
        return value == null ? "" : value.replace(SEPARATOR, "_");
    }

    /**
     * The appearance the key names: lit material of its colour, filled polygons (no culling while picking), lines
     * wide when selected or hovered, transparency from the colour's alpha; attribute objects come from the caches
     * and are put there when new.
     */
    public static Appearance createAppearance(String key, Map<String, TransparencyAttributes> transparencyCache,
            Map<String, PolygonAttributes> polygonCache, Map<String, LineAttributes> lineCache,
            Map<String, PointAttributes> pointCache, Map<String, Material> materialCache,
            LineAttributes lineAttributes, RenderingAttributes renderingAttributes, float pointSize, float lineWidth,
            float wideLineWidth, float shininess) {
        // A limit of -1 keeps empty fields, so the field indexes stay fixed.
        String[] part = key.split("\\|", -1);
        SelectionState mode = SelectionState.valueOf(part[0]);
        // Parsed as a long because "ff336699" and other values of 0x80000000 and above overflow
        // Integer.parseInt; the cast restores the negative int.
        int argb = (int) Long.parseLong(part[4], 16);
        boolean picking = Boolean.parseBoolean(part[5]);
        Color color = new Color(argb, true);
        // Every state other than UNSELECTED gets wide lines and doubled points.
        boolean highlighted = mode != SelectionState.UNSELECTED;

        Appearance appearance = new Appearance();
        // Lets the material and transparency be changed after the appearance is live.
        appearance.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
        appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);

        // The material key leaves out alpha, so one colour at different alphas shares one
        // Material.
        String rgb = Integer.toHexString(argb & 0xFFFFFF);
        appearance.setMaterial(materialCache.computeIfAbsent(rgb + SEPARATOR + shininess,
                k -> Palette.createMaterial(color.getRed(), color.getGreen(), color.getBlue(), shininess)));

        appearance.setPolygonAttributes(polygonCache.computeIfAbsent("fill" + SEPARATOR + picking, k -> {
            PolygonAttributes polygons = new PolygonAttributes();
            polygons.setPolygonMode(PolygonAttributes.POLYGON_FILL);
            // Picking also hits back faces.
            polygons.setCullFace(picking ? PolygonAttributes.CULL_NONE : PolygonAttributes.CULL_BACK);
            return polygons;
        }));

        float width = highlighted ? wideLineWidth : lineWidth;
        // Keyed by width only, so the antialiasing setting of the first entry made for a width is
        // kept for that width.
        appearance.setLineAttributes(lineCache.computeIfAbsent("line" + SEPARATOR + width, k -> {
            LineAttributes lines = new LineAttributes(width, LineAttributes.PATTERN_SOLID,
                    lineAttributes == null || lineAttributes.getLineAntialiasingEnable());
            return lines;
        }));

        // E.g. a point size of 3 becomes 6 when highlighted.
        float size = highlighted ? 2 * pointSize : pointSize;
        appearance.setPointAttributes(pointCache.computeIfAbsent("point" + SEPARATOR + size,
                k -> new PointAttributes(size, true)));

        int alpha = color.getAlpha();
        // Opaque colours get no transparency attributes; alpha 128 gives a transparency of 1 -
        // 128/255, about 0.498.
        if (alpha < 255) {
            float transparency = 1f - alpha / 255f;
            appearance.setTransparencyAttributes(transparencyCache.computeIfAbsent("alpha" + SEPARATOR + alpha,
                    k -> new TransparencyAttributes(TransparencyAttributes.NICEST, transparency)));
        }
        if (renderingAttributes != null) {
            appearance.setRenderingAttributes(renderingAttributes);
        }
        // Coloring attributes are made new for each appearance rather than taken from a cache.
        appearance.setColoringAttributes(new org.jogamp.java3d.ColoringAttributes(
                new Color3f(color.getRGBColorComponents(null)), org.jogamp.java3d.ColoringAttributes.NICEST));
        return appearance;
    }
}
