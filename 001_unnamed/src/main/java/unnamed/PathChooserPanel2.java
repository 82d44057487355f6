package unnamed;

import annotations.NonNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

public class PathChooserPanel2 extends JPanel {

	private static final String defaultColumnConstraints;
	private static final String defaultLayoutConstraints;
	private static final long serialVersionUID = 1L;
	
	public static final int debounceDelay = 2000;
	
	private boolean detailsVisible = false;
	private Component parent = null;
	private JPanel titlePanel;
	private boolean initialized = false;
	private boolean updating = false;
	private JPanel bodyPanel;
	private JPanel radioButtonPanel;
	private File applicationDir = null;
	private File projectDir = null;
	private JRadioButton applicationButton;
	private JRadioButton projectButton;
	JRadioButton customButton;
	private JTextField pathField;
	private JButton browseButton;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private String basePath;
	private JPanel pathPanel;
	private JLabel statusIcon;
	private boolean validate;
	
	private boolean allowCreate;
	private static String validIconName;
	private static String warnIconName;
	private static String errorIconName;
	private boolean relative;
	/**
	 * Cached computed absolute path
	 */
	private Path path = FileUtils2.DEFAULT_PATH;

	private String relativePath = "";
	private String title = "";
	private String tooltip = "";
	private JLabel hintLabel;
	private String lastText = "";
	private String applicationPath;

	private String projectPath = "";
	private boolean appendProjectName = false;

	private JLabel customLabel;
	
	public TitledBorder border;

	private static String[] cachedStrings;

	private static final String[] strings;

	//
	//	Decodes the string table used by this class
	//
	static {
		String[] decoded = new String[41];
		int count = 0;
		setCachedStrings(null);
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u0005';
		int index = -1;
		outer:
		while (true) {
			int key = 119;
			index++;
			String chunk = encoded.substring(index, index + chunkLength);
			int phase = -1;
			while (true) {
				char[] stringChars = chunk.toCharArray();
				int x = 0;
				do {
					int mask;
					switch (x % 7) {
					case 0:
						mask = 0x6d;
						break;
					case 1:
						mask = 0x72;
						break;
					case 2:
						mask = 0x5;
						break;
					case 3:
						mask = 0x1d;
						break;
					case 4:
						mask = 0x53;
						break;
					case 5:
						mask = 0x58;
						break;
					default:
						mask = 0x2c;
						break;
					}
					stringChars[x] = (char) (stringChars[x] ^ (key ^ mask));
					x++;
				} while (x < stringChars.length);
				
				String decrypted = new String(stringChars).intern();
				
				switch (phase) {
				case 0:
					decoded[count++] = decrypted;
					if ((index += chunkLength) < length) {
						chunkLength = encoded.charAt(index);
						break;
					}
					strings = decoded;
					defaultLayoutConstraints = strings[24];
					defaultColumnConstraints = strings[7];
					validIconName = strings[23];
					warnIconName = strings[22];
					errorIconName = strings[31];
					break outer;
				default:
					decoded[count++] = decrypted;
					if ((index += chunkLength) < length) {
						chunkLength = encoded.charAt(index);
						continue outer;
					}
					encoded = "";
					length = "".length();
					chunkLength = '\u0017';
					index = -1;
					break;
				}
				key = 107;
				index++;
				chunk = encoded.substring(index, index + chunkLength);
				phase = 0;
			}
		}
	}

	/**
	 * Indicates whether the path specified can be found.
	 * @return False if the path is empty or if the path doesn't exist, else true.
	 */
	public boolean exists4() {
		if (CollectionUtil.isUsable(getPath()))
			return false;
		
		return Files.exists(getPath());
	}
	
	public boolean isEmptyDirectory() {
		Path path = getPath();
		
		if (CollectionUtil.isUsable(path)) {
		
			File f = path.toFile();
			
			if (f.isDirectory()) {
				
				return f.list().length == 0;
			}
		}
		
		return false;
	}
	
	public boolean isRelative() {
		return relative;
	}
	
	public void setAppendProjectName(boolean appendProjectName) {
		this.appendProjectName  = appendProjectName;
	}
	
