/*
 * Holds an item's placement values (position, size, radius, count and index) and boolean flags for
 * how it is inserted and imported. setValue picks one numeric field by matching a name against a
 * string table filled by the static initializer. toString and summarize format the fields through
 * templates from the same table. The copy constructor copies all seventeen instance fields.
 */
package unnamed;

class Layout {

    int index;
    int count;
    double radius;
    double depth;
    double height;
    double width;
    double z;
    double y;
    double x;
    private static final String[] strings;

    // how an item is placed when it is inserted (attached to its parent, grouped, shown) and how its view may be used
    private boolean attached;
    private boolean grouped;
    private boolean shown = true;
    private boolean resizable = true;
    private boolean editable = true;
    // how an imported item is placed: over an earlier one of its name, fitted to its parent, relative to its parent
    private boolean overwrite;
    private boolean autoAdjust;
    private boolean relative;

    /**
     * Leaves shown, resizable and editable true, the other flags false and all numbers zero.
     */
    Layout() {
    }

    /**
     * Sets only the three insertion flags; resizable and editable keep their true defaults.
     */
    Layout(final boolean attached, final boolean grouped, final boolean shown) {
        this.attached = attached;
        this.grouped = grouped;
        this.shown = shown;
    }

    /**
     * Fields are copied one by one, so a field added to this class must also be added here or
     * copies will drop it.
     */
    Layout(final Layout other) {
        this.index = other.index;
        this.count = other.count;
        this.radius = other.radius;
        this.depth = other.depth;
        this.height = other.height;
        this.width = other.width;
        this.z = other.z;
        this.y = other.y;
        this.x = other.x;
        this.attached = other.attached;
        this.grouped = other.grouped;
        this.shown = other.shown;
        this.resizable = other.resizable;
        this.editable = other.editable;
        this.overwrite = other.overwrite;
        this.autoAdjust = other.autoAdjust;
        this.relative = other.relative;
    }

    public boolean isAttached() {
        return attached;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public boolean isVisible() {
        return shown;
    }

    public void setVisible(final boolean visible) {
        this.shown = visible;
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setResizable(final boolean resizable) {
        this.resizable = resizable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(final boolean editable) {
        this.editable = editable;
    }
    
    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(final boolean overwrite) {
        this.overwrite = overwrite;
    }

    public boolean isAutoAdjust() {
        return autoAdjust;
    }

    public void setAutoAdjust(final boolean autoAdjust) {
        this.autoAdjust = autoAdjust;
    }

    public boolean isRelative() {
        return relative;
    }

    public void setRelative(final boolean relative) {
        this.relative = relative;
    }

    /**
     * The name is compared with equals in a fixed order and the first match wins, so a null name
     * throws NullPointerException. The number is only read after a match, so an unknown name with
     * a null number returns quietly.
     */
    public void setValue(final String s, final Number n) {
        // Read once per call, so the whole fall-through decision for this call uses one value.
        final boolean flag = FlagHelper.secondaryFlag();
        int kind = -1;
        if (s.equals(Layout.strings[4])) {
            kind = 0;
        } else if (s.equals(Layout.strings[2])) {
            kind = 1;
        } else if (s.equals(Layout.strings[1])) {
            kind = 2;
        } else if (s.equals(Layout.strings[8])) {
            kind = 3;
        } else if (s.equals(Layout.strings[7])) {
            kind = 4;
        } else if (s.equals(Layout.strings[9])) {
            kind = 5;
        } else if (s.equals(Layout.strings[3])) {
            kind = 6;
        } else if (s.equals(Layout.strings[6])) {
            kind = 7;
        } else if (s.equals(Layout.strings[5])) {
            kind = 8;
        }
        // with the flag set a match also sets all following fields
        switch (kind) {
            case 0: this.x = n.doubleValue();
                if (!flag) 
                  return;
            case 1: this.y = n.doubleValue();
                if (!flag) 
                  return;
            case 2: this.z = n.doubleValue();
                if (!flag) 
                  return;
            case 3: this.radius = n.doubleValue();
                if (!flag) 
                  return;
            // Example: with the flag set, a name matching strings[7] sets width here and then
            // height, depth, count and index as well, so a value of 3.7 leaves count and index at
            // 3.
            case 4: this.width = n.doubleValue();
                if (!flag) 
                  return;
            case 5: this.height = n.doubleValue();
                if (!flag) 
                  return;
            case 6: this.depth = n.doubleValue();
                if (!flag) 
                  return;
            // intValue truncates a Double toward zero, so 2.9 becomes 2.
            case 7: this.count = n.intValue();
                if (!flag) 
                  return;
            case 8: this.index = n.intValue();
                return;
            // An unknown name leaves every field unchanged.
            default: return;
        }
    }
    
    @Override
    public String toString() {
        // Passes index and count as ints and radius as a double, so the template's conversions
        // must accept these types in this order or String.format throws.
        return String.format(Layout.strings[0], this.index, this.count, this.radius);
    }
    
    public String summarize() {
        // Width, height and depth are cast to int before formatting, truncating 4.8 to 4, while x,
        // y, z and radius are passed as doubles.
        return String.format(Layout.strings[10], this.x, this.y, this.z, this.radius, (int)this.width, (int)this.height, (int)this.depth).replace("", "");
    }
    
    static {
        // Eleven slots, and setValue, toString and summarize together read every index from 0 to
        // 10.
        final String[] decoded = new String[11];
        int index = 0;
        String source = "";
        int length = source.length();
        char c = '\u0012';
        int p = -1;
        int key = 109;
        boolean secondPart = false;
        // Each pass takes c characters after p, decodes them into the next slot, then reads the
        // next piece's length from the character that follows. When the first source runs out, the
        // second source is set up with its own first length and key, and the loop stops once that
        // one is used up too.
        while (true) {
            p++;
            final char[] chars = source.substring(p, p + c).toCharArray();
            int n = 0;
            // each character is xored with the part key and a rotating mask
            do {
                final int mask;
                switch (n % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 76;
                        break;
                    case 2:
                        mask = 33;
                        break;
                    case 3:
                        mask = 76;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[index++] = new String(chars).intern();
            if ((p += c) < length) {
                c = source.charAt(p);
                continue;
            }
            if (secondPart) {
                break;
            }
            source = "";
            length = source.length();
            c = '\n';
            p = -1;
            key = 105;
            secondPart = true;
        }
        // Assigned only after the loop ends, so the table is complete before any method can read
        // it.
        strings = decoded;
    }
    
}
