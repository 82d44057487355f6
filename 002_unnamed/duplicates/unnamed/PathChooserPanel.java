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
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

public class PathChooserPanel extends JPanel {

	private static final String folderIconName, fileIconName;
	private static String okIconName, warnIconName, errorIconName;
	private static final long serialVersionUID = 1L;
	public static final int maxPathLength = 2000;
	private JPanel pathPanel;
	private boolean optionsVisible = false;
	private Component parentComponent = null;
	private JPanel borderPanel;
	private boolean initialized = false;
	private boolean updating = false;
	private File applicationDir = null;
	private File projectDir = null;
	private JRadioButton applicationButton;
	private JRadioButton projectButton;
	JRadioButton customButton;
	private JTextField pathField;
	private JButton browseButton;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private String basePath;
	private JPanel contentPanel;
	private JLabel iconLabel;
	private boolean checkExists;
	private boolean checkWritable;
	private boolean useBase;
	private Path selectedPath = FileUtil.EMPTY_PATH;
	private String baseName = "";
	private String title = "";
	private String tooltip = "";
	private JLabel hintLabel;
	private String lastText = "";
	private String applicationPath;
	private String projectPath = "";
	private boolean appendProjectName = false;
	private JPanel radioPanel;
	private JLabel descriptionLabel;
	public TitledBorder titleBorder;

	public boolean pathExists() {
		if (CollectionUtil.isPresent(getSelectedPath())) {
			return false;
		}
		return Files.exists(getSelectedPath());
	}
	public boolean isEmptyDirectory() {
		Path path = getSelectedPath();
		boolean empty = false;
		if (CollectionUtil.isPresent(path)) {
			File dir = path.toFile();
			if (dir.isDirectory()) {
	            if (dir.list().length == 0) {
	            	empty = true;
	            }
			}
		}
		return empty;
	}

	public boolean isRelative() {
		return useBase;
	}

	public void setAppendProjectName(boolean appendProjectName) {
		this.appendProjectName = appendProjectName;
	}

	public void setDirectories(String applicationDir, String projectDir) {
		if (applicationDir != null) {
			this.applicationDir = new File(applicationDir);
		}
		if (projectDir != null) {
			this.projectDir = new File(projectDir);
		}
	}

	public Path getSelectedPath() {
		return selectedPath;
	}

	@Deprecated
	public void setPath(String filePath) {
		selectedPath = Paths.get(filePath);
		boolean saveIsGuiEnabled = isGuiEnabled();
		pathField.setText(filePath);
		refresh();
		if (Counter3.count() != 0) {
			setHeadless(!saveIsGuiEnabled);
		}
	}

	public void setPath(@NonNull Path filePath) {
		selectedPath = filePath;
		pathField.setText(selectedPath.toString());
		refresh();
	}
	public PathType getPathType() {
		if (pathField.getText().equals(applicationPath)) {
			return PathType.APPLICATION;
		}
		if (pathField.getText().equals(projectPath)) {
			return PathType.PROJECT;
		}
		return PathType.CUSTOM;
	}
	private Path getFieldPath() {
		return Paths.get(pathField.getText());
	}

	public void setPathType(PathType value) {
		boolean saveIsGuiEnabled = isGuiEnabled();
		if (value.equals(PathType.APPLICATION)) {
			applicationButton.setSelected(true);
			if (saveIsGuiEnabled) {
				return;
			}
		}
		if (value.equals(PathType.PROJECT)) {
			projectButton.setSelected(true);
			if (saveIsGuiEnabled) {
				return;
			}
		}
		if (value.equals(PathType.CUSTOM)) {
			customButton.setSelected(true);
		}
	}

	public void addPathListener(PathListener listener) {
		listenerList.add(PathListener.class, listener);
	}

	public void removePathListener(PathListener listener) {
		listenerList.remove(PathListener.class, listener);
	}

	public void addPathTransformer(PathTransformer listener) {
		listenerList.add(PathTransformer.class, listener);
	}

	public void removePathTransformer(PathTransformer listener) {
		listenerList.remove(PathTransformer.class, listener);
	}

	public PathListener[] getPathListeners() {
		return listenerList.getListeners(PathListener.class);
	}

