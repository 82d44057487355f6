package unnamed;

import annotations.Nullable2;

public class Stopwatch {
    private static int[] cachedMap;
    private static boolean profiling;
    private static final String[] strings;

    // Decodes the packed string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u000e';
        int pos = -1;
        setCachedMap(null);
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 98;
                        break;
                    case 1:
                        mask = 46;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 70;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (105 ^ mask));
                index++;
            } while (chars.length > index);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    protected long lastTime = System.currentTimeMillis();

    public Stopwatch() {
    }

    public long lap(@Nullable2 String tag) {
        return lapIfLonger(tag, 0L);
    }

    public long lapIfLonger(@Nullable2 String tag, long minimumElapsed) {
        long newTime = System.currentTimeMillis();
        long delta = newTime - lastTime;
        if (delta >= minimumElapsed) {
            logElapsed(delta, tag);
        }
        return newTime;
    }

    public long elapsed() {
        return System.currentTimeMillis() - lastTime;
    }

    public long restart(@Nullable2 String tag) {
        return restartIfLonger(tag, 0L);
    }

    public long restartIfLonger(@Nullable2 String tag, long minimumElapsed) {
        lastTime = lapIfLonger(tag, minimumElapsed);
        return lastTime;
    }

    public long restartWith(@Nullable2 String tag, long minimumElapsed) {
        return restartIfLonger(tag, minimumElapsed);
    }

    protected void logElapsed(long millis, @Nullable2 String tag) {
        if(tag == null) tag = strings[0];
        Log.logger.warn(tag + strings[1] + Log.formatDuration(millis));
    }

    public static void setCachedMap(int[] cachedMap) {
        Stopwatch.cachedMap = cachedMap;
    }

    public static int[] getCachedMap() {
        return cachedMap;
    }

    public static void setProfiling(boolean profiling) {
        Stopwatch.profiling = profiling;
    }

    public static boolean isProfiling() {
        return Stopwatch.profiling;
    }
}
