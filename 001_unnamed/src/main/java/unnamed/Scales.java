/*
 * Shows a textured mesh, built from an overlay's route, in a Java 3D scene branch. The constructor
 * puts a two-child Switch inside a detachable, pickable wrapper and prepares a shader appearance
 * and a plain Appearance. Child 0 of the Switch stays an empty placeholder and child 1 receives
 * the mesh. update compares its arguments with the stored state: it either calls rebuild or only
 * regenerates the textures and swaps the texture on the shared Appearance. configure always
 * rebuilds. The primary texture is a processed copy of the overlay image. The secondary texture
 * paints per-sample colors from the secondary image onto a quantized copy. measure and pick relate
 * projector coordinates to a Context's screen space.
 */
package unnamed;

import geometry.Point2;

import annotations.NonNull;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.graphics.ImageRef;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.PointA;
import geometry.Vector3Ext;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TextureAttributes;
import org.jogamp.java3d.Transform3D;

/**
 * Scene branch that shows a textured mesh for the current overlay. A {@link Switch} holds an
 * empty placeholder and the mesh.
 */
public class Scales extends BranchGroup {

    private static final boolean FLAG_OFF = false;
    private static final boolean FLAG_ON = true;
    /**
     * Passed as the first float uniform of the shader appearance and as the alpha argument of
     * buildTexture.
     */
    private static final float HALF = 0.5f;
    /**
     * Third argument to Histogram.computeLevels, next to the 0.05 fraction, wherever textures are
     * level-adjusted.
     */
    public static final int SAMPLE_LIMIT = 50;

    private static final double SCALE_BASE = 100.0;
    public static final double SCALE_MAX = 100.0;
    /**
     * Filled in the static initializer with seven descending factors, from 1.0 down to 0.001.
     */
    public static final double[] scaleLevels;
    /**
     * A null image yields null, so a missing image turns into a missing texture that callers test
     * for. Clamping both axes stops edge texels from wrapping around onto the opposite border.
     */
    private static TextureCache wrapTexture(BufferedImage image) {
        if (image == null) {
            return null;
        }
        Texture texture = ColorConverter.toTexture(image);
        texture.setBoundaryModeS(Texture.CLAMP);
        texture.setBoundaryModeT(Texture.CLAMP);
        texture.setMagFilter(Texture.NICEST);
        return new TextureCache(texture);
    }
    /**
     * Compared by identity in update, so passing a different but equal overlay still forces a
     * rebuild. Null means there is no content, and every image lookup then returns null.
     */
    private BaseOverlay overlay;
    /**
     * Compared with equals in update and switched on by hashCode, so it must never be null; the
     * constructor starts it as the empty string.
     */
    private String kind;
    private boolean flagged;
    /**
     * Returned in preference to the overlay's own images by primaryImage and secondaryImage;
     * rebuild clears both overrides.
     */
    private ImageRef primaryOverride;
    private ImageRef secondaryOverride;
    /**
     * update picks between this texture and the secondary one according to useSecondary when it
     * sets the Appearance texture.
     */
    private TextureCache primaryTexture;
    private TextureCache secondaryTexture;
    /**
     * Child 1 is the slot that rebuild replaces with the mesh or clears; child 0 is always an
     * empty group.
     */
    private Switch switchNode;
    private ShaderAppearance shaderAppearance;
    private Appearance appearance;
    private boolean sharpen;
    private boolean textured;
    private boolean useSecondary;
    /**
     * Set only by rebuild: when the mesh is installed or an empty kind is selected.
     */
    private boolean loaded;
    private static final String[] lookupStrings;

