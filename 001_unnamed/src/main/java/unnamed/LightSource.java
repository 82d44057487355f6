package unnamed;

import geometry.Color3f2;
import geometry.Normal;
import geometry.Point3dExt;
import geometry.Point3fExt;

import org.jogamp.java3d.AmbientLight;
import org.jogamp.java3d.BoundingSphere;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.java3d.Light;
import org.jogamp.java3d.PointLight;

/**
 * Represents a light source, regardless of whether it's a directional, point, or ambient light.
 *
 */
public class LightSource {

    /**
     * An ambient light.
     */
    public static final int TYPE_AMBIENT = 1;

    /**
     * A directional light.
     */
    public static final int TYPE_DIRECTIONAL = 2;

    /**
     * A point light source.
     */
    public static final int TYPE_POINT = 3;

    /**
     * This source's name.
     */
    private String name = "";

    /**
     * The underlying Java3D light.
     */
    private Light light = null;

    /**
     * The type of light this is.
     */
    private int type = 0;

    /**
     * Whether this source is selected.
     */
    private boolean selected = false;

    /**
     * Internal index.
     */
    private int index = -1;

    /**
     * This ones origin.
     */
    private Point3fExt origin = null;

    /**
     * @return This sources internal index.
     */
    public int getIndex() {
        return (this.index);
    }

    /**
     * @param index
     * The index to set.
     */
    public void setIndex(final int index) {
        this.index = index;
    }

    /**
     * @return The name.
     */
    public String getName() {
        return (this.name);
    }

    /**
     * @return The Java3D light.
     */
    public Light getLight() {
        return (this.light);
    }

    /**
     * Constructs a new LightSource.
     */
    public LightSource() {
        this.light = null;
    }

    /**
     * @param localName
     * The local name .
     * @param localType
     * The type of light this is.
     * @param color
     * The color.
     * @param pos
     * The position.
     * @param dir
     * The direction.
     * @param infl
     * The light's radius of influence.
     */
    public void configure(final String localName, final int localType, final Color3f2 color,
                          final Point3fExt pos, final Normal dir, final double infl) {
        this.name = localName;
        this.light = null;
        this.type = localType;
        switch (this.type) {
            case TYPE_AMBIENT:
                this.light = new AmbientLight();
                this.light.setCapability(Light.ALLOW_COLOR_READ);
                this.light.setCapability(Light.ALLOW_COLOR_WRITE);
                this.light.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_READ);
                this.light.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_WRITE);
                break;

            case TYPE_DIRECTIONAL:
                this.light = new DirectionalLight();
                this.light.setCapability(DirectionalLight.ALLOW_DIRECTION_READ);
                this.light.setCapability(DirectionalLight.ALLOW_DIRECTION_WRITE);
                this.light.setCapability(Light.ALLOW_COLOR_READ);
                this.light.setCapability(Light.ALLOW_COLOR_WRITE);
                this.light.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_READ);
                this.light.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_WRITE);
                break;

            case TYPE_POINT:
                this.light = new PointLight();
                this.light.setCapability(PointLight.ALLOW_POSITION_READ);
                this.light.setCapability(PointLight.ALLOW_POSITION_WRITE);
                this.light.setCapability(Light.ALLOW_COLOR_READ);
                this.light.setCapability(Light.ALLOW_COLOR_WRITE);
                this.light.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_READ);
                this.light.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_WRITE);
                break;

            default:
                return;
        }
        this.setPosition2(pos);
        this.setDirection2(dir);
        this.setColor(color);
        this.setInfluenceRadius(infl);
    }

    /**
     * Instance method for setting the direction.
     *
     * @param d
     * The direction to set to.
     */
    public void setDirection2(final Normal d) {
        if (this.light == null) {
            return;
        }
        if (d == null) {
            return;
        }
        switch (this.type) {
            case TYPE_AMBIENT:
            case TYPE_POINT:
                break;

            case TYPE_DIRECTIONAL:
                ((DirectionalLight) this.light).setDirection(d);
                break;

            default:
                return;
        }
    }

    /**
     * Instance method for setting the position.
     *
     * @param p
     * The position to set to.
     */
    public void setPosition2(final Point3fExt p) {
        if (this.light == null) {
            return;
        }
        if (p == null) {
            return;
        }
        switch (this.type) {
            case TYPE_AMBIENT:
            case TYPE_DIRECTIONAL:
                break;

            case TYPE_POINT:
                ((PointLight) this.light).setPosition(p);
                break;

            default:
                return;
        }
    }

    /**
     * Instance method for setting the color.
     *
     * @param c
     * The new color.
     */
    public void setColor(final Color3f2 c) {
        if (this.light == null) {
            return;
        }
        if (c != null) {
            this.light.setColor(c);
        }
    }

    /**
     * @param radius
     * The radius of influence.
     */
    public void setInfluenceRadius(final double radius) {
        if (this.light == null) {
            return;
        }
        final Point3dExt center = new Point3dExt(0.0, 0.0, 0.0);
        BoundingSphere bs = null;
        bs = new BoundingSphere(center, radius);
        this.light.setInfluencingBounds(bs);
    }

    /**
     * @param t
     * Whether to enable.
     */
    public void setEnabled(final boolean t) {
        if (this.light == null) {
            return;
        }
        this.light.setEnable(t);
    }

    /**
     * @return Whether enabled.
     */
    public boolean isEnabled() {
        if (this.light == null) {
            return (false);
        }
        return (this.light.getEnable());
    }

    /**
     * @param t
     * Whether to select.
     */
    public void setSelected(final boolean t) {
        this.selected = t;
    }

    /**
     * @return Selected status.
     */
    public boolean isSelected() {
        return (this.selected);
    }
}
