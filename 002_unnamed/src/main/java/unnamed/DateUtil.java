package unnamed;

import annotations.Nullable2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DurationFormatUtils;

public enum DateUtil {
  /** Drawing periods of the calendar views, shortest first: the calendar field and amount of one period. */
  SECONDLY(Calendar.SECOND, 1),
  MINUTLY(Calendar.MINUTE, 1),
  HOURLY(Calendar.HOUR_OF_DAY, 1),
  HALF_DAY(Calendar.HOUR_OF_DAY, 12),
  WEEKLY(Calendar.WEEK_OF_YEAR, 1),
  MONTHLY(Calendar.MONTH, 1),
  YEAR(Calendar.YEAR, 1);

  private final int periodField;
  private final int periodAmount;

  DateUtil(int periodField, int periodAmount) {
    this.periodField = periodField;
    this.periodAmount = periodAmount;
  }

  /** Length in seconds of the period that starts at start (months and years vary in length). */
  public long getSpanSeconds(Calendar start) {
    Calendar end = (Calendar) start.clone();
    end.add(periodField, periodAmount);
    return (end.getTimeInMillis() - start.getTimeInMillis()) / 1000L;
  }

  /** The shortest period at least as long as millis (YEAR for anything longer). */
  public static DateUtil fromDelta(long millis) {
    Calendar now = Calendar.getInstance();
    for (DateUtil period : values()) {
      if (period.getSpanSeconds(now) * 1000L >= millis) {
        return period;
      }
    }
    return YEAR;
  }

  public final static String DATE_PATTERN_SHORT;
  public final static String DATE_PATTERN_LONG;
  public final static String DATE_PATTERN_TIME;
  public final static String DATE_PATTERN_ISO;
  public static final String DATE_PATTERN_DAY;
  public static final String DATE_PATTERN_MONTH;
  public static final String DATE_PATTERN_YEAR;
  public static final String DATE_PATTERN_HOUR;
  public static final String[] DATE_PATTERNS;

  protected static String datePattern;
  private static final String[] strings;

  public static String getDatePattern() {
    return datePattern;
  }

  public static String formatNow(String dateFormat) {
    Date date = new Date();
    return newFormat(dateFormat).format(date);
  }