    static {
        // Decodes the obfuscated string table.
        String[] decoded = new String[17];
        // The loop XORs each character of a segment with the key combined with a mask that cycles
        // through seven values by position. Each later segment takes its length from the character
        // that follows the previous one. After the first table runs out, a second table is
        // processed with key 70, and the results fill lookupStrings, which other methods index.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 26;
        int pos = -1;
        int key = 59;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 90;
                        break;
                    case 5:
                        mask = 21;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            // Key 70 marks the second table, so reaching its end stops the loop.
            if (key == 70) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = 20;
            pos = -1;
            key = 70;
        }
        lookupStrings = decoded;
        scaleLevels = new double[]{1.0, 0.5, 0.1, 0.05, 0.01, 0.005, 0.001};
    }

    /** Whether the map content has been set up. */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Creates the branch with a two-child {@link Switch}, the shader appearance and the
     * appearance used for the mesh.
     */
    public Scales() {
        overlay = null;
        kind = "";
        flagged = FLAG_OFF;
        sharpen = FLAG_OFF;
        textured = true;
        useSecondary = FLAG_OFF;
        // loaded is set true here and reset to false further down, so a new instance reports not
        // loaded until rebuild succeeds.
        loaded = FLAG_ON;
        primaryTexture = null;
        secondaryTexture = null;
        switchNode = null;
        shaderAppearance = null;
        appearance = null;
        // Switch write and children write are required so that rebuild can replace child 1 and
        // change the selected child after the branch is live.
        switchNode = new Switch();
        Switch switchNode = this.switchNode;
        int alt3 = BoneAligner.getMode();
        switchNode.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchNode.setCapability(Group.ALLOW_CHILDREN_WRITE);
        // Two placeholders give the Switch the indices 0 and 1 that setChildSlot and rebuild
        // expect; setChildSlot ignores indices that do not exist.
        addPlaceholders(switchNode, 2);
        // The wrapper is detachable and allows bounds and children access, so the whole map can be
        // removed or extended as one unit.
        BranchGroup wrapper = new BranchGroup();
        wrapper.setPickable(FLAG_ON);
        wrapper.setCapability(BranchGroup.ALLOW_DETACH);
        wrapper.setCapability(Group.ALLOW_CHILDREN_READ);
        wrapper.setCapability(Group.ALLOW_CHILDREN_WRITE);
        wrapper.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        wrapper.setCapability(Node.ALLOW_BOUNDS_READ);
        wrapper.setCapability(Node.ALLOW_BOUNDS_WRITE);
        wrapper.setUserData(lookupStrings[0]);
        wrapper.addChild(switchNode);
        addChild(wrapper);
        AppearanceBase builder = AppearanceBase.of(lookupStrings[7]);
        // The shader appearance is built without a canvas and then receives three float uniforms:
        // HALF, 0.05 and -60.
        shaderAppearance = builder.build((Canvas3D) null);
        builder.setUniform(shaderAppearance, lookupStrings[11], Float.valueOf(HALF));
        builder.setUniform(shaderAppearance, lookupStrings[1], Float.valueOf(0.05f));
        builder.setUniform(shaderAppearance, lookupStrings[6], Float.valueOf(-60.0f));
        // Read and write capabilities on every attribute let the texture and other attributes
        // change after the scene is compiled; update and rebuild rely on this when they call
        // setTexture.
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
        // Filled polygons with no culling and flipped back-face normals keep the mesh visible and
        // shaded from either side.
        PolygonAttributes pa = new PolygonAttributes();
        pa.setPolygonMode(PolygonAttributes.POLYGON_FILL);
        pa.setCullFace(PolygonAttributes.CULL_NONE);
        pa.setBackFaceNormalFlip(FLAG_ON);
        appearance.setPolygonAttributes(pa);
        TextureAttributes ta = new TextureAttributes();
        ta.setPerspectiveCorrectionMode(TextureAttributes.NICEST);
        appearance.setTextureAttributes(ta);
        overlay = null;
        kind = "";
        flagged = FLAG_OFF;
        sharpen = FLAG_OFF;
        textured = true;
        useSecondary = FLAG_OFF;
        loaded = FLAG_OFF;
        primaryTexture = null;
        secondaryTexture = null;
        // Selects child 1, which at this point is still an empty placeholder, so nothing is drawn
        // until rebuild installs a mesh.
        switchNode.setWhichChild(1);
        if (alt3 == 0) {
            Diagnostics.report(new String[1]);
        }
    }

    /**
     * Updates the map for the given overlay. Rebuilds when the overlay, kind or flag changed,
     * otherwise only refreshes the textures whose settings changed.
     *
     * @param overlay the data source
     * @param kind the map kind
     * @param textured whether to show the texture
     * @param sharpen whether to level-adjust the textures
     * @param useSecondary whether to show the secondary texture
     * @param flagged flag passed to {@link BoneAligner}
     */
    public void update(BaseOverlay overlay, String kind, boolean textured, boolean sharpen, boolean useSecondary, boolean flagged) {
        int mode = BoneAligner.getMode();
        // Any change of overlay identity, kind text or flag means the geometry itself must be
        // regenerated. rebuild stores all six arguments, so the change flags computed below come
        // out false afterwards.
        if (this.overlay != overlay || !this.kind.equals(kind) || this.flagged != flagged) {
            rebuild(overlay, kind, textured, sharpen, useSecondary, flagged);
            if (mode != 0) {
                return;
            }
        }
        // The change flags must be computed before the fields are overwritten. For example,
        // textured true→false gives texChanged true, while the other two flags stay false when
        // their values are unchanged.
        boolean texChanged = this.textured != textured;
        boolean sharpChanged = this.sharpen != sharpen;
        boolean critChanged = this.useSecondary != useSecondary;
        this.textured = textured;
        this.sharpen = sharpen;
        this.useSecondary = useSecondary;
        if (sharpChanged || critChanged) {
            if (this.overlay != null) {
                String kindNow = this.kind;
                boolean refresh;
                // This is the compiled form of a string switch: the hash selects a candidate and
                // equals confirms it. Textures are regenerated only for the two kinds that match
                // lookupStrings[16] or lookupStrings[3].
                switch (kindNow.hashCode()) {
                    case 2030823:
                        refresh = kindNow.equals(lookupStrings[16]);
                        break;
                    case 67167753:
                        refresh = kindNow.equals(lookupStrings[3]);
                        break;
                    default:
                        refresh = false;
                        break;
                }
                if (refresh) {
                    // Kind lookupStrings[5] selects route 1; every other refreshing kind uses
                    // route 2.
                    int router = kind.equals(lookupStrings[5]) ? 1 : 2;
                    RouteRecord route = this.overlay.getRoute(router);
                    Projector3 proj = this.overlay.getProjector(router);
                    ImageRef imgRef = primaryImage(router);
                    // The primary texture is quantized to 5 levels, and sharpChanged decides the
                    // quantizer's final flag. The secondary texture is rebuilt with the route's
                    // startScore as its width and Settings6.epsilon as its threshold.
                    primaryTexture = textureFromImage(imgRef, this.sharpen, FLAG_ON, sharpChanged);
                    secondaryTexture = buildTexture(proj, route.startScore, router, HALF, (float) Settings6.epsilon);
                }
            }
        }
        // The Appearance receives a texture whenever any display flag changed. It is set to null
        // when texturing is off or the chosen texture is missing, so a missing secondary image
        // leaves the mesh untextured.
        if (texChanged || sharpChanged || critChanged) {
            TextureCache activeTex = this.useSecondary ? this.secondaryTexture : this.primaryTexture;
            AppearanceBase.of(lookupStrings[15]);
            Texture tex = (!this.textured || activeTex == null) ? null : activeTex.getTexture();
            appearance.setTexture(tex);
        }
    }

    /** Rebuilds the map for the given overlay unconditionally. */
    public void configure(BaseOverlay overlay, String kind, boolean textured, boolean sharpen, boolean useSecondary, boolean flagged) {
        // Unlike update, configure does not compare with the stored state, so textures and mesh
        // are regenerated even when nothing changed.
        rebuild(overlay, kind, textured, sharpen, useSecondary, flagged);
    }

    /**
     * Builds a texture from the given image, optionally quantized or converted to grayscale and
     * level-adjusted.
     */
    private static TextureCache textureFromImage(ImageRef imgRef, boolean sharpen, boolean applyUnsharpened, boolean isMagOrMax) {
        // Returns null for a missing, unloaded or imageless reference, so callers only need to
        // test the result.
        if (imgRef == null || !imgRef.isLoaded()) {
            return null;
        } else {
            BufferedImage img = imgRef.getImage();
            if (img == null) {
                return null;
            } else {
                BufferedImage processed = null;
                // The precedence is: quantize to 5 levels when applyUnsharpened is set, otherwise
                // grayscale when isMagOrMax is set, otherwise use the image as is. Both callers
                // pass applyUnsharpened true.
                if (applyUnsharpened) {
                    processed = ColorConverter.quantize(img, 5, isMagOrMax);
                } else if (isMagOrMax) {
                    processed = ColorConverter.grayscale(img);
                } else {
                    processed = img;
                }
                BufferedImage tex = processed;
                // Level adjustment computes levels from the processed image's own histogram, with
                // the 0.05 fraction and SAMPLE_LIMIT, and applies them through a lookup before
                // wrapping.
                if (sharpen) {
                    ColorConverter.applyLookup(tex, Histogram.computeLevels(Histogram.fromImage(tex), 0.05, SAMPLE_LIMIT));
                }
                return wrapTexture(tex);
            }
        }
    }

    /**
     * Builds a texture from the primary image and paints the color of every sample of the
     * secondary image whose value lies beyond the threshold.
     */
    private TextureCache buildTexture(Projector3 projector, double length, int kind, float alpha, float threshold) {
        // The primary image is the base. Secondary-image samples whose overlay value lies beyond
        // ±threshold are painted over it in opaque colors from Settings6.defaultTransform.
        int mode = BoneAligner.getMode();
        ImageRef imgRef = primaryImage(kind);
        if (imgRef == null || !imgRef.isLoaded()) {
            return null;
        }
        BufferedImage image = imgRef.getImage();
        ImageRef magImgRef = secondaryImage(kind);
        // When the secondary image is not loaded and sharpening is off, the raw primary image is
        // wrapped directly, without the clamping and filter that wrapTexture adds.
        if (!magImgRef.isLoaded() && !sharpen) {
            return new TextureCache(image);
        }
        BufferedImage magImg = magImgRef.getImage();
        // World length per secondary pixel: a length of 200 over a 400-pixel-wide image gives 0.5
        // units per pixel, which Heightmap.sample uses to place each sample.
        double imgScale = length / magImg.getWidth();
        int alphaBits = 255;
        // highlightOnly is a local constant set to true, so the quantize branch, with 1 level, is
        // the one taken.
        boolean highlightOnly = true;
        if (image == null) {
            return null;
        }
        BufferedImage processed2 = null;
        if (highlightOnly) {
            processed2 = ColorConverter.quantize(image, 1, FLAG_ON);
        } else {
            processed2 = ColorConverter.grayscale(image);
        }
        if (processed2 == null) {
            return null;
        }
        if (sharpen) {
            ColorConverter.applyLookup(processed2, Histogram.computeLevels(Histogram.fromImage(processed2), 0.05, SAMPLE_LIMIT));
        }
        BufferedImage texImg = processed2;
        // Each secondary pixel maps proportionally onto the texture, with rounding and clamping.
        // For example, with magW 4 and texW 2, mx 3 gives round(1.5) = 2, which is clamped to 1,
        // the last column.
        if (magImg != null) {
            int magW = magImg.getWidth();
            int magH = magImg.getHeight();
            int texW = texImg.getWidth();
            int texH = texImg.getHeight();
            int mx = 0;
            while (mx < magW) {
                int texX = Math.min(Math.round((float) mx * (float) texW / (float) magW), texW - 1);
                int my = 0;
                while (my < magH) {
                    int texY = Math.min(Math.round((float) my * (float) texH / (float) magH), texH - 1);
                    // Returns the world point for this secondary pixel, or null; the overlay is
                    // then asked for its value there for this route kind.
                    Point3dExt world = Heightmap.sample(magImg, projector, imgScale, mx, my);
                    if (world != null || mode == 0) {
                        double value = overlay.valueAt(world, kind);
                        // POSITIVE_INFINITY from valueAt means there is no value, and the pixel is
                        // left unchanged.
                        if (value != Double.POSITIVE_INFINITY) {
                            Color color = Settings6.defaultTransform.colorAt((float) value);
                            // Only magnitudes above the threshold are painted. With threshold 0.1,
                            // a value of 0.05 is skipped and -0.2 is painted. Alpha is forced to
                            // 255, so painted pixels are fully opaque.
                            if (value > threshold || value < -threshold) {
                                int argb = alphaBits << 24 | color.getRed() << 16 | color.getGreen() << 8 | color.getBlue();
                                texImg.setRGB(texX, texY, argb);
                            }
                        }
                    }
                    my++;
                }
                mx++;
            }
        }
        return wrapTexture(texImg);
    }

    /**
     * Replaces the child at {@code index} with an empty {@link BranchGroup}, if the switch has
     * such a child.
     */
    private void setChildSlot(Switch sw, int index) {
        // A null switch or an index past the last child is ignored. rebuild uses this to empty
        // slot 1 when there is no overlay.
        if (sw == null || index >= sw.numChildren()) {
            return;
        }
        BranchGroup bg = new BranchGroup();
        bg.setPickable(FLAG_OFF);
        bg.setCapability(BranchGroup.ALLOW_DETACH);
        bg.setCapability(Group.ALLOW_CHILDREN_READ);
        bg.setCapability(Group.ALLOW_CHILDREN_WRITE);
        bg.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        bg.setCapability(Node.ALLOW_BOUNDS_READ);
        bg.setCapability(Node.ALLOW_BOUNDS_WRITE);
        // The replacement group is detachable and writable like the original placeholder, so the
        // slot can be replaced again later.
        sw.setChild(bg, index);
    }

    /** Appends {@code count} empty {@link BranchGroup} children to a Switch node. */
    private void addPlaceholders(Switch sw, int count) {
        BoneAligner.getMode();
        if (sw == null) {
            return;
        }
        // Each placeholder is non-pickable and carries the same capabilities that setChildSlot
        // gives its replacements.
        for (int i = 0; i < count; i++) {
            BranchGroup bg = new BranchGroup();
            bg.setPickable(FLAG_OFF);
            bg.setCapability(BranchGroup.ALLOW_DETACH);
            bg.setCapability(Group.ALLOW_CHILDREN_READ);
            bg.setCapability(Group.ALLOW_CHILDREN_WRITE);
            bg.setCapability(Group.ALLOW_CHILDREN_EXTEND);
            bg.setCapability(Node.ALLOW_BOUNDS_READ);
            bg.setCapability(Node.ALLOW_BOUNDS_WRITE);
            sw.addChild(bg);
        }
    }

    /** Rebuilds the textures and the mesh for the given overlay and kind. */
    private void rebuild(BaseOverlay overlay, String kind, boolean textured, boolean sharpen, boolean useSecondary, boolean flagged) {
        // All arguments are stored before any early return, so update's next comparison sees the
        // requested state even when no mesh is built.
        this.overlay = overlay;
        this.kind = kind;
        this.flagged = flagged;
        this.sharpen = sharpen;
        int mode = BoneAligner.getMode();
        this.textured = textured;
        this.useSecondary = useSecondary;
        // loaded stays false on every early return; only the empty-kind branches and a completed
        // mesh set it true.
        loaded = FLAG_OFF;
        primaryTexture = null;
        primaryOverride = null;
        secondaryOverride = null;
        // Without an overlay, slot 1 is emptied but the selected child is left as it was.
        if (this.overlay == null) {
            setChildSlot(switchNode, 1);
        } else {
            String kindNow = this.kind;
            // The kinds matching lookupStrings[5] and [8] go on to build a mesh. The kinds
            // matching [2] and [10] count as loaded and show the empty child 0. Any other kind
            // returns with loaded false.
            switch (kindNow.hashCode()) {
                case 67167753:
                    if (kindNow.equals(lookupStrings[5])) {
                        break;
                    } else {
                        return;
                    }
                case 1771589183:
                    if (kindNow.equals(lookupStrings[2])) {
                        loaded = FLAG_ON;
                        switchNode.setWhichChild(0);
                    } else {
                        return;
                    }
                    return;
                case 1771589184:
                    if (kindNow.equals(lookupStrings[10])) {
                        loaded = FLAG_ON;
                        switchNode.setWhichChild(0);
                    } else {
                        return;
                    }
                    return;
                case 2030823:
                    if (kindNow.equals(lookupStrings[8])) {
                        break;
                    } else {
                        return;
                    }
                default:
                    return;
            }
            int router = kind.equals(lookupStrings[5]) ? 1 : 2;
            RouteRecord route = this.overlay.getRoute(router);
            // A missing route stops the rebuild after the switch, leaving slot 1 and loaded
            // unchanged from the reset above.
            if (route == null) {
                return;
            }
            ImageRef imgRef = primaryImage(router);
            // In a rebuild the primary texture is always quantized with the final flag true,
            // unlike update, which passes sharpChanged.
            primaryTexture = textureFromImage(imgRef, this.sharpen, FLAG_ON, true);
            float highThreshold = (float) Settings6.epsilon;
            secondaryTexture = buildTexture(this.overlay.getProjector(router), route.startScore, router, HALF, highThreshold);
            // The Appearance texture is replaced only while texturing is on; a missing active
            // texture sets it to null.
            if (this.textured) {
                TextureCache activeTex = this.useSecondary ? this.secondaryTexture : this.primaryTexture;
                if (activeTex != null) {
                    appearance.setTexture(activeTex.getTexture());
                    if (mode == 0) {
                        appearance.setTexture(null);
                    }
                } else {
                    appearance.setTexture(null);
                }
            }
            // The projector is solved again from overlay, kind and flag, and its offset serves as
            // the local center. Without a projector or an offset, no mesh is built.
            Projector3 proj = Projector3.of(BoneAligner.solveNamed(this.overlay, this.kind, this.flagged));
            Vector3Ext localCenter = proj != null ? proj.getOffset() : null;
            if (localCenter == null) {
                return;
            }
            Transform3D invCam = new Transform3D();
            List<Point3fExt> verts = new ArrayList<>();
            // The translation is -100 times the center. For a center of (0.5, 0, -1) it is (-50,
            // 0, 100), so the waypoint (60, 10, -100) becomes (10, 10, 0).
            invCam.set(new Vector3Ext(-100.0 * localCenter.x, -100.0 * localCenter.y, -100.0 * localCenter.z));
            Iterator<Point3dExt> wpIt = route.waypoints.iterator();
            // In mode 0 the first waypoint is read before hasNext is checked.
            boolean firstPass = mode == 0;
            while (firstPass || wpIt.hasNext()) {
                firstPass = false;
                // Each translated waypoint is converted to float and appended in iteration order,
                // so the indices in route.edges still refer to the matching vertices.
                Point3dExt raw = wpIt.next();
                Point3dExt local = new Point3dExt(raw);
                invCam.transform(local);
                Point3fExt v = new Point3fExt(local);
                verts.add(v);
            }
            // The mesh shares the appearance field, so later setTexture calls in update retexture
            // it without a rebuild.
            Shape3D contourMesh = ArcFactory.createShape(verts, route.edges, appearance, false);
            BranchGroup contourWrapper = new BranchGroup();
            contourWrapper.setPickable(FLAG_ON);
            contourWrapper.setCapability(BranchGroup.ALLOW_DETACH);
            contourWrapper.setCapability(Group.ALLOW_CHILDREN_READ);
            contourWrapper.setCapability(Group.ALLOW_CHILDREN_WRITE);
            contourWrapper.setCapability(Group.ALLOW_CHILDREN_EXTEND);
            contourWrapper.setCapability(Node.ALLOW_BOUNDS_READ);
            contourWrapper.setCapability(Node.ALLOW_BOUNDS_WRITE);
            contourWrapper.addChild(contourMesh);
            // The new mesh replaces slot 1 and is selected, and only then is the map marked
            // loaded.
            switchNode.setChild(contourWrapper, 1);
            switchNode.setWhichChild(1);
            loaded = FLAG_ON;
            if (mode == 0) {
                loaded = FLAG_ON;
                switchNode.setWhichChild(0);
            }
        }
    }

    /** Returns the primary image for a given type. Primary override takes priority. */
    private ImageRef primaryImage(int kind) {
        // Callers test the result for null and for isLoaded; an override is returned even when the
        // overlay would supply a different image.
        if (overlay == null) {
            return null;
        }
        if (primaryOverride != null) {
            return primaryOverride;
        }
        return overlay.getImage(kind);
    }

    /** Returns the secondary image for a given type. Override takes priority. */
    private ImageRef secondaryImage(int kind) {
        if (overlay == null) {
            return null;
        }
        if (secondaryOverride != null) {
            return secondaryOverride;
        }
        return overlay.getSecondaryImage(kind);
    }

    /** Returns the overlay's projection model. Null if no overlay is set. */
    public Projector3 getProjector() {
        // Comes directly from the overlay, unlike measure and pick, which solve a projector
        // through BoneAligner.
        return overlay != null ? overlay.getProjector3() : null;
    }

    /**
     * Returns the distance between the context's images of the projector points (0, 0, 0) and
     * ({@code length}, 0, 0), or 0 if there is no projector.
     */
    public double measure(@NonNull Context context, double length) {
        // Maps the projector-space origin and the point length along x into the Context and
        // returns the distance between the two results. Without a solvable projector it returns
        // 0.0.
        Projector3 proj = Projector3.of(BoneAligner.solveNamed(overlay, kind, flagged));
        if (proj == null) {
            return 0.0;
        }
        PointA p1 = context.toPointA(proj.mapPointF(0.0f, 0.0f, 0.0f));
        Point2 p2 = (Point2) proj.mapPoint(length, 0.0, 0.0);
        PointA pc = context.toPointA(p2);
        return VectorMath.distance(p1, pc);
    }

    /**
     * Samples the secondary image on a 5&times;5 grid around the given screen position and stores
     * the nearest point found, and whether one was found, in the returned map.
     */
    public ConfigMap pick(@NonNull Context context, int x, int y) {
        // The result always contains lookupStrings[13] set to false. The hit entries
        // lookupStrings[9] and [4] are added only once the secondary image and the projector are
        // available.
        int mode = BoneAligner.getMode();
        ConfigMap result = new ConfigMap();
        result.put(lookupStrings[13], FLAG_OFF);
        String kindNow = kind;
        // The two kinds matching lookupStrings[12] and [14] return at once, with only the initial
        // entry.
        switch (kindNow.hashCode()) {
            case 1771589183:
                if (kindNow.equals(lookupStrings[12])) {
                    return result;
                }
                break;
            case 1771589184:
                if (kindNow.equals(lookupStrings[14])) {
                    return result;
                }
                break;
            default:
                break;
        }
        if (overlay == null) {
            return result;
        }
        // Only the kinds matching lookupStrings[5] and [8] have secondary images to sample, as
        // routes 1 and 2; any other kind stops here.
        int magType = kind.equals(lookupStrings[5]) ? 1 : kind.equals(lookupStrings[8]) ? 2 : -1;
        if (magType == -1) {
            return result;
        }
        RouteRecord route = overlay.getRoute(magType);
        ImageRef imgRef = secondaryImage(magType);
        if (imgRef == null || !imgRef.isLoaded()) {
            return result;
        }
        BufferedImage img = imgRef.getImage();
        if (img == null) {
            return result;
        }
        Projector3 proj = Projector3.of(BoneAligner.solveNamed(overlay, kind, flagged));
        if (proj == null) {
            return result;
        }
        // Units per secondary pixel, as in buildTexture: startScore 200 over 400 pixels gives 0.5.
        double mpp = route.startScore / img.getWidth();
        Point3dExt pr = context.getPoint(x, y);
        Point3dExt hitLocal = VectorMath.toLocal(pr, proj.getOrigin(), proj.getBasis(), FLAG_OFF);
        Point3dExt center = proj.mapCoords(hitLocal.x, hitLocal.y, hitLocal.z);
        // Converts the local hit into image space: x is shifted by half the width, and y is
        // measured down from the top. With startScore 200, endScore 100, a center of (10, 20) and
        // mpp 0.5, this gives column 220 and row 60, and the grid covers columns 218–222 and rows
        // 58–62.
        double hitFloatX = center.x + route.startScore / 2.0;
        double hitFloatY = route.endScore / 2.0 - center.y;
        ArrayList<Point3dExt> verts = new ArrayList<>();
        int gridSpan = 2;
        for (int gy = -gridSpan; gy <= gridSpan; gy++) {
            for (int gx = -gridSpan; gx <= gridSpan; gx++) {
                int row = (int) Math.round(hitFloatY / mpp) + gy;
                int col = (int) Math.round(hitFloatX / mpp) + gx;
                // Samples that return null are skipped, so between 0 and 25 points reach the
                // nearest-point search.
                Point3dExt hit = Heightmap.sample(img, proj, mpp, col, row);
                if (hit != null) {
                    verts.add(hit);
                }
            }
        }
        Vector3Ext origin = new Vector3Ext();
        Point3dExt rayPoint = new Point3dExt();
        // Fills origin and rayPoint with the Context's pick ray; rayPoint then becomes the
        // reference for the nearest-point search.
        context.pickRay(origin, rayPoint, new Vector3Ext(), null);
        Point3dExt nearest = null;
        boolean validHit;
        if (verts.size() == 0) {
            validHit = FLAG_OFF;
            if (mode == 0) {
                result.put(lookupStrings[9], nearest);
                result.put(lookupStrings[4], validHit);
                return result;
            }
        }
        // Picks the candidate nearest to the ray point, with the clicked point pr as a second
        // reference. A null result records the hit as invalid.
        nearest = SegmentTracer.nearestPoint(verts, overlay.getProjector3(), new Point3dExt(rayPoint), pr, null);
        validHit = nearest != null;
        result.put(lookupStrings[9], nearest);
        result.put(lookupStrings[4], validHit);
        return result;
    }

}
