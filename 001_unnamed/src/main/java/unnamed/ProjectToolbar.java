/*
 * Builds a Swing toolbar of shortcut buttons for one project. The constructor stores the required
 * project and then calls buildButtons, which appends the buttons in a fixed order, each through
 * its own add method. Labels and tooltips come from a static string table that is filled once when
 * the class loads. Each button's listener hands the project, or values derived from it, to App,
 * the project itself, ExportSource, CollectionUtil or FileExporter. Some buttons are added or
 * enabled only when feature flags, the current AppContext3 or an export source allow it.
 */
package unnamed;

import annotations.NonNull;

import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * A toolbar containing shortcuts for common project-related actions.
 */
public class ProjectToolbar extends ButtonPanelBase {

    private static final long serialVersionUID = 1L;

    /**
     * Each button field is set only when its add method gets past its early-return checks, so a
     * skipped button leaves its field null.
     */
    private JButton addButton;
    private JButton removeButton;
    private JButton licensedButton;
    private JButton toolbarButton;
    private JButton settingsButton;
    private JButton csvButton;
    private JButton outputFolderButton;
    private JButton scanButton;

    /**
     * Checked non-null in the constructor and captured by every button listener, so clicks act on
     * the project given at construction time.
     */
    @NonNull
    private Geometry2 project;

    /**
     * Filled once by the static initializer; the add methods read fixed indexes from it for
     * labels, tooltips, paths and launch targets.
     */
    private static final String[] strings;

    // Decodes the obfuscated string table
    static {
        // Holds 21 results; count is the next free slot and grows by one per decoded segment.
        String[] decoded = new String[21];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        // The first segment of each block has a fixed length; every later segment's length is read
        // from the character that follows the previous segment.
        int partLength = 19;
        int offset = -1;
        int key = 120;
        boolean lastBlock = false;

        while (true)
        {
            // Steps past the length character; starting offset at -1 makes the first segment begin
            // at index 0.
            offset++;
            char[] array = encoded.substring(offset, offset + partLength).toCharArray();
            int i = 0;

            do {
                int mask;
                // The mask cycles with period 7 and each character is XORed with key ^ mask, so
                // for i = 8 the mask is 14 and, with key 120, the XOR value is 118.
                switch (i % 7) {
                    case 0:
                        mask = 38;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 9;
                        break;
                    default:
                        mask = 116;
                        break;
                }
                array[i] = (char) (array[i] ^ (key ^ mask));
                i++;
            }
            while (i < array.length);

            decoded[count++] = new String(array).intern();

            // Moves to the character after the segment; if text remains, that character is the
            // next length, and the offset++ at the top of the loop skips over it.
            offset += partLength;
            if (offset < length) {
                partLength = encoded.charAt(offset);
                continue;
            }
            // The loop ends only when the second block runs out; when the first block runs out,
            // its state is reset for the second block.
            if (lastBlock) {
                break;
            }
            // switch to the second encoded block
            encoded = "";
            length = encoded.length();
            // The second block starts with a fixed length of 21 and uses key 69 in place of 120.
            partLength = 21;
            offset = -1;
            key = 69;
            lastBlock = true;
        }

        strings = decoded;
    }

    /**
     * The superclass is set up first. requireNonNull throws before any button is built, because
     * every add method reads project.
     */
    public ProjectToolbar(AppContext5 context, int style, Geometry2 project) {
        super(context, style);
        this.project = Objects.requireNonNull(project);
        buildButtons();
    }

    /**
     * Insertion order is the on-screen order; the settings and output-folder methods add their own
     * separators. The method always returns true.
     */
    public final boolean buildButtons() {
        addAddButton();
        addRemoveButton();
        addLicensedButton();
        addOptionalButton();
        addSettingsButton();
        addCsvButton();
        addOutputFolderButton();
        addScanButton();
        return true;
    }

    private void addAddButton() {
        final List strings2 = ButtonFactory.toList(new String[]{strings[18]});
        addButton = ButtonFactory.create(
                LocalizedString.empty,
                strings2,
                getIcon(),
                null,
                null,
                new LocalizedString(strings[13]),
                getStyle()
        );
        // A new context string is created on each click, and the save goes through the App
        // singleton.
        addButton.addActionListener(e -> {
            LocalizedString context = new LocalizedString(strings[16]);
            App.instance().saveProject(project, context);
        });
        add(addButton);
    }

    private void addRemoveButton() {
        final List strings2 = ButtonFactory.toList(new String[]{strings[20]});
        removeButton = ButtonFactory.create(
                LocalizedString.empty,
                strings2,
                getIcon(),
                null,
                null,
                new LocalizedString(strings[3]),
                getStyle()
        );
        removeButton.addActionListener(e -> App.instance().closeProject(project));
        add(removeButton);
    }

