package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

/**
 * Provides components and actions involved in choosing a file or folder path.
 * */
public class PathChooserPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;

    // the primary user interface component of this panel. An editable text
    // field into which a path can be manually typed. 
	private JTextField pathField;
	
    // the button next to the file path field. Pressing this button
    // will pop up a file chooser dialog.
	private JButton browseButton;

    // Remember the last-known path text
    private String currentText;

    /// <summary>
    /// Used to indicate whether the field path exists or not
    /// </summary>
    private JLabel statusLabel;

    /// <summary>
    /// Whether the path in the field must already exist
    /// </summary>
    private boolean requireExisting;
    
	private AppContext4 host;
    private AppConfig model;
    private JPanel fieldPanel;

    /// <summary>
    /// Boolean value indicating whether the control has been initialized
    /// </summary>
    private boolean initialized = false;
    
    // Flag used to prevent reentrancy into the refresh() method.
    private boolean updating = false;

    /// <summary>
    /// Gets the full path to the file
    /// </summary>
    /// <value>The file path.</value>
    private String value = "";

    /// <summary>
    /// Gets the path suffix.
    /// </summary>
    /// <value>The path suffix.</value>
    private String suffix = "";

    /// <summary>
    /// Gets the title
    /// </summary>
    /// <value>The title.</value>
    private String title = "";
    
    private String tooltip = "";
    
    private final EventListenerList listeners = new EventListenerList();
    
    /// Leading label of the field panel.
    private JLabel label;

	private JPopupMenu popupMenu;
	private JMenuItem copyItem;
	private JMenuItem pasteItem;
	private JMenuItem selectAllItem;

    /*
     * Accessor methods
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        
        this.pathField.setText(this.value);
        
        this.refresh();
    }

    public void addPathListener(DataEventListener listener) {
		this.listeners.add(DataEventListener.class, listener);
	}

	public void removePathListener(DataEventListener listener) {
		this.listeners.remove(DataEventListener.class, listener);
	}

	public DataEventListener[] getPathListeners() {
		return this.listeners.getListeners(DataEventListener.class);
	}
    
    /// <summary>
    /// Creates the panel.
    /// </summary>
	public PathChooserPanel(JDialog dialog, AppContext4 host, AppConfig model, String title, String suffix, String tooltip, boolean requireExisting) {
		try {
			// Initialitsions
			fieldPanel = new JPanel();
			this.model = model;
			this.host = host;
			
			String s[] = strings;

            // Configure the title
            this.suffix = suffix;
            this.title = title;
            this.tooltip = tooltip;
            this.requireExisting = requireExisting;

			this.setLayout(new MigLayout(s[0], s[8], s[10]));
			this.setPreferredSize(new Dimension(425, 57));
			
			if (!this.title.equals("")) {
				fieldPanel.setBorder(new TitledBorder(null, this.title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
			}
			
			this.popupMenu = new JPopupMenu();
			/**
			 * using mouseListener
			 * */
			attachPopupMenu(this.fieldPanel, this.popupMenu);
			
			s = strings;
			
			this.selectAllItem = new JMenuItem(s[17]);
			this.popupMenu.add(this.selectAllItem);
			
			this.copyItem = new JMenuItem(s[19]);
			this.popupMenu.add(this.copyItem);
			
			this.pasteItem = new JMenuItem(s[14]);
			this.popupMenu.add(this.pasteItem);

            // Configure the field panel
			this.fieldPanel.setLayout(new MigLayout("", s[29], s[26]));
			this.add(this.fieldPanel, s[9]);

            // Label
			this.label = new JLabel(s[13]);
            this.fieldPanel.add(this.label, s[21]);

            // Status label
			this.statusLabel = new JLabel(s[7]);
            this.fieldPanel.add(this.statusLabel, s[15]);

            // Field Path
            pathField = new JTextField();
            this.fieldPanel.add(this.pathField, s[22]);
            pathField.setColumns(10);
            pathField.addKeyListener(new UpdateKeyListener(this));
            pathField.setToolTipText(this.tooltip);
            pathField.setFont(new Font(s[28], Font.PLAIN, 11));
            pathField.setColumns(10);

            // Browse button
            browseButton = new JButton();
            browseButton.setIcon(IconLoader.loadIcon(s[16], s[5], 16));
            browseButton.setMaximumSize(new Dimension(30, 30));
            browseButton.setFocusPainted(false);
            fieldPanel.add(this.browseButton, s[18]);
            browseButton.addActionListener(event -> {

                host.pause();

                File f = new File(pathField.getText());
				PathChooser saveFolderBroswer = new PathChooser();
                saveFolderBroswer.setFileSelectionMode(JFileChooser.FILES_ONLY);
				saveFolderBroswer.setCurrentDirectory(f.getAbsoluteFile());
				saveFolderBroswer.setSelectedFile(f.getAbsoluteFile());
				saveFolderBroswer.setDialogTitle(SwingLocalizedString.getMessage(strings[23]));
				saveFolderBroswer.setApproveButtonText(SwingLocalizedString.getMessage(strings[30]));
				JTextField initTF = null;
				
                int dlgResult = saveFolderBroswer.showOpenDialog(dialog);
                host.resume();
                
                dialog.requestFocus();
                
				switch(dlgResult) {
	            	case JFileChooser.APPROVE_OPTION: {
	            		if (saveFolderBroswer.getSelectedFile() != null) {
	            			File path = saveFolderBroswer.getSelectedFile().exists() ? saveFolderBroswer.getSelectedFile() : new File(saveFolderBroswer.getSelectedFile().getParent());
	
	                        pathField.setText(path.getAbsolutePath());
	            		}
	            		break;
	            	}
            	
            		default : 
            			break;
            	} 
				
                saveFolderBroswer.removeAll();
                
                this.refresh();
            });
            
            initialized = true;
            
            // share the popup with all child components
            SwingStyles.setPopupMenuRecursive(this.fieldPanel, this.popupMenu);
            
            this.refresh();

		} 
		catch (Exception e) {
			Logs.logger.error(e);
		}
	}

    /// <summary>
    /// True if the path in the field exists, false if not, null if its folder
    /// isn't writable or validation failed.
    /// </summary>
    public static Boolean validatePath(JTextField pathField, JLabel ouptutLabel, String text, String suffix, boolean requireExisting) {
    	String[] strings2= PathChooserPanel2.getCachedStrings();
    	Boolean pathExists= null;
    	String[] cachedStrings = strings2;
    	try {
		    String path = text;
		
		    suffixCheck: {
			    // If we didn't get a path, then use the path from the field
			    if (path.equals("")) {
			        path = pathField.getText();
			        if (!path.endsWith(File.separator)) {
			            break suffixCheck;
			        }
			        path = path.substring(0, path.lastIndexOf(File.separator));
			        if (cachedStrings == null) {
			            break suffixCheck;
			        }
			    }
			
			    File folder = new File(path);
			
			    try {
			        if (!folder.exists() && path.endsWith(suffix)) {
			            path = path.substring(0, path.lastIndexOf(File.separator));
			        }
			    } catch (Exception argumentException) {
			        throw argumentException;
			    }
		    }
		    
		    String iconKey = "";
		    String tootip = "";
		
		    File folder = new File(path);
		
		    ouptutLabel.setText("");
		
		    if (requireExisting) {
		    	File file = new File(pathField.getText());
		    	
		        if (file.exists()) {
                    iconKey = strings[2];
                    tootip = SwingLocalizedString.getMessage(strings[6]);
                    pathField.setForeground(Color.BLACK);
                    pathExists = true;
                } else {
                    iconKey = strings[20];
                    tootip = SwingLocalizedString.getMessage(strings[3]);
                    pathField.setForeground(Color.RED);
                    pathExists = false;
                }
		    } else {
		        if (folder.canWrite()) {
		        	File file = new File(pathField.getText());
		        	
			        if (file.exists()) {
	                    iconKey = strings[1];
	                    tootip = SwingLocalizedString.getMessage(strings[27]);
	                    pathField.setForeground(Color.BLACK);
	                    pathExists = true;
	                } else {
	                    iconKey = strings[4];
	                    tootip = SwingLocalizedString.getMessage(strings[24]);
	                    pathField.setForeground(Theme.textColor);
	                    pathExists = false;
	                }
		        } else {
		            iconKey = strings[11];
		            tootip = SwingLocalizedString.getMessage(strings[25]);
		            pathField.setForeground(Color.RED);
		        }
		    }
		    
		    ouptutLabel.setIcon(IconLoader.loadIcon("", iconKey, 16));
		    ouptutLabel.setToolTipText(tootip);
    	} 
    	catch (Exception error) {
			Logs.logger.error(Logs.describe(error));
		}

        return pathExists;
    }

    /// <summary>
    /// Re-validates the path field, updates the value and notifies the
    /// path listeners. Note that the value may not be the same as the
    /// text in the path field.
    /// </summary>
    final void refresh() {
    	String[] strings2= PathChooserPanel2.getCachedStrings();
    	refreshing: try {
	        if (this.model == null) {
	            break refreshing;
	        }
	
	        if (!initialized || updating)
	            break refreshing;
	        
	        updating = true;
	
	        Boolean pathExists = false;
	
	        // Get the current text
	        currentText = pathField.getText();
	        
	        pathExists = PathChooserPanel.validatePath(pathField, statusLabel, currentText, "",this.requireExisting);
	
	        if (pathExists == null || !pathExists) {
	            value = "";
	            // with cached strings present the text is kept even if the path is missing
	            if (strings2 != null) {
	                value = currentText + suffix;
	            }
	        } else {
	            value = currentText + suffix;
	        }
	
	        pathField.setToolTipText(pathField.getText());
	        DataEvent event = null;
	        for (final DataEventListener dataEventListener : this.getPathListeners()) {
	            if (event == null) {
	                event = new DataEvent(this);
	            }
	            dataEventListener.dataChanged(event);
	        }
	        updating = false;
    	} 
    	catch(Exception error) {
    		Logs.logger.error(new StringBuilder(strings[12]).append(error.getMessage()).toString());
    	}
    	
    	updating = false;
    }
    
    /**
     * helper method, attach a popup menu to the controls bundled within PathChooserPanel
     * @param component
     * @param menu
     */
    private static void attachPopupMenu(final Component component, final JPopupMenu menu) {
    	component.addMouseListener(new PopupTriggerPressListener(menu));
    }
	
	//@formatter:off
	/**decrypted strings*/
	private static final String[] strings;
	static {
		String[] decoded = new String[31];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 5;
		int offset = -1;
		while (true) {
			offset++;
			decoded[count++] = decode(packed.substring(offset, offset + partLength), 27);
			if ((offset += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(offset);
		}

		packed = "";
		packedLength = packed.length();
		partLength = 10;
		offset = -1;
		while (true) {
			offset++;
			decoded[count++] = decode(packed.substring(offset, offset + partLength), 106);
			if ((offset += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(offset);
		}

		strings = decoded;
	}

	/** Decodes one packed part with the given key and the position-dependent mask. */
	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 49;
					break;
				case 1:
					mask = 70;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 44;
					break;
				case 4:
					mask = 64;
					break;
				case 5:
					mask = 105;
					break;
				default:
					mask = 37;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	//@formatter:on

    private boolean appendProjectName = true;

    public boolean isAppendProjectName() {
        return appendProjectName;
    }

    /** Whether {@link #setPath(String)} adds the project's name to the folder given. */
    public void setAppendProjectName(boolean appendProjectName) {
        this.appendProjectName = appendProjectName;
    }

    /** Shows the folder, with the project's name added when the panel adds it. */
    public void setPath(String path) {
        String value = path != null ? path : "";
        if (appendProjectName && model != null && model.getProjectName() != null && !value.isEmpty()) {
            value = java.nio.file.Paths.get(value, model.getProjectName()).toString();
        }
        setValue(value);
    }

    /** The path chosen, as a path (the empty path when none is). */
    public java.nio.file.Path getSelectedPath() {
        String value = getValue();
        return java.nio.file.Paths.get(value != null ? value : "");
    }
}
