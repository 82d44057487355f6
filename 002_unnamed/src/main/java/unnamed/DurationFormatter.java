package unnamed;

/**
 * Writes durations for tables: hours, minutes and seconds as "h:mm:ss".
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    /** A coordinate as text with three decimals and a point, as the placement fields show and read it back. */
    public static String format(double value) {
        // Locale.ROOT keeps a point as the separator in every locale; for example, 1.5 gives
        // "1.500".
        return String.format(java.util.Locale.ROOT, "%.3f", value);
    }

    /** The duration of the given milliseconds as "h:mm:ss" (a negative one with a leading minus). */
    public static String format(long millis) {
        // The sign is put in front and the rest uses the absolute value; for example, -61000 gives
        // "-0:01:01".
        String sign = millis < 0 ? "-" : "";
        long seconds = Math.abs(millis) / 1000L;
        // Hours do not wrap at a day, so 90000000 ms gives "25:00:00".
        long hours = seconds / 3600L;
        long minutes = (seconds / 60L) % 60L;
        return String.format("%s%d:%02d:%02d", sign, hours, minutes, seconds % 60L);
    }

    /**
     * Adds a row of fields to the panel (a MigLayout panel): the label, the range's ends and the tick
     * spacing, and check boxes for whether the row is shown and can be moved; the row ends the line.
     */
    public static FieldGroup createRowFields(javax.swing.JPanel panel, String label, int row, String min, String max,
            String step, boolean visible, boolean enabled) {
        FieldGroup fields = new FieldGroup();
        fields.label = new javax.swing.JLabel(label);
        fields.label.setName(String.valueOf(row));
        fields.minField = new javax.swing.JTextField(min, 6);
        fields.maxField = new javax.swing.JTextField(max, 6);
        fields.stepField = new javax.swing.JTextField(step, 6);
        fields.visibleBox = new javax.swing.JCheckBox("", visible);
        fields.enabledBox = new javax.swing.JCheckBox("", enabled);
        panel.add(fields.label);
        panel.add(fields.minField);
        panel.add(fields.maxField);
        panel.add(fields.stepField);
        panel.add(fields.visibleBox);
        // "wrap" ends the MigLayout line after the last box.
        panel.add(fields.enabledBox, "wrap");
        return fields;
    }

    /**
     * Adds a titled x, y, z field panel to the (MigLayout) panel, filled with the matrix's translation when
     * there is one: at the given constraints, or else in the first column of the next row the counter gives.
     */
    public static FieldPanel createPositionFields(javax.swing.JPanel panel, String title, String constraints,
            geometry.Matrix4dExt matrix, java.util.concurrent.atomic.AtomicInteger row, boolean editable) {
        FieldPanel fields = new FieldPanel();
        fields.setBorder(javax.swing.BorderFactory.createTitledBorder(title));
        if (matrix != null) {
            // m03, m13 and m23 are the translation column of the matrix.
            fields.xField.setText(format(matrix.m03));
            fields.yField.setText(format(matrix.m13));
            fields.zField.setText(format(matrix.m23));
        }
        fields.setEditable(editable);
        // The counter moves on even when constraints are given, so every call uses up a row.
        int cellRow = row.getAndIncrement();
        panel.add(fields, constraints == null || constraints.isEmpty() ? "cell 0 " + cellRow : constraints);
        return fields;
    }

    /** Shows the row's values in its fields. */
    public static void showRow(RowValues values, FieldGroup fields) {
        if (values == null || fields == null) {
            return;
        }
        // A null label keeps the text already shown.
        if (values.label != null) {
            fields.label.setText(values.label);
        }
        fields.minField.setText(String.valueOf(values.minValue));
        fields.maxField.setText(String.valueOf(values.maxValue));
        fields.stepField.setText(String.valueOf(values.tickSpacing));
        fields.visibleBox.setSelected(values.visible);
        fields.enabledBox.setSelected(values.enabled);
    }

    /** Reads the fields back into the row's values; a field that isn't a number leaves its value as it was. */
    public static void readRow(FieldGroup fields, RowValues values) {
        if (values == null || fields == null) {
            return;
        }
        double min = parseOr(fields.minField.getText(), values.minValue);
        double max = parseOr(fields.maxField.getText(), values.maxValue);
        // Both ends are taken only when they are in order, and equal ends are allowed; with min 5
        // and max 2 both keep their old values.
        if (max >= min) {
            values.minValue = min;
            values.maxValue = max;
        }
        // The tick spacing is read on its own, with no check on its sign.
        values.tickSpacing = parseOr(fields.stepField.getText(), values.tickSpacing);
        values.visible = fields.visibleBox.isSelected();
        values.enabled = fields.enabledBox.isSelected();
    }

    private static double parseOr(String text, double fallback) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }
}
