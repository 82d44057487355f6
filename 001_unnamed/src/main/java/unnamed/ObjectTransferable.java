/*
 * Wraps a value for AWT data transfer and serves it either as a Java object or as its toString
 * text. The value is either held directly or produced on demand by a ValueSupplier; when a
 * supplier is set, it takes precedence over the stored value. The shared objectFlavor and mimeType
 * are built in the static initializer from flavorNames, and an optional per-instance flavor is
 * advertised ahead of them.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ObjectTransferable implements Transferable {
    public static final DataFlavor objectFlavor;
    public static final String mimeType;
    private DataFlavor flavor;
    private Object value;
    private ValueSupplier source;

    public ObjectTransferable(Object o) {
        value = o;
        // The flavor uses the value's runtime class with flavorNames[1]; a null o throws
        // NullPointerException here.
        flavor = new DataFlavor(o.getClass(), flavorNames[1]);
    }

    public ObjectTransferable(ValueSupplier source) {
        // Supplier-only form: flavor stays null, so only objectFlavor and stringFlavor are
        // advertised.
        this.source = source;
    }

    public ObjectTransferable(Class<?> cls, ValueSupplier source) {
        this.source = source;
        flavor = new DataFlavor(cls, flavorNames[0]);
    }

    public DataFlavor getFlavor() {
        return flavor;
    }

    public DataFlavor[] getTransferDataFlavors() {
        // The order expresses preference: the per-instance flavor first when present, then
        // objectFlavor, then plain text.
        if (flavor != null) {
            return new DataFlavor[] { flavor, objectFlavor, DataFlavor.stringFlavor };
        } else {
            return new DataFlavor[] { objectFlavor, DataFlavor.stringFlavor };
        }
    }

    /**
     * Only objectFlavor and stringFlavor are served; any other requested flavor throws
     * UnsupportedFlavorException.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(objectFlavor))
            return source == null ? value : source.get();
        if (flavor.equals(DataFlavor.stringFlavor)) {
            // Calls toString on the supplied or stored value and asks the supplier again on each
            // request.
            return source == null ? value.toString() : source.get().toString();
        }

        throw new UnsupportedFlavorException(flavor);
    }

    /**
     * Returns true exactly for the two flavors that getTransferData serves.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavor.equals(objectFlavor))
            return true;
        if (flavor.equals(DataFlavor.stringFlavor))
            return true;
        return false;
    }

    /**
     * Index 0 names objectFlavor and the class-plus-supplier flavor; index 1 names the value-class
     * flavor.
     */
    private static final String[] flavorNames;

    // decodes the obfuscated flavor names
    static {
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '0';
        int pos = -1;
        // Splits data into chunks; each length after the first is read from the char that follows
        // the previous chunk. Each char is XORed with 13 ^ key, with key cycling through seven
        // values by position.
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 45;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 86;
                        break;
                    case 3:
                        key = 58;
                        break;
                    case 4:
                        key = 109;
                        break;
                    case 5:
                        key = 86;
                        break;
                    default:
                        key = 70;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (13 ^ key));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        flavorNames = decoded;
        // mimeType and objectFlavor are derived from the first decoded string, so they exist only
        // once this block completes.
        mimeType = flavorNames[0];
        objectFlavor = new DataFlavor(ObjectTransferable.class, flavorNames[0]);
    }
}
