/*
 * Turns four lighting coefficients and the inherited transform into an overlay entity whose config
 * map carries them as text. The static block fills a string table first, and both the constructor
 * and buildMesh read names and keys from it. buildMesh chooses between two entity types from a
 * property string, names the entity and writes the transform columns and the coefficients into its
 * config. It then hands the inherited log to the entity as its source and refreshes the entity if
 * asked to.
 */
package unnamed;

public class DiffuseNode extends Shape4
{
    public double ambient;
    public double diffuse;
    public double specular;
    public double shininess;
    /**
     * Filled once by the static block, then indexed by the constructor and buildMesh.
     */
    private static final String[] strings;
    
    // decodes the class's string table, stored in two parts
    static {
        final String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 8;
        int position = -1;
        // Each char is XORed with key ^ mask, where mask cycles through seven constants by
        // position mod 7, so equal chars at different positions are changed differently.
        int key = 82;
        boolean secondPart = false;
        while (true) {
            // The pre-increment moves past the length char that comes before each chunk; the first
            // chunk starts at index 0 because position begins at -1.
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 100;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Slots are filled in order, so the decoded array must have room for every chunk in
            // both parts.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                // The char right after a chunk gives the length of the next chunk.
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // When the first part is used up, the loop restarts on the second part with its own
            // first chunk length and key; the secondPart flag ends the loop after that part.
            data = "";
            dataLength = data.length();
            chunkLength = 11;
            position = -1;
            key = 127;
            secondPart = true;
        }
        strings = decoded;
    }
    
    public DiffuseNode() {
        super(DiffuseNode.strings[4]);
    }
    
    @Override
    protected Entity2 buildMesh(final boolean b, final AppContext3 appContext3, final Geometry2 geometry2, final boolean b2, final boolean b3) {
        final String[] labels = TransformItem.getLabels();
        Entity2 entity;
        String value;
        // With no properties the value is empty, which leads to the default PlanarQuad.
        if (this.properties != null) {
            value = this.properties.getString(DiffuseNode.strings[7], "");
        }
        else {
            value = "";
        }
        // The hash picks the candidate case and equals confirms it, so a different string with the
        // same hash still falls back to PlanarQuad.
        switch (value.hashCode()) {
            default: {
                entity = new PlanarQuad(appContext3, geometry2);
                break;
            }
            case -1103457724: {
                if (!value.equals(DiffuseNode.strings[1])) {
                    entity = new PlanarQuad(appContext3, geometry2);
                    break;
                }
                entity = new SurfaceOverlay(appContext3, geometry2);
                break;
            }
        }
        entity.setName(getName(), false);
        // Both entity types created above are cast to BaseOverlay here, so each must be one, or a
        // ClassCastException is thrown.
        final ConfigMap config = ((BaseOverlay)entity).getConfig();
        // Each put writes one matrix column as a space-separated string, so a column 1.0, 0.0, 0.0
        // becomes "1.0 0.0 0.0".
        config.put("", new StringBuilder(String.valueOf(super.transform.m00)).append(" ").append(super.transform.m10).append(" ").append(super.transform.m20).toString());
        config.put("", new StringBuilder(String.valueOf(super.transform.m01)).append(" ").append(super.transform.m11).append(" ").append(super.transform.m21).toString());
        // The fourth column, m03 m13 m23, is written under its own key.
        config.put(DiffuseNode.strings[5], new StringBuilder(String.valueOf(super.transform.m03)).append(" ").append(super.transform.m13).append(" ").append(super.transform.m23).toString());
        config.put(DiffuseNode.strings[0], String.valueOf(this.ambient));
        config.put(DiffuseNode.strings[2], String.valueOf(this.diffuse));
        config.put(DiffuseNode.strings[6], String.valueOf(this.specular));
        config.put(DiffuseNode.strings[3], String.valueOf(this.shininess));
        // the shape's properties are handed to the entity by Shape4.open
        ((BaseOverlay)entity).setSource(super.log);
        // The entity is refreshed only when b2 is true; otherwise it keeps this config until
        // something else refreshes it.
        if (b2) {
            entity.refresh();
        }
        final BaseOverlay baseOverlay = (BaseOverlay)entity;
        if (labels == null) {
            Diagnostics.setTags(new String[5]);
        }
        return baseOverlay;
    }
}
