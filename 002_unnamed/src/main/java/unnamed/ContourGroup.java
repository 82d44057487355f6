/*
 * Builds and updates a Java 3D subgraph that shows one layer of ContourData as textured geometry,
 * and answers screen-space queries against that layer. The constructor makes this group the root
 * of a pickable BranchGroup holding a two-slot Switch, and creates one shared Appearance.
 * applyState, reached through reload or through update when the data, layer or inversion changes,
 * builds a primary texture and a per-pixel contour texture, then mounts a new Shape3D in slot 1.
 * When only display flags change, update swaps the texture on the shared Appearance and leaves the
 * scene graph as it is. queryValue and measureAt read the same data, layerName and inverted
 * fields, and use the Material2 returned by BoneAligner.computeFromName to map between screen and
 * layer coordinates.
 */
package unnamed;

import annotations.NonNull;

import app.core.Band;

import geometry.Point2;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Tuple3;
import geometry.Vector3dExt;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TextureAttributes;
import org.jogamp.java3d.Transform3D;

/**
 * Renders a contour layer as Java 3D geometry with a switchable texture.
 * Extends BranchGroup so the object directly IS a scene-graph node.
 */
public class ContourGroup extends BranchGroup {
    private static final boolean VERBOSE  = false;
    private static final boolean STRICT   = true;

    // =====================================================================
    // Tunables
    // =====================================================================

    /** Default ShaderAppearance opacity (0..1, 0=clear, 1=opaque). */
    private static final float DEFAULT_ALPHA = 0.5f;

    public static final int GRID_STEPS = 50;

    private static final double DEFAULT_SCALE = 100.0;

    /** How many scene units are in each model unit. */
    public static final double SCALE_UNITS = 100.0;

    public static final double[] CONTOUR_LEVELS = {1, .5, 0.1, 0.05, 0.01, 0.005, 0.001};

    // =====================================================================
    // Fields
    // =====================================================================

    /** Contour data currently shown */
    private ContourData data = null;
    /** Name of the layer being rendered */
    private String layerName = "";
    /**
     * Passed to BoneAligner.computeFromName each time the layer's Material2 is resolved; any
     * change to it makes update fall back to a full applyState.
     */
    private boolean inverted = false;

    /**
     * When non-null, selectImage and selectAltImage return these instead of the data's own bands;
     * applyState resets both to null.
     */
    private Band primaryOverride;
    private Band secondaryOverride;

    /** Primary texture (the layer imagery). */
    private TextureHolder primaryTexture = null;
    /** Secondary texture (per-pixel contour overlay). */
    private TextureHolder secondaryTexture = null;

    /** Active geometry (one Shape3D child) */
    private Switch switchNode = null;
    /** Shader appearance created from the contour shader */
    private ShaderAppearance shaderAppearance = null;
    /** The appearance used by the rendered geometry */
    private Appearance appearance = null;


    private boolean smoothing     = false;
    private boolean showTexture   = true;
    private boolean useSecondary  = false;

    /**
     * Set false at the start of applyState and true only on the paths that finish showing
     * something, so it is false while a load is in progress or was abandoned.
     */
    public boolean isActive() { return active; }

    /** True once a shape's layer has been loaded and is shown. */
    public boolean isLoaded() { return data != null && active; }
    /**
     * The initializer is overwritten with false by the constructor, so a new group reports
     * inactive until applyState succeeds.
     */
    private boolean active = true;

    /**
     * Filled once by the static block below; the rest of the class refers to entries only by
     * index, as layer names, a shader name, shader parameter names and PropertyMap keys.
     */
    private static final String strings[];

