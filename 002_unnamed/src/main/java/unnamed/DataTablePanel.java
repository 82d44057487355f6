/*
 * Shows a TaskChain's tasks in a Swing table, one row per task, and keeps the cells current as
 * task and job events arrive. The constructor turns each column pattern into a header name, an
 * attribute key, a required flag and possibly a progress renderer or a button renderer. load()
 * must be called next: it fills the rows from the chain and registers the panel as a listener on
 * the chain and on every task. Task events find the row whose column 0 holds that exact task
 * object and re-read its attributes through Attributes2; chain events are only logged.
 */
package unnamed;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

public class DataTablePanel extends JPanel implements JobListener, ChainListener {

	private AppContext2 parent;
	private DefaultTableModel tableModel;
	private ResultTable table;
	/**
	 * columnNames, columnKeys and requiredColumns are parallel arrays one longer than the pattern
	 * list, because index 0 is the column that holds the task object itself.
	 */
	private String[] columnNames;
	private String[] columnKeys;
	private boolean[] requiredColumns;
	private TaskChain controller;
	/**
	 * Indices of columns whose attribute key matched a particular string-table entry; these get a
	 * TextCellRenderer and receive progress values in onProgress.
	 */
	ArrayList<Integer> renderedColumns;
	/**
	 * After construction this map is keyed by column index, not by the column name used in the
	 * constructor argument.
	 */
	PropertyMap columnButtons;
	private PropertyMap cache;
	/**
	 * Keyed by task name plus column index, and rebuilt from scratch on every load().
	 */
	PropertyMap rowComponents;
	
	public DefaultTableModel getTableModel() {
		return tableModel;
	}

	public ResultTable getTable() {
		return table;
	}

	public DataTablePanel(AppContext2 parent, String[] columnPatterns, PropertyMap columnButtons) {
		
		this.parent = null;
		
		tableModel = new DefaultTableModel();
		table = new ResultTable();
		
		columnNames = null;
		columnKeys  = null;
		requiredColumns = null;
		controller  = null;
		renderedColumns = new ArrayList<Integer>();
		this.columnButtons = new PropertyMap();
		cache = new PropertyMap();
		rowComponents = new PropertyMap();
		
		this.parent = parent;
		
        // Create table model
        columnNames = new String[columnPatterns.length + 1];
        // Column 0 keeps the same header text whatever patterns are given; with three patterns all
        // three arrays have length 4.
        columnNames[0] = strings[6];
		renderedColumns.clear();
        columnKeys  = new String[columnPatterns.length + 1];
        columnKeys[0] = "";
        for (int i = 1; i < columnKeys.length; i++) {
        	columnKeys[i] = "";
        };
        requiredColumns = new boolean[columnPatterns.length + 1];
        requiredColumns[0] = false;
        for (int i = 1; i < requiredColumns.length; i++) {
        	requiredColumns[i] = false;
        };
        for (int i = 0; i < columnPatterns.length; i++) {
        	
        	// Each pattern is split into pairs, and each pair into tokens; only a pair that yields
        	// exactly two tokens is read as a key and value, and anything else is ignored.
        	String[] pairs = columnPatterns[i].trim().split("");
        	for (int j = 0; j < pairs.length; j++) {
        		
        		String[] tokens = pairs[j].trim().split("");
        		if (tokens.length == 2) {
	        		
        			String key = tokens[0].trim();
	        		String value = tokens[1].trim();
	        		if (key.equals(strings[18])) {
	        			
	        			// Attribute key substitution
		        		columnKeys[i + 1] = value;
		        		if (columnKeys[i + 1].equals(strings[15])) {
		        			
		        			renderedColumns.add(i + 1);
		        		};
	        		} else if (key.equals(strings[19])) {
	        			
	        			// Name substitution
	        			columnNames[i + 1] = value;
	        		} else if (key.equals(strings[7])) {
	        			
	        			if (value.equalsIgnoreCase(strings[5])) {
		    			
		    				// Mark as required
		    				requiredColumns[i + 1] = true;
		    			};
	        		};
        		};
        	};
        };
 
        // The table builds its own data model from the header names, and that model replaces the
        // one created above, so every later row access goes through the table's model.
        table.setColumnNames(columnNames);
        tableModel = table.getDataModel();
        // A new int[1] holds 0, so the selection is set to row index 0.
        int[] selectedRows = new int[1];
        table.setModel(tableModel);
        table.setSelectedRows(selectedRows);
        
        for (Integer columnKey : renderedColumns) {
        	
			TextCellRenderer tcr = new TextCellRenderer(this);
			table.getColumnModel().getColumn(columnKey).setCellRenderer(tcr);
		};
		// Each button is stored under the index of the first column whose header equals its key;
		// with headers [task, "A", "B"] a button keyed "B" is stored under 2, and a button with no
		// matching header is dropped.
		this.columnButtons = new PropertyMap();
		if (columnButtons != null) {
			
			// Process buttons
			for (int i = 0; i < columnButtons.size(); i++) {
				
				String columnName = (String)columnButtons.keyAt(i);
				JButton button = (JButton)columnButtons.get(columnName);
				if (button != null) {
					
					for (int j = 0; j < columnNames.length - 1; j++) {
						
						// Add button renderer
						if (columnNames[j + 1].equals(columnName)) {
							
							ButtonTableCellRenderer buttonRenderer = new ButtonTableCellRenderer(this);
							table.getColumnModel().getColumn(j + 1).setCellRenderer(buttonRenderer);
							this.columnButtons.put(j + 1, button);
							break;
						};
					};
				};
			};
		};
 
        table.setVisible(true);
        add(table);
        setVisible(true);
	}
	