	public void updateStatus(boolean ok, String title, String message) {
		EventQueue.invokeLater(() -> {
			try {
				String iconPath;
				if (ok) {
					iconPath = okIconName;
				} else {
					iconPath = errorIconName;
				}
				// update status icon and tooltip
				iconLabel.setIcon(new ImageIcon(Constants.resolveResource(iconPath)));
				iconLabel.setToolTipText(message);
				TitledBorder tbi = (TitledBorder) borderPanel.getBorder();
				if (tbi != null) {
					Color color = ok ? Color.GREEN.darker() : Color.RED;
					tbi.setTitle(title);
					tbi.setTitleColor(color);
				}
				// update control contents
				borderPanel.validate();
				borderPanel.updateUI();
			} catch (Exception e) {
				Log.logger.error(e);
			}
		});
	}

	private void onTextChanged(ChangeEvent e) {
		Path oldPath = useBase ? selectedPath : getFieldPath();
		Path newPath = transformPath(oldPath);
		if (!newPath.equals(oldPath)) {
			setPath(newPath);
		}
	}

	public PathChooserPanel(Component parentComponent,
			String applicationDirPath, String projectDirPath, String title,
			String pathString, String tooltip, boolean showApplicationOption,
			boolean checkExists, boolean checkWritable) {
		try {
			borderPanel = new JPanel();
			if (applicationDirPath != null) {
				applicationDir = new File(applicationDirPath);
			}
			if (projectDirPath != null) {
				projectDir = new File(projectDirPath);
			}
			this.parentComponent = parentComponent;
			this.baseName = pathString;
			this.title = title;
			this.tooltip = tooltip;
			this.checkExists = checkExists;
			this.checkWritable = checkWritable;
			setLayout(new MigLayout(strings[8], strings[13], strings[14]));
			setPreferredSize(new Dimension(425, 58));
			if (!this.title.equals("")) {
				titleBorder = new TitledBorder(null, this.title,
						TitledBorder.LEADING, TitledBorder.TOP, null, null);
				borderPanel.setBorder(titleBorder);
			}
			borderPanel.setLayout(new MigLayout(strings[24], strings[22], strings[2]));
			add(borderPanel, strings[17]);
			contentPanel = new JPanel();
			borderPanel.add(contentPanel, strings[4]);
			contentPanel
					.setLayout(new MigLayout(strings[24],
							strings[22], strings[9]));
			radioPanel = new JPanel();
			radioPanel.setBorder(null);
			contentPanel.add(radioPanel, strings[29]);
			radioPanel.setLayout(new MigLayout(strings[24],
					strings[27], strings[2]));
			hintLabel = new JLabel("");
			radioPanel.add(hintLabel, strings[36]);
			customButton = new JRadioButton(Messages2.getLocalString(strings[35]));
			customButton.setSelected(true);
			buttonGroup.add(customButton);
			customButton.addActionListener((e) -> {
				if (!lastText.equals("")) {
					pathField.setText(lastText);
				}
				refresh();
			});

			customButton.setEnabled(false);
			applicationButton = new JRadioButton(Messages2.getLocalString(strings[39]));
			buttonGroup.add(applicationButton);
			applicationButton.addActionListener((e) -> refresh());
			applicationButton.setVisible(showApplicationOption);
			projectButton = new JRadioButton(Messages2.getLocalString(strings[32]));
			projectButton.setSelected(true);
			buttonGroup.add(projectButton);
			projectButton.addActionListener((e) -> refresh());
			radioPanel.add(projectButton, strings[25]);
			radioPanel.add(applicationButton, strings[3]);
			customButton.setAlignmentX(0.5f);
			radioPanel.add(customButton, strings[6]);
			descriptionLabel = new JLabel(Messages2.getLocalString(strings[28]));
			radioPanel.add(descriptionLabel, strings[23]);
			radioPanel.setVisible(optionsVisible);
			pathPanel = new JPanel();
			contentPanel.add(pathPanel, strings[15]);
			pathPanel.setLayout(new MigLayout(strings[24],
					strings[5], strings[2]));
			iconLabel = new JLabel(strings[12]);
			pathPanel.add(iconLabel, strings[10]);
			pathField = new JTextField();
			pathPanel.add(pathField, strings[1]);
			pathField.setColumns(10);
			Bindings.addTextChangeListener(pathField, this::onTextChanged);
			pathField.addKeyListener(new PathKeyListener(this));
			pathField.setToolTipText(this.tooltip);
			pathField.setFont(new Font(strings[0], Font.PLAIN, 11));
			pathField.setColumns(10);
			browseButton = new JButton();
			browseButton.setIcon(IconLoader.loadIcon(strings[16], strings[38], 24));
			browseButton.setMaximumSize(new Dimension(30, 30));
			browseButton.setFocusPainted(false);
			pathPanel.add(browseButton, strings[37]);
			browseButton.addActionListener((e) -> {
				{
					File file = new File(pathField.getText());
					ExportFileChooser fc = new ExportFileChooser();
					fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
					fc.setCurrentDirectory(file.getAbsoluteFile());
					fc.setSelectedFile(file.getAbsoluteFile());
					fc.setDialogTitle(Messages2.getLocalString(strings[30]));
					fc.setApproveButtonText(Messages2.getLocalString(strings[20]));
					FileFilter filterFolder = null;
					int returnVal = fc.showOpenDialog(parentComponent);
					if (parentComponent != null) {
						parentComponent.requestFocus();
					}
					switch (returnVal) {
					case JFileChooser.APPROVE_OPTION:
						if (fc.getSelectedFile() != null) {
							File targetFile = fc.getSelectedFile().exists() ? fc.getSelectedFile()
									: new File(fc.getSelectedFile().getParent());
							pathField.setText(targetFile.getAbsolutePath());
							lastText = pathField.getText();
						}
						break;
					case JFileChooser.CANCEL_OPTION:
						// do nothing!!
						break;
					case JFileChooser.ERROR_OPTION:
						// do nothing!!
						break;
					}
					fc.removeAll();
					filterFolder = null;
					if (!this.customButton.isSelected()) {
						this.customButton.setSelected(true);
					}
					refresh();
				}
			});
			initialized = true;
			refresh();
		} catch (Exception e) {
			Log.logger.error(e);
		}
	}