    static {
        // Unpacks the string table.
        String[] decoded = new String[17];
        // Index of the next free slot in decoded; each unpacked part is stored there in order.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first part; after that, the length of each following part is read from the
        // character just before it in packed.
        char partLength = '\u0018';
        int pos = -1;
        // XOR key for the first pass; the second pass uses a different key and a different first
        // length.
        int key = 120;
        boolean lastPart = false;
        // Runs two passes over two packed sources; lastPart turns true after the first pass and
        // ends the loop after the second.
        while (true) {
            String part = packed.substring(++pos, pos + partLength);
            char[] chars = part.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every 7 characters of a part, so position 7 uses the same mask
                // as position 0.
                switch (index % 7) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 59;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                // Each character is XORed with key ^ mask, so running the same operation again on
                // the output gives back the input.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // Skips past the part just read; if more of packed is left, the character found there
            // gives the next part's length.
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u0011';
            pos = -1;
            key = 107;
            lastPart = true;
        }
        strings = decoded;
    }

    // =====================================================================
    // Constructors
    // =====================================================================

    public ContourGroup() {
        super();
        // Create the child Switch with two empty slots
        switchNode = new Switch();
        switchNode.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchNode.setCapability(Switch.ALLOW_CHILDREN_WRITE);
        // Pre-creates slots 0 and 1; setChild(container, 1) in applyState and setPlaceholderChild
        // both need an existing index.
        addChildren(switchNode, 2);

        // Wrap in a picking-enabled group
        BranchGroup grp = new BranchGroup();
        grp.setPickable(true);
        grp.setCapability(BranchGroup.ALLOW_DETACH);
        grp.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        grp.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        grp.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        grp.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
        grp.setCapability(BranchGroup.ALLOW_BOUNDS_WRITE);
        grp.setUserData(strings[9]);
        grp.addChild(switchNode);
        addChild(grp);

        // Load the shader program and set its default parameters
        final AppearanceBase br = AppearanceBase.forShader(strings[6]);
        shaderAppearance = br.createAppearance((Canvas3D) null);
        br.setParameter(shaderAppearance, strings[14], Float.valueOf(DEFAULT_ALPHA));
        br.setParameter(shaderAppearance, strings[0], Float.valueOf(0.05F));
        br.setParameter(shaderAppearance, strings[4], Float.valueOf(-60.0F));
        // Create updateable Appearance (capabilities set so it can be reused across children)
        appearance = new Appearance();
        appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
        appearance.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
        appearance.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_READ);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
        // Filled polygons with no culling, and back-face normals flipped so lighting on the back
        // side matches the front.
        PolygonAttributes polyAttrs = new PolygonAttributes();
        polyAttrs.setPolygonMode(PolygonAttributes.POLYGON_FILL);
        polyAttrs.setCullFace(PolygonAttributes.CULL_NONE); // shows contours and textures from both sides
        polyAttrs.setBackFaceNormalFlip(true);
        appearance.setPolygonAttributes(polyAttrs);
        TextureAttributes texAttrs = new TextureAttributes();
        texAttrs.setPerspectiveCorrectionMode(TextureAttributes.NICEST);
        appearance.setTextureAttributes(texAttrs);
        // Defaults and terminal state
        data = null;
        layerName = "";
        inverted = false;
        smoothing = false;
        showTexture = true;
        useSecondary = false;
        active = false;
        primaryTexture = null; secondaryTexture = null;
        // Shows slot 1, which is still an empty container, so nothing is drawn until applyState
        // mounts geometry.
        switchNode.setWhichChild(1);
    }

    // =====================================================================
    // Hot-swap path — no scene-graph modification
    // =====================================================================

    /**
     * Updates the texture selection in place. When the data, layer or inversion
     * changes, the whole state is reloaded instead.
     */
    public void update(ContourData newData, String layerName, boolean showTexture, boolean smoothing, boolean useSecondary, boolean inverted) {
        // Data is compared by reference, so a different ContourData instance with equal content
        // still causes a full reload; a null layerName also fails the equals check and reloads.
        if (data != newData || !this.layerName.equals(layerName) || this.inverted != inverted) {
            applyState(newData, layerName, showTexture, smoothing, useSecondary, inverted);
            return;
        }

        // Flags are compared before the fields are overwritten, so the blocks below know what
        // actually changed.
        final boolean textureVisChanged = (this.showTexture  != showTexture);
        final boolean smoothChanged     = (this.smoothing     != smoothing);
        final boolean secondaryChanged = (this.useSecondary != useSecondary);

        this.showTexture  = showTexture;
        this.smoothing     = smoothing;
        this.useSecondary = useSecondary;

        // Rebuild both textures (no geometry change needed)
        if ((smoothChanged || secondaryChanged) && data != null) {
            // Textures are rebuilt only for the two layer names handled here; other layers keep
            // whatever textures they had.
            if (this.layerName.equals(strings[5]) || this.layerName.equals(strings[1])) {
                // At this point the parameter equals this.layerName, because any difference
                // already caused a reload above.
                final int layerIndex = layerName.equals(strings[1]) ? 1 : 2;
                final RouteData route      = data.getRoute(layerIndex);
                final Material2 material = data.getMaterial(layerIndex);

                // The smoothChanged flag is passed as the downsample argument, which buildTexture
                // forwards to ImageUtil.resample.
                primaryTexture = buildTexture(selectImage(layerIndex), this.smoothing, true, smoothChanged);

                // The contour texture is rebuilt from the current smoothing flag; it uses
                // route.minValue as the raw image range and ChartConfig.nudgeStep as the threshold
                // around zero.
                secondaryTexture = buildContourTexture(material, route.minValue,
                        layerIndex, DEFAULT_ALPHA,
                        (float) (ChartConfig.nudgeStep));
            }
        }

        // Set which of these is used
        if (textureVisChanged || smoothChanged || secondaryChanged) {
            // Only one texture is active at a time: the contour texture when useSecondary is set,
            // otherwise the primary texture.
            final TextureHolder chosen = this.useSecondary ? secondaryTexture :
                    primaryTexture;

            AppearanceBase.forShader(strings[12]);
            // Hiding the texture, or having no texture built, clears it from the Appearance
            // instead of leaving the old one.
            Texture tex = (this.showTexture && chosen != null) ? chosen.getTexture() : null;

            appearance.setTexture(tex);
        }
    }

    /**
     * Reloads the whole state, rebuilding textures and geometry.
     */
    public void reload(final ContourData newData,  String layerName, boolean showTexture, boolean smoothing, boolean useSecondary, boolean inverted) {
        // Always rebuilds, even when every argument matches the current state, unlike update.
        applyState(newData, layerName, showTexture, smoothing, useSecondary, inverted);
    }

    // =====================================================================
    // Private helpers
    // =====================================================================

    /**
     * Creates a {@link TextureHolder} for {@code bufferedImage}.
     *
     * @return a {@link TextureHolder} for the image, or null if the image is null
     */
    private static TextureHolder createTexture(BufferedImage bufferedImage) {
        // A null image yields a null holder, so callers that pick a texture must handle null.
        if (bufferedImage == null) {
            return null;
        }
        Texture texura;
        texura = ColorConverter.toTexture(bufferedImage);
        // Clamping on S and T keeps edge texels from wrapping around to the opposite side of the
        // geometry.
        texura.setBoundaryModeS(Texture.CLAMP);
        texura.setBoundaryModeT(Texture.CLAMP);
        texura.setMagFilter(Texture.NICEST);
        return new TextureHolder(texura);
    }

    /**
     * Builds the per-pixel contour texture: the primary image, resampled, with
     * pixels whose value lies outside {@code -offset..offset} colored from the value.
     */
    private TextureHolder buildContourTexture(Material2 height,
                                              final double imageRawRange,
                                              int terrainLayerIndex,
                                              float alpha,
                                              float offset) {
        // The band chosen by selectImage supplies the base colors, and selectAltImage supplies the
        // pixel grid that is mapped back onto the surface.
        Band terrainImage = selectImage(terrainLayerIndex);
        if (terrainImage != null && terrainImage.isAvailable()) {
            BufferedImage orgtexture = terrainImage.getImage();
            Band altImage = selectAltImage(terrainLayerIndex);
            // With no alternate band and no smoothing, the original image is wrapped directly,
            // with no resampling and no recoloring.
            if (!altImage.isAvailable() && !smoothing) {
                return new TextureHolder(orgtexture);
            }
            BufferedImage altTexture = altImage.getImage();

            // Model size of one alternate-image pixel, for example a range of 2.0 over 200 pixels
            // gives 0.01 per pixel; PixelLocator.locate uses it to place each pixel.
            double histogramScale = imageRawRange / altTexture.getWidth();

            final int a = 255;
            final int texelZoomExponent = 1;
            if (orgtexture == null) {
                return null;
            }
            // texelZoomExponent is fixed at 1, so the resample branch is the one taken.
            BufferedImage image = texelZoomExponent != 0
                    ? ImageUtil.resample(orgtexture, 1, true)
                    : ImageUtil.copyImage(orgtexture);
            if (image == null) {
                return null;
            }
            if (smoothing) {
                ImageUtil.applyLevels(image,
                        Histogram.computeLevels(Histogram.histogramOf(image), 0.05, 50));
            }

            // Each pixel of the alternate image is mapped onto the resampled image by scaling its
            // coordinates by the ratio of the two sizes.
            if (altTexture != null) {
                final int w2 = altTexture.getWidth();
                final int h2 = altTexture.getHeight();
                final int w = image.getWidth();
                final int h = image.getHeight();
                int z, x, y, y2;
                Point3dExt text;
                double h_val;
                for (x = 0; x < w2; x++) {
                    // Rounds and clamps to the last column; with w2 = 100 and w = 50, x = 99 gives
                    // round(49.5) = 50, which is clamped to 49.
                    z = Math.min(Math.round((float) x * w / w2), w - 1);
                    for (y = 0; y < h2; y++) {
                        y2 = Math.min(Math.round((float) y * h / h2), h - 1);
                        // A null result means the pixel maps to no surface point, and the image
                        // keeps its color there.
                        text = PixelLocator.locate(altTexture, height, histogramScale, x, y);
                        if (text != null) {
                            h_val = data.valueAt(text, terrainLayerIndex);
                            // POSITIVE_INFINITY from valueAt marks a point with no value; such
                            // pixels are left as they are.
                            if (h_val != Double.POSITIVE_INFINITY) {
                                final Color contourValues = ChartConfig.offsetBox.colorAt(
                                        (float) h_val);
                                // Only values outside the band from -offset to offset are
                                // recolored, so pixels near zero keep the base image color.
                                if (h_val > offset) {
                                    // Packs an opaque ARGB value; red 255, green 0, blue 0 gives
                                    // 0xFFFF0000.
                                    image.setRGB(z, y2, a << 24 | (contourValues.getRed() << 0x10) |
                                            (contourValues.getGreen() << 0x08)
                                            | (contourValues.getBlue()));
                                } else if (h_val < -offset) {
                                    image.setRGB(z, y2, a << 24 | (contourValues.getRed() << 0x10) |
                                            (contourValues.getGreen() << 0x08)
                                            | (contourValues.getBlue()));
                                }
                            }
                        }
                    }
                }
            }
            // The recolored image then gets the same clamp and filter settings as any other
            // texture.
            return createTexture(image);
        }
        // Reached when the primary band is missing or unavailable.
        return null;
    }

    /**
     * Replaces the child of the Switch at {@code idx} with a new empty container.
     *
     * @param child the Switch node holding the geometry
     * @param idx    child index to replace
     */
    private void setPlaceholderChild(Switch child, int idx) {
        // Indices at or past the current child count are ignored, so this only ever replaces a
        // slot that already exists and never grows the Switch.
        if (child == null) {
            return;
        }
        int nChildren = child.numChildren();
        if (idx >= nChildren) {
            return;
        }

        // Create a new empty container to hold the future Shape3D
        BranchGroup container = new BranchGroup();
        container.setPickable(false);
        container.setCapability(BranchGroup.ALLOW_DETACH);
        container.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        container.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        container.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        container.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
        container.setCapability(BranchGroup.ALLOW_BOUNDS_WRITE);

        // Insert the new object into the specific slot
        child.setChild(container, idx);
    }

    /**
     * Pre-creates {@code nChildren} empty {@link BranchGroup} slots in the Switch.
     * Required so that {@code setChild(obj, idx)} can be called safely later.
     */
    private void addChildren(Switch child, int nChildren) {
        // Appends the containers, so on a fresh Switch they receive indices 0 to nChildren - 1.
        if (child == null) return;

        for (int i = 0; i < nChildren; i++) {
            // Create a new empty container to hold the future Shape3D
            BranchGroup container = new BranchGroup();
            container.setPickable(false);
            container.setCapability(BranchGroup.ALLOW_DETACH);
            container.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
            container.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
            container.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
            container.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
            container.setCapability(BranchGroup.ALLOW_BOUNDS_WRITE);

            child.addChild(container);
        }
    }

    /**
     * Loads the new state: builds both textures and the contour geometry.
     */
    private void applyState(
                         ContourData newData,
                         String      layer_Name,
                         boolean     showTexture,
                         boolean     smoothing,
                         boolean     useSecondary,
                        boolean inverted) {
        // Fields are updated before any checks, so an early return still leaves the new data,
        // layer and flags recorded, with active false.
        this.data        = newData;
        this.layerName = layer_Name;
        this.inverted= inverted;
        this.smoothing = smoothing;
        this.showTexture  = showTexture;
        this.useSecondary = useSecondary;
        active = false;
        // Only the primary texture is cleared here; the secondary texture is reassigned further
        // down only when the layer reaches that point.
        primaryTexture   = null;
        secondaryOverride = null;
        primaryOverride = null;

        // With no data, slot 1 is replaced by an empty container, which detaches any earlier
        // geometry; which child is shown stays unchanged.
        if (data == null) {
            setPlaceholderChild(switchNode, 1);
            return;
        }

        // For these two layer names only slot 0 is shown and no textures or geometry are built.
        if (this.layerName.equals(strings[13]) || this.layerName.equals(strings[10])) {
            // These layers only show the first child
            active = true;
            switchNode.setWhichChild(0);
            return;
        }
        // Any layer name other than these two returns here with active still false.
        if (!this.layerName.equals(strings[16]) && !this.layerName.equals(strings[7])) {
            return;
        }

        // The layer named by strings[1] uses index 1; every other name that got this far uses
        // index 2.
        final int layerIndex = layer_Name.equals(strings[1]) ? 1 : 2;
        final RouteData route      = data.getRoute(layerIndex);
        if (route == null) return;

        // Passes true as downsample, unlike update, which passes only whether smoothing changed.
        primaryTexture= buildTexture(selectImage(layerIndex),this.smoothing,true,true);
        secondaryTexture = buildContourTexture(data.getMaterial(layerIndex),
                route.minValue, layerIndex,
                DEFAULT_ALPHA, (float) ChartConfig.nudgeStep);

        // Set initial texture on Appearance.
        if (this.showTexture) {
            // The texture is applied only when showTexture is set; a chosen texture that is null
            // clears it.
            final TextureHolder  chosen = this.useSecondary ? secondaryTexture : primaryTexture;
            if (chosen != null) {
                appearance.setTexture(chosen.getTexture());
            } else {
                appearance.setTexture(null);
            }
        }

        // The geometry is not built without a Material2 and its origin; in that case the textures
        // above are kept but active stays false.
        Material2 m = BoneAligner.computeFromName(data, this.layerName, this.inverted);
        Point3dExt shiftTowardContoursOrigin = null;
        if (m == null || ((shiftTowardContoursOrigin = m.getOrigin()) == null)) return;
        Transform3D transform = new Transform3D();
        List<Point3fExt> shape = new ArrayList<>();
        // Moves every waypoint by minus the origin times SCALE_UNITS; an origin of (0.1, 0, 0)
        // shifts points by -10 along x.
        transform.set(new Vector3dExt(-SCALE_UNITS*shiftTowardContoursOrigin.x, -SCALE_UNITS*shiftTowardContoursOrigin.y, -SCALE_UNITS*shiftTowardContoursOrigin.z));
        // Waypoints are cast to Point3dExt, so a route holding any other type throws
        // ClassCastException here.
        for (Object waypt : route.waypoints) {
            Point3dExt tempPoint = new Point3dExt((Point3dExt) waypt);
            transform.transform( tempPoint );
            shape.add(new Point3fExt(tempPoint));
        }

        // The Shape3D shares the class-wide appearance, which is what lets update change its
        // texture later.
        final Shape3D newShape = GeometryBuilder.buildShape(shape, route.points, appearance, false);
        // Mount new Shape3D inside a container in slot 1
        final BranchGroup container = new BranchGroup();
        // Unlike the empty placeholders, this container is pickable, so picks reach the mounted
        // shape.
        container.setPickable(true);
        container.setCapability(BranchGroup.ALLOW_DETACH);
        container.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        container.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        container.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        container.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
        container.setCapability(BranchGroup.ALLOW_BOUNDS_WRITE);
        container.addChild(newShape);
        // Replaces whatever slot 1 held before, placeholder or older shape, in a single setChild
        // call.
        switchNode.setChild(container, 1);

        // Slot 1 is shown and active is set only after the shape is mounted.
        switchNode.setWhichChild(1);
        active = true;
    }

    /** Resolves the chosen display image — override if set, otherwise the data's entry. */
    private Band selectImage(int layerIndex) {
        // Without data there is no band to fall back on, so even a set override is not returned.
        if (data == null) {
            return null;
        }
        return (primaryOverride != null)
                ? primaryOverride
                : data.getPrimaryBand(layerIndex);
    }

    /**
     * Same lookup as selectImage, but for the secondary band that supplies the pixel grid for
     * contour texturing and value queries.
     */
    private Band selectAltImage(int layerIndex) {
        if (data == null) {
            return null;
        }
        return (secondaryOverride != null)
                ? secondaryOverride
                : data.getSecondaryBand(layerIndex);
    }

    /**
     * Null when no data is loaded.
     */
    public AppConfig getSource() {
        return data != null ? data.getConfig() : null;
    }

    /** Returns the on-screen distance between the material origin and {@code scale} units along its x axis. */
    public double measureAt(final @NonNull RenderContext qs, final double scale) {
        // Returns 0.0 when no Material2 can be resolved, which includes the case where data is
        // null.
        Material2 material = BoneAligner.computeFromName(data, layerName, inverted);
        return material == null ? 0.0 : Geometry2.distance(
                (Point2) qs.project(material.pointAt(0.0F, 0.0F, 0.0F)), (Point2) qs.project((Tuple3) material.pointAtOffset(scale, 0.0, 0.0))
        );
    }

    /**
     * Looks up the surface point under the given screen position, using the
     * image pixels around it.
     *
     * @param qs the render context used to unproject the position
     * @param imageX screen x (pixels)
     * @param imageY screen y (pixels)
     * @return property map with the found point and whether it is valid
     */
    public PropertyMap queryValue(final @NonNull RenderContext qs, int imageX, int imageY) {
        // Every early return hands back the map holding only this false entry; the point and its
        // validity are added only at the end.
        PropertyMap properties = new PropertyMap();
        properties.put(strings[11], false);
        // These two layer names never answer queries.
        if (this.layerName.equals(strings[15]) || this.layerName.equals(strings[3])) {
            return properties;
        }

        if (data == null) return properties;
        final int layerIndex;

        // Only two layer names are queryable; here strings[1] maps to index 1 and strings[5] to
        // index 2, and any other name returns.
        if (this.layerName.equals(strings[1])) layerIndex = 1;
        else if (this.layerName.equals(strings[5])) layerIndex = 2;
        else return properties;

        final RouteData route = data.getRoute(layerIndex);
        final Band c = selectAltImage(layerIndex);
        // Queries need the secondary band's image; without it the map stays at its initial entry.
        if (c == null || !c.isAvailable()) return properties;
        final BufferedImage image = c.getImage();
        if (image == null) return properties;

        final Material2 material = BoneAligner.computeFromName(
                data, this.layerName, inverted);
        if (material == null) return properties;

        // Model size of one image pixel, as in buildContourTexture.
        final double scale = (route.minValue) / image.getWidth();

        // The click is turned into a 3D point, projected onto the material's plane, then expressed
        // in the material's local coordinates.
        final Point3dExt windowCoordinates = qs.pixelToPoint(imageX,imageY);
        final Point3dExt imgPos = Geometry2.projectOntoPlane(windowCoordinates, material.getPlanePoint(), material.getPlaneNormal(), false);
        final Point3dExt clickMaterialPos = material.toLocal(imgPos.x, imgPos.y, imgPos.z);
        // Moves local x from the range -min/2..min/2 to 0..min, and flips y so it grows downward
        // as image rows do; with min 2.0 and width 200 (scale 0.01), a local x of 0 becomes pixel
        // column 100.
        final double mouseU = clickMaterialPos.x + 0.5 * route.minValue;
        final double mouseV = 0.5 * route.maxValue - clickMaterialPos.y;

        // Sample a 5x5 pixel neighbourhood around the position
        final int[] pixelOffsets = {-2, -1, 0, 1, 2};
        final List<Point3dExt> neighbors =
                new ArrayList<>();

        // Tries 25 candidate pixels; candidates that PixelLocator.locate maps to no point are
        // skipped.
        for (int dy : pixelOffsets) {
            for (int dx : pixelOffsets) {
                // The center pixel is recomputed on each pass, and dx and dy move it by up to two
                // pixels each way.
                int imgY = (int) Math.round(mouseV / scale) + dy;
                int imgX = (int) Math.round(mouseU / scale) + dx;
                Point3dExt pos = PixelLocator.locate(image, material, scale, imgX, imgY);
                if (pos != null) {
                    neighbors.add(pos);
                }
            }
        }

        Vector3dExt transShallow = new Vector3dExt();
        Point3dExt modelPos = new Point3dExt();
        // Only modelPos is used afterward, as the reference position for picking the nearest
        // candidate.
        qs.getViewOrientation(transShallow, modelPos, new Vector3dExt(), null);

        Point3dExt mxy2;
        // No candidates gives null, and null is stored under the point key with validity false.
        mxy2 = neighbors.size() == 0 ? null : LayerRenderer.nearestPoint(neighbors, data.getConfig(),
                new Point3dExt(modelPos), windowCoordinates, null);
        boolean mxy2_valid = mxy2 != null;
        properties.put(strings[2], mxy2);
        properties.put(strings[8], mxy2_valid);
        return properties;
    }

    /**
     * Builds a texture from the band's image, optionally resampled and
     * histogram-smoothed.
     *
     * @param empty     source band, or null
     * @return a {@link TextureHolder}, or null if there is no image
     */
    private static TextureHolder buildTexture(final Band empty, boolean smoothing, boolean alignTexelCenters, boolean downsample) {
        // A null or unavailable band gives no texture.
        if (empty == null) return null; if (!empty.isAvailable()) return null;

        final BufferedImage rawImage = empty.getImage();
        if (rawImage == null) return null;

        // Both callers pass true for alignTexelCenters, so the image is resampled with factor 5
        // and downsample decides the resample mode; with both flags false, the band's own image
        // object is used as is.
        final BufferedImage tonemappedImage = alignTexelCenters ?
                ImageUtil.resample(rawImage,5,downsample) :
                (downsample ? ImageUtil.copyImage(rawImage) :
                                      rawImage);

        // Levels come from the image's own histogram, with the same 0.05 and 50 arguments as in
        // buildContourTexture.
        if (smoothing) {
            ImageUtil.applyLevels(tonemappedImage,
                    Histogram.computeLevels(
                            Histogram.histogramOf(tonemappedImage),
                            0.05,50));
        }

        // Wraps the image with clamped edges and the NICEST magnification filter.
        return createTexture(tonemappedImage);
    }
}
