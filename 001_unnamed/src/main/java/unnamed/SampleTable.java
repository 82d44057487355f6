/*
 * Holds a fixed number of samples per named Dataset column, read by sample and column, or combined
 * into a 3D vector, or copied column by column into a settings record.
 */
package unnamed;

import geometry.Point3dExt;

public class SampleTable {
    final double[][] values;
    final Dataset schema;
    public final int sampleCount;
    public int cursor;

    public SampleTable(Dataset schema, int sampleCount) {
        this.schema = schema;
        this.sampleCount = sampleCount;
        // Stored column-major: the first index is the column (its position in schema.names) and
        // the second is the sample, so getByIndex swaps its arguments.
        this.values = new double[schema.names.size()][sampleCount];
    }

    public Number getByName(int i, String name) {
        // A name missing from schema.names gives index -1 and an ArrayIndexOutOfBoundsException.
        return this.values[this.schema.names.indexOf(name)][i];
    }

    public Number getByIndex(int i, int j) {
        return this.values[j][i];
    }

    public void setVector(int idx, int[] sizes, boolean swap, Point3dExt vec) {
        int flag = ByteOrderConfig.getFlag();
        if (swap) {
            vec.set(this.getByIndex(idx, sizes[0]).doubleValue(), this.getByIndex(idx, sizes[1]).doubleValue(), this.getByIndex(idx, sizes[2]).doubleValue());
            if (flag == 0) {
                return;
            }
        }

        // Here the first column is a length, and the other two go to CoordTransform.toDirection,
        // whose result is scaled by that length.
        double s = this.getByIndex(idx, sizes[0]).doubleValue();
        CoordTransform.toDirection(this.getByIndex(idx, sizes[1]).doubleValue(), this.getByIndex(idx, sizes[2]).doubleValue(), vec);
        vec.scale(s);
    }

    public void forEachColumn(int idx, SettingsRecord rec) {
        int flag = ByteOrderConfig.getFlag();
        int cnt = 0;
        // a non-zero flag skips the bound check before the first column
        boolean checkBound = flag == 0;

        while (!checkBound || cnt < this.schema.names.size()) {
            checkBound = true;
            String key = this.schema.names.get(cnt);
            Number value = this.getByIndex(idx, cnt);
            rec.setProperty(key, value);
            ++cnt;
        }
    }
}
