/*
 * Records one picked item as a kind, an index, a layer role and an optional payload, and prints or
 * compares it. The constructor stores the payload as an int index for vertices, edges and faces,
 * and as an object for details. Other kinds leave index at -1 and payload null.
 */
package unnamed;

public class Selection {
    public ElementKind kind = ElementKind.NONE;
    public int index = -1;
    public PickLayer role = PickLayer.NONE;
    public Object payload = null;
    
    public Selection() {
    }

    /**
     * Two strings used by toString: entry 1 goes after the kind and entry 0 goes before the role.
     */
    private static final String[] separators;

    // Decodes the separator strings used by toString.
    static {


        String encoded = "";

        String[] parts = new String[2];
        int count = 0;
        char delimiter = 2;
        int pos = -1;

        final int length = encoded.length();

        while (true) {

            pos += 1;

            // Chunks are read in order: the first is two chars long, and the char after each chunk
            // gives the length of the next one.
            char[] chars = encoded.substring(pos, pos+delimiter).toCharArray();

            int i = 0, mask = 63;
            do {
                // Each char is XORed with the mask and with a key that cycles through seven values
                // by position.
                int key = switch(i%7){case 0->3;case 1->55;case 2->36;case 3 -> (int)'A';case 4 -> 'k';case 5 ->34;default->(int)'q';};
                chars[i] ^= mask^key;
                i++;
            } while (i < chars.length);

            parts[count++] = new String(chars).intern();
            pos+=delimiter;

            if (pos < length) {
                delimiter = encoded.charAt(pos);
            }
            else {
                break;
            }
        }

        separators = parts;
    }


    public Selection(ElementKind kind, Object payload, PickLayer role) {
        String[] thisStrings = PickResult2.getSharedStrings();
        this.kind = ElementKind.NONE;
        this.index = -1;
        this.role = PickLayer.NONE;
        this.payload = null;
        {
            String[] newStringz = thisStrings;
            
            this.kind = kind;
            this.role = role;
    
            switch (kind) {
                case VERTEX:
                case EDGE:
                case FACE:
                    // The payload must be an Integer here; any other type throws
                    // ClassCastException on the cast.
                    this.index = (int)payload;
                    if(newStringz!=null)return;
                case DETAIL:
                    this.payload = payload;
            }
        }
    }
    
    @Override
    public String toString() {
        return kind.toString() + separators[1] + index + (payload != null ? (" " + payload.toString()) : "") + separators[0] + role.toString() + "";
    }
    
    /**
     * Payloads are compared by reference, so equal but distinct payload objects count as
     * different; other must not be null.
     */
    public boolean sameAs(Selection other) {
        if (kind == other.kind &&
            index == other.index &&
            role == other.role &&
            payload == other.payload) {
            return true;
        }
        else {
            return false;
        }
    }
}
