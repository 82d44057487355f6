/*
 * Tool behavior that builds, for POV views only, a detachable scene group holding a red unit
 * sphere under a writable transform, and on each EDITION_START event sets every such transform to
 * the matrix carried in the event data. The transform group is stored as the branch group's user
 * data, which is how handleEvent finds it again when iterating the inherited groups map. paintTo
 * reports false, so the marker is not drawn on the 2D overlay.
 */
package unnamed;

import java.awt.Graphics2D;
import java.util.Map;

import geometry.Color3f2;
import geometry.Matrix4dExt;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.Sphere;

/**
 * The Class SphereMarkerNode.
 */
public class SphereMarkerNode extends ToolBehavior {

    @Override
    protected BranchGroup createGroup(AppContext context) {
            // Any view type other than POV gets no group.
            switch (context.getViewType()) {
                case POV: {
                    BranchGroup group = new BranchGroup();
                    // ALLOW_DETACH lets the group be removed from a live scene, and the transform
                    // read and write capabilities are required to change the transform once it is
                    // live, as handleEvent does.
                    group.setCapability(BranchGroup.ALLOW_DETACH);
                    TransformGroup transform = new TransformGroup();
                    transform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
                    transform.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
                    group.setUserData(transform);
                    group.addChild(transform);
                    Material material = new Material();
                    material.setDiffuseColor(new Color3f2(1, 0, 0));
                    Appearance appearance = new Appearance();
                    appearance.setMaterial(material);
                    // Radius 1, so the marker's displayed size comes only from the scale in the
                    // transform set later.
                    Sphere sphere = new Sphere(1, appearance);
                    transform.addChild(sphere);
                    return group;
                }
                default:
                    return null;
            }
    }

    /**
     * Instantiates a new sphere marker node.
     *
     * @param tool the tool
     */
    public SphereMarkerNode(TranslateTool tool) {
        super(tool);
    }

    @Override
    protected void handleEvent(Event2 event) {

        switch (event.getType()) {
            case EDITION_START: {
                event.getSource();
                // The matrix is read from the event data under the key built by the static
                // initializer, and each group's user data must be the TransformGroup stored by
                // createGroup for the casts below to succeed.
                Matrix4dExt r = event.getData().get(lookupKey, Matrix4dExt.class);
                for (Map.Entry<?, ?> entry : groups.entrySet()) {
                    TransformGroup transform = (TransformGroup) ((BranchGroup) entry.getValue()).getUserData();
                    // A new Transform3D is built from r for each group, so every marker receives
                    // the same transform values.
                    transform.setTransform(new Transform3D(r));
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean paintTo(Graphics2D g, ViewType view, AppContext context) {
        return false;
    }
    /**
     * Key for the event matrix, built once by the static initializer.
     */
    private static final String lookupKey;

    static {
        // Each character is XORed in place with 73 XOR a mask that cycles through seven values by
        // position, and the result is interned.
        char[] chars = "".toCharArray();
        int index = 0;
        // decodes the key in place
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 97;
                    break;
                case 4:
                    mask = 55;
                    break;
                case 5:
                    mask = 3;
                    break;
                default:
                    mask = 29;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (73 ^ mask));
            index++;
        } while (index < chars.length);
        lookupKey = new String(chars).intern();
    }

}
