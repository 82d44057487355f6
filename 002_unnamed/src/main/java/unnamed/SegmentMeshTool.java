/*
 * Places a mesh item where two lines cross: a linear polygon picked first and a polygon with a
 * direction picked second. fetchValue reads both picks and calls buildSegment. buildSegment
 * converts the second polygon's point 0 and direction into the first polygon's Material3, builds
 * the first line from its points 0 and 1, and asks Geometry2.intersectLines for the crossing. The
 * new mesh takes the first polygon's Material3, owner and group; when no crossing is found,
 * fetchValue returns an empty MeshItem array.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.util.List;

import javax.swing.JToolBar;

public class SegmentMeshTool extends AbstractSelectionTask {
    public SegmentMeshTool(List<MenuItem> ratio, int key) {
        super(ratio, key);
    }

    public SegmentMeshTool(JToolBar edgeColor, int key) {
        super(edgeColor, key);
    }

    public SegmentMeshTool(int key, List<ButtonFactory> edgeColor) {
        super(key, edgeColor);
    }


    @Override
    public List<ClassListConfig> loadItems() {
        // Both picks are AbstractPolygon: index 0 is the base line and index 1 the directed
        // polygon, the order that fetchValue and isAcceptable use.
        return CollectionUtil.listOf(new ClassListConfig[] {
            new ClassListConfig(AbstractPolygon.class, new LocalizedMessage(
                    SegmentMeshTool.labels[0]), SegmentMeshTool.labels[2]),
            new ClassListConfig(AbstractPolygon.class, new LocalizedMessage(
                    labels[1]), SegmentMeshTool.labels[3])});
    }

    @Override
    public LocalizedMessage getLabel() {
        return new LocalizedMessage(SegmentMeshTool.labels[4]);
    }

    @Override
    public String getName() {
        return SegmentMeshTool.labels[7];
    }

    @Override
    public boolean isAcceptable(Object edgeColor) {
        if(!super.isAcceptable(edgeColor))
            return false;

        // Each pick has its own test: pick 0 must be linear, pick 1 must have a direction, and any
        // other index is rejected.
        if(currentIndex == 0) {
            if(((AbstractPolygon)edgeColor).isLinear()) {
                return true;
            }
        } else if(currentIndex == 1) {
            if(((AbstractPolygon)edgeColor).hasDirection()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Object fetchValue() {
        // Assumes both picks are present and in the order loadItems lists them.
        AbstractPolygon base = (AbstractPolygon)selections.get(0);
        AbstractPolygon second = (AbstractPolygon)selections.get(1);

        MeshItem mesh = buildSegment(base, second);

        // The return type differs by case: an empty MeshItem array when buildSegment finds
        // nothing, otherwise a single MeshItem, so callers must handle both.
        if(mesh == null) {
            return new MeshItem[0];
        }

        mesh.setOwner(base.getOwner(), base.getGroup());
        return mesh;
    }

    /**
     * Public and static, so it can be called without a task instance; it returns null rather than
     * throwing when the lines give no result.
     */
    public static MeshItem buildSegment(AbstractPolygon base,
        AbstractPolygon second) {
        String edgeColor = AbstractSelectionTask.getCurrentKey();

        Material3 bmat = base.getMaterial();
        // The second polygon's point and direction are converted into the base polygon's
        // Material3, so both lines are in the same terms before they are intersected.
        Point3dExt loc = new Point3dExt(second.getPoint(0, false));
        Point3dExt locInv = AppContext4.transformPoint(loc, second.getMaterial(), bmat);
        Vector3dExt dir = AppContext4.transformVector(second.getDirection(), second.getMaterial(), bmat);

        Point3dExt b1 = new Point3dExt(base.getPoint(0, false));
        // The base line starts at the base polygon's point 0 and points toward its point 1.
        Vector3dExt b2 = Geometry2.direction(b1, new Point3dExt(base.getPoint(1, false)));


        // A zero point means that no result was found.
        Point3dExt cp = Geometry2.intersectLines(locInv, dir, b1, b2);
        if(cp.x == 0 && cp.y == 0 && cp.z == 0) {
            return null;
        }

        // The mesh uses the base polygon's Material3, the same one the intersection point was
        // computed in.
        MeshItem mesh = new MeshItem(AppContext2.getInstance(), base.getMaterial());
        mesh.setLocation(cp, false);
        // The name joins a label, the base polygon's display name, a second label and the second
        // polygon's display name.
        mesh.setName(
            new StringBuilder(SegmentMeshTool.labels[5]).append(base.getDisplayName()).append(SegmentMeshTool.labels[6])
                .append(second.getDisplayName()).toString(), false);
        mesh.update();

        if(RuntimeFlags.getFlags() != 0) {
            AbstractSelectionTask.setCurrentKey("");
        }

        return mesh;
    }

    private static final String[] labels;

    static {
        String[] strings = new String[8];
        int count = decodeInto(strings, 0, "", 25, 52);
        decodeInto(strings, count, "", 3, 97);
        labels = strings;
    }

    /**
     * Decodes the entries of a packed string into {@code out} starting at {@code pos}.
     * The first entry has the given length, every later one is prefixed by a length char.
     *
     * @return the position after the last decoded entry.
     */
    private static int decodeInto(String[] out, int pos, String packed, int firstLength, int key) {
        int[] table = {93, 25, 114, 48, 13, 6, 23};
        int start = 0;
        int length = firstLength;
        while (true) {
            char[] chars = packed.substring(start, start + length).toCharArray();
            int k = 0;
            do {
                // The mask mixes the call's key with the table entry at k % 7, so it repeats every
                // seven chars.
                chars[k] = (char) (chars[k] ^ (key ^ table[k % 7]));
            } while (++k < chars.length);
            out[pos++] = new String(chars).intern();
            start += length;
            if (start >= packed.length()) {
                return pos;
            }
            length = packed.charAt(start);
            start++;
        }
    }
}
