/*
 * Builds point and normal arrays from two maps whose keys are "x#y#z" strings and whose values are
 * slot numbers. parse returns null when there are fewer than three vertices or when any normal is
 * all zero. Otherwise it returns the pair, and the normal array is null when faceMap is null.
 */
package unnamed;

import geometry.Normal;
import geometry.Point3dExt;

import java.util.Map;

import javafx.util.Pair;

public class MeshParser
{
    public ConfigMap vertexMap;
    public ConfigMap faceMap;
    public String source;
    public int vertexCount;
    public int faceCount;
    public int lineNumber;
    public int errorCount;
    public int warningCount;
    public String label;
    public int index;
    public int minIndex;
    public int maxIndex;
    
    public MeshParser() {
        super();
        this.vertexMap = new ConfigMap();
        this.faceMap = new ConfigMap();
        this.source = null;
        this.minIndex = -1;
        this.maxIndex = -1;
    }
    
    public Pair<Point3dExt[], Normal[]> parse() {
        // A null map or fewer than three vertices gives null.
        if (this.vertexMap != null && this.vertexMap.size() >= 3) {
            final Point3dExt[] array = new Point3dExt[this.vertexMap.size()];
            for (int i = 0; i < this.vertexMap.size(); ++i) {
                // Slots that no entry names keep these default points.
                array[i] = new Point3dExt();
            }
            for (final Map.Entry<Object, Object> entry : this.vertexMap.entries()) {
                final String key = (String) entry.getKey();
                final int intValue = (int)entry.getValue();
                // A key "1.0#2.0#3.0" with value 0 puts the point (1, 2, 3) in slot 0. Each value
                // must lie within 0 to size-1, and two entries with the same value leave the later
                // one in the slot.
                final String[] split = key.split("#");
                array[intValue] = new Point3dExt(Double.parseDouble(split[0].trim()), Double.parseDouble(split[1].trim()), Double.parseDouble(split[2].trim()));
            }
            Normal[] array2 = null;
            if (this.faceMap != null) {
                array2 = new Normal[this.faceMap.size()];
                for (int j = 0; j < this.faceMap.size(); ++j) {
                    array2[j] = new Normal();
                }
                for (final Map.Entry<Object, Object> entry2 : this.faceMap.entries()) {
                    final String key2 = (String) entry2.getKey();
                    final int intValue2 = (int)entry2.getValue();
                    final String[] split2 = key2.split("#");
                    final float parseFloat = Float.parseFloat(split2[0].trim());
                    final float parseFloat2 = Float.parseFloat(split2[1].trim());
                    final float parseFloat3 = Float.parseFloat(split2[2].trim());
                    // One all-zero normal makes the whole parse return null, points included.
                    if (parseFloat == 0.0f && parseFloat2 == 0.0f && parseFloat3 == 0.0f) {
                        return null;
                    }
                    final Normal normal = new Normal(Float.parseFloat(split2[0].trim()), Float.parseFloat(split2[1].trim()), Float.parseFloat(split2[2].trim()));
                    // Each normal is normalized before it is stored in its slot.
                    normal.normalize();
                    array2[intValue2] = normal;
                }
            }
            return new Pair<Point3dExt[], Normal[]>(array, array2);
        }
        return null;
    }
}