    /**
     * Only added when the MSCREATOR flag is on; this button and the next pass an empty icon
     * string.
     */
    private void addLicensedButton() {
        if (!FeatureFlags2.MSCREATOR.isEnabled()) {
            return;
        }
        final List strings2 = ButtonFactory.toList(new String[]{strings[1]});
        licensedButton = ButtonFactory.create(
                LocalizedString.empty,
                strings2,
                "",
                null,
                null,
                new LocalizedString(strings[4]),
                getStyle()
        );
        // The click casts project to Projector3, so a project of any other type throws
        // ClassCastException there.
        licensedButton.addActionListener(e -> ExportSource.open((Projector3) project));
        add(licensedButton);
    }

    private void addOptionalButton() {
        final AppContext3 context = AppContext3.getCurrent();
        // && binds tighter than ||, so the button is skipped when there is no context, or when the
        // context is inactive and the flag is off; an active context with the flag off still shows
        // it.
        if (context == null || !context.isActive() && !FeatureFlags2.MSCREATOR.isEnabled()) {
            return;
        }
        final List strings2 = ButtonFactory.toList(new String[]{strings[10]});
        licensedButton = ButtonFactory.create(
                LocalizedString.empty,
                strings2,
                "",
                null,
                null,
                new LocalizedString(strings[11]),
                getStyle()
        );
        licensedButton.addActionListener(actionEvent -> project.reload());
        add(licensedButton);
    }

    private void addSettingsButton() {
        // The separator places settings and the buttons after it in a new group.
        add(new JToolBar.Separator());
        final List strings2 = ButtonFactory.toList(new String[]{strings[14]});
        settingsButton = ButtonFactory.create(
                LocalizedString.empty,
                strings2,
                getIcon(),
                null,
                null,
                new LocalizedString(strings[8]),
                getStyle()
        );
        settingsButton.addActionListener(e -> {
            // A new dialog is created on every click and shown by the owner.
            ButtonDialog dialog = project.createDialog();
            getOwner().show(dialog);
        });
        add(settingsButton);
    }

    private void addCsvButton() {
        // The source is checked only at build time: if it is null, no CSV button is added, and the
        // listener uses the captured source.
        ExportSource source = project.getContext().getProject();
        if (source == null) {
            return;
        }
        final LocalizedString tooltip = new LocalizedString(strings[15]);
        final List strings2 = ButtonFactory.toList(new String[]{strings[7]});
        csvButton = ButtonFactory.create(
                LocalizedString.empty,
                strings2,
                getIcon(),
                null,
                null,
                tooltip,
                getStyle()
        );
        csvButton.addActionListener(e -> exportCsv(source, tooltip));
        add(csvButton);
    }

    private void addScanButton() {
        final LocalizedString tooltip = new LocalizedString(strings[5]);
        final List strings2 = ButtonFactory.toList(new String[]{strings[6]});
        scanButton = ButtonFactory.create(
                LocalizedString.empty,
                strings2,
                "",
                null,
                null,
                tooltip,
                getStyle()
        );
        // Both paths are resolved once, at build time, against getFolder(false). The launch
        // arguments alternate between key and value.
        String input = (project != null)? project.getFolder(false).resolve(strings[12]).toAbsolutePath().toString() : "";
        String output = (project != null)? project.getFolder(false).resolve(strings[2]).toAbsolutePath().toString() : "";
        scanButton.addActionListener(e -> CollectionUtil.launch(
                strings[17],
                new String[]{
                        PathKeys.FOLDER_INPUT_PATH.getValue(),
                        input,
                        PathKeys.FOLDER_OUTPUT_PATH.getValue(),
                        output}));
        // Enabled only when debugging is off and the scan flag is on; the button is still added
        // when it is disabled.
        scanButton.setEnabled(!DebugFlags.isEnabled() && FeatureFlags2.MSCREATOR_SCAN.isEnabled());
        add(scanButton);
    }

    private void addOutputFolderButton() {

        add(new JToolBar.Separator());
        final LocalizedString tooltip = new LocalizedString(strings[9]);
        final List strings2 = ButtonFactory.toList(new String[]{strings[19]});
        outputFolderButton = ButtonFactory.create(
                LocalizedString.empty,
                strings2,
                "",
                null,
                null,
                tooltip,
                getStyle()
        );
        // Unlike the scan button, this uses getFolder(true) itself rather than a child path.
        String output = (project != null)? project.getFolder(true).toAbsolutePath().toString() : "";
        outputFolderButton.addActionListener(e -> CollectionUtil.launch(
                strings[0],
                new String[]{
                        PathKeys.FOLDER_OUTPUT_PATH.getValue(),
                        output}));
        outputFolderButton.setEnabled(!DebugFlags.isEnabled() && FeatureFlags2.MSCREATOR_SCAN.isEnabled());
        add(outputFolderButton);
    }

    /**
     * Static, so it can be called without a toolbar; it always exports in CSV format, using the
     * tooltip text as its third argument.
     */
    public static void exportCsv(ExportSource project, LocalizedString tooltip) {
        FileExporter.exportToTarget(FileFormat.CSV, project, tooltip);
    }

}
