package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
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

/**
 * A material of a Wavefront OBJ material library: the Java 3D material (named as in the library) with its
 * illumination model, its transparency and its texture.
 */
public class ObjMaterial extends Material {

    /** Illumination model of the OBJ format, negative when the file gives none. */
    private int illum = -1;
    /** 0 for opaque, 1 for invisible. */
    private float transparency;
    private String textureName;
    private Path path;
    private BufferedImage textureImage;

    public ObjMaterial() {
    }

    /**
     * @param name           name of the material
     * @param lightingEnable whether the material is lit
     * @param texturePath    path of its texture image
     * @return a new material, registered in the {@link MaterialRegistry}
     */
    public static ObjMaterial create(String name, boolean lightingEnable, String texturePath) {
        ObjMaterial material = new ObjMaterial();
        material.setName(name);
        material.setLightingEnable(lightingEnable);
        if (texturePath != null) {
            Path p = Paths.get(texturePath);
            // The texture name is the file name alone; a path without a file name part, such as a
            // root, keeps the whole text.
            material.setTexture(p.getFileName() == null ? texturePath : p.getFileName().toString(), p, null);
        }
        // Registered before it is returned, so every material made here can be found in the
        // registry.
        MaterialRegistry.register(material);
        return material;
    }

    /**
     * Registers the parts of the appearance of an item in the caches and returns the key they are kept under. The
     * key names the role, label, type, texture base name, color and clipping of the item; the first time a key is
     * seen, the attributes cached for the label are cached for it too, and a material of the item's color (brighter
     * when hovered, glowing when selected) is made for it.
     *
     * @param ctx the rendering context of the view, may be null; the parts don't depend on it
     * @return the key of the appearance's parts in the caches
     */
    public static String create(ColorRole role, String label, String type, String defaultBasename, Color color,
                                Object ctx, boolean clipped, Map<String, TransparencyAttributes> transparencyCache,
                                Map<String, PolygonAttributes> polygonCache, Map<String, LineAttributes> lineCache,
                                Map<String, PointAttributes> pointCache, Map<String, Material> materialCache) {
        // The key carries the resolved color, so a null color and LIGHT_GRAY share one cache
        // entry.
        Color base = color != null ? color : Color.LIGHT_GRAY;
        // The color is written as ARGB hex, alpha first: opaque red gives "ffff0000".
        String key = role + "|" + label + "|" + type + "|" + defaultBasename + "|"
            + Integer.toHexString(base.getRGB()) + "|" + clipped;
        // Only the material cache decides whether a key is known. The other caches are copied only
        // on this first visit, so later changes to the label's entries don't reach an existing
        // key.
        if (materialCache.containsKey(key)) {
            return key;
        }
        // The entries are shared, not cloned: the key maps to the same object as the label.
        copyEntry(transparencyCache, label, key);
        copyEntry(polygonCache, label, key);
        copyEntry(lineCache, label, key);
        copyEntry(pointCache, label, key);
        // A material cached for the label wins over role and color. It is cloned, so edits to the
        // key's material leave the label's alone.
        Material material = materialCache.get(label);
        if (material != null) {
            material = (Material) material.cloneNodeComponent(true);
        } else {
            // Only HOVERED brightens; every other role shows the base color.
            Color shown = role == ColorRole.HOVERED ? base.brighter() : base;
            material = new Material();
            material.setLightingEnable(true);
            // Components are scaled to 0..1: 255 gives 1.0.
            material.setDiffuseColor(shown.getRed() / 255f, shown.getGreen() / 255f, shown.getBlue() / 255f);
            material.setAmbientColor(0f, 0f, 0f);
            material.setSpecularColor(0.5f, 0.5f, 0.5f);
            if (role == ColorRole.SELECTED || role == ColorRole.SELECTED_VERTEX) {
                // Selected roles glow at half the shown color: 255 gives 0.5 (255/510).
                material.setEmissiveColor(shown.getRed() / 510f, shown.getGreen() / 510f, shown.getBlue() / 510f);
            }
        }
        materialCache.put(key, material);
        return key;
    }

    private static <V> void copyEntry(Map<String, V> cache, String from, String to) {
        if (cache != null && from != null && cache.containsKey(from)) {
            cache.put(to, cache.get(from));
        }
    }

