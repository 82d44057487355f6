/*
 * Builds a Swing dialog that records a chosen view to a file. The user picks a source view and an
 * output path, then drives a ScreenRecorder with the record, pause and finish buttons. Each action
 * goes through applyState, which switches a small RecordingState machine and sets which controls
 * are enabled, selected and visible. A progress callback from the recorder drives the progress
 * bar, and a progress value of 1.0 or more returns the dialog to READY. A static initializer fills
 * the string table that supplies every layout constraint, label, icon name and file suffix used
 * here.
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

import lombok.Getter;
import lombok.Setter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class RecordingDialog extends JDialog {
    private final JPanel mainPanel = new JPanel();
    private PathChooserPanel2 pathChooser;
    JComboBox<String> sourceBox;
    /**
     * Stays null between recordings; prepareRecording creates it only when it is null, and
     * finishTask or resetRecording clear it again.
     */
    private ScreenRecorder recorder;
    private final ButtonGroup modeGroup = new ButtonGroup();
    private AbstractButton finishButton = new JButton();
    private AbstractButton pauseButton = new JToggleButton();
    private AbstractButton recordButton = new JToggleButton();
    /**
     * The current UI mode; applyState(null) re-applies it without changing it.
     */
    private RecordingState state = RecordingState.READY;
    /**
     * Maps each view name shown in sourceBox back to its view. It is a HashMap, so the combo order
     * follows hash order, and views with the same name collapse to the last one put.
     */
    Map<String, AppContext> sourcesByName = new HashMap<>();
    private JProgressBar progressBar = new JProgressBar(0, 100);

    public RecordingDialog(Window owner) {
        super(owner);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(new Dimension(650, 530));
        if (owner != null)
            setLocationRelativeTo(owner);

        // Every layout constraint comes from the static string table, so that table must be filled
        // before any instance is built, which static initialization ensures.
        getContentPane().setLayout(new MigLayout("", strings[0], strings[1]));
        mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(mainPanel, strings[4]);
        mainPanel.setLayout(new MigLayout("", strings[27], strings[43]));
        addWindowFocusListener(new WindowFocusListener2(this));

        this.addComponentListener(new ShownRefresher(this));

        // --- source selection ---
        JPanel sourcePanel = new JPanel();
        sourcePanel.setBorder(new TitledBorder(null, strings[34], TitledBorder.LEADING, TitledBorder.TOP, null, null));
        mainPanel.add(sourcePanel, strings[35]);
        sourcePanel.setLayout(new MigLayout("", strings[3], strings[41]));
        sourcePanel.add(new JLabel(strings[42]), strings[37]);

        // Fills the map from the view list taken once, when the dialog is built; views added later
        // do not appear in the combo.
        for (AppContext src : AppContext3.getInstance().getViews().toArray(new AppContext[0])) {
            sourcesByName.put(src.getName(), src);
        }
        DefaultComboBoxModel<String> sourceModel = new DefaultComboBoxModel<>(sourcesByName.keySet().toArray(new String[0]));
        sourceBox = new JComboBox<>(sourceModel);
        // Turns the selected name back into its view; switchSource ignores the change unless a
        // recorder already exists.
        sourceBox.addActionListener(e -> switchSource(sourcesByName.get(sourceBox.getSelectedItem())));
        sourcePanel.add(sourceBox, strings[38]);

        // --- path chooser ---
        Projector3 projector = App.getInstance().getProjector();
        String defaultPath = Settings.getInstance().getExportDirectory(projector).resolve(strings[11]).toString();
        pathChooser = new PathChooserPanel2(this, null, null, strings[16], defaultPath, strings[9], false, false, true);
        pathChooser.setTitle(strings[31]);
        pathChooser.setPathFromString(defaultPath);
        mainPanel.add(pathChooser, strings[18]);

        // --- progress bar ---
        {
            JPanel progressPanel = new JPanel();
            progressPanel.setLayout(new MigLayout("", strings[23], strings[8]));
            progressBar.setString(strings[24]);
            progressBar.setVisible(false);
            progressBar.setValue(0);
            progressPanel.add(progressBar, strings[35]);
            mainPanel.add(progressPanel, strings[20]);
        }

        // --- control buttons ---
        JPanel controlPanel = new JPanel();
        FlowLayout flowLayout = (FlowLayout) controlPanel.getLayout();
        flowLayout.setVgap(0);
        flowLayout.setHgap(0);
        mainPanel.add(controlPanel, strings[30]);

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setBorder(new TitledBorder(null, strings[40], TitledBorder.LEADING, TitledBorder.TOP, null, null));
        controlPanel.add(buttonsPanel);

        // Record button
        modeGroup.add(recordButton);
        recordButton.setBounds(new Rectangle(2, 2, 2, 2));
        buttonsPanel.add(recordButton);
        recordButton.setPreferredSize(new Dimension(100, 100));
        recordButton.setToolTipText(strings[17]);
        recordButton.setIcon(IconLoader.loadIcon(strings[5], strings[28], 100));
        recordButton.setSelectedIcon(IconLoader.loadIcon(strings[2], strings[39], 100));
        recordButton.addActionListener(e -> startRecording());

        // Pause button
        modeGroup.add(pauseButton);
        pauseButton.setBounds(new Rectangle(2, 2, 2, 2));
        buttonsPanel.add(pauseButton);
        pauseButton.setPreferredSize(new Dimension(100, 100));
        pauseButton.setToolTipText(strings[29]);
        pauseButton.setIcon(IconLoader.loadIcon(strings[2], strings[12], 100));
        pauseButton.setSelectedIcon(IconLoader.loadIcon(strings[2], strings[13], 100));
        pauseButton.addActionListener(e -> pauseRecording());

        // Finish button
        modeGroup.add(finishButton);
        finishButton.setBounds(new Rectangle(2, 2, 2, 2));
        buttonsPanel.add(finishButton);
        finishButton.setPreferredSize(new Dimension(100, 100));
        finishButton.setToolTipText(strings[45]);
        finishButton.setIcon(IconLoader.loadIcon(strings[2], strings[7], 100));
        finishButton.setPressedIcon(IconLoader.loadIcon(strings[2], strings[25], 100));
        finishButton.addActionListener(e -> finishRecording());

        // --- bottom buttons ---
        {
            JPanel buttonPanel = new JPanel();
            getContentPane().add(buttonPanel, strings[6]);
            buttonPanel.setLayout(new MigLayout("", strings[36], strings[26]));

            JButton closeButton = new JButton(strings[19]);
            closeButton.setActionCommand(strings[46]);
            closeButton.addActionListener(l -> closeDialog());
            buttonPanel.add(closeButton, strings[10]);
        }

        // applyState(null) applies the initial READY state to the new buttons, and setVisible
        // comes last so the dialog appears fully built.
        addWindowListener(createWindowListener());
        applyState(null);
        setVisible(true);
    }

    private WindowAdapter createWindowListener() {
        return new CloseWindowListener(this);
    }

    /**
     * Retargets a running recorder only when the source really differs, so reselecting the same
     * view has no effect.
     */
    private void switchSource(AppContext source) {
        if (recorder != null && !recorder.getSource().equals(source)) {
            recorder.setSource(source);
        }
    }

    /**
     * A null argument keeps the stored state and only refreshes the controls. The pause button is
     * hidden on every call, whatever the state.
     */
    private void applyState(RecordingState state) {

        if (state != null)
            this.state = state;

        pauseButton.setVisible(false);

        switch (this.state) {
            // Clears all buttons and the progress bar, then recurses into READY so the dialog ends
            // up ready for a new recording.
            case REINITIALIZING -> {
                progressBar.setValue(0);
                progressBar.setVisible(false);
                recordButton.setEnabled(false);
                pauseButton.setEnabled(false);
                finishButton.setEnabled(false);
                recordButton.setSelected(false);
                pauseButton.setSelected(false);
                finishButton.setSelected(false);
                applyState(RecordingState.READY);
            }
            case READY -> {
                sourceBox.setEnabled(true);
                pathChooser.setEnabled(true);
                recordButton.setEnabled(true);
                pauseButton.setEnabled(false);
                finishButton.setEnabled(false);
                recordButton.setSelected(false);
                pauseButton.setSelected(false);
                finishButton.setSelected(false);
            }
            case PAUSED -> {
                recordButton.setEnabled(true);
                pauseButton.setEnabled(false);
                finishButton.setEnabled(true);
                recordButton.setSelected(false);
                pauseButton.setSelected(true);
                finishButton.setSelected(false);
            }
            case RECORDING -> {
                recordButton.setEnabled(true);
                // While recording, the record toggle shows its selected icon even when disabled;
                // FINALIZING sets it back to the plain icon.
                recordButton.setDisabledIcon(recordButton.getSelectedIcon());
                pauseButton.setEnabled(true);
                finishButton.setEnabled(true);
                recordButton.setSelected(true);
                pauseButton.setSelected(false);
                finishButton.setSelected(false);
                pathChooser.setEnabled(false);
                progressBar.setVisible(true);
                progressBar.setStringPainted(true);
            }
            case FINALIZING -> {
                progressBar.setVisible(true);
                progressBar.setStringPainted(true);
                // Disables the three mode buttons and the source box; the path chooser is left as
                // RECORDING set it.
                setControlsEnabled(false);
                recordButton.setDisabledIcon(recordButton.getIcon());
                recordButton.setSelected(false);
                pauseButton.setSelected(false);
                finishButton.setSelected(false);
            }
            default -> {
                Logs.LOGGER.error(strings[47]);
            }
        }
        revalidate();
        repaint();
    }

    /**
     * On failure the button group selection is cleared, so the record toggle pops back up instead
     * of staying pressed.
     */
    private void startRecording() {
        if (prepareRecording())
            applyState(RecordingState.RECORDING);
        else
            modeGroup.clearSelection();
    }

    /**
     * Resolves the final output path from the chosen path, then starts a new recorder with a
     * progress listener. It returns false when the user must fix the extension, when a recorder
     * already exists, or when startRecording fails.
     */
    private boolean prepareRecording() {
        Path base = pathChooser.getPath();
        String fileName = sourceBox.getSelectedItem().toString();

        if (base.toFile().isDirectory()) {
            // first numbered file name inside the directory that is not taken yet
            int i = 0;
            String n = "";
            File outputFile;
            do {
                // The candidate is joined straight onto the directory path string. The first try
                // has no number; if that file exists, n becomes "1", then "2", and so on, so with
                // the plain name and 1 already taken the file ends up numbered 2.
                outputFile = new File(base.toString() + fileName + "" + strings[33] + n + "" + strings[48].toLowerCase());
                n = String.valueOf(++i);
            } while (outputFile.exists());
            base = Paths.get(outputFile.toString());
        } else if (base.toFile().exists()) {
            // the chosen file exists: append a number until the name is free
            int i = 0;
            String alt = "";
            File altFile;
            do {
                // Keeps the folder and base name but always uses the table suffix, trying no
                // number first and then 1, 2 and so on until no file with that name exists.
                altFile = new File(FilenameUtils.getFullPath(base.toString()) + "" + FilenameUtils.getBaseName(base.toString()) + alt + strings[32]);
                alt = String.valueOf(++i);
            } while (altFile.exists());
            base = Paths.get(altFile.toString());
        } else {
            String ext = FilenameUtils.getExtension(base.toString());
            // Example: a new path ending in a different extension keeps its folder and base name
            // and gets defaultExtension instead, while a path with no extension shows an error and
            // aborts.
            if (!ext.equalsIgnoreCase(fileExtension)) {
                if ("".equals(FilenameUtils.getExtension(base.toString()))) {
                    JOptionPane.showMessageDialog(this, strings[22], strings[15], JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                base = Paths.get(FilenameUtils.getFullPath(base.toString()) + FilenameUtils.getBaseName(base.toString()) + defaultExtension);
            }
        }

        // Prepare progress listener for recorder
        ProgressListener listener = (progress, message) -> {
            // A null progress switches the bar to indeterminate; a value such as 0.42 becomes 42
            // on the 0 to 100 scale.
            boolean hasProgress = progress != null;
            progressBar.setIndeterminate(!hasProgress);

            if (hasProgress) {
                // At completion the state resets first, which zeroes and hides the bar, and then
                // the value is set, so the hidden bar ends at 100.
                if (progress >= 1.0f) {
                    applyState(RecordingState.REINITIALIZING);
                }
                progressBar.setValue((int) (progress * 100));
            }

            if (message != null)
                progressBar.setString(message);
        };

        // Start recorder
        if (recorder == null) {
            // The recorder takes the view for the currently selected name, not the path; fileName
            // here is that view name.
            recorder = new ScreenRecorder(sourcesByName.get(fileName), listener);
            return recorder.startRecording(base);
        }
        return false;
    }

    /**
     * The selection is cleared before stopping, so even a failed stop leaves no button pressed,
     * but only a successful stop moves to FINALIZING.
     */
    private void finishRecording() {
        modeGroup.clearSelection();
        if (finishTask())
            applyState(RecordingState.FINALIZING);
    }

    /**
     * Needs a live recorder, which holds whenever finish is enabled, since only RECORDING and
     * PAUSED enable it. The reference is dropped only when stopping succeeds, so a failed stop
     * keeps the same recorder.
     */
    private boolean finishTask() {
        if (recorder.stopRecording()) {
            recorder = null;
            return true;
        } else
            return false;
    }

    private void pauseRecording() {
        applyState(RecordingState.PAUSED);
        canResume();
    }

    private boolean canResume() {
        return false;
    }

    /**
     * Stops any recording before hiding the dialog; the dialog is hidden, not disposed, by this
     * path.
     */
    private void closeDialog() {
        resetRecording();
        setVisible(false);
    }

    /**
     * Stops any active recorder and resets the state to READY.
     */
    final void resetRecording() {
        // The stop result is ignored here, unlike in finishTask, and the recorder is dropped in
        // either case.
        if (recorder != null)
            recorder.stopRecording();
        recorder = null;
        // Sets the field directly without applyState, so the buttons are not refreshed until the
        // next applyState call.
        state = RecordingState.READY;
    }

    /**
     * Walks the button group, which holds the record, pause and finish buttons, and also toggles
     * the source box.
     */
    private void setControlsEnabled(boolean enabled) {
        Enumeration<AbstractButton> rbs = modeGroup.getElements();
        while (rbs.hasMoreElements()) {
            rbs.nextElement().setEnabled(enabled);
        }
        sourceBox.setEnabled(enabled);
    }

    protected static final String sharedLabel;

    private final static String EMPTY = "";
    protected static final String defaultExtension;
    protected static final String fileExtension;
    /**
     * Filled once by the static initializer below; the constructor and methods read fixed indices
     * from it, and sharedLabel, defaultExtension and fileExtension are copied from it.
     */
    private static final String[] strings;

    static {
        // unpack the length-prefixed, XOR-masked string table (two packed blocks)
        String[] temp = new String[49];
        int count = 0;
        // Starts the shared handle array as four empty slots through the Lombok-generated setter.
        setSharedHandles(new Diagnostics[4]);
        String data = "";
        int dataLength = data.length();
        // The first chunk's length, the key seed and the read position are preset; pos starts at
        // -1 because each pass pre-increments it past a length character.
        int chunkLength = 19;
        int seed = 119;
        int pos = -1;
        while (true) {
            char[] chars = data.substring(++pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask repeats every seven characters and is XORed with the seed, so the same
                // character decodes differently by position and by block.
                switch (j % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 92;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ mask));
                j++;
            } while (j < chars.length);
            temp[count++] = new String(chars).intern();
            // After a chunk, the character at the new position gives the next chunk's length, and
            // reading goes on while data remains in the block.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // Seed 27 marks the second block, so the loop ends after that block and decodes
            // exactly two blocks.
            if (seed == 27) {
                break;
            }
            // Switches to the second block with its own first chunk length and seed, restarting
            // the position.
            data = "";
            dataLength = data.length();
            chunkLength = 38;
            seed = 27;
            pos = -1;
        }
        strings = temp;
        sharedLabel = strings[44];
        defaultExtension = strings[21];
        fileExtension = strings[14];
    }

    /**
     * Lombok generates a static getter and setter for this array, which the initializer above
     * sets.
     */
    @Getter
    @Setter
    private static Diagnostics[] sharedHandles;

}
