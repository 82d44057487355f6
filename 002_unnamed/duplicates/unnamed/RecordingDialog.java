/*
 * A Swing dialog that records from a device chosen out of the application registry into a file
 * under a chosen folder, driven by record, pause and stop toggle buttons. Button clicks create,
 * start or stop one ScreenRecorder held in activeSession. updateForState maps the current
 * RecordingState onto which controls are enabled, selected and visible. The recorder reports back
 * through a progress listener, which fills the progress bar and returns the dialog to READY once
 * progress reaches 1. Layout constraints, labels, icon names and file name parts all come from the
 * static strings table.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class RecordingDialog extends JDialog {
	/**
	 * Serves as the empty MigLayout constraint and as filler in file names, and is compared
	 * against a file extension to detect that none is present.
	 */
	private static final String EMPTY = "";
	/**
	 * Assigned at the end of the static initializer: FILE_SUFFIX is the same entry
	 * prepareOutputFile appends when it replaces an extension, and FILE_EXTENSION is the entry it
	 * compares extensions against.
	 */
	protected static final String FILE_PREFIX;
	protected static final String FILE_EXTENSION;
	protected static final String FILE_SUFFIX;

	private final JPanel contentPanel;
	private PathChooserPanel pathField;
	JComboBox<String>			deviceCombo;
	/**
	 * Set only in prepareOutputFile and cleared on a successful stop or by reset; while it is
	 * non-null, a new record request is refused.
	 */
	private ScreenRecorder	activeSession;
	private final ButtonGroup	modeGroup;
	private AbstractButton		stopButton;
	private AbstractButton		pauseButton;
	private AbstractButton		recordButton;
	/**
	 * The last state applied; reset writes READY here without refreshing the buttons, so the next
	 * updateForState(null) applies it.
	 */
	private RecordingState		state;
	/**
	 * Filled once from a snapshot of the registry; a duplicate name keeps the last device seen,
	 * and the combo lists the keys in HashMap order.
	 */
	Map<String, Listenable>	devicesByName;
	private JProgressBar	progressBar;
	/**
	 * Set to a one-element array by the static initializer; while it is non-null, every guard
	 * check below takes its early break or return.
	 */
	private static Counter2[] handles;
	private static final String[] strings;

	/**
	 * The dialog is shown by the last statement, so it is already visible when the constructor
	 * returns.
	 */
	public RecordingDialog(Window parent) {
		super(parent);
		Counter2[] counters = getHandles();
		contentPanel = new JPanel();
		modeGroup = new ButtonGroup();
		stopButton = new JButton();
		pauseButton = new JToggleButton();
		recordButton = new JToggleButton();
		state = RecordingState.READY;
		devicesByName = new HashMap<>();
		progressBar = new JProgressBar(0, 100);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(new Dimension(650, 530));
		// The size is set first, so centering on the parent uses 650 by 530.
		if (parent != null) {
			setLocationRelativeTo(parent);
		}
		getContentPane().setLayout(new MigLayout(EMPTY, strings[20], strings[1]));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, strings[22]);
		contentPanel.setLayout(new MigLayout(EMPTY, strings[37], strings[31]));
		addWindowFocusListener(new WindowFocusHandler(this));
		addComponentListener(new ComponentHandler(this));
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, strings[19], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(panel, strings[4]);
		panel.setLayout(new MigLayout(EMPTY, strings[39], strings[28]));
		JLabel lblSource = new JLabel(strings[3]);
		panel.add(lblSource, strings[15]);
		if (counters == null) {
			int count = Counter2.getCount();
			count++;
			Counter2.setCount(count);
		}
		// Later changes to the registry do not reach this map or the combo.
		for (Listenable device : AppContext3.getRegistry().getAll().toArray(new Listenable[0])) {
			devicesByName.put(device.getName(), device);
		}
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(devicesByName.keySet().toArray(new String[0]));
		deviceCombo = new JComboBox<>(model);
		// A combo change only retargets a running session whose target differs; with no session,
		// the selected name is read again by prepareOutputFile.
		deviceCombo.addActionListener(action -> selectDevice(devicesByName.get(deviceCombo.getSelectedItem())));
		panel.add(deviceCombo, strings[41]);
		AppConfig config = AppContext4.getCurrent().getConfig();
		String defaultFolder = AppContext.getInstance().locate(config).resolve(strings[21]).toString();
		pathField = new PathChooserPanel(this, null, null, strings[47], defaultFolder, strings[32], false, false, true);
		pathField.setTitle(strings[17]);
		pathField.setPath(defaultFolder);
		contentPanel.add(pathField, strings[48]);
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new MigLayout(EMPTY, strings[7], strings[38]));
		// The bar stays hidden at 0 until RECORDING or FINALIZING shows it.
		progressBar.setString(strings[43]);
		progressBar.setVisible(false);
		progressBar.setValue(0);
		progressPanel.add(progressBar, strings[4]);
		contentPanel.add(progressPanel, strings[11]);
		JPanel buttonPanel = new JPanel();
		FlowLayout flLayout = (FlowLayout) buttonPanel.getLayout();
		flLayout.setVgap(0);
		flLayout.setHgap(0);
		contentPanel.add(buttonPanel, strings[27]);
		JPanel iconPanel = new JPanel();
		iconPanel.setBorder(new TitledBorder(null, strings[8], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonPanel.add(iconPanel);
		// Record, pause and stop join modeGroup in this order, so pressing one clears the
		// selection of the others, and setControlsEnabled walks them in this order.
		modeGroup.add(recordButton);
		recordButton.setBounds(new Rectangle(2, 2, 2, 2));
		iconPanel.add(recordButton);
		recordButton.setPreferredSize(new Dimension(100, 100));
		recordButton.setToolTipText(strings[12]);
		recordButton.setIcon(ImageIcons.loadIcon(strings[10], strings[23], 100));
		recordButton.setSelectedIcon(ImageIcons.loadIcon(strings[2], strings[35], 100));
		recordButton.addActionListener(action -> onRecordClicked());
		modeGroup.add(pauseButton);
		pauseButton.setBounds(new Rectangle(2, 2, 2, 2));
		iconPanel.add(pauseButton);
		pauseButton.setPreferredSize(new Dimension(100, 100));
		pauseButton.setToolTipText(strings[0]);
		pauseButton.setIcon(ImageIcons.loadIcon(strings[2], strings[14], 100));
		pauseButton.setSelectedIcon(ImageIcons.loadIcon(strings[2], strings[25], 100));
		pauseButton.addActionListener(action -> onPauseClicked());
		modeGroup.add(stopButton);
		stopButton.setBounds(new Rectangle(2, 2, 2, 2));
		iconPanel.add(stopButton);
		stopButton.setPreferredSize(new Dimension(100, 100));
		stopButton.setToolTipText(strings[18]);
		stopButton.setIcon(ImageIcons.loadIcon(strings[2], strings[13], 100));
		// Stop is a plain JButton, so it gets a pressed icon instead of a selected one.
		stopButton.setPressedIcon(ImageIcons.loadIcon(strings[2], strings[29], 100));
		stopButton.addActionListener(action -> onStopClicked());
		JPanel bottomPanel = new JPanel();
		getContentPane().add(bottomPanel, strings[33]);
		bottomPanel.setLayout(new MigLayout(EMPTY, strings[24], strings[30]));
		JButton hideButton = new JButton(strings[6]);
		hideButton.setActionCommand(strings[36]);
		hideButton.addActionListener(action -> cancelAndHide());
		bottomPanel.add(hideButton, strings[46]);
		addWindowListener(createWindowCloseListener());
		// A null argument keeps the initial READY state and applies its button layout.
		updateForState(null);
		setVisible(true);
	}

	private WindowAdapter createWindowCloseListener() {
		return new WindowCloseListener(this);
	}

	/**
	 * A name missing from the map yields null, which is passed to setTarget because it never
	 * equals the current target.
	 */
	private void selectDevice(Listenable device) {
		if (activeSession != null && !activeSession.getTarget().equals(device)) {
			activeSession.setTarget(device);
		}
	}

	/**
	 * The pause button is hidden on every call, and no case shows it again.
	 */
	private void updateForState(RecordingState newState) {
		Counter2[] guard = getHandles();
		state = newState != null ? newState : state;
		pauseButton.setVisible(false);
		// Each state falls through to the next one only when no handles are set.
		switch (state) {
			// Clears progress and all buttons, then recurses into READY, which re-enables record,
			// combo and path; the outer call then breaks, so revalidate runs twice.
			case REINITIALIZING:
				progressBar.setValue(0);
				progressBar.setVisible(false);
				recordButton.setEnabled(false);
				pauseButton.setEnabled(false);
				stopButton.setEnabled(false);
				recordButton.setSelected(false);
				pauseButton.setSelected(false);
				stopButton.setSelected(false);
				updateForState(RecordingState.READY);
				if (guard != null) {
					break;
				}
			// Only record can be pressed; pause and stop stay disabled until a session starts.
			case READY:
				deviceCombo.setEnabled(true);
				pathField.setEnabled(true);
				recordButton.setEnabled(true);
				pauseButton.setEnabled(false);
				stopButton.setEnabled(false);
				recordButton.setSelected(false);
				pauseButton.setSelected(false);
				stopButton.setSelected(false);
				if (guard != null) {
					break;
				}
			case PAUSED:
				recordButton.setEnabled(true);
				pauseButton.setEnabled(false);
				stopButton.setEnabled(true);
				recordButton.setSelected(false);
				pauseButton.setSelected(true);
				stopButton.setSelected(false);
				if (guard != null) {
					break;
				}
			// The disabled icon is set to the selected icon so that record still looks active if
			// it is later disabled. The path is locked, but the combo stays enabled so the device
			// can be switched mid-session.
			case RECORDING:
				recordButton.setEnabled(true);
				recordButton.setDisabledIcon(recordButton.getSelectedIcon());
				pauseButton.setEnabled(true);
				stopButton.setEnabled(true);
				recordButton.setSelected(true);
				pauseButton.setSelected(false);
				stopButton.setSelected(false);
				pathField.setEnabled(false);
				progressBar.setVisible(true);
				progressBar.setStringPainted(true);
				if (guard != null) {
					break;
				}
			// Entered after a successful stop; all group buttons and the combo are disabled until
			// the listener reports progress 1.0, which leads to REINITIALIZING and then READY. The
			// path field stays disabled from RECORDING.
			case FINALIZING:
				progressBar.setVisible(true);
				progressBar.setStringPainted(true);
				setControlsEnabled(false);
				recordButton.setDisabledIcon(recordButton.getIcon());
				recordButton.setSelected(false);
				pauseButton.setSelected(false);
				stopButton.setSelected(false);
				if (guard != null) {
					break;
				}
			// Reached when no case matches, or by fallthrough when handles are null.
			default:
				Log.logger.error(strings[42]);
		}
		revalidate();
		repaint();
	}

	/**
	 * On success with handles set, record stays selected; on failure the group selection is
	 * cleared so the toggle does not stay pressed.
	 */
	private void onRecordClicked() {
		Counter2[] guard = getHandles();
		if (prepareOutputFile()) {
			updateForState(RecordingState.RECORDING);
			if (guard != null) {
				return;
			}
		}
		modeGroup.clearSelection();
	}

	/**
	 * Returns false when a session already exists or the chosen path has no extension; otherwise
	 * the result of startRecording.
	 */
	private boolean prepareOutputFile() {
		Counter2[] guard = getHandles();
		Path targetFile = pathField.getSelectedPath();
		String deviceName = deviceCombo.getSelectedItem().toString();
		resolveTarget: {
			if (targetFile.toFile().isDirectory()) {
				File file;
				int attempts = 0;
				// Tries an empty suffix first, then 1, 2 and so on, and keeps the first name that
				// does not exist; if the bare name and the one ending in 1 exist, the 2 variant is
				// used.
				for (String attemptSuffix = EMPTY;; attemptSuffix = String.valueOf(++attempts)) {
					file = new File(targetFile.toString() + deviceName + EMPTY + strings[40] + attemptSuffix + EMPTY
							+ strings[16].toLowerCase());
					if (!file.exists()) {
						break;
					}
				}
				targetFile = Paths.get(file.toString());
				if (guard != null) {
					break resolveTarget;
				}
			}
			// An existing file is not overwritten: the same counter scheme builds a new name in
			// the same folder from its base name plus strings[45].
			if (targetFile.toFile().exists()) {
				File file;
				int attempts = 0;
				for (String attemptSuffix = EMPTY;; attemptSuffix = String.valueOf(++attempts)) {
					file = new File(FilenameUtils.getFullPath(targetFile.toString()) + EMPTY
							+ FilenameUtils.getBaseName(targetFile.toString()) + attemptSuffix + strings[45]);
					if (!file.exists()) {
						break;
					}
				}
				targetFile = Paths.get(file.toString());
				if (guard != null) {
					break resolveTarget;
				}
			}
			// With handles set, only a path that is neither a directory nor an existing file
			// reaches this check. An empty extension shows an error and aborts; any other
			// non-matching extension is swapped for strings[9], so clip.xyz becomes clip plus that
			// suffix.
			if (!FilenameUtils.getExtension(targetFile.toString()).equalsIgnoreCase(strings[34])) {
				if (EMPTY.equals(FilenameUtils.getExtension(targetFile.toString()))) {
					JOptionPane.showMessageDialog(this, strings[44], strings[5], JOptionPane.ERROR_MESSAGE);
					return false;
				}
				targetFile = Paths
						.get(FilenameUtils.getFullPath(targetFile.toString()) + FilenameUtils.getBaseName(targetFile.toString()) + strings[9]);
			}
		}
		// A null progress makes the bar indeterminate. Otherwise the value is progress times 100,
		// truncated, so 0.456 shows 45, and a value of 1.0 or more first resets the state and then
		// sets 100. A non-null string replaces the bar text.
		ProgressListener progressListener = (progress, string) -> {
			boolean showIndeterminateProgress = progress != null;
			progressBar.setIndeterminate(!showIndeterminateProgress);
			if (showIndeterminateProgress) {
				if (progress >= 1.0f) {
					updateForState(RecordingState.REINITIALIZING);
				}
				progressBar.setValue((int) (progress * 100));
			}
			if (string != null) {
				progressBar.setString(string);
			}
		};
		// Only one session at a time; a second request returns false and the new listener is
		// discarded.
		if (activeSession == null) {
			activeSession = new ScreenRecorder(devicesByName.get(deviceName), progressListener);
		} else {
			return false;
		}
		return activeSession.startRecording(targetFile);
	}

	/**
	 * On a failed stop the session is kept and the state is unchanged, so stop can be pressed
	 * again.
	 */
	private void onStopClicked() {
		modeGroup.clearSelection();
		if (finalizeSession()) {
			updateForState(RecordingState.FINALIZING);
		}
	}

	/**
	 * The session is dropped only when stopRecording reports success.
	 */
	private boolean finalizeSession() {
		if (activeSession.stopRecording()) {
			activeSession = null;
			return true;
		}
		return false;
	}

	/**
	 * Only the buttons change; the recorder is not called, and the result of resumeAllowed is
	 * ignored.
	 */
	private void onPauseClicked() {
		updateForState(RecordingState.PAUSED);
		resumeAllowed();
	}

	/**
	 * Returns false on every call.
	 */
	private boolean resumeAllowed() {
		return false;
	}

	/**
	 * Hides without disposing, so the same dialog can be shown again in the READY state.
	 */
	private void cancelAndHide() {
		reset();
		setVisible(false);
	}

	/**
	 * Ignores the result of stopRecording and clears the session regardless.
	 */
	final void reset() {
		if (activeSession != null) {
			activeSession.stopRecording();
		}
		activeSession = null;
		state = RecordingState.READY;
	}

	/**
	 * The path field is not touched here; only the group buttons and the combo are.
	 */
	private void setControlsEnabled(boolean onOff) {
		Counter2[] guard = getHandles();
		Enumeration<AbstractButton> buttons = modeGroup.getElements();
		// With handles null, the first button is handled before the loop and the loop handles the
		// rest; with handles set, the loop handles them all.
		if (guard == null) {
			buttons.nextElement().setEnabled(onOff);
		}
		while (buttons.hasMoreElements()) {
			buttons.nextElement().setEnabled(onOff);
		}
		deviceCombo.setEnabled(onOff);
	}

	/**
	 * Static, so the value is shared by every dialog; each guard reads it again at call time.
	 */
	public static void setHandles(Counter2[] handles) {
		RecordingDialog.handles = handles;
	}

	public static Counter2[] getHandles() {
		return handles;
	}

	// Decodes the string table: each encoded part is prefixed by its length and
	// XORed with a key and a seven-entry table.
	static {
		// Holds 49 entries; the constructor reads indices up to 48.
		String[] decodingBuffer = new String[49];
		int i = 0;
		// Runs before any instance exists, so guards see a non-null array unless setHandles is
		// called later.
		setHandles(new Counter2[1]);
		String s = "";
		int len = "".length();
		char partLength = ' ';
		int index = -1;
		int key = 82;
		boolean secondPart = false;
		while (true) {
			index++;
			String part = s.substring(index, index + partLength);
			char[] chars = part.toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 37;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 40;
						break;
					case 3:
						mask = 44;
						break;
					case 4:
						mask = 32;
						break;
					case 5:
						mask = 11;
						break;
					default:
						mask = 75;
						break;
				}
				// The mask cycles through seven values by position within the part and is combined
				// with the key of the current pass.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decodingBuffer[i++] = new String(chars).intern();
			// The character right after a part gives the length of the next part, and the
			// increment at the top of the loop steps past it.
			if ((index += partLength) < len) {
				partLength = s.charAt(index);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second pass uses another source, key 113 and a first part length of 20, and the
			// loop stops when that source ends.
			s = "";
			len = "".length();
			partLength = '\u0014';
			index = -1;
			key = 113;
			secondPart = true;
		}
		strings = decodingBuffer;
		FILE_PREFIX = strings[26];
		FILE_SUFFIX = strings[9];
		FILE_EXTENSION = strings[34];
	}
}
