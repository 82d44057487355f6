package unnamed;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jogamp.java3d.Material;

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
     * @return a new material
     */
    public static ObjMaterial create(String name, boolean lightingEnable, String texturePath) {
        ObjMaterial material = new ObjMaterial();
        material.setName(name);
        material.setLightingEnable(lightingEnable);
        if (texturePath != null) {
            Path p = Paths.get(texturePath);
            material.setTexture(p.getFileName() == null ? texturePath : p.getFileName().toString(), p, null);
        }
        return material;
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
        this.transparency = Math.max(0f, Math.min(1f, transparency));
    }

    /**
     * @param name  name of the texture in the library
     * @param path  texture file
     * @param image the texture image when already read, else null
     */
    public void setTexture(String name, Path path, BufferedImage image) {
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
