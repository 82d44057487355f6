/*
 * Shows a 2-pixel Java3D line between a start point and an end point, coloured by the axis given
 * at construction, and paints white 2D markers at whichever endpoints are set. setStart attaches
 * the overlay while no start exists and clears the end; setEnd is ignored until a start exists.
 * Each of them then requests an update, and updateGroup writes both points into the line's
 * vertices. reset clears both points, so the next setStart attaches again.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;

import geometry.Color3f2;
import geometry.Point3dExt;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Shape3D;

public class ColorLineOverlay extends Overlay2 {

    private Color3f2 tip;
    private Point3dExt start;
    private Point3dExt end;

    public ColorLineOverlay(Axis axis) {
        // If setAxis returns false, for example for an axis other than U, V or W, construction
        // fails.
        if (! setAxis(axis))
            throw new IllegalArgumentException(labels[1]);
    }

    public boolean setAxis(Axis axis) {
        int flag = RuntimeFlags.value();

        // The cases fall through. With the flag at 0, U, V and W return red, green and blue. With
        // any other flag, U sets red, then green, then blue, breaks, and ends with white and
        // false, which the constructor turns into an exception.
        switch (axis) {
        case U:
            tip = new Color3f2(Color.RED);
            if (flag == 0)
                return true;
            // a non-zero flag falls through to the next colour
        case V:
            tip = new Color3f2(Color.GREEN);
            if (flag == 0)
                return true;
        case W:
            tip = new Color3f2(Color.BLUE);
            if (flag == 0)
                return true;
            break;
        default:
            break;
        }

        tip = new Color3f2(Color.WHITE);
        return false;
    }

    @Override
    protected void reset() {
        start = null;
        end = null;
    }

    @Override
    protected BranchGroup createGroup() {

        Appearance appearance = new Appearance();
        appearance.setCapability(Appearance.ALLOW_MATERIAL_WRITE);

        LineAttributes lineAttributes = new LineAttributes();
        lineAttributes.setLineWidth(2);
        appearance.setLineAttributes(lineAttributes);

        // updateEndpoints overwrites vertices 0 and 1 of this line; its colour is tip as set by
        // setAxis.
        LineArray line = ArcFactory.createLine(0, 0, 0, 1, 0, 0, tip);
        Shape3D shape = new Shape3D(line, appearance);

        // Geometry read lets updateEndpoints call getGeometry once the shape is live in Java3D.
        // Picking is turned off so picks do not hit the line.
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        shape.setPickable(false);

        BranchGroup group = SceneGraphUtil.createBranchGroup(labels[0], false);
        group.addChild(shape);

        return group;
    }

    @Override
    protected void updateGroup(BranchGroup group) {
        updateEndpoints(group, start, end);
    }

    private void updateEndpoints(BranchGroup group, Point3dExt start, Point3dExt end) {

        if (start != null && end != null) {
            // Child 0 is the Shape3D added in createGroup. Nothing changes until both points
            // exist, so after setStart alone the line keeps its previous vertices.
            Shape3D shape = (Shape3D) group.getChild(0);
            LineArray lineArray = (LineArray) shape.getGeometry();
            lineArray.setCoordinate(0, start);
            lineArray.setCoordinate(1, end);
        }
    }

    public void setStart(Point3dExt point) {
        // attach runs only while start is null, that is, on first use or after reset. end is then
        // cleared, so the new segment waits for setEnd.
        if (null == start)
            attach();
        start = new Point3dExt(point);
        end = null;
        requestUpdate();
    }

    public void setEnd(Point3dExt point) {
        if (null == start)
            return;
        end = new Point3dExt(point);
        requestUpdate();
    }

    @Override
    public boolean draw(Graphics2D g2d, ViewType viewType, AppContext context) {
        if (null != end)
            GeometryUtil.drawMarker(end.x, end.y, end.z, 10, context.getCanvas(), g2d, Color.WHITE, null, true, false, null);
        if (null != start)
            GeometryUtil.drawMarker(start.x, start.y, start.z, 10, context.getCanvas(), g2d, Color.WHITE, null, true, false, null);
        return false;
    }

    @Override
    public boolean isVisible(AppContext context) {
        return true;
    }

    private static final String[] labels;

    // decodes the packed label strings
    static {
        // Index 0 names the branch group and index 1 is the constructor's error message. Each
        // chunk is XOR-ed with 117 XOR a key that repeats every seven positions, and each next
        // length is read from the character after the previous chunk until the string runs out.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001c';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 86;
                    break;
                case 4:
                    key = 48;
                    break;
                case 5:
                    key = 80;
                    break;
                default:
                    key = 107;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (117 ^ key));
            } while (++index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(offset);
        }
        labels = decoded;
    }

}
