/*
 * A Shape4 item carrying a three-component vector that buildMesh draws as a Handles entity. When
 * isZeroVector reports the vector degenerate, buildMesh returns null instead, so callers must
 * handle a missing entity.
 */
package unnamed;

public class ZeroVectorItem extends Shape4
{

    public double vectorX;

    public double vectorY;

    public double vectorZ;

    public ZeroVectorItem(StringListStore log)
    {
        super(ZeroVectorItem.label, log);
    }

    @Override
    protected Entity2 buildMesh(boolean geographic, AppContext3 globalView2, Geometry2 panCache, boolean updateTime, boolean readTime)
    {
        if (this.isZero())
        {
            return null;
        }
        Handles visual = new Handles(globalView2, panCache);

        // Components are passed as x, z, y, so vectorZ fills the second position and vectorY the
        // third.
        visual.setComponents(this.vectorX, this.vectorZ, this.vectorY, true);

        // the shape's properties (its appearance among them) are handed to the box by Shape4.open

        if (updateTime)
        {
            visual.refresh();
        }
        return visual;
    }

    private static final String label;

    public boolean isZero()
    {
        return ZeroVectorItem.isZeroVector(this.vectorX, this.vectorY, this.vectorZ);
    }

    /**
     * True when at least two of the three components equal 0.0: (0, 5, 0) is true, while (0, 5, 3)
     * and (1, 2, 3) are false. The == comparisons treat -0.0 as zero and never match NaN.
     */
    public static boolean isZeroVector(double x, double y, double z)
    {
        if (x == 0.0 && z == 0.0)
        {
            return true;
        }
        if (x == 0.0 && y == 0.0)
        {
            return true;
        }
        if (y == 0.0 && z == 0.0)
        {
            return true;
        }
        return false;
    }

    static
    {
        char[] chars = "".toCharArray();
        int index = 0;
        do
        {
            int salt = switch (index % 7)
            {
            case 0 -> 21;
            case 1 -> 95;
            case 2 -> 55;
            case 3 -> 11;
            case 4 -> 80;
            case 5 -> 110;
            default -> 1;
            };
            // Each char is XOR-ed with 82 combined with a salt that cycles through seven values by
            // position.
            chars[index] = (char) (chars[index] ^ (82 ^ salt));
            index++;
        }
        while (index < chars.length);

        label = new String(chars).intern();
    }

}
