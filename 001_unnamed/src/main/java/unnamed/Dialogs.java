package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import geometry.Transform;

/**
 * Formatting of the numbers, amounts, times and durations that dialogs show.
 */
public final class Dialogs {

    /**
     * The zone is fixed when the class loads; a later change to the default zone is not seen.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    private Dialogs() {
    }

    private static String fixed(double value, int fractionDigits) {
        // A new format on each call, because DecimalFormat is not thread-safe. Grouping is off, so
        // 1234.5 with 3 digits gives "1234.500", with the decimal sign of the default locale.
        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.getDefault()));
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
        return format.format(value);
    }

    /** A coordinate or measure with three decimals. */
    public static String formatNumber(double value) {
        return fixed(value, 3);
    }

    /** A value with three decimals. */
    public static String formatValue(float value) {
        return fixed(value, 3);
    }

    /** A value with two decimals. */
    public static String format(double value) {
        return fixed(value, 2);
    }

    /** A whole amount with thousands grouping. */
    public static String formatAmount(long amount) {
        // Grouping follows the default locale: 1234567 gives "1,234,567" in English.
        return NumberFormat.getIntegerInstance(Locale.getDefault()).format(amount);
    }

    /**
     * The unit an amount (in milliseconds, the base unit of durations) reads best in: seconds for a non-zero whole
     * number of seconds, else milliseconds.
     */
    public static LengthUnit unitFor(long amount) {
        // Zero stays in milliseconds: 5000 and -5000 give SECONDS, while 1500 and 0 give
        // MILLISECONDS.
        return amount != 0 && amount % 1000L == 0 ? LengthUnit.SECONDS : LengthUnit.MILLISECONDS;
    }

    /** Seconds as milliseconds. */
    public static long toMillis(long seconds) {
        // Exact for seconds up to Long.MAX_VALUE / 1000; 90 gives 90000.
        return seconds * 1000L;
    }

    /** The date of a time in milliseconds since 1970. */
    public static Date dateOf(long millis) {
        return new Date(millis);
    }

    /** A time in milliseconds since 1970 as local date and time. */
    public static String formatTime(long millis) {
        return TIME_FORMAT.format(Instant.ofEpochMilli(millis));
    }

    /** A span of milliseconds as hours, minutes and seconds (h:mm:ss), signed. */
    public static String formatDelta(long millis) {
        // The sign is removed first and written back at the end, and leftover milliseconds are
        // dropped: -90500 gives "-0:01:30".
        Duration d = Duration.ofMillis(Math.abs(millis));
        // Hours are not capped at 24: 90000000 gives "25:00:00".
        String text = String.format("%d:%02d:%02d", d.toHours(), d.toMinutesPart(), d.toSecondsPart());
        return millis < 0 ? "-" + text : text;
    }

    /** A span of minutes as hours and minutes (h:mm). */
    public static String formatDuration(long minutes) {
        long m = Math.abs(minutes);
        // 125 gives "2:05", and -125 gives "-2:05".
        String text = String.format("%d:%02d", m / 60, m % 60);
        return minutes < 0 ? "-" + text : text;
    }

    /** A number of days with its unit. */
    public static String formatDays(long days) {
        // Only 1 and -1 take the singular, so 0 gives "0 days".
        return days + (Math.abs(days) == 1 ? " day" : " days");
    }