  /**
   * Дата может поступить в следующем формате:
   * Либо long
   * Либо строка, разбираемая по шаблонам DATE_PATTERNS
   * Либо Date
   */
  @Nullable2
  public static Date parseDate(@Nullable2 Object date1) {
    Date date = null;

    if (date1 instanceof String) {
      if (((String) date1).isEmpty())
        return null;

      String s1 = "";
      for (String pattern : DATE_PATTERNS) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        try {
          date = formatter.parse((String) date1);
          break;
        } catch (ParseException e) {
          s1 = e.getMessage();
        }
      }
      if (date == null) {
        Log.logger.error(s1);
      }
    } else if (date1 instanceof Date) {
      date = (Date) date1;
    } else if (date1 instanceof Long) {
      date = new Date(((long) date1));
    }
    return date;
  }

  public static SimpleDateFormat newFormat(String aFmt) {
    return new SimpleDateFormat(aFmt);
  }

  public static SimpleDateFormat newIsoFormat() {
    return new SimpleDateFormat(DATE_PATTERN_ISO);
  }

  public static SimpleDateFormat newTimeFormat() {
    return new SimpleDateFormat(strings[0]);
  }

  public static SimpleDateFormat newDayFormat() {
    return new SimpleDateFormat(strings[2]);
  }

  public static SimpleDateFormat newMonthFormat() {
    return new SimpleDateFormat(strings[18]);
  }


  public static String formatCurrentTime() {
    return formatDate(new Date());
  }

  public static String formatShortDate() {
    return formatNow(DATE_PATTERN_SHORT);
  }

  public static String formatDayDate() {
    return formatNow(strings[19]);
  }

  public static String formatYearDate() {
    return formatNow(strings[12]);
  }

  public static String formatCompactDate() {
    return formatNow(DATE_PATTERN_TIME);
  }

  public static SimpleDateFormat newDatePatternFormat() {
    return new SimpleDateFormat(getDatePattern());
  }

  public static String formatDate(Date date) {
    return newDatePatternFormat().format(date);
  }

  public static String formatNowWithPattern() {
    return formatNowWith(getDatePattern());
  }

  public static String formatNowWith(String pattern) {
    return formatDateWith(now(), pattern);
  }

  public static Date now() {
    return Calendar.getInstance().getTime();
  }

  public static long currentMillis() {
    return System.currentTimeMillis();
  }

  public static String formatDateWith(Date date, String pattern) {
    return date == null ? "" : new SimpleDateFormat(pattern).format(date);
  }

  public static Date parseWithPattern(String dateText, String pattern) {
    DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());

    Date date = null;
    try {
      date = dateFormat.parse(dateText);
    } catch (ParseException e) {
      Log.logger.error(strings[9] + dateText + strings[8] + pattern + "");
    }
    return date;
  }

  public static double daysBetween(Date a, Date b) {
    long diffms = b.getTime() - a.getTime();

    return diffms / (1000 * 60 * 60 * 24);
  }

  public static String formatDuration(long elapsedSeconds) {

    String pattern = strings[6];

    String pattern0 = strings[15];
    String pattern1 = strings[13];


    if (elapsedSeconds < 0)
      elapsedSeconds = 0;

    String out = "";
    if (elapsedSeconds < 86400) {
      out = DurationFormatUtils.formatDuration(elapsedSeconds * 1000, pattern, true);
      return out;
    }
    if (elapsedSeconds < 172800) {
      out = DurationFormatUtils.formatDuration(elapsedSeconds * 1000, pattern0, true);
      return out;
    }
    out = DurationFormatUtils.formatDuration(elapsedSeconds * 1000, pattern1, true);
    return out;
  }

  public static String formatElapsed(long l) {
    return formatDuration(roundMillis(l));
  }

  // --------------------------------------------------------------------------
  // <editor-fold defaultstate="collapsed" desc=" E L A P S E D ">
  // --------------------------------------------------------------------------

  public static long[] splitSeconds(long totalSeconds) {
    long secs = totalSeconds >= 60 ? totalSeconds % 60 : totalSeconds;
    long totalMinutes = totalSeconds / 60;
    long minutes = totalMinutes >= 60 ? totalMinutes % 60 : totalMinutes;
    long totalHours = totalMinutes / 60;
    long hours = totalHours >= 24 ? totalHours % 24 : totalHours;
    long totalDays = totalHours / 24;
    long[] times = new long[4];
    times[3] = secs;
    times[2] = minutes;
    times[1] = hours;
    times[0] = totalDays;
    return times;
  }

  public static String joinDuration(long[] times) {
    String[] units = {strings[23], strings[20], strings[22], strings[1]};
    StringBuilder out = new StringBuilder(100);
    for (int j = 0, unitsLength = units.length; j < unitsLength; j++) {
      if (times[j] > 0) {
        out.append(" " + times[j] + units[j] + pluralSuffix(times[j]));
      }
    }

    if (out.length() == 0) out.append(strings[16]);
    return out.toString();
  }

  public static String pluralSuffix(long s) {
    return s != 1 ? "" : "";
  }

  public static String formatMillisDuration(long elapsed1) {
    return joinDuration((splitMillis(elapsed1)));
  }

  public static String formatSecondsFloat(long elapsed1) {
    return joinDuration(splitSeconds((long) (elapsed1 / 1000f)));
  }

  public static long roundMillis(long elapsed) {
    return Math.round(Log.millisToSeconds(elapsed));
  }

  public static long[] splitMillis(long elapsed) {
    return splitSeconds(roundMillis(elapsed));
  }

  // --------------------------------------------------------------------------
  // </editor-fold>
  // --------------------------------------------------------------------------

  public static String formatNanosDiff(long start, long end) {
    long v = end - start;
    int i = (int) (v * 1e-6);
    return i + "" + (v - (i * 1e6));
  }

  /**
   * Formats, as a time of day, the moment {@code time} ms and one more hour before now.
   */
  public static String formatTimeAgo(long time) {
    Date dt = new Date(currentMillis() - time - 60 * 60 * 1000);
    return java.text.DateFormat.getTimeInstance().format(dt);
  }

  // Decodes the string table.
  static {
    String[] decoded = new String[24];
    int count = 0;
    String s = "";
    int length = s.length();
    char segmentLength = '\u0010';
    int key = 0x21;
    boolean lastBlock = false;
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = s.substring(pos, pos + segmentLength).toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 0xc;
            break;
          case 1:
            mask = 0x6d;
            break;
          case 2:
            mask = 0x71;
            break;
          case 3:
            mask = 0x28;
            break;
          case 4:
            mask = 0x68;
            break;
          case 5:
            mask = 0x7b;
            break;
          default:
            mask = 0x47;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);
      decoded[count++] = new String(chars).intern();

      if ((pos += segmentLength) < length) {
        segmentLength = s.charAt(pos);
        continue;
      }
      if (lastBlock)
        break;
      s = "";
      length = s.length();
      segmentLength = '\u0007';
      key = 0x57;
      lastBlock = true;
      pos = -1;
    }
    strings = decoded;
    DATE_PATTERN_YEAR = strings[3];
    DATE_PATTERN_SHORT = strings[7];
    DATE_PATTERN_LONG = strings[10];
    DATE_PATTERN_HOUR = strings[5];
    DATE_PATTERN_ISO = strings[17];
    DATE_PATTERN_TIME = strings[21];
    DATE_PATTERN_DAY = strings[11];
    DATE_PATTERN_MONTH = strings[14];
    DATE_PATTERNS = new String[] {
        DATE_PATTERN_TIME,
        DATE_PATTERN_ISO,
        DATE_PATTERN_DAY,
        DATE_PATTERN_SHORT,
        strings[4]
    };
    datePattern = strings[17];
  }

}
