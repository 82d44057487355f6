/*
 * Abstract base for flag-driven checks. Subclasses report a kind, say whether they accept a
 * Collider, evaluate long or int data against mask arrays, and may react to a resize through an
 * empty hook. It also keeps a static Counter2 array for the whole program, which the static block
 * fills with a two-slot array if none is set yet.
 */
package unnamed;

public abstract class BitFlagBase
{
    static final int FLAG_ONE = 1;
    static final int FLAG_TWO = 2;
    static final int FLAG_FOUR = 4;
    static final int FLAG_EIGHT = 8;
    private static Counter2[] holder;
    
    protected BitFlagBase()
    {
    }
    
    protected abstract int getKind();
    
    protected abstract boolean accepts(final Collider collider);
    
    protected abstract boolean evaluateLongs(final int first, final int second, final long[] values, final long[] masks, final long bits);
    
    protected abstract boolean evaluateInts(final int first, final int second, final int third, final long[] values, final long[] masks);
    
    protected void onResize(final int newLongs, final int newInts)
    {
    }
    
    /**
     * An empty array counts as all zero, and the scan stops at the first nonzero word.
     */
    protected final boolean isAllZero(final long[] flags)
    {
        int i = 0;
        for (int count = flags.length; i < count; ++i)
        {
            if (flags[i] != 0L)
            {
                return false;
            }
        }
        return true;
    }
    
    public static void setHolder(final Counter2[] counter2)
    {
        BitFlagBase.holder = counter2;
    }
    
    public static Counter2[] getHolder()
    {
        return BitFlagBase.holder;
    }
    
    static
    {
        if (getHolder() == null)
        {
            setHolder(new Counter2[2]);
        }
    }
}
