/*
 * Mutable holder for a colour map and a rectangle. The colour map is a Color3f2 array paired with
 * a float value array. The rectangle has four float bounds: left, top, right and bottom. Each
 * setter writes a debug message when its flag is true. setBounds also installs an empty five-slot
 * Diagnostics cache in ModelDocument when Marker.current() is null.
 */
package unnamed;

import geometry.Color3f2;

public class ParameterSet {

    /**
     * Both arrays are null until setColors is called, and they are then stored by reference,
     * without copying or a length check.
     */
    private Color3f2[] colors = null;
    private float[] values = null;
    /**
     * The four bounds stay 0 until setBounds is called.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;

    public Color3f2[] getColors() {
        return colors;
    }

    public float[] getValues() {
        return values;
    }


    public float getLeft() {
        return left;
    }


    public float getTop() {
        return top;
    }


    public float getRight() {
        return right;
    }


    public float getBottom() {
        return bottom;
    }

    /**
     * The flag only controls the debug message; the arrays are replaced either way.
     */
    public void setColors(Color3f2[] colors, float[] values, boolean colorMapChanged) {
        this.colors = colors;
        this.values = values;
        if (colorMapChanged) {
            Log.Logs.debug(strings[1]);
        }
    }

    /**
     * All four bounds are written before the flag is checked, so they are updated even when
     * boundsChanged is false.
     */
    public void setBounds(float left, float top, float right, float bottom, boolean boundsChanged) {
        Diagnostics[] cache = ModelDocument.getCache();
        this.left = left;

        this.top = top;
        this.right = right;
        this.bottom = bottom;
        if (boundsChanged) {
            Log.Logs.debug(strings[0]);
        }
        // With no current Marker, the document cache is replaced by a new array of five null
        // slots.
        if (Marker.current() == null) {
            ModelDocument.setCache(new Diagnostics[5]);
        }
    }

    /**
     * Two entries, used as the debug messages for bounds (0) and colours (1).
     */
    private static final String [] strings;

    // Decodes the string table
    static {
        String [] array = new String[2];
        int count = 0;
        final String s = "";
        final int n2 = "".length();
        int i = -1;
        final int j = 84;
        int n = '<';
        // A single block: each pass decodes one segment of length n, and the loop stops after the
        // last segment.
        while (true) {
            ++i;
            final char[] charArray = s.substring(i, i + n).toCharArray();
            int n3 = 0;
            do {
                int n8;
                switch (n3 % 7) {
                    case 0: {
                        n8 = 72;
                        break;
                    }
                    case 1: {
                        n8 = 51;
                        break;
                    }
                    case 2: {
                        n8 = 86;
                        break;
                    }
                    case 3: {
                        n8 = 126;
                        break;
                    }
                    case 4: {
                        n8 = 16;
                        break;
                    }
                    case 5: {
                        n8 = 90;
                        break;
                    }
                    default: {
                        n8 = 13;
                        break;
                    }
                }
                charArray[n3] = (char)(charArray[n3] ^ j ^ n8);
                ++n3;
            } while (n3 < charArray.length);
            array[count++] = new String(charArray).intern();
            if ((i += n) < n2) {
                n = s.charAt(i);
                continue;
            }
            break;
        }
        strings = array;
    }
}
