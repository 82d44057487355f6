/*
 * Gives ExporterBase a VRML writer set to metres, writing B-rep but no polygon representation, and
 * stamped with two strings decoded once when the class loads.
 */
package unnamed;

import cadex.Base_LengthUnit;
import cadex.Base_UTF16String;
import cadex.Base_Writer;
import cadex.VRML_Writer;
import cadex.VRML_WriterParameters;

public class VrmlExporter extends ExporterBase {

  /**
   * Two decoded strings: index 0 becomes the organization, index 1 the author.
   */
  private static final String[] defaultStrings;

  static {
    // Decodes the strings used as organization and author of the written file.
    String source = "";
    // Room for exactly two chunks, matching the two entries createWriter reads.
    String[] collected = new String[2];
    int pos2 = 0;
    int sourceLength = source.length();
    char delim = '\u0019';
    int count = -1;
    while (true) {
      count++;
      // Takes the next chunk, delim characters long, beginning at count.
      char[] arr = source.substring(count, count + delim).toCharArray();
      int index = 0;
      int keyMaterial = 23;
      // a chunk of at most one character is decoded before the length check
      boolean skipCheck = arr.length <= 1;
      while (skipCheck || index < arr.length) {
        skipCheck = false;
        char ch = arr[index];
        int ffs;
        switch (index % 7) {
          case 0:
            ffs = 53;
            break;
          case 1:
            ffs = 123;
            break;
          case 2:
            ffs = 26;
            break;
          case 3:
            ffs = 82;
            break;
          case 4:
            ffs = 10;
            break;
          case 5:
            ffs = 30;
            break;
          default:
            ffs = 127;
            break;
        }
        // Each character is XORed with 23 combined with a position key that repeats every seven
        // characters.
        arr[index] = (char)(ch ^ (keyMaterial ^ ffs));
        index++;
      }
      String decrypted = new String(arr).intern();
      collected[pos2++] = decrypted;
      // Moves count past the chunk; the character found there gives the next chunk's length, and
      // the increment at the top of the loop skips that length character.
      count += delim;
      if (count >= sourceLength) {
        defaultStrings = collected;
        break;
      }
      delim = source.charAt(count);
    }
  }

  @Override
  protected Base_Writer createWriter() throws InstantiationException, IllegalAccessException {
    // Builds a new writer on every call, so parameter changes never carry between exports.
    VRML_Writer w = new VRML_Writer();
    VRML_WriterParameters p = w.Parameters();
    p.SetLengthUnit(Base_LengthUnit.Base_LU_Meters);
    p.SetWriteBRepRepresentation(true);
    p.SetWritePolyRepresentation(false);
    p.SetOrganization(new Base_UTF16String(defaultStrings[0]));
    p.SetAuthor(new Base_UTF16String(defaultStrings[1]));
    return w;
  }
}
