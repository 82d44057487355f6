/*
 * Turns two PropertyMaps, whose keys are "x#y#z" strings and whose values are Integer array
 * indices, into an array of points and an array of unit normals returned as one pair. The other
 * public fields are plain data that buildPairs does not read.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3fExt;

import java.util.Map;
import java.util.Set;

import javafx.util.Pair;

public class PairBuilder {

    public PropertyMap vertices = new PropertyMap(), faces = new PropertyMap();
    public String source = null;
    public int paramD, paramE, paramF, paramG, paramH;
    public String tag;
    public int count;
    public int minIdx = -1, maxIdx = -1;

    public Pair<Point3dExt[], Vector3fExt[]> buildPairs() {
        if((vertices == null) || (vertices.size() < 3)) { return null; }
        // Indices must lie in 0..size-1. A slot that no entry names keeps the default
        // Point3dExt(); for example, two keys sharing index 1 leave one slot at its default.
        Point3dExt[] vtx = new Point3dExt[vertices.size()];
        for(int i = 0; i < vertices.size(); i++) {
            vtx[i] = new Point3dExt();
        }
        Set<Map.Entry<Object, Object>> entries = vertices.getEntries();
        for(Map.Entry<Object, Object> entry : entries) {
            String key = (String) entry.getKey();
            int val = (Integer) entry.getValue();
            // "1.0# 2.0 #3" splits into three parts that trim and parse to (1.0, 2.0, 3.0); extra
            // parts are ignored and fewer parts throw.
            String[] data = key.split("#");
            vtx[val] = new Point3dExt(
                Double.parseDouble(data[0].trim()),
                Double.parseDouble(data[1].trim()),
                Double.parseDouble(data[2].trim())
            );
        }
        // Stays null when faces is null, so the pair then carries null normals.
        Vector3fExt[] nor = null;
        if(faces != null) {
            nor = new Vector3fExt[faces.size()];
            for(int i = 0; i < faces.size(); i++) {
                nor[i] = new Vector3fExt();
            }
            entries = faces.getEntries();
            for(Map.Entry<Object, Object> entry : entries) {
                String key = (String) entry.getKey();
                int val = (Integer) entry.getValue();
                String[] data = key.split("#");
                float x = Float.parseFloat(data[0].trim());
                float y = Float.parseFloat(data[1].trim());
                float z = Float.parseFloat(data[2].trim());
                // A zero vector has no direction to normalize, so a single such entry makes the
                // whole build return null.
                if((x == 0) && (y == 0) && (z == 0)) { return null; }
                Vector3fExt n = new Vector3fExt(
                    Float.parseFloat(data[0].trim()),
                    Float.parseFloat(data[1].trim()),
                    Float.parseFloat(data[2].trim())
                );
                n.normalize();
                nor[val] = n;
            }
        }
        Pair<Point3dExt[], Vector3fExt[]> out = new Pair<Point3dExt[], Vector3fExt[]>(vtx, nor);
        return out;
    }
}