	public static Boolean validatePath(JTextField f, JLabel e, String base, String relative, boolean checkExists,
			boolean checkWritable) {
		boolean guiEnabled = isGuiEnabled();
		Boolean result = null;
		try {
			// without a base the field text is used, minus a trailing separator;
			// a given base that does not exist loses its last path element
			File baseFile = null;
			boolean checkBase = true;
			if (base.equals("")) {
				base = f.getText();
				checkBase = false;
				if (base.endsWith(File.separator)) {
					base = base.substring(0, base.lastIndexOf(File.separator));
					checkBase = !guiEnabled;
				}
			}
			if (checkBase) {
				baseFile = new File(base);
				if (!baseFile.exists() && relative != null
						&& !(relative.equals("") && base.endsWith(relative))) {
					base = base.substring(0, base.lastIndexOf(File.separator));
				}
			}
			baseFile = new File(base);
			String iconPath = "";
			e.setText("");
			String errorMessage = "";
			if (checkExists) {
				if (new File(f.getText()).exists()) {
					iconPath = okIconName;
					errorMessage = Messages2.getLocalString(strings[33]);
					f.setForeground(e.getForeground());
					result = true;
				} else {
					iconPath = errorIconName;
					errorMessage = Messages2.getLocalString(strings[11]);
					f.setForeground(Color.RED);
					result = false;
				}
			} else if (!baseFile.toString().equals("")
					&& (baseFile.getParent() != null && (new File(baseFile.getParent())).canWrite())) {
				if (new File(f.getText()).exists()) {
					iconPath = okIconName;
					errorMessage = Messages2.getLocalString(strings[31]);
					f.setForeground(Color.BLACK);
					result = true;
				} else {
					iconPath = warnIconName;
					errorMessage = Messages2.getLocalString(strings[19]);
					f.setForeground(ColorPalette.orange);
					result = false;
				}
			} else {
				iconPath = errorIconName;
				errorMessage = Messages2.getLocalString(strings[26]);
				f.setForeground(Color.RED);
			}
			e.setIcon(IconLoader.loadIcon(strings[7], iconPath, 14));
			e.setToolTipText(errorMessage);
		} catch (Exception e1) {
			Log.logger.error(Log.describe(e1));
		}
		return result;
	}