	public void load(TaskChain controller) {
		
		// Add listener to controller
		this.controller = controller;
		// Any later chain event reaches this panel, so the panel must be ready to handle events
		// once this call returns.
		controller.addListener(this);
		
		// Remove existing rows
		for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
			
			tableModel.removeRow(i);
		};
		
		// Add new rows
		rowComponents = new PropertyMap();
		for (BackgroundTask task : this.controller.getTasks()) {
			
			boolean valid = true;
			// Holds one value per column, in the order of columnKeys, with the task itself in slot
			// 0.
			Object[] values = new Object[columnKeys.length];
			values[0] = task;
			for (int i = 1; i < columnKeys.length; i++) {
				
				Attributes2 gs = new Attributes2(columnKeys[i], task);
				try {
					
					values[i] = gs.getValue();
					if (requiredColumns[i]) {
						
						// Check for empty values
						if ((values[i] == null) || (values[i].toString().equals(""))) {
							
							valid = false;
						};
					};
				} catch (Exception ex) {
					
					// A failed lookup also drops the row, not just the one cell.
					valid = false;
					Log.logger.error(columnKeys[i] + strings[10] + task.getName());
				};
			};
			if (valid) {
				
				tableModel.addRow(values);
				for (Integer columnKey : renderedColumns) {
					
					ProgressPanel pp = new ProgressPanel();
					pp.setOpaque(true);
					pp.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
					rowComponents.put(task.getName() + "" + columnKey, pp);
				};
			};
			
			// Add listener to task
			task.addListener(this);
		};
	}
	
	/**
	 * Re-reads every attribute column of one row, using the task in column 0; a column whose
	 * lookup throws is logged and keeps its old value.
	 */
	private void refreshRow(int index) {
		
		BackgroundTask task = (BackgroundTask)tableModel.getValueAt(index, 0);
		for (int i = 1; i < columnKeys.length; i++) {
			
			Attributes2 gs = new Attributes2(columnKeys[i], task);
			try {
				
				tableModel.setValueAt(gs.getValue(), index, i);
			} catch (Exception ex) {
				
				Log.logger.error(columnKeys[i] + strings[20] + task.getName());
			};
		};
	}

	/**
	 * Builds demo tasks with a fixed seed, so every run produces the same tasks, and starts the UI
	 * on the event dispatch thread.
	 */
	public static void main(String[] args) {
		
		final long SEED = 553819060;
		
		ArrayList<String> dummies = new ArrayList<String>();
		for (int i = 1; i <= itemCount; i++) {
			
			dummies.add(strings[14] + i);
		};
		
		ArrayList<BackgroundTask> tasks = new ArrayList<BackgroundTask>();
		Random rand = new Random(SEED);
		int totalMembers = 10000;
		int maxMembers = 1000;
		for (int i = 0; i < dummies.size(); i++) {
			
			String dummy = dummies.get(i);
			
			String dependency = null;
			if (i < dummies.size() - 1) {
				
				// Each name depends on a later one; with three names, i=0 gets offset max(1,
				// nextInt(2)) = 1, so it depends on name 2, and i=1 gets offset 1, so it depends
				// on name 3; the last name has no dependency.
				dependency = dummies.get(i + Math.max(1, rand.nextInt(dummies.size() - i - 1)));
			};

			// With minCount 0 and maxCount 3, a name gets 0 to 2 tasks, so it can end up with none
			// at all.
			int memberCount = minCount + rand.nextInt(maxCount - minCount);
			for (int j = 0; j < memberCount; j++) {
				
				int index = rand.nextInt(100) + 1;
				// With minValue 1 and maxValue 2, nextInt(1) is always 0, so every task gets 10
				// members.
				int members = 10 * (rand.nextInt(maxValue - minValue) + minValue);
				DelayedProgressTask task = new DelayedProgressTask(null, index, members, null, 0);
				
				// Add custom parameters
				String description = strings[9] + (j + 1) + strings[12] + dummy + strings[13];
				if (dependency != null) {
					
					description += dependency + "";
				} else {
					 
					description += strings[11];
				};
				task.setDescription(description);
				task.setName(dummy);
				task.setMessage(dependency);
				
				tasks.add(task);
			};
		};
		
		TaskChain ap = new TaskChain(tasks, dummies, 4);
		EventQueue.invokeLater(new ActionContext(ap));
	}

	@Override
	public void onProgress(TaskEvent event) {
	
		// Returns early when the event carries no task, when no progress column exists, or when
		// the task has no row.
		BackgroundTask task = (BackgroundTask)event.getProperties().get(strings[1]);
		if (task == null) {
			
			return;
		};
		
		if (renderedColumns.size() == 0) {
			
			return;
		};
		
		int index = -1;
		int rowCount = tableModel.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			
			if (tableModel.getValueAt(i, 0) == task) {
				
				index = i;
				break;
			};
		};
		if (index == -1) {
			
			return;
		};
		
		for (Integer columnKey : renderedColumns) {
			
			// The same progress value goes into every rendered column of the matching row.
			tableModel.setValueAt(task.getProgress(), index, columnKey);
		};
	}

	/** A scheduled job reported back: the values shown for the tasks may have changed. */
	@Override
	public void onEvent(OwnerHandle event) {
		
		// Each event re-reads every column of every row, so the cost grows with rows times
		// columns.
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			
			refreshRow(i);
		};
	}

	@Override
	public void onNameChanged(TaskEvent event) {
		
		BackgroundTask task = (BackgroundTask)event.getProperties().get(strings[1]);
		if (task == null) {
			
			return;
		};
		
		int index = -1;
		int rowCount = tableModel.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			
			if (tableModel.getValueAt(i, 0) == task) {
				
				index = i;
				break;
			};
		};
		if (index == -1) {
			
			return;
		};
		
		refreshRow(index);
	}

	@Override
	public void onChanged(TaskEvent event) {
		
		BackgroundTask task = (BackgroundTask)event.getProperties().get(strings[1]);
		if (task == null) {
			
			return;
		};
		
		int index = -1;
		int rowCount = tableModel.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			
			if (tableModel.getValueAt(i, 0) == task) {
				
				index = i;
				break;
			};
		};
		if (index == -1) {
			
			return;
		};
		
		refreshRow(index);
	}

	@Override
	public void onCancelled(TaskEvent event) {
		
		// This handler reads the task from a different property key than the other task handlers.
		BackgroundTask task = (BackgroundTask)event.getProperties().get(strings[4]);
		if (task == null) {
			
			return;
		};
		
		if (!task.isCancelled()) {
			
			Log.logger.debug(task.getName() + strings[17]);
		};
	}

	@Override
	public void onFinished(TaskEvent event) {
		
		BackgroundTask task = (BackgroundTask)event.getProperties().get(strings[1]);
		if (task == null) {
			
			return;
		};
		
		Log.logger.debug(task.getName() + strings[16]);
	}

	@Override
	public void onResumed(TaskEvent event) {
		
		BackgroundTask task = (BackgroundTask)event.getProperties().get(strings[1]);
		if (task == null) {
			
			return;
		};
		
		Log.logger.debug(task.getName() + strings[8]);
	}

	@Override
	public void onPaused(TaskEvent event) {
		
		BackgroundTask task = (BackgroundTask)event.getProperties().get(strings[1]);
		if (task == null) {
			
			return;
		};
		
		Log.logger.debug(task.getName() + strings[21]);
	}

	@Override
	public void logEvent(ChainEvent event) {
		
		Log.logger.debug(strings[2] + event.getStep() + strings[3] + TaskChain.describeEvent(event));
		if (event.isFinished()) {
			
			Log.logger.debug(strings[22]);
		};
	}
	
	private static final ImageIcon icon;
	
	private static final String label;
	static {
		// Fills the 23-entry string table in two passes, each with its own source text, starting
		// chunk length and XOR mask. Each chunk is read by length; each character is XORed with
		// the mask combined with one of seven constants picked by its position modulo 7, and the
		// result is interned.
		String[] decoded = new String[23];
		int offset = 0;
		String lookup = "";
		int limit = lookup.length();
		char invariant = (char)15;
		int index = -1;
		int mask = 116;
		boolean secondSet = false;
		while (true) {
			index += 1;
			// Each chunk is as long as the current value of invariant; the character right after a
			// chunk sets the length of the next one.
			String work = lookup.substring(index, index + invariant);
			char[] items = work.toCharArray();
			int position = 0;
			// Every character is processed at least once, even for an empty chunk
			do {
				items[position] = (char)(items[position] ^ (mask ^ ((position % 7) == 0? 94 : ((position % 7) == 1)? 3 : ((position % 7) == 2)? 120 : ((position % 7) == 3)? 32 : ((position % 7) == 4)? 102 : ((position % 7) == 5)? 19 : 10)));
				position += 1;
			} while (position < items.length);
			decoded[offset++] = new String(items).intern();
			index += invariant;
			if (index < limit) {
				
				invariant = lookup.charAt(index);
				continue;
			};
			// Once the first source text runs out, the parameters are reset for the second; when
			// the second runs out, the loop stops.
			if (secondSet) {
				
				break;
			};
			
			// Reset parameters
			secondSet = true;
			lookup = "";
			limit = lookup.length();
			invariant = (char)12;
			index = -1;
			mask = 103;
		};
		strings = decoded;
		// label and every strings[n] used elsewhere come from this table, so it must be filled
		// before any instance or main uses it.
		label = DataTablePanel.strings[0];
		
		// These bounds drive the demo data built in main.
		itemCount = 3;
		minCount = 0;
		maxCount = 3;
		minValue = 1;
		maxValue = 2;
		icon = new ImageIcon();
	}
	private static int itemCount;
	private static int minCount;
	private static int maxCount;
	private static int minValue;
	private static int maxValue;
	
	private static final String[] strings;
}
