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
 * Settings tab that lists the properties of the application as a table of names and values. Edits
 * are kept as pending options until they are applied; hiding the tab with pending edits asks
 * whether to apply them (see {@link UnsavedChangesListener}).
 */
public class RenderSettingsPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * The option values at one time. Each change makes a new value, so two holders that share a
	 * value hold the same options.
	 */
	static final class Options
	{
		/**
		 * Always an unmodifiable map that is replaced, never changed in place, so holders can
		 * share it.
		 */
		private Map<String, String> value;

		Options(Map<String, String> values)
		{
			this.value = Collections.unmodifiableMap(new LinkedHashMap<>(values));
		}

		Options(Options other)
		{
			// This shares the map. A later set on either holder replaces only that holder's map,
			// so the two stay independent.
			this.value = other.value;
		}

		Map<String, String> getValue()
		{
			return value;
		}

		void set(String name, String text)
		{
			// Copy on write: the LinkedHashMap keeps the key order, and a name that is set again
			// keeps its row.
			Map<String, String> values = new LinkedHashMap<>(value);
			values.put(name, text);
			value = Collections.unmodifiableMap(values);
		}

		void copyFrom(Options other)
		{
			value = other.value;
		}
	}

	private final PropertyMap properties;
	/** The options as the application holds them. */
	final Options options;
	/** The options as edited in the table. */
	final Options pendingOptions;

	public RenderSettingsPanel(AppContext settings)
	{
		super(new BorderLayout());
		// With no settings or no controller the properties are null: the table is empty, and apply
		// only copies the pending options.
		AppContext4 controller = settings != null ? settings.getController() : null;
		this.properties = controller != null ? controller.getProperties() : null;
		this.options = new Options(readOptions(properties));
		// The pending options start out sharing the applied map.
		this.pendingOptions = new Options(options);

		add(new JScrollPane(new JTable(new OptionsTableModel())), BorderLayout.CENTER);

		JButton applyButton = new JButton(SwingLocalizedMessage.getLocalString("OK"));
		applyButton.addActionListener(event -> apply());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(applyButton);
		add(buttons, BorderLayout.SOUTH);

		addComponentListener(new UnsavedChangesListener(this));
	}

	private static Map<String, String> readOptions(PropertyMap properties)
	{
		Map<String, String> values = new LinkedHashMap<>();
		if (properties != null)
		{
			for (String name : properties.getSortedKeys())
			{
				values.put(name, properties.getString(name, ""));
			}
		}
		return values;
	}

	/** Writes the pending options into the application's properties. */
	public void apply()
	{
		if (properties != null)
		{
			for (Map.Entry<String, String> entry : pendingOptions.getValue().entrySet())
			{
				// Every pending option is written, not only the edited ones.
				properties.put(entry.getKey(), entry.getValue());
			}
		}
		// After this both holders share one map until the next edit.
		options.copyFrom(pendingOptions);
	}

	private final class OptionsTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		private String nameAt(int row)
		{
			// Walks the keys on each call, so a lookup costs the row index. A row past the end
			// gives null.
			return pendingOptions.getValue().keySet().stream().skip(row).findFirst().orElse(null);
		}

		@Override
		public int getRowCount()
		{
			return pendingOptions.getValue().size();
		}

		@Override
		public int getColumnCount()
		{
			return 2;
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			String name = nameAt(row);
			return column == 0 ? name : pendingOptions.getValue().get(name);
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return column == 1;
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			String name = nameAt(row);
			if (column == 1 && name != null)
			{
				// A null value is stored as an empty string.
				pendingOptions.set(name, value != null ? value.toString() : "");
				fireTableCellUpdated(row, column);
			}
		}
	}
}
