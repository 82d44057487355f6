package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Settings tab that lists the options of the project (its settings map) as a table of names and
 * values. Edits are kept as pending options until they are applied to the project; hiding the tab
 * with pending edits asks whether to save (see {@link ExportOptionsHiddenListener}).
 */
public class ExportOptionsPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The option values at one time. Each change makes a new snapshot, so two holders that share a
     * snapshot hold the same values.
     */
    static final class Options {

        private Map<String, String> snapshot;

        Options(Map<String, String> values) {
            // Copied and then wrapped, so later changes to the given map do not reach the
            // snapshot.
            this.snapshot = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        }

        Options(Options other) {
            // Shares the other holder's snapshot, so the two hold the same values until one of
            // them changes.
            this.snapshot = other.snapshot;
        }

        Map<String, String> getSnapshot() {
            return snapshot;
        }

        void set(String name, String value) {
            // Copy on write: the old snapshot stays unchanged for any holder that still shares it,
            // and the new map is a different object, which hasPendingChanges detects.
            Map<String, String> values = new LinkedHashMap<>(snapshot);
            values.put(name, value);
            snapshot = Collections.unmodifiableMap(values);
        }

        void copyFrom(Options other) {
            // Afterwards both holders share one map object, so they compare as unchanged.
            snapshot = other.snapshot;
        }
    }

    private final AppContext5 project;
    /** The options as the project holds them. */
    final Options settings;
    /** The options as edited in the table. */
    final Options pendingSettings;
    private final OptionsTableModel model;

    public ExportOptionsPanel(AppContext5 project) {
        super(new BorderLayout());
        this.project = project;
        this.settings = new Options(readOptions(project));
        // Sharing the settings snapshot makes the panel start with no pending changes.
        this.pendingSettings = new Options(settings);
        this.model = new OptionsTableModel();

        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);

        JButton applyButton = new JButton(SwingLocalizedString.getMessage("OK"));
        applyButton.addActionListener(event -> apply());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(applyButton);
        add(buttons, BorderLayout.SOUTH);

        addComponentListener(new ExportOptionsHiddenListener(this));
    }

    private static Map<String, String> readOptions(AppContext5 project) {
        Map<String, String> values = new LinkedHashMap<>();
        ConfigMap config = project != null ? project.getSettings() : null;
        if (config != null) {
            for (String name : config.sortedKeys()) {
                // Every value is read as text; a missing value is read as "".
                values.put(name, config.getString(name, ""));
            }
        }
        return values;
    }

    /** Writes the pending options into the project's settings; they become the project's options. */
    public void apply() {
        ConfigMap config = project != null ? project.getSettings() : null;
        if (config != null) {
            for (Map.Entry<String, String> entry : pendingSettings.getSnapshot().entrySet()) {
                // Every pending option is written, including those that did not change.
                config.put(entry.getKey(), entry.getValue());
            }
        }
        // Settings and pending now share one snapshot, so hasPendingChanges is false until the
        // next edit.
        settings.copyFrom(pendingSettings);
    }

    /** True while edits in the table are not applied. */
    public boolean hasPendingChanges() {
        // Compares map identity, not contents: editing a value and then setting it back still
        // counts as pending, because each set makes a new map.
        return pendingSettings.getSnapshot() != settings.getSnapshot();
    }

    private final class OptionsTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        private String nameAt(int row) {
            // Walks the keys on each call. The key order is kept and setting an existing name
            // keeps its position, so rows stay stable. A row past the end gives null.
            return pendingSettings.getSnapshot().keySet().stream().skip(row).findFirst().orElse(null);
        }

        @Override
        public int getRowCount() {
            return pendingSettings.getSnapshot().size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int row, int column) {
            String name = nameAt(row);
            // Column 0 holds the option names and column 1 their values.
            return column == 0 ? name : pendingSettings.getSnapshot().get(name);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            String name = nameAt(row);
            if (column == 1 && name != null) {
                // A null value is stored as "".
                pendingSettings.set(name, value != null ? value.toString() : "");
                // The set of names does not change, so only this cell needs redrawing.
                fireTableCellUpdated(row, column);
            }
        }
    }
}
