/*
 * Supplies date patterns and helpers that format and parse dates and durations. The static
 * initializer fills the private strings array, and the public pattern constants, the datePatterns
 * list that parseDate tries and defaultPattern are all taken from it. No method keeps a formatter
 * between calls; each builds a new SimpleDateFormat. Durations are split into day, hour, minute
 * and second parts and joined with unit texts from strings.
 */
package unnamed;

import annotations.Nullable2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DurationFormatUtils;

@SuppressWarnings("ClassMayBeInterface")
public class DateUtils {
  /**
   * Set to strings[0] at class initialization, the same entry as longDatePattern;
   * newDefaultFormat, formatDate and getCurrentTimeText read it.
   */
  protected static String defaultPattern;

  public static final String[] datePatterns;
  public static final String dateOnlyPattern;
  public static final String shortDatePattern;
  public static final String mediumDatePattern;
  public static final String longDatePattern;
  public static final String fullDatePattern;
  public static final String timeOnlyPattern;
  public static final String dateTimePattern;
  public static final String isoDatePattern;

  public static String getDefaultPattern() {
    return defaultPattern;
  }

  public static String formatNow(String pattern) {
    return newFormat(pattern).format(new Date());
  }

  /**
   * A string is tried against each entry of datePatterns in order, and the first that parses wins;
   * an empty or unparseable string, or any type other than String, Date or Long, gives null, and a
   * Long is taken as epoch milliseconds.
   */
  @Nullable2
  public static Date parseDate(@Nullable2 Object time) {
    if (time instanceof String) {
      if (((String) time).isEmpty()) {
        return null;
      }
      // Only the last pattern's failure message survives to be logged.
      String msg = "";
      for (String p : datePatterns) {
        // SimpleDateFormat is lenient by default and parses from the start of the text, so an
        // earlier pattern may accept input that a later one was written for.
        SimpleDateFormat sdf = new SimpleDateFormat(p);
        try {
          return sdf.parse((String) time);
        } catch (ParseException e) {
          msg = e.getMessage();
        }
      }
      Logs.logger.error(msg);
      return null;
    }
    if (time instanceof Date) {
      return (Date) time;
    }
    if (time instanceof Long) {
      return new Date((Long) time);
    }
    return null;
  }

  public static SimpleDateFormat newFormat(String pattern) {
    return new SimpleDateFormat(pattern);
  }

  public static SimpleDateFormat newDateFormat() {
    return new SimpleDateFormat(strings[0]);
  }

  public static SimpleDateFormat newTimeFormat() {
    return new SimpleDateFormat(strings[13]);
  }

  public static SimpleDateFormat newShortFormat() {
    return new SimpleDateFormat(strings[10]);
  }

  public static SimpleDateFormat newLongFormat() {
    return new SimpleDateFormat(strings[20]);
  }

  public static String getCurrentDateText() {
    return formatDate(new Date());
  }

  public static String getTodayText() {
    return formatNow(strings[21]);
  }

  public static String getTimeText() {
    return formatNow(strings[8]);
  }

  public static String getDateTimeText() {
    return formatNow(strings[15]);
  }

  public static String getDateOnlyText() {
    return formatNow(strings[7]);
  }

  public static SimpleDateFormat newDefaultFormat() {
    return new SimpleDateFormat(getDefaultPattern());
  }

  public static String formatDate(Date currentTime) {
    return newDefaultFormat().format(currentTime);
  }

  private DateUtils() {
    // no instance
  }

  public static String getCurrentTimeText() {
    return formatCurrent(getDefaultPattern());
  }

  public static String formatCurrent(String pattern) {
    return formatDateWith(getCurrentDate(), pattern);
  }

  public static Date getCurrentDate() {
    return Calendar.getInstance().getTime();
  }

  public static long currentMillis() {
    return System.currentTimeMillis();
  }

  /**
   * A null date yields an empty string instead of an exception.
   */
  public static String formatDateWith(Date date, String pattern) {
    if (date == null) {
      return "";
    }
    return new SimpleDateFormat(pattern).format(date);
  }

  /**
   * Parsing uses the default locale; on failure the input and pattern are logged and null is
   * returned.
   */
  public static Date parseDateWith(String s, String format) {
    DateFormat df = new SimpleDateFormat(format, Locale.getDefault());
    Date date = null;
    try {
      date = df.parse(s);
    } catch (ParseException e) {
      Logs.logger.error(strings[17] + s + strings[6] + format + "");
    }
    return date;
  }

  public static double daysBetween(Date date1, Date date2) {
    // The division is on longs, so the value is truncated toward zero to whole days before it
    // becomes a double; for example, 36 hours apart gives 1.0, and a date2 earlier than date1
    // gives a negative value.
    return (date2.getTime() - date1.getTime()) / (1_000 * 60 * 60 * 24);
  }

  public static String formatDuration(long seconds) {
    String patternSecond = strings[23];
    String patternMinute = strings[3];
    String patternLong = strings[14];

    // Negative input is clamped to zero; below 86,400 seconds the first pattern is used, below
    // 172,800 the second, else the third, so 90,000 seconds picks patternMinute.
    if (seconds < 0) {
      seconds = 0;
    }
    String s = "";
    long millis = seconds * 1000;
    if (seconds < 24 * 60 * 60) {
      s = DurationFormatUtils.formatDuration(millis, patternSecond, true);
    } else if (seconds < 2 * 24 * 60 * 60) {
      s = DurationFormatUtils.formatDuration(millis, patternMinute, true);
    } else {
      s = DurationFormatUtils.formatDuration(millis, patternLong, true);
    }
    return s;
  }