	public void setDirectories(String appDir, String projDir) {
		if (appDir != null)
			applicationDir = new File(appDir);
		if (projDir != null)
			projectDir = new File(projDir);
	}
	
	/**
	 * @return A fully resolved (absolute) path
	 */
	public Path getPath() {
		return path;
	}
	
	/**
	 * Sets the path from its string form.
	 * @param newPath the path as text
	 */
	@Deprecated
	public void setPathFromString(String newPath) {
		path = Paths.get(newPath);
		pathField.setText(newPath);
		refresh();
	}
	
	/**
	 * @param newPath either a relative or an absolute path as necessary
	 */
	public void setPath(@NonNull Path newPath) {
		path = newPath;
		
		pathField.setText(path.toString());
		refresh();
	} 

	public PathKind getPathKind() {
		String text = pathField.getText();
		
		if (text.equals(applicationPath))
			return PathKind.APPLICATION;
		if (text.equals(projectPath))
			return PathKind.PROJECT;
		return PathKind.CUSTOM;
	}
	
	/**
	 * 
	 * @return The path field's text as a path object
	 */
	private Path getFieldPath() {
		return Paths.get(pathField.getText());
	}
	
	/**
	 * Changes the path radio button selection state.
	 * @param pathKind a value that indicates which radio button to enable
	 */
	public void setPathKind(PathKind pathKind) {
		if (pathKind.equals(PathKind.APPLICATION)) {
			applicationButton.setSelected(true);
			return;
		}
		
		if (pathKind.equals(PathKind.PROJECT)) {
			projectButton.setSelected(true);
			return;
		}
		
		if (pathKind.equals(PathKind.CUSTOM)) {
			customButton.setSelected(true);
			return;
		}
	}
	
	/**
	 * Adds a listener for value change events.
	 * @param listener Receives update events for this control
	 */
	public void addPathChangeListener(DataEventListener listener) {
		listenerList.add(DataEventListener.class, listener);
	}
	
	/**
	 * Removes a listener for value change events.
	 * @param listener Previously added listener
	 */
	public void removePathChangeListener(DataEventListener listener) {
		listenerList.remove(DataEventListener.class, listener);
	}
	
	/**
	 * Adds a translator that converts a relative path to an absolute path. 
	 * @param resolver Implements the path resolution logic
	 */
	public void addPathResolver(PathTransformer resolver) {
		listenerList.add(PathTransformer.class, resolver);
	}
	
	/**
	 * Removes a translator that converts a relative path to an absolute path. 
	 * @param resolver Referenced previously via {@link #addPathResolver(PathTransformer)}
	 */
	public void removePathResolver(PathTransformer resolver) {
		listenerList.remove(PathTransformer.class, resolver);
	}
	
	/**
	 * Returns all of the value change listeners registered on this panel.
	 * @return an array of {@link DataEventListener}s registered on this panel
	 */
	public DataEventListener[] getPathChangeListeners() {
		return listenerList.getListeners(DataEventListener.class);
	}
	
	/**
	 * Changes the icon and color of the title to indicate the status of a
	 * user-provided path.
	 * @param okay Sets the selected icon
	 * @param status Text to display as the new title
	 * @param tooltip Tooltip for icon
	 */
	public void updateStatus(boolean okay, String status, String tooltip) {
		EventQueue.invokeLater(() -> {
			
			try {
				String iconName = okay ? validIconName : errorIconName;
				statusIcon.setIcon(new ImageIcon(ResourceLocator2.getBasedResourceUrl(iconName)));
				statusIcon.setToolTipText(tooltip);
				
				TitledBorder border = (TitledBorder) this.titlePanel.getBorder();
				
				if (border != null) {
					
					Color color = okay ? Color.GREEN.darker() : Color.RED;
					
					border.setTitle(status);
					border.setTitleColor(color);
				}
				
				titlePanel.validate();
				titlePanel.updateUI();
			} catch (Exception err) {
				Log.Logs.error(err);
			}
		});
	}
	
	private void onPathChanged(ChangeEvent e) {
		Path path = this.relative ? this.path : this.getFieldPath();
		Path newPath = this.resolvePath(path);
		
		if (!newPath.equals(path))
			this.setPath(newPath);
	}
	
