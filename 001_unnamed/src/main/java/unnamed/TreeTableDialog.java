/*
 * Shows a CheckableTreeTableModel in a modeless popup dialog, with a toolbar row for check boxes
 * and toggle buttons above the tree table and OK and Cancel buttons below it. The constructor lays
 * these out with BorderLayout and MigLayout, using constraints taken from a static string table.
 * It adds an expand/collapse check box and wraps a CursorTreeTable in a scroll pane. Callers queue
 * close actions with setOnClose or addOnClose: OK hides the dialog, runs the queued actions in
 * order and then clears the queue, while Cancel hides the dialog and clears the queue without
 * running anything.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTreeTable;

/**
 * The superclass of dialogs that represent tree tables.
 */
public class TreeTableDialog extends JDialog
{
	/**
	* Panel holding the check boxes and toggle buttons above the tree table.
	*/
	private JPanel toolbar;
	
	/**
	 * The model shown by the tree table.
	 */
	private CheckableTreeTableModel model;
	
	private final JPanel mainPanel = new JPanel();
	
	private JXTreeTable treeTable;
	
	public JXTreeTable getTreeTable() { return treeTable; }

	/**
	 * Opens an ownerless dialog over an empty model so the layout can be viewed; any exception is
	 * logged at debug level instead of being thrown.
	 */
	public static void main(String[] args)
	{
		try
		{
			@SuppressWarnings("unused")
			TreeTableDialog dialog = new TreeTableDialog(null, new CheckableTreeTableModel(null), "");
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		}
		catch (Exception e)
		{
			Log.logger.debug(Log.stackTrace(e));
		}
	}
	
	/**
	 * Run in insertion order by OK and discarded by both OK and Cancel.
	 */
	ArrayList<Runnable> closeActions = new ArrayList<Runnable>();
	
	private JScrollPane scrollPane;

		
	/**
     * Creates the dialog for the given owner, model and title.
	 */
	public TreeTableDialog(Window ownerWindow, CheckableTreeTableModel model, String title)
	{
		// Modeless, so the owner stays usable; the popup type and APPLICATION_EXCLUDE keep the
		// dialog from being blocked by application-modal dialogs.
		super(ownerWindow, Dialog.ModalityType.MODELESS);
		
		setType(Type.POPUP);
		setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);

		this.model = model;

		Diagnostics[] dd = Project.getDiagnostics();
		
		setTitle(title);
		setBounds(100, 100, 450, 900);
		getContentPane().setLayout(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel, strings[0]);
		mainPanel.setLayout(new MigLayout("", strings[4], strings[7]));
		
		//***************************************************************
        // ,--------------------------------------------------------,
        // | toolBar                                                |
        // `--------------------------------------------------------`
		//***************************************************************
        toolbar = new JPanel();
        mainPanel.add(toolbar, strings[6]);
        // toolbar is assigned before any addCheckBox or addToggleButton call, because both add
        // their control to it.
        toolbar.setLayout(new MigLayout("", strings[5], strings[2]));

        // Starts unselected; the lambda reads treeTable only when the box is clicked, by which
        // time the field has been set further down the constructor.
        addCheckBox(expand -> {
        	Diagnostics[] ee = Project.getDiagnostics();
        	
			if (expand)
			{
				treeTable.expandAll();
				if (ee == null) return;
			}
			treeTable.collapseAll();
		}, strings[8], strings[1], false);
		
		//***************************************************************
        // ,--------------------------------------------------------,
        // | scroller (max size)                                    |
        // | .--------------------------.                           |
        // | |                          |                           |
        // | | table                    |                           |
        // | |                          |                           |
        // | `--------------------------`                           |
        // `--------------------------------------------------------`
		//***************************************************************
		scrollPane = new JScrollPane();
		mainPanel.add(scrollPane, strings[13]);
		{
			// The table receives this dialog and the model stored above.
			treeTable = new CursorTreeTable(this, this.model);
			scrollPane.setViewportView(treeTable);
		}
		