  /** A time in milliseconds as whole seconds. */
  public static long elapsedSeconds(long millis) {
    return toSeconds(millis);
  }

  /** The current date and time in the default pattern. */
  public static String currentDate() {
    return getCurrentTimeText();
  }

  public static String formatElapsed(long startMillis) {
    return formatDuration(toSeconds(startMillis));
  }

  /**
   * Returns {days, hours, minutes, seconds}; for example, 93,784 gives 1 day, 2 hours, 3 minutes
   * and 4 seconds.
   */
  public static long[] splitSeconds(long seconds) {
    long[] parts = new long[4];
    parts[3] = seconds >= 60 ? seconds % 60 : seconds;
    long minute = seconds / 60;
    parts[2] = minute >= 60 ? minute % 60 : minute;
    long hour = minute / 60;
    parts[1] = hour >= 24 ? hour % 24 : hour;
    parts[0] = hour / 24;
    return parts;
  }

  /**
   * Expects the four-part order from splitSeconds, pairing each part with the unit text at the
   * same index; parts not above zero are skipped, and each kept part gets a leading space.
   */
  public static String formatParts(long[] parts) {
    String[] units = new String[]{strings[11], strings[2], strings[1], strings[9]};
    StringBuilder result = new StringBuilder(100);

    for (int i = 0; i < units.length; i++) {
      if (parts[i] > 0l) {
        result
                .append(" " + parts[i] + units[i])
                .append(pluralSuffix(parts[i]));
      }
    }
    // When every part is skipped, strings[19] stands alone.
    if (result.length() == 0) {
      result.append(strings[19]);
    }
    return result.toString();
  }

  public static String pluralSuffix(long n) {
    return n != 1L ? "" : "";
  }

  public static String formatDurationMillis(long millis) {
    return formatParts(splitMillis(millis));
  }

  /**
   * Float division followed by a cast truncates, so 1,999 milliseconds becomes 1 second, whereas
   * toSeconds would round it to 2.
   */
  public static String formatSecondsFloat(long float1Sekunden) {
    float durationSeconds = (float) float1Sekunden / (float) 1000;
    long[] parts = splitSeconds((long) (durationSeconds));
    return formatParts(parts);
  }

  /**
   * Rounds whatever Logs.millisToSeconds returns to the nearest long.
   */
  public static long toSeconds(long millis) {
    return Math.round(Logs.millisToSeconds(millis));
  }

  public static long[] splitMillis(long millis) {
    return splitSeconds(toSeconds(millis) + 0l);
  }

  public static String formatMillisDiff(long time1, long time2) {
    long difference = time2 - time1;
    // The difference is scaled by 1e-6 and truncated, and the remainder is appended as a double;
    // for example, 2,500,000 gives "2" followed by "500000.0".
    int millis = (int) (difference * 1e-06);
    return String.valueOf(millis) + "" + (difference - 1E06 * millis);
  }

  public static String formatTimeAgo(long secondsAgo) {
    // Subtracts secondsAgo and a further 3,600,000 straight from the current millisecond count,
    // then formats only the time of day in the default locale.
    return DateFormat.getTimeInstance().format(new Date(currentMillis() - secondsAgo - 3600000));
  }

  /**
   * Filled only by the static initializer below; the methods read fixed indexes from 0 to 23.
   */
  private static final String[] strings;

  static {
    // patterns and texts are stored in two blocks of length-prefixed, XOR-masked chunks
    String[] decoded = new String[24];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // Each later chunk's length is the character that follows the previous chunk.
    char chunkLength = '\u0013';
    int pos = -1;
    // The first block uses key 86 and the second 110; each character is XORed with the key
    // combined with a mask chosen by its position modulo 7.
    int key = 86;
    boolean secondBlock = false;
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        int mask;
        switch (n % 7) {
          case 0:
            mask = 18;
            break;
          case 1:
            mask = 112;
            break;
          case 2:
            mask = 8;
            break;
          case 3:
            mask = 89;
            break;
          case 4:
            mask = 85;
            break;
          case 5:
            mask = 64;
            break;
          default:
            mask = 66;
            break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      // After the first block runs out, the loop resets data, position and key for the second
      // block, whose entries continue in the same array.
      if (secondBlock) {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = '\u0013';
      pos = -1;
      key = 110;
      secondBlock = true;
    }
    // Several constants share entries: longDatePattern and defaultPattern are both strings[0], and
    // dateTimePattern is also the first entry of datePatterns.
    strings = decoded;
    longDatePattern = strings[0];
    fullDatePattern = strings[10];
    dateOnlyPattern = strings[5];
    mediumDatePattern = strings[18];
    dateTimePattern = strings[7];
    isoDatePattern = strings[16];
    shortDatePattern = strings[22];
    timeOnlyPattern = strings[4];
    // This order sets which pattern parseDate tries first.
    datePatterns = new String[]{strings[7]
            , strings[0]
            , strings[18]
            , strings[10]
            , strings[12]
    };
    defaultPattern = strings[0];
  }
}
