/*
 * Holds the settings of one configured object, which the constructor fills with defaults and which
 * setters or parse then change. The values leave in two forms: describe appends one labelled line
 * per setting between a header and a trailer line, while encode joins them into a single string in
 * a fixed field order. Parse reads a token array in that same order. Every output and parse negate
 * the anchor's x and put z before y, so parse restores an anchor exactly as written. The label
 * texts come from a static table that is built once, when the class loads.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;
import java.util.List;

class ObjectConfig {
  private double step;
  /**
   * describe, encode and parse all touch exactly indices 0 and 1, so any array set here needs at
   * least two entries.
   */
  private double[] weights;
  private int mode;
  private int limit;
  private Point3dExt material;
  private int count;
  private int[] sizes;
  private int depth;
  private int range;
  private String label;
  private Vector3Ext anchor;
  
  /**
   * The constructor stores these shared static arrays themselves, so writing through getWeights or
   * getSizes on a default-built instance reaches every other default-built instance.
   */
  private static final double[] DEFAULT_WEIGHTS = {0.2d, 0.2d};
  private static final int[] DEFAULT_SIZES = {10, 10};
  private static final double DEFAULT_STEP = 0.1d;
  private static final int DEFAULT_COUNT = 10;
  private static final int DEFAULT_LIMIT = 200;
  private static final int DEFAULT_RANGE = 100;
  private static final int DEFAULT_MODE = 1;
  private static final int DEFAULT_DEPTH = 5;
  
  final double getStep() {
    return this.step;
  }
  
  final double[] getWeights() {
    return this.weights;
  }
  
  final int getMode() {
    return this.mode;
  }
  
  final int getLimit() {
    return this.limit;
  }
  
  private Point3dExt getMaterial() {
    return this.material;
  }
  
  final int getCount() {
    return this.count;
  }
  
  final int[] getSizes() {
    return this.sizes;
  }
  
  final int getDepth() {
    return this.depth;
  }
  
  final int getRange() {
    return this.range;
  }
  
  final String getLabel() {
    return this.label;
  }
  
  final Vector3Ext getAnchor() {
    return this.anchor;
  }
  
  public void setStep(double p_Step) {
    this.step = p_Step;
  }
  
  public void setWeights(double[] p_Weights) {
    this.weights = p_Weights;
  }
  
  public void setMode(int p_Mode) {
    this.mode = p_Mode;
  }
  
  public void setLimit(int p_Limit) {
    this.limit = p_Limit;
  }
  
  public void setMaterial(Point3dExt p_Material) {
    this.material = p_Material;
  }
  
  public void setCount(int p_Count) {
    this.count = p_Count;
  }
  
  public void setSizes(int[] p_Sizes) {
    this.sizes = p_Sizes;
  }
  
  public void setDepth(int p_Depth) {
    this.depth = p_Depth;
  }
  
  public void setRange(int p_Range) {
    this.range = p_Range;
  }
  
  public void setLabel(String p_Label) {
    this.label = p_Label;
  }
  
  public void setAnchor(Vector3Ext p_Anchor) {
    this.anchor = p_Anchor;
  }
  
  /**
   * Material and anchor start null, and neither describe nor encode nor parse ever writes the
   * material.
   */
  public ObjectConfig(String p_Label) {
    setStep(DEFAULT_STEP);
    setCount(DEFAULT_COUNT);
    setWeights(DEFAULT_WEIGHTS);
    setSizes(DEFAULT_SIZES);
    setMode(DEFAULT_MODE);
    setDepth(DEFAULT_DEPTH);
    setLimit(DEFAULT_LIMIT);
    setRange(DEFAULT_RANGE);
    setMaterial(null);
    setAnchor(null);
    setLabel(p_Label);
  }
  
  /**
   * Appends lines to the caller's list without clearing it, so repeated calls accumulate. A null
   * label prints as an empty value.
   */
  public void describe(List<String> p_Listing) {
    p_Listing.add(LABELS[3]);
    p_Listing.add(LABELS[9] + ((label != null) ? label : ""));
    p_Listing.add(LABELS[4] + String.valueOf(step));
    p_Listing.add(LABELS[10] + String.valueOf(weights[0]) + " " + String.valueOf(weights[1]));
    p_Listing.add(LABELS[8] + String.valueOf(mode));
    p_Listing.add(LABELS[2] + String.valueOf(limit));
    if(anchor != null) {
      // The anchor line is present only when an anchor is set. Coordinates go out as minus x, then
      // z, then y.
      p_Listing.add(LABELS[11] + String.valueOf(-anchor.x) + " " + String.valueOf(anchor.z) + " " + String.valueOf(anchor.y));
    }
    p_Listing.add(LABELS[6] + String.valueOf(count));
    p_Listing.add(LABELS[7] + String.valueOf(sizes[0]) + " " + String.valueOf(sizes[1]));
    p_Listing.add(LABELS[0] + String.valueOf(depth));
    p_Listing.add(LABELS[1] + String.valueOf(range));
    p_Listing.add(LABELS[5]);
  }
  
  /**
   * Produces exactly one list entry, in the order that parse consumes, with a null label written
   * as an empty field.
   */
  public void encode(List<String> p_Listing) {
    String buffer = "";
    buffer += ((label != null) ? label : "");
    buffer += "";
    buffer += String.valueOf(step);
    buffer += "";
    buffer += String.valueOf(weights[0]);
    buffer += "";
    buffer += String.valueOf(weights[1]);
    buffer += "";
    buffer += String.valueOf(mode);
    buffer += "";
    buffer += String.valueOf(limit);
    buffer += "";
    // Writes a constant zero into the slot that parse reads and then discards.
    buffer += String.valueOf(0);
    buffer += "";
    buffer += String.valueOf(count);
    buffer += "";
    buffer += String.valueOf(sizes[0]);
    buffer += "";
    buffer += String.valueOf(sizes[1]);
    buffer += "";
    buffer += String.valueOf(depth);
    buffer += "";
    buffer += String.valueOf(range);
    buffer += "";
    // A flag of 1 announces three anchor values after it, and a flag of 0 announces none.
    buffer += String.valueOf((anchor != null) ? 1 : 0);
    if(anchor != null) {
      buffer += "";
      buffer += String.valueOf(-anchor.x);
      buffer += "";
      buffer += String.valueOf(anchor.z);
      buffer += "";
      buffer += String.valueOf(anchor.y);
    }
    p_Listing.add(buffer);
  }
  
  /**
   * Reads 13 items starting at offset, or 16 when the anchor flag is 1, and returns the index just
   * past the last item read. For example, offset 0 with no anchor returns 13. A non-numeric item
   * throws NumberFormatException.
   */
  public int parse(String[] p_Items, int offset) {
    int index = offset;
    setLabel(p_Items[index++]);
    setStep(Double.parseDouble(p_Items[index++]));
    setWeights(new double[]{Double.parseDouble(p_Items[index++]), Double.parseDouble(p_Items[index++])});
    setMode(Integer.parseInt(p_Items[index++]));
    setLimit(Integer.parseInt(p_Items[index++]));
    // slot is parsed but its value is not used
    Integer.parseInt(p_Items[index++]);

    setCount(Integer.parseInt(p_Items[index++]));
    setSizes(new int[]{Integer.parseInt(p_Items[index++]), Integer.parseInt(p_Items[index++])});
    setDepth(Integer.parseInt(p_Items[index++]));
    setRange(Integer.parseInt(p_Items[index++]));
    int anchorFlag = Integer.parseInt(p_Items[index++]);
    // Any flag other than 1 reads no coordinates and leaves an anchor that was already set in
    // place.
    if(anchorFlag == 1) {
      Vector3Ext point = new Vector3Ext();
      // This undoes the transform in encode: an anchor (1, 2, 3) is written as -1.0, 3.0, 2.0 and
      // read back as x 1, z 3, y 2.
      point.x = -Double.parseDouble(p_Items[index++]);
      point.z = Double.parseDouble(p_Items[index++]);
      point.y = Double.parseDouble(p_Items[index++]);
      setAnchor(point);
    }
    // Callers can pass the returned index as the offset for the next record in the same array.
    return index;
  }
  
  private static final String[] LABELS;

  static {
    String[] decoded = new String[12];
    // The second call starts at the count the first call returns, so its entries follow on without
    // overlap, and both calls together must fit the 12 slots.
    int decodedCount = decodeChunks("", '\u001c', 67, decoded, 0);
    decodeChunks("", '\u0018', 38, decoded, decodedCount);
    LABELS = decoded;
  }

  // Splits a packed string into length-prefixed chunks and decodes each one into the target array.
  private static int decodeChunks(String p_Packed, int firstLength, int seed, String[] p_Target, int start) {
    int position = start;
    int chunkLength = firstLength;
    int index = -1;
    int packedLength = p_Packed.length();
    // The index starts one before each chunk to step over the length character, and the character
    // right after a chunk gives the next chunk's length. The loop ends once the index reaches the
    // end of the packed text.
    while(true) {
      index++;
      p_Target[position++] = decodeChunk(p_Packed.substring(index, index + chunkLength), seed);
      index += chunkLength;
      if(index >= packedLength) {
        return position;
      }
      chunkLength = p_Packed.charAt(index);
    }
  }

  /**
   * Each character is XORed with the seed combined with a key that cycles by position modulo 7, so
   * applying the same seed again restores the input.
   */
  private static String decodeChunk(String p_Chunk, int seed) {
    char[] chars = p_Chunk.toCharArray();
    int index = 0;
    do {
      int key;
      switch(index % 7) {
        case 0:
          key = 28;
          break;
        case 1:
          key = 121;
          break;
        case 2:
          key = 73;
          break;
        case 3:
          key = 49;
          break;
        case 4:
          key = 88;
          break;
        case 5:
          key = 84;
          break;
        default:
          key = 125;
          break;
      }
      chars[index] = (char) (chars[index] ^ (seed ^ key));
      index++;
    } while(index < chars.length);
    // Interning makes equal decoded texts share one String instance.
    return new String(chars).intern();
  }
}
