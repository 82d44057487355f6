/*
 * Creates mesh items from a polygon pick and a beam pick. The task accepts a linear polygon at
 * pick 0 and a beam at pick 1. fetchValue reads both picks and passes them to buildMeshes, then
 * gives each mesh the polygon's owner and group. buildMeshes converts the polygon's point and
 * normal into the beam's Material3 and applies the beam's transform. It then gets points sized by
 * half the beam's width and height, maps each back with the inverse transform, and makes one named
 * mesh per point.
 */
package unnamed;

import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple3;
import geometry.Vector3fExt;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;

public class ArcMeshTool extends AbstractSelectionTask {
    public ArcMeshTool(List<MenuItem> ratio, int key) {
        super(ratio, key);
    }

    public ArcMeshTool(JToolBar edgeColor, int key) {
        super(edgeColor, key);
    }

    public ArcMeshTool(int key, List<ButtonFactory> edgeColor) {
        super(key, edgeColor);
    }


    @Override
    public List<ClassListConfig> loadItems() {
        // Pick 0 must be an AbstractPolygon and pick 1 a Beam, which is the order that fetchValue
        // and isAcceptable rely on.
        return CollectionUtil.listOf(new ClassListConfig[] {
            new ClassListConfig(AbstractPolygon.class, new LocalizedMessage(ArcMeshTool.labels[7]),
                ArcMeshTool.labels[6]),
            new ClassListConfig(Beam.class, new LocalizedMessage(labels[1]), ArcMeshTool.labels[5])});
    }

    @Override
    public LocalizedMessage getLabel() {
        return new LocalizedMessage(ArcMeshTool.labels[3]);
    }

    @Override
    public String getName() {
        return ArcMeshTool.labels[4];
    }

    @Override
    public boolean isAcceptable(Object edgeColor) {
        if(!super.isAcceptable(edgeColor))
            return false;

        // Only pick 1, the beam, skips the linearity check; at any other index the object is cast
        // to AbstractPolygon and must be linear.
        if(currentIndex != 1) {
            if(!((AbstractPolygon)edgeColor).isLinear())
                return false;
        }

        return true;
    }

    @Override
    public Object fetchValue() {
        String edgeColor = AbstractSelectionTask.getCurrentKey();

        // Assumes both picks are present, with index 0 holding the polygon and index 1 the beam,
        // as loadItems lists them.
        AbstractPolygon plane = (AbstractPolygon)selections.get(0);
        Beam beam = (Beam)selections.get(1);
        MeshItem[] meshItems = buildMeshes(plane, beam);

        List<MeshItem> meshList = new ArrayList<MeshItem>();

        for(MeshItem mi : meshItems) {
            if(mi != null || edgeColor != null) {
                meshList.add(mi);
                mi.setOwner(plane.getOwner(), plane.getGroup());
            }
        }

        return meshList.toArray(new MeshItem[0]);
    }

    protected MeshItem[] buildMeshes(AbstractPolygon plane, Beam beam) {
        Material3 csMat = beam.getBeamMaterial();
        // The polygon's point at index 1 is the centre the points are built around; it is
        // converted into the beam's Material3 before the beam's transform is applied.
        Point3fExt centralPoint = plane.getPoint(1, false);
        String edgeColor = AbstractSelectionTask.getCurrentKey();
        Point3fExt cPoint = new Point3fExt(AppContext4.transformPoint(new geometry.Point3dExt(centralPoint), plane.getMaterial(), csMat));
        Vector3fExt nVec = new Vector3fExt(plane.getNormal(csMat));
        Transform wt = beam.getTransform();
        wt.transform(cPoint);
        wt.transform(nVec);
        // Half sizes are passed, so a beam 4 wide and 2 high gives 2.0F and 1.0F.
        Point3fExt[] polygonPoints = Geometry2.polygonPoints(
                cPoint,
                nVec,
            beam.getWidth(false) / 2.0F,
            beam.getHeight(false) / 2.0F);

        // There is one slot per returned point, so the array length matches polygonPoints.length.
        MeshItem[] newElements = new MeshItem[polygonPoints.length];
        Transform transform = beam.getInverseTransform();

        for(int i = 0; i < polygonPoints.length; ++i) {
            if(polygonPoints[i] != null || edgeColor != null) {
                transform.transform(polygonPoints[i]);
                newElements[i] = new MeshItem(AppContext2.getInstance(), csMat);
                newElements[i].setPoint((Tuple3)polygonPoints[i], false);
                // Each name joins a label, the polygon's display name, a second label, the beam's
                // name and a 1-based index, so the point at i = 2 ends in " 3".
                newElements[i].setName(
                    new StringBuilder(labels[0]).append(plane.getDisplayName()).append(labels[2])
                        .append(beam.getBeamName()).append(" ").append(i + 1).toString(),
                    false);
                newElements[i].update();
            }
        }

        return newElements;
    }

    private static final String[] labels;

    static {
        String[] strings = new String[8];
        int count = decodeInto(strings, 0, "", 13, 106);
        decodeInto(strings, count, "", 12, 89);
        labels = strings;
    }

    /**
     * Decodes the entries of a packed string into {@code out} starting at {@code pos}.
     * The first entry has the given length, every later one is prefixed by a length char.
     *
     * @return the position after the last decoded entry.
     */
    private static int decodeInto(String[] out, int pos, String packed, int firstLength, int key) {
        int[] table = {61, 24, 119, 67, 55, 66, 107};
        int start = 0;
        int length = firstLength;
        while (true) {
            char[] chars = packed.substring(start, start + length).toCharArray();
            int k = 0;
            do {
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
