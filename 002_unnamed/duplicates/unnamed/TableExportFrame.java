/*
 * Shows a matrix of every FeatureFlags entry against every LicenseTier in a JXTable and writes it
 * to a text file, either from the frame or from the command line through main. After construction,
 * populateTable must run before exporting, because it builds the table model and the per-tier
 * check boxes. Each table cell is filled by applying a tier through DomainTieManager and then
 * asking the feature whether it is enabled, so the tier switches global state before each query.
 * The static exportColumns does the same for a chosen list of tiers without any window, and all
 * visible strings, layouts and keys come from the decoded TEXTS table.
 */
package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.Style;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;
import org.jdesktop.swingx.JXTable;

public class TableExportFrame extends JFrame{

	private static final long serialVersionUID = -1385175209613859822L;

	private HeaderPanel topPanel;
    private JPanel footerPanel;
 
    private JPanel checkBoxPanel;
	private JButton exportButton;
	
    /**
     * Shared with the Escape key binding in the constructor, so pressing Escape and clicking
     * Cancel end in the same closeWindow call.
     */
    ActionListener escapeAction = (ActionEvent e) -> {
        closeWindow();
    };
	
    private JXTable table;
    private JScrollPane tableScrollPane;
    private TableExportFrame frame;
    /**
     * Indexed by table column number, so slots 0 and 1 (title and description) stay null and tier
     * boxes start at slot 2; setColumnWidths relies on those null checks.
     */
    private JCheckBox[] columnBoxes;

    /**
     * Every user-visible string, layout constraint, property key and resource path is looked up
     * here by index, so reordering entries changes the meaning of every TEXTS[n] use below.
     */
    private static final String[] TEXTS;

    // Decodes the packed string table used by this frame
    static {
        String[] decoded = new String[60];
        int count = 0;
        // Each character of a chunk is XORed with the block key combined with mask[index % 7], so
        // the mask repeats every seven characters within a chunk.
        int[] mask = {106, 25, 51, 17, 57, 126, 24};
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0014';
        int position = -1;
        int key = 47;
        boolean lastBlock = false;
        while (true) {
            position++;
            // The chunk starts just after the length character that precedes it; position then
            // moves past the chunk to the next length character.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // While characters remain, the character at position gives the length of the next
            // chunk; once the first block is used up, the second block is processed with its own
            // key, and lastBlock stops the loop after it.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0019';
            position = -1;
            key = 102;
            lastBlock = true;
        }
        TEXTS = decoded;
    }
    
