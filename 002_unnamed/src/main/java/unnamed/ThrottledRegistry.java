/*
 * Registry that reports an error through logOverflow once it holds more than 1000 entries, and
 * also provides a distance-based alpha helper. addEntry applies the base rules first and then
 * checks the size; logOverflow runs through EventScheduler.scheduleOrUpdate rather than directly.
 * The logged text is two stored parts placed around the current entry count and the style.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import org.apache.logging.log4j.Logger;

public class ThrottledRegistry extends ItemRegistry2 {

    public static final int MAX_SIZE = 1024;
    private static final int FADE_START = 200;
    private static final int FADE_END = 5;
    @Nullable2
    protected BoundingBox2 category;

    /**
     * Maps distance to a value from 1023 down to 0. A distance of 5 or less gives 1023, 200 or
     * more gives 0, and values between fall linearly. For example, distance 100 gives ratio 1 -
     * 95/195 ≈ 0.5128, and 0.5128 × 1023 ≈ 524.6, which truncates to 524.
     */
    public static int computeAlpha(BoundingBox2 worldPos, int distance, CameraView camera) {
        if (distance >= 200) {
            return 0;
        }
        if (distance <= 5) {
            return MAX_SIZE - 1;
        }
        double ratio = 1.0D - (distance - 5) / 195.0D;
        return (int) Math.min(ratio * (MAX_SIZE - 1), (MAX_SIZE - 1));
    }
    public ThrottledRegistry(@NonNull Context2 manager) {
        super(manager);
    }

    @Override
    @Nullable2
    public BoundingBox2 getStyle(){
        return  this.category;
    }
    @Override
    public void addEntry(DataSource item) {
        super.addEntry(item);
        // The size is checked after every call, even when the base method rejected the item, so
        // further additions past the limit keep reaching the scheduler.
        if (counts.size() > 1000) {
            EventScheduler.scheduleOrUpdate(this::logOverflow, 1_000_000_000L, 1000L);
        }
    }

    /**
     * Holds the two message parts that logOverflow places around the entry count and the style.
     */
    private static final String[] MESSAGES;

    static {
        // decodes the stored log message parts; each part is preceded by its length
        String[] messages = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '7';
        int offset = -1;

        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 123;
                        break;
                    case 1:
                        key = 98;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 116;
                        break;
                    case 4:
                        key = 49;
                        break;
                    case 5:
                        key = 122;
                        break;
                    default:
                        key = 105;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (68 ^ key));
                index++;
            } while (index < chars.length);
            messages[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) {
                MESSAGES = messages;
                break;
            }
            chunkLength = packed.charAt(offset);
        }
    }

    private void logOverflow() {
        Logger logger = Log.logger;
        String[] messages = MESSAGES;
        // getStyle returns the category, which may be null; StringBuilder then appends the text
        // "null".
        logger.error(new StringBuilder(messages[0]).append(counts.size()).append(messages[1]).append(getStyle()).toString());
    }
}