    /**
     * Builds the appearance of the parts cached under the key: its material with the shininess, its transparency,
     * polygon and point attributes, and its line attributes (the given ones when none is cached) with the width
     * scaled by the largest of the line scales.
     */
    public static Appearance create(String cacheKey, Map<String, TransparencyAttributes> transparencyCache,
                                    Map<String, PolygonAttributes> polygonCache, Map<String, LineAttributes> lineCache,
                                    Map<String, PointAttributes> pointCache, Map<String, Material> materialCache,
                                    LineAttributes lineAttributes, RenderingAttributes renderingAttributes,
                                    float lineScaleX, float lineScaleY, float lineScaleZ, float shininess) {
        Appearance appearance = new Appearance();
        // The cached material is cloned before its shininess is set, so the cached entry never
        // takes the shininess. Without a cached material the appearance has none.
        Material material = materialCache.get(cacheKey);
        if (material != null) {
            material = (Material) material.cloneNodeComponent(true);
            material.setShininess(shininess);
            appearance.setMaterial(material);
        }
        // These are shared with the cache, not cloned; a key that is not cached sets null.
        appearance.setTransparencyAttributes(transparencyCache.get(cacheKey));
        appearance.setPolygonAttributes(polygonCache.get(cacheKey));
        appearance.setPointAttributes(pointCache.get(cacheKey));
        // A key cached with a null value counts as cached: then no line attributes are set and the
        // given ones go unused.
        LineAttributes line = lineCache.containsKey(cacheKey) ? lineCache.get(cacheKey) : lineAttributes;
        if (line != null) {
            line = (LineAttributes) line.cloneNodeComponent(true);
            // Cloned first, so the scaling never builds up in the cache. Width 2 with scales 1, 3
            // and 0.5 becomes 6.
            line.setLineWidth(line.getLineWidth() * Math.max(lineScaleX, Math.max(lineScaleY, lineScaleZ)));
            appearance.setLineAttributes(line);
        }
        appearance.setRenderingAttributes(renderingAttributes);
        return appearance;
    }

    /**
     * Sets the values a material has before its library sets others.
     *
     * @param lightingEnable whether the material is lit
     * @param colorTarget    Java 3D color target of the per-vertex colors
     * @param illumination   illumination model
     */
    public void setDefaults(boolean lightingEnable, int colorTarget, int illumination) {
        setLightingEnable(lightingEnable);
        setColorTarget(colorTarget);
        this.illum = illumination;
        // Resets to opaque, whatever an earlier library line set.
        this.transparency = 0f;
    }

    /** Sets the ambient color (OBJ "Ka"), components between 0 and 1. */
    public void setAmbient(float r, float g, float b) {
        setAmbientColor(r, g, b);
    }

    /** Sets the diffuse color (OBJ "Kd"), components between 0 and 1. */
    public void setDiffuse(float r, float g, float b) {
        setDiffuseColor(r, g, b);
    }

    /** Sets the specular color (OBJ "Ks"), components between 0 and 1. */
    public void setSpecular(float r, float g, float b) {
        setSpecularColor(r, g, b);
    }

    /** @return whether the library gave an illumination model */
    public boolean hasIllum() {
        // -1 and any negative value mean none; 0 is a valid model.
        return illum >= 0;
    }

    public int getIllum() {
        return illum;
    }

    public void setIllum(int illum) {
        this.illum = illum;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        // Clamped to 0..1: -0.2 becomes 0, 1.5 becomes 1. NaN stays NaN, since Math.min and
        // Math.max pass it through.
        this.transparency = Math.max(0f, Math.min(1f, transparency));
    }

    /**
     * @param name  name of the texture in the library
     * @param path  texture file
     * @param image the texture image when already read, else null
     */
    public void setTexture(String name, Path path, BufferedImage image) {
        // All three are replaced together; an image left null means the file is not read yet.
        this.textureName = name;
        this.path = path;
        this.textureImage = image;
    }

    public String getTextureName() {
        return textureName;
    }

    /** @return the texture file, null for none */
    public Path getPath() {
        return path;
    }

    /** @return the texture image when read, else null */
    public BufferedImage getTextureImage() {
        return textureImage;
    }
}
