/*
 * Holds the settings of one emitter, fills them with defaults in the constructor, and moves them
 * to and from lists of strings. appendLines writes one prefixed line per setting, using prefixes
 * from a string table the static block builds when the class loads. appendSummary and readFrom use
 * the same field order: label, rate, two weights, depth, steps, an unused slot, count, two bounds,
 * mode, phase, then an origin flag and optional coordinates. readFrom reverses the origin axis
 * change that both writers apply.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;
import java.util.List;

class EmitterConfig {

    private static final double initialRate = 0.1d;
    private static final double[] defaultWeights = {0.2d, 0.2d};
    private static final int initialDepth = 10;
    private static final int[] defaultCounts = {10, 10};
    private static final int unitFlag = 1;
    private static final int sizeFactor = 5;
    private static final int limitQuality = 100;
    private static final int limitLength = 200;
    private double rate;
    private double[] weights;
    private int depth;
    private int steps;
    private int count;
    private int[] bounds;
    private int mode;
    private int phase;
    private Point3dExt fill;
    /**
     * Stored in this class's own axes; every writer emits it as (-x, z, y) and readFrom maps it
     * back.
     */
    private Vector3dExt origin;
    private String label;

    final double getRate() {
        return rate;
    }

    final double[] getWeights() {
        return weights;
    }

    final int getDepth() {
        return depth;
    }

    final int getSteps() {
        return steps;
    }

    private Point3dExt getFill() {
        return fill;
    }

    final int getCount() {
        return count;
    }

    final int[] getBounds() {
        return bounds;
    }

    final int getMode() {
        return mode;
    }

    final int getPhase() {
        return phase;
    }

    final String getLabel() {
        return label;
    }

    final Vector3dExt getOrigin() {
        return origin;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setWeights(double[] weights) {
        this.weights = weights;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setFill(Point3dExt fill) {
        this.fill = fill;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setBounds(int[] bounds) {
        this.bounds = bounds;
    }

    public void setMode(int modes) {
        this.mode = modes;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOrigin(Vector3dExt origin) {
        this.origin = origin;
    }

    /**
     * Twelve prefixes; appendLines reads every index from 0 to 11.
     */
    private static final String[] labelTable;

    // Decodes the string table from two length-prefixed encoded parts
    static {
        String[] decoded = new String[12];
        int decodedCount = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int partLength = 28;
        int position = -1;
        // Combined with the per-position mask below, so the same character decodes differently in
        // each part.
        int key = 35;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters; each character is XORed with key ^
                // mask.
                switch (index % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[decodedCount++] = new String(chars).intern();
            // The character just past a part holds the length of the next part; the position++ at
            // the top of the loop then skips over it.
            position += partLength;
            if (position < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Once the first part is used up, the loop restarts on the second part with length 24
            // and key 34, and stops when that part is used up too.
            encoded = "";
            encodedLength = encoded.length();
            partLength = 24;
            position = -1;
            key = 34;
            secondPart = true;
        }
        labelTable = decoded;
    }

    /**
     * Sets count to 10, depth to 1, mode to 5, steps to 200 and phase to 100, with rate 0.1 and
     * the default two-element weight and bound arrays; fill and origin start as null.
     */
    public EmitterConfig(String label) {
        setRate(initialRate);
        setCount(initialDepth);
        setWeights(defaultWeights);
        setBounds(defaultCounts);
        setDepth(unitFlag);
        setMode(sizeFactor);
        setSteps(limitLength);
        setPhase(limitQuality);
        setFill((Point3dExt) null);
        setOrigin((Vector3dExt) null);
            setLabel(label);
    }

    /**
     * Adds a header line, one prefixed line per setting and a closing line; a null label becomes
     * an empty suffix. weights and bounds must each have at least two elements.
     */
    public void appendLines(List<String> lines) {
        lines.add(labelTable[7]);
        lines.add(labelTable[6] + ((label != null) ? label : ""));
        lines.add(labelTable[9] + rate);
        lines.add(labelTable[10] + weights[0] + " " + weights[1]);
        lines.add(labelTable[8] + depth);
        lines.add(labelTable[11] + steps);
        if (origin != null) {
            // Negates x and swaps y and z, so origin (2, 3, 4) is written as "-2.0 4.0 3.0".
            lines.add(labelTable[4] + (-origin.x) + " " + origin.z + " " + origin.y);
        }
        lines.add(labelTable[1] + count);
        lines.add(labelTable[3] + bounds[0] + " " + bounds[1]);
        lines.add(labelTable[0] + mode);
        lines.add(labelTable[2] + phase);
        lines.add(labelTable[5]);
    }

    /**
     * Puts every value into a single string with no separators, in the same order readFrom reads
     * them.
     */
    public void appendSummary(List<String> lines) {
        String line = "";
        line += (label != null) ? label : "";
        line += "" + rate;
        line += "" + weights[0];
        line += "" + weights[1];
        line += "" + depth;
        line += "" + steps;
        // Fills the slot that readFrom parses and then discards.
        line += "" + 0;
        line += "" + count;
        line += "" + bounds[0];
        line += "" + bounds[1];
        line += "" + mode;
        line += "" + phase;
        // Writes 1 when an origin exists and 0 otherwise; only when it is 1 do the three
        // coordinates follow.
        line += "" + ((origin != null) ? 1 : 0);
        if (origin != null) {
            line += "" + (-origin.x);
            line += "" + origin.z;
            line += "" + origin.y;
        }
        lines.add(line);
    }

    /**
     * Reads 13 entries from index onward, or 16 when the origin flag is 1, and returns the index
     * just past the last entry read. A short array or a non-numeric entry makes it throw partway
     * through, after some fields have already been set.
     */
    public int readFrom(String[] lines, int index) {
        setLabel(lines[index++]);
        setRate(Double.parseDouble(lines[index++]));
        double[] weights = new double[2];
        weights[0] = Double.parseDouble(lines[index++]);
        weights[1] = Double.parseDouble(lines[index++]);
        setWeights(weights);
        setDepth(Integer.parseInt(lines[index++]));
        setSteps(Integer.parseInt(lines[index++]));
        // Parsed only to check and skip the slot; the value is not kept.
        Integer.parseInt(lines[index++]);
        setCount(Integer.parseInt(lines[index++]));
        int[] counts = new int[2];
        counts[0] = Integer.parseInt(lines[index++]);
        counts[1] = Integer.parseInt(lines[index++]);
        setBounds(counts);
        setMode(Integer.parseInt(lines[index++]));
        setPhase(Integer.parseInt(lines[index++]));
        // Any value other than 1 leaves the current origin as it was instead of clearing it.
        if (Integer.parseInt(lines[index++]) == 1) {
            Vector3dExt origin = new Vector3dExt();
            // Negated again, so a written -2.0 restores x = 2.0.
            origin.x = -Double.parseDouble(lines[index++]);
            origin.z = Double.parseDouble(lines[index++]);
            origin.y = Double.parseDouble(lines[index++]);
            setOrigin(origin);
        }
        return index;
    }

}
