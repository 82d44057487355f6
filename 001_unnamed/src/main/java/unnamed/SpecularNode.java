/*
 * Builds a SpecularOverlay from four lighting coefficients, a label and the inherited transform.
 * Its config map receives these values as text. The static block fills the string table that the
 * constructor and buildMesh take names and keys from. After the config is written, the inherited
 * log becomes the overlay's source, and the overlay is refreshed when b2 is true.
 */
package unnamed;

public class SpecularNode extends Shape4
{
    public double ambient;
    public double diffuse;
    public double specular;
    public double shininess;
    public String label;
    /**
     * Filled once by the static block, then indexed by the constructor and buildMesh.
     */
    private static final String[] strings;
    
    // decodes the class's string table, stored in two parts
    static {
        final String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 8;
        int position = -1;
        // Each char is XORed with key ^ mask, where mask cycles through seven constants by
        // position mod 7.
        int key = 49;
        boolean secondPart = false;
        while (true) {
            // The pre-increment moves past the length char that comes before each chunk; the first
            // chunk starts at index 0.
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Slots are filled in order, so the array must have room for every chunk in both
            // parts.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                // The char following a chunk gives the next chunk's length.
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // After the first part, the loop restarts on the second part with its own first length
            // and key, and ends after that part.
            data = "";
            dataLength = data.length();
            chunkLength = 6;
            position = -1;
            key = 13;
            secondPart = true;
        }
        strings = decoded;
    }
    
    public SpecularNode() {
        super(SpecularNode.strings[2]);
        // The label starts null until a caller sets it.
        this.label = null;
    }
    
    @Override
    protected Entity2 buildMesh(final boolean b, final AppContext3 appContext3, final Geometry2 geometry2, final boolean b2, final boolean b3) {
        final SpecularOverlay overlay = new SpecularOverlay(appContext3, geometry2);
        overlay.setName(getName(), false);
        final ConfigMap config = overlay.getConfig();
        // Each matrix column is written as a space-separated string, so 1.0, 0.0, 0.0 becomes "1.0
        // 0.0 0.0".
        config.put("", new StringBuilder(String.valueOf(super.transform.m00)).append(" ").append(super.transform.m10).append(" ").append(super.transform.m20).toString());
        config.put("", new StringBuilder(String.valueOf(super.transform.m01)).append(" ").append(super.transform.m11).append(" ").append(super.transform.m21).toString());
        // The fourth column, m03 m13 m23, is written under its own key.
        config.put(SpecularNode.strings[5], new StringBuilder(String.valueOf(super.transform.m03)).append(" ").append(super.transform.m13).append(" ").append(super.transform.m23).toString());
        config.put(SpecularNode.strings[3], String.valueOf(this.ambient));
        config.put(SpecularNode.strings[0], String.valueOf(this.diffuse));
        config.put(SpecularNode.strings[6], String.valueOf(this.specular));
        final String[] labels = TransformItem.getLabels();
        config.put(SpecularNode.strings[4], String.valueOf(this.shininess));
        // String.valueOf writes a null label as the text "null".
        config.put(SpecularNode.strings[1], String.valueOf(this.label));
        // the shape's properties are handed to the entity by Shape4.open
        overlay.setSource(super.log);
        // The overlay is refreshed only when b2 is true.
        if (b2) {
            overlay.refresh();
        }
        if (Diagnostics.getTags() == null) {
            TransformItem.setLabels(new String[3]);
        }
        return overlay;
    }
}
