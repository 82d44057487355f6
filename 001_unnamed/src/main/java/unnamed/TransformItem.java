/*
 * A Shape4 item holding four scalar values whose buildMesh turns the transform and those values
 * into a PlanarShape, recorded in its config as text. Three matrix columns become space-separated
 * triples, and the scalars are stored through String.valueOf. Flags and group are then copied, and
 * refresh runs only when updateTime is set. The static labels array is shared by every instance.
 */
package unnamed;

public class TransformItem extends Shape4
{

    public double startValue;

    public double endValue;

    public double stepValue;

    public double offsetValue;

    /**
     * Shared across all instances; the static initializer installs a five-element array of nulls,
     * and setLabels replaces the reference.
     */
    private static String[] labels;

    public TransformItem()
    {
        super(strings[1]);
    }

    @Override
    protected Entity2 buildMesh(boolean geographic, AppContext3 globalView2, Geometry2 panCache, boolean updateTime, boolean readTime)
    {
        PlanarShape visual = new PlanarShape(globalView2, panCache);

        // the shape's properties are handed to the entity by Shape4.open

        ConfigMap entries = visual.getConfig();

        // Each column is written as its three row values joined by single spaces, so a column of
        // 1.0, 0.0, 0.0 becomes "1.0 0.0 0.0". The third column is not written; the fourth (m03,
        // m13, m23) goes under its own key.
        entries.put((Object) "", (Object) (String.valueOf(transform.m00) + ' ' + transform.m10 + ' ' + transform.m20));
        entries.put((Object) "", (Object) (String.valueOf(transform.m01) + ' ' + transform.m11 + ' ' + transform.m21));
        entries.put((Object) strings[5], (Object) (String.valueOf(transform.m03) + ' ' + transform.m13 + ' ' + transform.m23));

        // String.valueOf turns 2.0 into "2.0" and NaN into "NaN".
        entries.put((Object) strings[2], (Object) String.valueOf(this.startValue));
        entries.put((Object) strings[0], (Object) String.valueOf(this.endValue));
        entries.put((Object) strings[3], (Object) String.valueOf(this.stepValue));
        entries.put((Object) strings[4], (Object) String.valueOf(this.offsetValue));

        visual.setFlags(this.flags, false);
        visual.setGroup(this.group);
        // Without updateTime the caller receives an entity that has not been refreshed.
        if (updateTime)
        {
            visual.refresh();
        }
        return visual;
    }

    public static void setLabels(String[] labels)
    {
        TransformItem.labels = labels;
    }

    public static String[] getLabels()
    {
        return TransformItem.labels;
    }

    private static final String[] strings;

    static
    {
        // each entry holds length-prefixed chunks, decoded with the entry's key
        String[] decoded = new String[6];
        int decodedIndex = 0;
        String[] labels = new String[5];
        String entry = "";
        int totalLen = "".length();
        // The labels array is installed before any string is decoded.
        setLabels(labels);
        int chunkLen = 8;
        int pos = -1;
        int keyBase = 120;
        boolean lastEntry = false;

        while (true)
        {
            pos++;
            char[] data = entry.substring(pos, pos + chunkLen).toCharArray();
            int k = 0;
            do
            {
                data[k] = (char) (data[k] ^ keyBase ^ switch (k % 7)
                {
                    case 0 -> 91;
                    case 1 -> 125;
                    case 2 -> 47;
                    case 3 -> 22;
                    case 4 -> 89;
                    case 5 -> 5;
                    default -> 4;
                });
                k++;
            }
            while (k < data.length);
            decoded[decodedIndex++] = new String(data).intern();
            if ((pos += chunkLen) < totalLen)
            {
                chunkLen = entry.charAt(pos);
                continue;
            }
            if (lastEntry)
            {
                break;
            }
            lastEntry = true;
            entry = "";
            totalLen = "".length();
            chunkLen = 8;
            pos = -1;
            // The second entry is decoded with its own key until it is consumed, which ends the
            // loop.
            keyBase = 39;
        }
        strings = decoded;
    }

}
