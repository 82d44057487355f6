/*
 * Inverts the first three components of each pixel as 255 minus the value, so 200 becomes 55; any
 * later component keeps what dest already held.
 */
package unnamed;

import java.awt.image.LookupTable;

class InvertLookupTable extends LookupTable {

  InvertLookupTable(int numComponents, int offset) {
    super(numComponents, offset);
  }

  @Override
  public int[] lookupPixel(int[] src, int[] dest) {
    dest[0] = 255 - src[0];
    dest[1] = 255 - src[1];
    dest[2] = 255 - src[2];
    return dest;
  }
}