    /**
     * Adds a row editing one limit to panel (a MigLayout panel): the name, then the minimum, maximum
     * and tick spacing fields holding the texts given, then the enabled and editable boxes. With
     * editable false the fields only show the values.
     */
    public static LimitField createLimitField(JPanel panel, String name, int row, String min, String max,
            String tick, boolean enabled, boolean editable) {
        LimitField field = new LimitField();
        field.label = new JLabel(name);
        field.minField = new JTextField(min, 6);
        field.maxField = new JTextField(max, 6);
        field.tickField = new JTextField(tick, 6);
        field.enabledBox = new JCheckBox();
        field.enabledBox.setSelected(enabled);
        field.editableBox = new JCheckBox();
        field.editableBox.setSelected(editable);
        // Only the three text fields follow editable; the two boxes stay clickable either way.
        field.minField.setEditable(editable);
        field.maxField.setEditable(editable);
        field.tickField.setEditable(editable);
        // Uses columns 0 to 5 of the row the caller gives. Unlike createTransformEditor, no row
        // counter moves here.
        panel.add(field.label, "cell 0 " + row);
        panel.add(field.minField, "cell 1 " + row + ",growx");
        panel.add(field.maxField, "cell 2 " + row + ",growx");
        panel.add(field.tickField, "cell 3 " + row + ",growx");
        panel.add(field.enabledBox, "cell 4 " + row);
        panel.add(field.editableBox, "cell 5 " + row);
        return field;
    }

    /** Shows limit in field. */
    public static void showLimit(Limit limit, LimitField field) {
        if (field != null) {
            field.show(limit);
        }
    }

    /** Reads field back into limit. */
    public static void readLimit(LimitField field, Limit limit) {
        if (field != null) {
            field.read(limit);
        }
    }

    /**
     * Adds a row editing the translation of base to panel (a MigLayout panel) at the row that row
     * counts, and moves the counter on: the caption, then the x, y and z fields; with showDelta a
     * further row of labels shows how far each value moved from base. prefix starts those labels.
     */
    public static TransformEditor createTransformEditor(JPanel panel, String caption, String prefix,
            Transform base, AtomicInteger row, boolean showDelta) {
        TransformEditor editor = new TransformEditor();
        // Taken before anything is added, so the caption row comes before the delta row. The
        // counter moves by one, or by two with showDelta.
        int line = row.getAndIncrement();
        // A null prefix becomes "", so the delta labels never start with "null".
        editor.prefix = prefix != null ? prefix : "";
        editor.showDelta = showDelta;
        editor.captionLabel = new JLabel(caption);
        editor.xField = new JTextField(8);
        editor.yField = new JTextField(8);
        editor.zField = new JTextField(8);
        // With no base the fields stay empty. This runs before the delta labels are created.
        if (base != null) {
            editor.setBaseTransform(base, editor.prefix);
        }
        panel.add(editor.captionLabel, "cell 0 " + line);
        panel.add(editor.xField, "cell 1 " + line + ",growx");
        panel.add(editor.yField, "cell 2 " + line + ",growx");
        panel.add(editor.zField, "cell 3 " + line + ",growx");
        if (showDelta) {
            int deltaLine = row.getAndIncrement();
            editor.xDeltaLabel = new JLabel(editor.prefix);
            editor.yDeltaLabel = new JLabel(editor.prefix);
            editor.zDeltaLabel = new JLabel(editor.prefix);
            panel.add(editor.xDeltaLabel, "cell 1 " + deltaLine);
            panel.add(editor.yDeltaLabel, "cell 2 " + deltaLine);
            panel.add(editor.zDeltaLabel, "cell 3 " + deltaLine);
        }
        return editor;
    }

    /**
     * Reads a coefficient switch from the control that shows it: on when the control is a selected toggle (a check
     * box or toggle button), off when it is one that is not selected; left as it is for no control.
     */
    public static void bindRenderer(Object control, Coefficients.Value value) {
        // A control that is not an AbstractButton, such as a text field, also leaves the value
        // unchanged, and so does a null value.
        if (value != null && control instanceof javax.swing.AbstractButton button) {
            value.value = button.isSelected();
        }
    }

    /** Writes the header of a saved file: the text as a UTF string. */
    public static void writeHeader(java.io.DataOutputStream out, String header) throws java.io.IOException {
        // writeUTF writes modified UTF-8 after a two-byte length, so a header over 65535 encoded
        // bytes throws UTFDataFormatException. Null is written as an empty header, so a reader
        // always finds the length.
        out.writeUTF(header != null ? header : "");
    }
}
