/*
 * Lookup table that inverts the first three components of each pixel, mapping v to 255 - v (200
 * becomes 55).
 */
package unnamed;

import java.awt.image.LookupTable;

class InvertLookupTable extends LookupTable {
    InvertLookupTable(int paramInt1, int paramInt2) {
        super(paramInt1, paramInt2);
    }

    @Override
    public int[] lookupPixel(int[] paramArrayOfInt1, int[] paramArrayOfInt2) {
        // Fills the caller's destination array, which needs at least three entries; any later
        // entry is left as it was.
        paramArrayOfInt2[0] = 255 - paramArrayOfInt1[0];
        paramArrayOfInt2[1] = 255 - paramArrayOfInt1[1];
        paramArrayOfInt2[2] = 255 - paramArrayOfInt1[2];
        return paramArrayOfInt2;
    }
}