	/**
	 * Constructor
	 */
	public TableExportFrame () {
		// Manage Escape
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Kept so that later methods can call validate and toFront through a named reference.
        frame = this;
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW fires Escape even when a child component such as the table has
        // focus.
        rootPane.registerKeyboardAction(escapeAction, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);

        setIconImage(Toolkit.getDefaultToolkit().getImage(TableExportFrame.class.getResource(TEXTS[23])));
        // Window closing is routed through WindowCloseHandler, which receives this frame.
        addWindowListener(new WindowCloseHandler(this));
        setTitle(TEXTS[55]);
        setSize(888, 795);
        
        // MigLayout takes layout, column and row constraints in that order, and the add calls
        // below use cell constraints from TEXTS to place each part.
        getContentPane().setLayout(new MigLayout("", TEXTS[32], TEXTS[25]));

        topPanel = new HeaderPanel();
        getContentPane().add(topPanel, TEXTS[44]);

        this.checkBoxPanel = new JPanel();
 
        checkBoxPanel.setBorder(new javax.swing.border.EtchedBorder(EtchedBorder.LOWERED, null, null));
        getContentPane().add(checkBoxPanel, TEXTS[49]);
        checkBoxPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
  	
        tableScrollPane = new JScrollPane();
        getContentPane().add(tableScrollPane, TEXTS[46]);
        
        table = new JXTable();
        tableScrollPane.setViewportView(table);
        
        footerPanel = new JPanel();
        footerPanel.setBorder(null);
        getContentPane().add(footerPanel, TEXTS[34]);
        footerPanel.setLayout(new MigLayout(TEXTS[57], TEXTS[16], TEXTS[8]));
        
        JPanel panel = new JPanel();
        footerPanel.add(panel, TEXTS[51]);
        panel.setLayout(new MigLayout(TEXTS[24], TEXTS[53], TEXTS[52]));

        JButton btnCancel = new JButton(TEXTS[42]);
        btnCancel.setActionCommand(TEXTS[22]);
        btnCancel.setIcon(IconLoader.loadIcon(TEXTS[30], TEXTS[36], 16));
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });
        panel.add(btnCancel, TEXTS[12]);
        
        exportButton = new JButton(TEXTS[40]);
        exportButton.setFont(new Font(TEXTS[26], Font.BOLD, 11));
        exportButton.setActionCommand(TEXTS[13]);
        exportButton.setIcon(IconLoader.loadIcon(TEXTS[17], TEXTS[6], 16));
        exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onExportClicked();
            }
        });
        

        // Making export the default button means Enter triggers onExportClicked from anywhere in
        // the window.
        getRootPane().setDefaultButton(exportButton);
        panel.add(exportButton, TEXTS[47]);
		
	}

	/**
	 * Populates the table with text describing the support for features of the software
	 * for different feature levels.
	 */
	final void populateTable () {
		DefaultTableModel tableModel = new DefaultTableModel (0, 0);
        // Two extra slots so box indices line up with table columns that follow the title and
        // description columns.
        columnBoxes = new JCheckBox[LicenseTier.values().length+2];
		
		// Counts columns added so far minus one; after the two fixed columns it is 1, so the first
		// tier is pre-incremented to 2. With three tiers, their boxes and columns land at 2, 3 and
		// 4.
		int licenseCount = 0;
        tableModel.addColumn(TEXTS[3]);
        licenseCount++;
        tableModel.addColumn(TEXTS[38]);
        
        // Tiers whose columns are shown by default
        LicenseTier[] expertPlus = {LicenseTier.DISCOVERPLUS, LicenseTier.STANDARD, LicenseTier.EXPERT, LicenseTier.EDFAVANCEE};
        
        for (LicenseTier licenseLevel : LicenseTier.values()) {
        	licenseCount++;
        	boolean defSelected = false;
        	// A tier starts with its column visible only if it is one of the expertPlus tiers; the
        	// rest start collapsed.
        	for (LicenseTier t : expertPlus) {
        		if (licenseLevel.equals(t)) {
        			defSelected = true;
        			break;
        		}
        	}
        	columnBoxes[licenseCount] = new JCheckBox (licenseLevel.getDisplayName());
        	columnBoxes[licenseCount].setSelected(defSelected);
        	// The listener gets the frame and this tier's column index, which equals its slot in
        	// columnBoxes.
        	columnBoxes[licenseCount].addActionListener(new ColumnToggleListener(this, licenseCount));
        	checkBoxPanel.add(columnBoxes[licenseCount]);
            tableModel.addColumn(licenseLevel.getDisplayName());

        }

        // One array is reused for every row; each addRow call copies it into the model before the
        // next feature overwrites it.
        String[] rowData = new String [LicenseTier.values().length+2];
        
        for (FeatureFlags ft : FeatureFlags.values()) {
        	//  first two columns are feature title/description
        	int columnIndex = -1;
            // add column 1 - titles
        	rowData[++columnIndex] = ft.getTitle();
        	// next column is descriptions of all the features
            rowData[++columnIndex] = ft.getDescription();
            
            for (LicenseTier t : LicenseTier.values()) {
            	// The tier must be applied before isEnabled is called, since the answer depends on
            	// the tier applied at that moment; after the loops, the last tier applied is the
            	// final value of LicenseTier.values().
            	DomainTieManager.applyLicense(t);
            	
            	if (t.equals(LicenseTier.EXPERT)) {
            		if (ft == FeatureFlags.ExportFormat_STEP) {
            			System.out.println(true);
            		}
            	}
            	rowData[++columnIndex] = ft.isEnabled() ? TEXTS[59] : "";
            }
            tableModel.addRow(rowData);
        }
        
        table.setModel(tableModel);
        // Widths can only be set after setModel, because the column model is rebuilt from the new
        // table model.
        TableColumn dcModel = table.getColumnModel().getColumn(0);
		// Size the title and description columns
		dcModel.setMinWidth(100);
		dcModel.setMaxWidth(200);
		dcModel.setPreferredWidth(150);
		dcModel = table.getColumnModel().getColumn(1);
		dcModel.setMinWidth(150);
		dcModel.setMaxWidth(250);
		dcModel.setPreferredWidth(200);
		// Every tier column goes through setColumnWidths, so columns whose boxes start cleared are
		// collapsed to zero width right away.
		for (int columnNo = 2; columnNo < LicenseTier.values().length + 2; columnNo++) {
			setColumnWidths(columnNo, 70, 100);
		}
		
        // The export button is enabled only after the table holds data.
        exportButton.setEnabled(true);
        frame.validate();
        frame.toFront();
	}
	
	private void setColumnWidths(int columnNo, int minSize, int maxSize) {
		// Slots 0 and 1 have no check box, so asking for them prints an error and leaves the
		// widths unchanged.
		if (this.columnBoxes[columnNo] == null) {
			System.err.println (TEXTS[56]+columnNo);
			return;
		}
		if (columnNo > table.getColumnModel().getColumnCount()) {
			System.err.println (TEXTS[21]+columnNo);
			return;
		}
		TableColumn dcModel = table.getColumnModel().getColumn(columnNo);
		if (!columnBoxes[columnNo].isSelected()) {
			// Collapse columns whose check box is cleared
			minSize = 0;
			maxSize = 0;
		}
		dcModel.setMinWidth(minSize);
		dcModel.setMaxWidth(maxSize);
		// The preferred width is set to the minimum, so a visible tier column opens at 70 pixels
		// and a cleared one at 0.
		dcModel.setPreferredWidth(minSize);
		frame.validate();
	}
	
	private void refreshColumn(int columnNo, boolean isVisible) {
		table.getColumnModel().getColumn(columnNo);
		columnBoxes[columnNo].isSelected();
		frame.validate();
	}
	
	private void onExportClicked() {
		exportTable();
	}

	final void closeWindow() {
		// Hiding does not dispose the frame; dialogResult records a cancel for any caller that
		// reads it after the window closes.
		this.dialogResult = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}
	
    
    /* Export the table content to a file
     */
    public static void exportColumns(String fileName, ArrayList<String> columns) throws FileNotFoundException, IllegalArgumentException {
    	// User is allowed to enter the table fields in whatever order they prefer
    	// But if no columns are selected, we export all the columns in the default order
		
    	File file = new File (fileName);
    	// try with resources
		try (PrintWriter printWriter = new PrintWriter(file)) {
    		
    		// Sized for all tiers; when only some are named, the unused trailing slots stay null
    		// and both loops below stop at the first null.
    		LicenseTier[] licenseMatrix = new LicenseTier[LicenseTier.values().length];
    		
    		// An empty list exports all tiers in enum order; otherwise the tiers are kept in the
    		// order the caller listed them.
    		if (!columns.isEmpty()) {
    			int count = 0;
    			int processed = 0;
    			for (String colName : columns) {
    				for (LicenseTier l : LicenseTier.values()) {
    					if (colName.equals(l.getDisplayName())) {
    						// Names are matched exactly against display names. Because main
    						// upper-cases its arguments, only display names that are already upper
    						// case can match from the command line.
    						licenseMatrix[count] = l;
    						count++;
    						break;
    					}
    				}
    	            /*
    	             * If the column-name is not a valid license tier name
    	             * return an error to the caller 
    	             */
    				if (++processed != count) {
    					// processed counts names seen and count counts names matched, so they
    					// differ at the first unmatched name. For example, with ["A","X"] where
    					// only A is a tier: after A both are 1, after X processed is 2 and count
    					// is 1, so X is reported.
    					throw new IllegalArgumentException(colName+TEXTS[10]);
    				}
    			}
    		}
    		else {
    			// Export and save the entire table
        		licenseMatrix = LicenseTier.values();
    		}
    		
    		String separator = "";
    		StringBuilder sb = new StringBuilder (TEXTS[28]);
    		
            String sep = "";
    		// Export the column titles (license tier names)
    		for (LicenseTier l : licenseMatrix) {
    			if (l == null) break;
                sb.append("" + sep + l.getDisplayName());
            }
             sb.append(separator);

            printWriter.println(sb.toString());
            
            for (FeatureFlags ff : FeatureFlags.values()) {
            	String s = "";
            	sb = new StringBuilder(s);
        		
            	sb.append("" + ff.getTitle() + sep + ff.getDescription());
            	for (LicenseTier l : licenseMatrix) {
            		if (l == null) break;
        			// As in populateTable, the tier is applied before each isEnabled query, so the
        			// column order in licenseMatrix decides the order of state changes.
        			DomainTieManager.applyLicense(l);
        			String value = ff.isEnabled() ? TEXTS[27] : "";
        			
        			sb.append(separator + "" + sep + value);
        		}
            	sb.append(separator);
                printWriter.println(sb.toString());
            }
    	}
    }     

    public static void main(String args[]) {
		if (args.length > 0) {
			
			// Only a first argument equal to TEXTS[2] selects the command-line export; any other
			// argument falls through to starting the GUI.
			if (args[0].equals(TEXTS[2])) {
    		
		        if (args.length < 2){
		        	throw new IllegalArgumentException(TEXTS[43]);
		        }
   			
				String fileName = args[1];
				ArrayList<String> columns = new ArrayList<>();
		        
				// The remaining arguments name the columns to export
				for (int i = 0; i+2 < args.length; i++) {
					// Arguments from the third onward are upper-cased and duplicates are dropped,
					// so repeating a tier name exports its column once.
					if (!columns.contains(args[i+2].toUpperCase()))
						{
							columns.add(args[i+2].toUpperCase());
						}
				}
				
		        try {
					// Errors are reported on standard error and main returns, so the GUI is never
					// started in command-line mode.
					exportColumns (fileName, columns);
					System.out.println(TEXTS[48] + fileName);
					return;
				} catch (FileNotFoundException e) {
					System.err.println(TEXTS[9]+fileName);
					return;
				}
		        catch (IllegalArgumentException e) {
		        	System.err.println(e.getMessage());
		        	return;
		        }
				
			}
		}
		
		Properties props = new Properties();
        props.put(TEXTS[35], "");
        props.put(TEXTS[37], TEXTS[20]);
        props.put(TEXTS[14], TEXTS[11]);
        props.put(TEXTS[39], TEXTS[11]);
        props.put(TEXTS[0], TEXTS[31]);
        props.put(TEXTS[33], TEXTS[15]);
        props.put(TEXTS[7], TEXTS[1]);
        

        try {
            AluminiumLookAndFeel.setTheme(props);
            // The theme properties must be set before the look and feel is installed; any failure
            // is only logged at debug level and startup continues with the default look.
            UIManager.setLookAndFeel(TEXTS[29]);
        } catch (Exception e) {
      	    Log.logger.debug(Log.getStackTrace(e));
        }
        
        // The window is built on the event dispatch thread by AppStarter.
        EventQueue.invokeLater(new AppStarter());
    }

    public Style headerStyle ;
    public Style rowStyle;
 
    public Style titleStyle;

	/**
	 * Starts as cancel and is set to cancel again by closeWindow; no shown path assigns any other
	 * value.
	 */
	public int dialogResult = JOptionPane.CANCEL_OPTION; 
	public String selectedColumn = "";

    private final int closeOperation = DISPOSE_ON_CLOSE;
	
	/*
	 * Return false on error or when cancelled
	 */
	private boolean exportTable() {
	
		// Step 1.  Choose the file to save the table contents to
		Path desktop = Paths.get(System.getProperty(TEXTS[5]));
    	// Returns null when the user cancels the chooser, which ends the export with false.
    	File newFile = chooseExportFile(desktop, TEXTS[18], TEXTS[19]);
    	if (newFile == null) {
    		return false;
    	}

     	// Step 2.   Open the export file and write every field

        if (newFile.exists()) {
            // Only an explicit Cancel stops here; any other answer, including closing the dialog,
            // goes on to delete the file.
            int del = JOptionPane.showConfirmDialog(this, TEXTS[4], TEXTS[41], JOptionPane.OK_CANCEL_OPTION);
            if (del == JOptionPane.CANCEL_OPTION) {
                return false;
            } else {
            	boolean fileDeleted = true;
                try {
                	// delete returns false when the file cannot be removed, and a thrown exception
                	// is treated the same way, so both lead to the error dialog.
                	fileDeleted = newFile.delete();
                } catch (Exception e) {
                	fileDeleted = false;
                }
                if (!fileDeleted) {
                    JOptionPane.showMessageDialog(this, TEXTS[54]+TEXTS[18]+TEXTS[50], TEXTS[58], JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }   
    	
        try {
        	// The append flag is false, so an existing file would be truncated.
        	FileWriter fw = new FileWriter (newFile, false);
        
            PrintWriter printWriter = new PrintWriter (fw);

    	    String wordSeparator = "";
		
		    int numberOfRows = table.getRowCount();
            int numberOfColumns = table.getColumnCount();
            Object modelData[] = new Object[table.getColumnCount()];
            Object columnName[] = new Object[table.getRowCount()];
            StringBuilder header = new StringBuilder();
   		
		    // The header row uses the table's column names in view order.
		    for (int i = 0; i < numberOfColumns; i++) {
			    String headerItem = table.getColumnName(i);
             	header.append(headerItem+wordSeparator);
		    }
		
            printWriter.println(header);
        
	        for (int row = 0; row < table.getRowCount(); row++) {
			    StringBuilder rowData = new StringBuilder();
			    for (int col = 0; col < numberOfColumns; col++) {
				    // The cast holds because populateTable only stores String values in the model.
				    String item = (String)table.getValueAt(row, col);
             	    rowData.append(item+wordSeparator);
			    }
        	    printWriter.println(rowData);
	        }
    	    printWriter.close();
			fw.close();

            // Returns true only after both writers are closed without an IOException.
            return true;
        } catch (IOException e1) {
			Log.logger.debug(Log.getStackTrace(e1));
    		return false;
		}
	}

	private File chooseExportFile(Path desktop, String reportName, String suffix) {
		
		// The suggested file sits on the desktop path and joins the report name with the suffix.
		File nf = desktop.resolve(reportName+suffix).toFile();
	
    	ExportFileChooser chooser = new ExportFileChooser(desktop.toFile());
  	
        // The title key is passed through Messages2.getLocalString, so the dialog title is looked
        // up rather than used as it stands.
        chooser.setDialogTitle(Messages2.getLocalString(TEXTS[45]));
        // We just want to select one file so
        chooser.setMultiSelectionEnabled(false);
        // No "All Files" entry in the filter list
        chooser.setAcceptAllFileFilterUsed(false);
        // Only allow selection of files
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogType(ExportFileChooser.SAVE_DIALOG);
        chooser.setSelectedFile(nf);

        File selRtnFile = null;

        // Anything other than APPROVE_OPTION leaves selRtnFile null.
        int option = chooser.showOpenDialog(this);

        if (option == ExportFileChooser.APPROVE_OPTION) {
            selRtnFile = chooser.getSelectedFile();
            
        	String ext = FilenameUtils.getExtension(selRtnFile.getName());
            // Confirm that the selected file is aligned with the chosen extension
            // If not, append the suffix representing the file selection
            if (!ext.equalsIgnoreCase(suffix)) {
            	// When the extension differs from the suffix, ignoring case, the suffix is
            	// appended to the whole chosen path.
            	selRtnFile = new File (selRtnFile + suffix);
            }
            
        }

        // Returns null when cancelled; otherwise the chosen path, with the suffix added when its
        // extension did not match.
        return selRtnFile;
	}
	}