	final void refresh() {
		boolean saveIsGuiEnabled = isGuiEnabled();
		try {
			if (!initialized || updating) {
				updating = false;
				return;
			}
			updating = true;
			useBase = false;
			Boolean result = false;
			applicationButton.setEnabled(true);
			projectButton.setEnabled(true);
			customButton.setEnabled(true);
			String relative = "";
			String pathName = baseName;
			if (appendProjectName) {
				pathName = baseName + File.separator + projectDir.getName();
				if (!saveIsGuiEnabled) {
					pathName = baseName;
				}
			}
			if (applicationButton.isSelected()) {
				basePath = applicationDir.getAbsolutePath();
				relative = pathName;
				applicationPath = basePath + relative;
				pathField.setText(applicationPath);
			}
			if (projectButton.isSelected()) {
				basePath = projectDir.getAbsolutePath();
				relative = baseName;
				projectPath = basePath + relative;
				pathField.setText(projectPath);
			}
			if (customButton.isSelected()) {
				lastText = pathField.getText();
				basePath = pathField.getText();
				if (applicationDir != null
						&& basePath
								.toLowerCase()
								.startsWith(
										applicationDir.getAbsolutePath()
												.toLowerCase())) {
					relative = basePath
							.substring(applicationDir.getAbsolutePath()
									.length());
					basePath = applicationDir.getAbsolutePath();
					if (!saveIsGuiEnabled) {
						relative = "";
					}
				} else {
					relative = "";
				}
			}
			result = validatePath(pathField, iconLabel, basePath, relative,
					checkExists, checkWritable);
			if (checkExists) {
				if (!result) {
					selectedPath = FileUtil.EMPTY_PATH;
					useBase = false;
				}
				if (result || !saveIsGuiEnabled) {
					selectedPath = Paths.get(basePath, relative);
					useBase = true;
				}
			} else if (result == null) {
				selectedPath = FileUtil.EMPTY_PATH;
				useBase = false;
				if (!saveIsGuiEnabled) {
					selectedPath = Paths.get(basePath, relative);
					useBase = true;
				}
			} else {
				selectedPath = Paths.get(basePath, relative);
				useBase = true;
			}
			pathField.setToolTipText(pathField.getText());
			PathChangeEvent event = null;
			for (PathListener listener : getPathListeners()) {
				if (event == null) {
					event = new PathChangeEvent(this);
				}
				listener.onPayload(event);
			}
			updating = false;
		} catch (Exception e) {
			Log.logger.error(strings[18] + e.getMessage());
		}
		updating = false;
	}

	private Path transformPath(Path path) {
		boolean saveIsGuiEnabled = isGuiEnabled();
		PathTransformer[] transformers = listenerList.getListeners(PathTransformer.class);
		int length = transformers.length;
		int i = 0;
		if (!saveIsGuiEnabled) {
			path = transformers[i].mapPath(path);
			i++;
		}
		while (i < length) {
			path = transformers[i].mapPath(path);
			i++;
		}
		return path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		this.titleBorder.setTitle(title);
	}

	public String getBaseName() {
		return baseName;
	}

	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}

	private static final String[] strings;
	private static boolean headless = false;
	static {
		String[] decoded = new String[41];
		int count = 0;
		setHeadless(false);
		// decode the packed string table: two packed parts, each a run of length-prefixed chunks
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\u0006';
		int seed = 72;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 71;
					break;
				case 1:
					mask = 35;
					break;
				case 2:
					mask = 54;
					break;
				case 3:
					mask = 89;
					break;
				case 4:
					mask = 31;
					break;
				case 5:
					mask = 76;
					break;
				default:
					mask = 34;
					break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0017';
			pos = -1;
			seed = 40;
			lastPart = true;
		}
		strings = decoded;
		folderIconName = strings[22];
		fileIconName = strings[24];
		okIconName = strings[21];
		warnIconName = strings[40];
		errorIconName = strings[34];
	}


	public static void setHeadless(boolean flag) {
		headless = flag;
	}
	public static boolean isHeadless() {
		return headless;
	}
	public static boolean isGuiEnabled() {
		return !isHeadless();
	}
}