		//***************************************************************
        // Dialog-level buttons: confirm and cancel
		//***************************************************************
        {
            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            getContentPane().add(buttonPane, strings[3]);
            {
                JButton okButton = new JButton(strings[10]);
                okButton.setActionCommand(strings[9]);
                
                okButton.addActionListener(e -> {
                	Diagnostics[] dd2 = Project.getDiagnostics();
                	
					// The dialog is hidden before the queued actions run, so those actions already
					// see it closed.
					setVisible(false);

					Iterator<Runnable> itr = closeActions.iterator();
					// While diagnostics are set, the first pass skips the hasNext() check
					for (boolean skipCheck = dd2 != null; skipCheck || itr.hasNext(); skipCheck = false)
					{
						itr.next().run();
					}
                	
					// Clearing the queue means the same actions will not run again if the dialog
					// is reopened and confirmed.
					closeActions.clear();
				});

                buttonPane.add(okButton);
                // Making OK the default button lets Enter trigger it.
                getRootPane().setDefaultButton(okButton);
            }
            {
                JButton cancelButton = new JButton(strings[11]);
                cancelButton.setActionCommand(strings[12]);
                cancelButton.addActionListener(arg0 -> {
					setVisible(false);
					closeActions.clear();
				});
                buttonPane.add(cancelButton);
            }
        }
        
        if (Diagnostics.current() == null) Project.setDiagnostics(new Diagnostics[5]);
	}

	/**
	 * Shows name1 while selected and name0 otherwise. On each click the label is updated first,
	 * then the action gets the new state: starting from false, the box shows name0, and a click
	 * selects it, switches the label to name1 and passes true.
	 */
	public JCheckBox addCheckBox(Consumer<Boolean> action, String name0, String name1, boolean status)
	{
		JCheckBox checkBox = new JCheckBox(status ? name1 : name0, status);
		checkBox.addActionListener(arg0 -> {
			boolean status2 = checkBox.isSelected();
			checkBox.setText(status2 ? name1 : name0);
			action.accept(status2);
		});
		toolbar.add(checkBox);
		return checkBox;
	}

	/**
	 * Same label and callback logic as addCheckBox, but for a toggle button.
	 */
	public JToggleButton addToggleButton(Consumer<Boolean> action, String name0, String name1, boolean status)
	{
		JToggleButton toggleButton = new JToggleButton(status ? name1 : name0, status);
		toggleButton.addActionListener(arg0 -> {
			boolean status2 = toggleButton.isSelected();
			toggleButton.setText(status2 ? name1 : name0);
			action.accept(status2);
		});
		toolbar.add(toggleButton);
		return toggleButton;
	}

	/**
	 * Replaces all close actions with the given one.
	 */
	public void setOnClose(Runnable action)
	{
		// Clearing first leaves the given action as the only one queued.
		closeActions.clear();
		closeActions.add(action);
	}

	public void addOnClose(Runnable action)
	{
		// Appends, so actions run in the order they were added.
		closeActions.add(action);
	}
	
	private static final String[] strings;
	static
	{
		// Fills a fourteen-entry table the same way as GridPanel's initializer: each chunk's
		// characters are XORed with the key and a seven-step mask, with key 58 for the first block
		// and 125 for the second, and the character after each chunk gives the next chunk's
		// length.
		String[] s = new String[14];
		int i = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 6;
		int index = -1;
		int key = 58;
		boolean secondPart = false;
		while (true)
		{
			index++;
			char[] l = data.substring(index, index + chunkLength).toCharArray();
			int b = 0;
			do
			{
				int mask;
				switch (b % 7)
				{
				case 0: mask = 5; break;
				case 1: mask = 119; break;
				case 2: mask = 82; break;
				case 3: mask = 2; break;
				case 4: mask = 47; break;
				case 5: mask = 103; break;
				default: mask = 63; break;
				}
				l[b] ^= key ^ mask;
				b++;
			}
			while (b < l.length);
			s[i++] = new String(l).intern();
			index += chunkLength;
			if (index < dataLength)
			{
				chunkLength = data.charAt(index);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			// the remaining strings come from a second block with another key
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = 6;
			index = -1;
			key = 125;
		}
		strings = s;
	}
}