	/**
	 * Create a panel that allows selection of a path.
	 * 
	 * @param c the dialog from which this control will be shown
	 * @param applicationDirectoryPath the application directory, if any
	 * @param projectDirectoryPath the project directory, if any
	 * @param t the title of the panel border
	 * @param r a relative path
	 * @param tt tooltip of the path field
	 * @param customEnabled shows the application path button
	 * @param shouldValidate checks that the path exists
	 * @param shouldCreate allows a path that may be created
	 */
	public PathChooserPanel2(Component c, String applicationDirectoryPath, String projectDirectoryPath, String t, String r, String tt, boolean customEnabled, boolean shouldValidate, boolean shouldCreate) {
		super();
		
		try {
			titlePanel = new JPanel();
			
			if (applicationDirectoryPath != null)
				applicationDir = new File(applicationDirectoryPath);
			
			if (projectDirectoryPath != null)
				projectDir = new File(projectDirectoryPath);
			
			//
			//	Save and init stuff from method args
			//
				parent = c;
				relativePath = r;
				title = t;
				tooltip = tt;
				validate = shouldValidate;
				allowCreate = shouldCreate;
			
			setLayout(new MigLayout(strings[0], strings[26], strings[18])); 
			
			this.setPreferredSize(new Dimension(425, 58));

			//
			//	Setup the border with label title, if any
			//
				if (!title.equals("")) { //$NON-NLS-1$
					border = new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null);
					titlePanel.setBorder(border);
				}
				
			titlePanel.setLayout(new MigLayout(strings[24], strings[7], strings[29]));
			
			add(titlePanel, strings[38]);
			
			bodyPanel = new JPanel();
			titlePanel.add(bodyPanel, strings[16]);
			bodyPanel.setLayout(new MigLayout(strings[24], strings[7], strings[13]));
			
			radioButtonPanel = new JPanel();
			radioButtonPanel.setBorder(null);
			bodyPanel.add(radioButtonPanel, strings[40]);
			
			radioButtonPanel.setLayout(new MigLayout(strings[24], strings[35], strings[29]));
			
			hintLabel = new JLabel(""); //$NON-NLS-1$
			radioButtonPanel.add(hintLabel, strings[36]);
			
			customButton = new JRadioButton(SwingLocalizedString.getMessage(strings[21]));
			customButton.setSelected(true);
			
			buttonGroup.add(customButton);
					
			customButton.addActionListener(e -> {
				
				//
				//	If this was the latest value in this field, add it to the field
				//
					if (!lastText.equals("")) //$NON-NLS-1$
						pathField.setText(lastText);
					
				refresh();
			});
			
			customButton.setEnabled(false);
			
			applicationButton = new JRadioButton(SwingLocalizedString.getMessage(strings[15]));
			
			buttonGroup.add(applicationButton);
			
			applicationButton.addActionListener(e -> {
				refresh();
			});
		
			applicationButton.setVisible(customEnabled);
			
			projectButton = new JRadioButton(SwingLocalizedString.getMessage(strings[20]));
			projectButton.setSelected(true);
			
			buttonGroup.add(projectButton);
			
			projectButton.addActionListener(e -> refresh());
			
			radioButtonPanel.add(projectButton, strings[33]);
			radioButtonPanel.add(applicationButton, strings[27]);
			customButton.setAlignmentX(Component.CENTER_ALIGNMENT);
			
			radioButtonPanel.add(customButton, strings[8]);
			
			customLabel = new JLabel(SwingLocalizedString.getMessage(strings[17]));
			
			radioButtonPanel.add(customLabel, strings[14]);
			radioButtonPanel.setVisible(detailsVisible);
			
			//
			//	Panel for holding the controls related to the path field
			//
				pathPanel = new JPanel();
				bodyPanel.add(pathPanel, strings[10]);
				
				pathPanel.setLayout(new MigLayout(strings[24], strings[12], strings[29]));
				
				//
				//	Icon that indicates valid or invalid path
				//
					statusIcon = new JLabel(strings[32]);
						
					pathPanel.add(statusIcon, strings[3]);
				
				pathField = new JTextField();
				pathPanel.add(pathField, strings[28]);
				pathField.setColumns(10);
				
				//
				//	Listener for changes of the path field
				//
					TextFieldBinder.addTextListener(pathField, this::onPathChanged);
					
					pathField.addKeyListener(new CheckboxKeyListener(this));
				
				pathField.setToolTipText(tooltip);
				pathField.setFont(new Font(strings[4], Font.PLAIN, 11));
				pathField.setColumns(10);
				
				//
				//	Button for launching a file dialog
				//
					browseButton = new JButton();
					browseButton.setIcon(IconLoader.loadIcon(strings[19], strings[11], 24));
					browseButton.setMaximumSize(new Dimension(30, 30));
					browseButton.setFocusPainted(false);
					
					pathPanel.add(browseButton, strings[37]);
					
					browseButton.addActionListener(e -> {
						File initialPath= new File(pathField.getText());
						PathChooser fc = new PathChooser();
						
						// files and directories
						fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
						fc.setCurrentDirectory(initialPath.getAbsoluteFile());
						fc.setSelectedFile(initialPath.getAbsoluteFile());
						fc.setDialogTitle(SwingLocalizedString.getMessage(strings[1]));
						fc.setApproveButtonText(SwingLocalizedString.getMessage(strings[34]));
						
						int returnVal = fc.showOpenDialog(c);
						if (c != null)
							c.requestFocus();
						
						switch (returnVal) {
						case 0:
							if (fc.getSelectedFile() != null) {
								File selected = fc.getSelectedFile().exists() ? fc.getSelectedFile()
										: new File(fc.getSelectedFile().getParent());
								pathField.setText(selected.getAbsolutePath());
								lastText = pathField.getText();
							}
							break;
						default:
							break;
						}
						
						fc.removeAll();
						fc = null;
						
						//
						//	The custom path is probably being used 
						//	now so select it
						//
							if (!customButton.isSelected()) {
								customButton.setSelected(true);
							}
							
						refresh();
				});
		
			initialized = true;
			
			refresh();
		} catch (Exception err) {
			Log.Logs.error(err);
		}
	}

	/**
	 * Displays the path error or a successful message.
	 * @param pathField The path field to check if exists
	 * @param statusIcon Label for the icon
	 * @param basePath The path to check if exists and appended to pathField
	 * @param suffix The part of the path relative to the base path
	 * @param validate If true checks that the path exists; else checks that it can be written
	 * @return True if the path is usable; false if it is not and null if it cannot be written
	 */
	public static Boolean validateField(JTextField pathField, JLabel statusIcon, String basePath, String suffix, boolean validate, boolean allowCreate) {
		Boolean success = null;
		
		try {
			
			if (basePath.equals("")) { //$NON-NLS-1$
				basePath = pathField.getText();
				
				if (basePath.endsWith(File.separator))
					basePath = basePath.substring(0, basePath.lastIndexOf(File.separator));
			} else if (!new File(basePath).exists() && suffix != null) {
				//
				//	If the target folder exists, use it as is; otherwise,
				//	use its parent instead.
				//
				if (!suffix.equals("") || !basePath.endsWith(suffix)) //$NON-NLS-1$
					basePath = basePath.substring(0, basePath.lastIndexOf(File.separator));
			}
			
			File baseFile = new File(basePath);
			
			String iconImge = ""; //$NON-NLS-1$
			String tooltip = ""; //$NON-NLS-1$
			
			statusIcon.setText(""); //$NON-NLS-1$
			
			if (validate) {
				
				//
				//	Check to see if the folder that the path
				//	points to exists
				//
				if (!new File(pathField.getText()).exists()) {

					iconImge = errorIconName;
					tooltip = SwingLocalizedString.getMessage(strings[39]);
					pathField.setForeground(Color.RED);
					
					success = false;
				} else {
					iconImge = validIconName;
					tooltip = SwingLocalizedString.getMessage(strings[25]);
					pathField.setForeground(statusIcon.getForeground());
					
					success = true;
				}
			} else {
				
				//
				//	Check to see if we can write out files to wherever
				//	the path points, then whether the path exists.
				//	Set the color of the path field appropriately.
				//
				if (baseFile.toString().equals("") || //$NON-NLS-1$
						baseFile.getParent() == null || !new File(baseFile.getParent()).canWrite()) {
					iconImge = errorIconName;
					tooltip = SwingLocalizedString.getMessage(strings[2]);
					pathField.setForeground(Color.RED);
				} else {
					if (new File(pathField.getText()).exists()) {
						iconImge = validIconName;
						tooltip = SwingLocalizedString.getMessage(strings[6]);
						pathField.setForeground(Color.BLACK);
						
						success = true;
					} else {
						iconImge = warnIconName;
						tooltip = SwingLocalizedString.getMessage(strings[9]);
						pathField.setForeground(Theme.warnColor);
						
						success =  false;
					}
				}
			}
			
			statusIcon.setIcon(IconLoader.loadIcon(strings[5], iconImge, 14));
			statusIcon.setToolTipText(tooltip);
		} catch (Exception err) {
			Log.Logs.error(Log.describe(err));
		}
		
		return success;
	}
	
	/**
	 * Update the state of the check box and the input field 
	 * with any change events.
	 */
	final void refresh() {
		if (!initialized || updating) {
			updating = false;
			return;
		}

		try {
			updating = true;
			relative = false;
			Boolean pathValid = false;
			applicationButton.setEnabled(true);
			projectButton.setEnabled(true);
			customButton.setEnabled(true);
			
			String delta = ""; //$NON-NLS-1$
			//
			//	Add project name to relative path if
			//	user so wishes
			//
			String relativePath = appendProjectName ? 
					this.relativePath + File.separator + projectDir.getName() : this.relativePath;
			
			if (applicationButton.isSelected()) {
				basePath = applicationDir.getAbsolutePath();
				delta = relativePath;
				
				applicationPath = basePath + delta;
				
				pathField.setText(applicationPath);
			}
					
			if (projectButton.isSelected()) {
				basePath = projectDir.getAbsolutePath();
				
				delta = this.relativePath;
				
				projectPath = basePath + delta;
				
				pathField.setText(projectPath);
			}
			
			if (customButton.isSelected()) {
					//
					//	Always preserve text entered by the user
					//
					lastText = pathField.getText();
					basePath = pathField.getText();
					
					if (applicationDir != null && basePath.toLowerCase().startsWith(applicationDir.getAbsolutePath().toLowerCase())) {
						delta = basePath.substring(applicationDir.getAbsolutePath().length());
						basePath = applicationDir.getAbsolutePath();
					} else {
						delta = ""; //$NON-NLS-1$
					}
			}
			
			pathValid = validateField(pathField, statusIcon, basePath, delta, validate, allowCreate);
			
			if (validate) {
				if (!pathValid) {
					path = FileUtils2.DEFAULT_PATH;
					relative = false;
				}  else {
					path = Paths.get(basePath, delta);
					relative = true;
				}
			} else {
				if (pathValid == null) {
					path = FileUtils2.DEFAULT_PATH;
					relative = false;
				} else {
					path = Paths.get(basePath, delta);
					relative = true;
				}
			}
		
			pathField.setToolTipText(pathField.getText());
		
			//
			//	Lastly notify listeners that the state of this control
			//	has changed value in some way
			//
				DataEvent d = null;
				
				for (DataEventListener listener : getPathChangeListeners()) {
					if (d == null) {
						d = new DataEvent(this);
					}
					
					listener.dataChanged(d);
				}
				
			updating = false;
		} catch (Exception err) {
			Log.Logs.error(strings[30] + err.getMessage());
		}
		
		updating = false;
	}
	
	/**
	 * Translates a relative path into an absolute path.
	 * @param path A relative path
	 * @return An absolute path if possible else returns path
	 */
	private Path resolvePath(Path path) {
		for (PathTransformer t : listenerList.getListeners(PathTransformer.class)) {
			path = t.transform(path);
		}
		
		return path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		border.setTitle(title);
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public static void setCachedStrings(String[] cachedStrings) {
		PathChooserPanel2.cachedStrings = cachedStrings;
	}

	public static String[] getCachedStrings() {
		return cachedStrings;
	}

	private static Exception passThrough(Exception err) {
		return err;
	}
}
