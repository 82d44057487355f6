/*
 * Scene registry that reports a nullable root box as its bounds, maps a level-of-detail value to a
 * cache budget, and starts repeated overflow logging once its entry map passes 1000 items.
 * addEntry defers to the base class's validity check first and only then looks at the size, so a
 * call whose node the base rejected can still start the logging task. logOverflow reads the shared
 * entries map and getBounds each time it runs.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

public class CapacityLimitedRegistry extends SceneRegistry
{
    private static final int FULL_THRESHOLD = 200;

    final public static int MAX_CACHE = 1024;
    private static final int MIN_THRESHOLD = 5;
    /**
     * Resolved once at class load; logOverflow reads indexes 0 and 1.
     */
    private static final String[] messages = CapacityLimitedRegistry.initMessages();

    @Override
    @Nullable2
    public BoundingBox2 getBounds() {
        return root;
    }

    protected @Nullable2 BoundingBox2 root;

    public CapacityLimitedRegistry(@NonNull SessionHolder owner) {
        super(owner);
    }

    /**
     * Maps lod onto a budget between 0 and MAX_CACHE - 1 that falls linearly as lod rises. At or
     * above FULL_THRESHOLD it gives 0, and at or below MIN_THRESHOLD it gives 1023; between them
     * the position is inverted and scaled. For lod 100, ratio is 95 / 195 ≈ 0.487, inverted to ≈
     * 0.513, times 1023 ≈ 524.6, truncated to 524.
     */
    public static int computeBudget(BoundingBox2 box, int lod, Viewport view) {
        if (lod >= FULL_THRESHOLD) return 0;
        if (lod <= MIN_THRESHOLD) return MAX_CACHE - 1;

        double ratio = (double) (lod - MIN_THRESHOLD) / (double) (FULL_THRESHOLD - MIN_THRESHOLD);
        ratio = 1.0 - ratio;
        return (int) Math.min(ratio * (MAX_CACHE - 1), MAX_CACHE - 1);
    }

    /**
     * Once the map holds more than 1000 entries, every call schedules another repeating
     * logOverflow task through PickDispatcher, with the two long arguments passed as given.
     */
    @Override
    public void addEntry(SceneNode namedNode) {
        super.addEntry(namedNode);
        if (entries.size() > 1000) {
            PickDispatcher.scheduleRepeating(this::logOverflow, 1000000000L, 1000L);
        }
    }

    /**
     * Builds one error line from the two fixed message pieces, the current entry count and the
     * current bounds, which print as null while root is unset.
     */
    private void logOverflow() {
        Log.Logs.error(new StringBuilder(messages[0])
                .append(entries.size())
                .append(messages[1])
                .append(getBounds())
                .toString());
    }

    // Splits the obfuscated data into length-prefixed chunks and decodes each one.
    private static String[] initMessages()
    {
        String[] target = new String[2];
        int targetPos = 0;
        String seed = "";
        int seedLength = seed.length();
        int tokenLength = '7';
        int seedPos = -1;
        while (true)
        {
            seedPos++;
            target[targetPos++] = decode(seed.substring(seedPos, seedPos + tokenLength));
            if ((seedPos += tokenLength) < seedLength)
            {
                tokenLength = seed.charAt(seedPos);
            }
            else
            {
                return target;
            }
        }
    }

    /**
     * XORs each character with 20 combined with a mask that cycles through seven values by
     * position, then interns the result.
     */
    private static String decode(String token)
    {
        char[] seedChars = token.toCharArray();
        int i = 0;
        do
        {
            int cypher;
            switch (i % 7)
            {
                case 0:
                    cypher = 36;
                    break;
                case 1:
                    cypher = 40;
                    break;
                case 2:
                    cypher = 52;
                    break;
                case 3:
                    cypher = 49;
                    break;
                case 4:
                    cypher = 86;
                    break;
                case 5:
                    cypher = 106;
                    break;
                default:
                    cypher = 38;
                    break;
            }
            seedChars[i] = (char) (seedChars[i] ^ (20 ^ cypher));
            i++;
        } while (i < seedChars.length);
        return new String(seedChars).intern();
    }
}
