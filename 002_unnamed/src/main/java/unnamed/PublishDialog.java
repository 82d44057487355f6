/*
 * Edits a project's title, description, date, stage and patch mode in a modal dialog, and moves
 * the project through design, compiled and published build states. syncFields(false) loads the
 * fields from the project and syncFields(true) writes them back. Each edit marks the dialog dirty,
 * which enables the continue button and blocks the primary action until the changes are applied.
 * The primary button starts a build through ActionRegistry; its future leads to onPublishSuccess
 * or revertToDesign, and both end in finish. A compiled build can then be copied to a chosen
 * folder, and the int state field with the pending and modified flags decides which buttons are
 * enabled.
 */
package unnamed;

import app.layer.Stage;
import app.layer.PatchMode;
import app.layer.BuildState;
import app.layer.Project;
import app.layer.ActionRegistry;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;
import org.jdesktop.swingx.JXDatePicker;

/**
 * Accepts every key event through KeyFilter; showModal returns the changed flag once the dialog is
 * hidden.
 */
public class PublishDialog extends JDialog implements KeyFilter
{

	private static final String tag;
	private static final long serialVersionUID = 1l;


/**
 * The project being edited; it is transient, so it is left out if the dialog is serialized.
 */
private transient Project document;
private JTextField titleField;
private JTextArea descriptionArea;
private JXDatePicker datePicker;
private JComboBox<String> stageCombo;
private JButton closeButton;
private JButton continueButton;
private JButton confirmButton;
/**
 * Returned by showModal; applyChanges sets it from pending or modified, and a successful build
 * clears it.
 */
private boolean changed = false;
private BuildState mode;
private JComboBox<String> patchCombo;
private PatchMode patchMode;
/**
 * 0 when idle, 1 while a build runs, 2 once the project is compiled or published; buttons and
 * several actions check it to refuse work during a build.
 */
private int state = 0;
private JLabel statusLabel;
/**
 * pending means edits are not yet written to the project, which disables the primary button;
 * modified means the dialog holds unsaved changes, which disables the close button; syncFields
 * copies modified into pending.
 */
private boolean pending = false;
private boolean modified = false;
private JButton applyButton;
/**
 * Registry suspension state saved by startPublish before it suspends the registry; finish puts it
 * back.
 */
private boolean restoreFlag;

public Project getDocument() {
	return document;
}
/**
 * Called by every field listener; enabling continue and disabling confirm forces edits to be
 * applied before a build. Apply stays disabled while the patch mode is DISABLED.
 */
private void markDirty() {
	modified = true;
	pending = true;
	continueButton.setEnabled(true);
	confirmButton.setEnabled(false);
	applyButton.setEnabled(patchMode != PatchMode.DISABLED);}

public PublishDialog(Window parent, Project document)
{
	// Application-modal, so the setVisible call in showModal blocks until the dialog is hidden.
	super(parent, LocalizedMessage.format(strings[14]), Dialog.ModalityType.APPLICATION_MODAL);
	this.document = document;
	int theme = DisplaySettingsDialog.getTheme();

	getContentPane().setLayout(new MigLayout("", strings[ 31],
			strings[ 0]));
	JLabel titleLabel = new JLabel(LocalizedMessage.format(strings[ 50]));
	getContentPane().add(titleLabel, strings[ 29]);
	titleField = new JTextField();
	getContentPane().add(titleField, strings[ 40]);
	JLabel datePickerLabel = new JLabel(LocalizedMessage.format(strings[ 39]));
	getContentPane().add(datePickerLabel, strings[ 66]);
	descriptionArea = new JTextArea();
	descriptionArea.setFont(datePickerLabel.getFont());
	descriptionArea.setLineWrap(true);
	descriptionArea.setWrapStyleWord(true);
	JScrollPane meTextAreaScrollPane = new JScrollPane(descriptionArea);

	getContentPane().add(meTextAreaScrollPane, strings[ 32]);
	JLabel dateLabel = new JLabel(LocalizedMessage.format(strings[ 43]));
	getContentPane().add(dateLabel, strings[ 25]);
	datePicker = new JXDatePicker();

	getContentPane().add(datePicker,strings[62 ]);
	JLabel stageLabel = new JLabel(LocalizedMessage.format(strings[ 20]));
	getContentPane().add(stageLabel,strings[ 44]);
	// NONE is left out of the list; getSelectedStage and setStage offset the index by one to
	// account for it.
	Vector<String> comboBoxList = new Vector<String>(Stage.values().length);
	for (Stage value : Stage.values()) 
		if (value != Stage.NONE)
			comboBoxList.add(value.getLabel());
	stageCombo  = new JComboBox<String>(comboBoxList);

	getContentPane().add(stageCombo, strings[ 18]);
	JLabel patchLabel = new JLabel(LocalizedMessage.format(strings[ 21]));
	getContentPane().add(patchLabel, strings[ 64]);
	// The order of these three entries is the combo index read by getSelectedPatchMode and written
	// by setPatchMode.
	Vector<String> patchModes = new Vector<String>( );
	patchModes.add( LocalizedMessage.format(strings[ 63]) ) ;
	patchModes.add(LocalizedMessage.format( strings[ 30]) ) ;
	patchModes.add( LocalizedMessage.format(strings[ 24]) ) ;

	patchCombo = new JComboBox<String>(patchModes);
	getContentPane().add(patchCombo  ,strings[ 19]);

	JLabel statusTextLabel = new JLabel(LocalizedMessage.format(strings[ 60]));
	getContentPane().add(statusTextLabel, strings[ 6]);
	statusLabel = new JLabel(strings[ 58]);
	getContentPane().add(statusLabel, strings[ 16]);
	applyButton = new JButton(
			LocalizedMessage.format(strings[ 68]));
	getContentPane().add(applyButton, strings[ 61]);
	applyButton.addActionListener(e->confirmSave());

	continueButton = new JButton();
	continueButton.setIcon(ImageIcons.loadIcon(strings[ 37], strings[ 4],
			12));

	getContentPane().add(continueButton, strings[ 51]);

	confirmButton = new JButton(LocalizedMessage.format(strings[ 52]));
	getContentPane().add(confirmButton, strings[ 22]);
	closeButton = new JButton();
	closeButton.setIcon(ImageIcons.loadIcon(strings[ 45], strings[ 55],
			12));
	getContentPane().add(closeButton, strings[ 33]);

	pack();
	setLocationRelativeTo(parent);

	// Fields are filled before addListeners runs, so loading the project's values does not fire
	// markDirty.
	syncFields(false);
	addListeners();
	if (Counter2.getCount() != 0)
		DisplaySettingsDialog.setTheme(++theme);
}
/**
 * Opens the patch settings dialog for the selected patch mode, converted to EffectMode by constant
 * name. On confirmation the project is released and put back into design state, and the window
 * ignores close requests; returns whether the user confirmed.
 */
private boolean confirmSave() 
{
	boolean ok = PatchSettingsDialog.showPatchDialog(
            SwingUtilities.getWindowAncestor(this), app.effect.EffectMode.valueOf(getSelectedPatchMode().name()), false);
	if (ok) {
	    releaseDocument();
	    modified = true;
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            switchToDesign();
	    updateButtons();
	    updateEnabled();
	}
    	return ok;
}

/**
 * Releases one project through the registry by wrapping it in a single-element list.
 */
public static void closeDocument(Project doc)
{
	ActionRegistry.getInstance().releaseProjects(Arrays.asList(doc),  false);
}
	private void releaseDocument() {
            closeDocument( document);
	}
/**
 * Marks pending, opens an edit on the project and moves it to design state with the state counter
 * reset to 0.
 */
private void switchToDesign() {
    pending=true;
    document.beginEdit();
    setMode(BuildState.DESIGN, 0);}

/**
 * Every field edit routes to markDirty; the patch listener first reads the combo into patchMode,
 * so markDirty's apply-button check sees the new choice.
 */
private void addListeners()
{
	UiStyles.addTextChangeListener(titleField,
			e -> markDirty());
	UiStyles.addTextChangeListener(descriptionArea,
			e -> markDirty());

	datePicker.addActionListener( e->markDirty()  );
	stageCombo.addActionListener( e-> markDirty()  );
	patchCombo.addActionListener( e->{ getSelectedPatchMode(); markDirty() ;} );

	continueButton.addActionListener(e -> applyChanges());
	confirmButton.addActionListener( e -> handlePrimary() );
	closeButton.addActionListener(e -> hideDialog());
}


	/**
	 * Writes the fields into the project inside a beginEdit/endEdit pair. changed is computed
	 * before modified is cleared, so edits since the last apply still count; syncFields then
	 * copies the cleared modified flag into pending.
	 */
	private void applyChanges() {
		changed = pending || modified;
		document.beginEdit();
		modified = false;
		syncFields(true);
		releaseDocument();		
		document.endEdit();}

	/**
	 * Picks the step from the project's build state through getTypeIndexMap: design (1) starts a
	 * build, compiled (2) goes straight to copyPublished, published (3) only calls markCompiled,
	 * and anything else just refreshes enabling. Once a build has started, state is 1, so the
	 * copyPublished that follows returns false at once.
	 */
	private void handlePrimary() {
		boolean skip = DisplaySettingsDialog.getThemeMode() != 0;
		switch (getTypeIndexMap()[document.getBuildState().ordinal()])
		{
		case 1:
			startPublish();
			if (skip) {
				updateEnabled();
				return;
			}
			break;
		case 2:
			break;
		case 3:
			markCompiled(); 
			updateEnabled();
			return;
		default:
			updateEnabled();
			return;
		}
		copyPublished();
		if (skip) {
			updateEnabled();
			return;
		}
		markCompiled();
		updateEnabled();
	}

	/**
	 * Outside a build it hides the dialog; during a build (state 1) it asks the registry to cancel
	 * and resets state to 0 instead of closing.
	 */
	private void hideDialog() {
		int theme = DisplaySettingsDialog.getTheme();

		if (state != 1)
		{
			setVisible(false);
			if (theme == 0)
				return;
		}
		// while publishing the close button cancels the running build
		ActionRegistry.getInstance().cancel();
		state = 0;
	}

	/**
	 * Sets the button texts and icons from state and build state: the close text differs while
	 * building, and the primary button takes the label and icon for the mode through
	 * getTypeIndexMap. The labeled block lets a chosen case leave before the later assignments.
	 */
	private void updateButtons() {
		String nextTxt, closeTxt, continueTxt;
		boolean skip = DisplaySettingsDialog.getThemeMode() != 0;
		BuildState mode = getMode();
		ImageIcon nextIcon;
		continueTxt = LocalizedMessage.format(strings[54]);
		closeTxt = LocalizedMessage.format(
				state != 1 ? strings[41] : strings[38]);
		optimized:
		{
		if (state == 1)
		{
			nextTxt = LocalizedMessage.format(strings[7]);
			nextIcon = ImageIcons.loadIcon(strings[11],
					strings[12], 16);
			if (skip)
				break optimized;
		}
		switch (getTypeIndexMap()[mode.ordinal()])
		{
		case 1:
			nextTxt = LocalizedMessage.format(strings[53]);
			nextIcon = ImageIcons.loadIcon(strings[9],
					strings[28], 16);
			if (skip) break optimized;
		case 2: 
			nextTxt = LocalizedMessage.format(strings[ 13]);
			nextIcon = ImageIcons.loadIcon(strings[ 45],
					strings[ 67], 16);
			if (skip) break optimized;
		case 3:
			nextTxt = LocalizedMessage.format( strings[48]);
			nextIcon = ImageIcons.loadIcon(strings[49],
					strings[15], 16);
			if (skip) break optimized;
		default:
			nextTxt = "";
			nextIcon = ImageIcons.loadIcon(strings[ 35], "", 16);
		}
		}
		confirmButton.setText(nextTxt);
		confirmButton.setIcon(nextIcon);
		continueButton.setText(continueTxt);
		closeButton.setText(closeTxt);
		applyButton.setIcon(ImageIcons.loadIcon(strings[26],
				strings[ 36], 16));
	}

	private Stage getSelectedStage()
	{
		// The combo index plus one gives the Stage ordinal, because the combo leaves out NONE.
		return Stage.values()[stageCombo.getSelectedIndex()+1];
	}

	private BuildState getMode() {
		return mode;
	}
	/**
	 * Maps the combo index to a PatchMode and stores it in patchMode as a side effect; with skip
	 * set, index 1 gives DEMO_PATCH, index 2 gives DEMO_HQ_FLATTEN and any other index gives
	 * DISABLED.
	 */
	private PatchMode getSelectedPatchMode() {
		boolean skip = DisplaySettingsDialog.getThemeMode() != 0;
	switch ( patchCombo.getSelectedIndex() ) {
	case 1:
	    patchMode = PatchMode.DEMO_PATCH;
	    if (skip) break;
	case 2:
	    patchMode = PatchMode.DEMO_HQ_FLATTEN;			
	    if (skip) break;
	default:
	    patchMode = PatchMode.DISABLED;
		break;
	}
	return patchMode;
}
	/**
	 * Notifies the registry only when the mode actually changes, then selects the combo entry
	 * through getPatchIndexMap; with skip set, DEMO_PATCH (3) selects index 1 and DEMO_HQ_FLATTEN
	 * (4) selects index 2, while other modes get index 0.
	 */
	private void setPatchMode(PatchMode mode) {
	    boolean skip = DisplaySettingsDialog.getThemeMode() != 0;
		if (patchMode !=  mode) 
			 ActionRegistry.getInstance().patchModeChanged();
		patchMode = mode;
	int index;
	switch( getPatchIndexMap()[ patchMode.ordinal() ] ) {
	case 3:			index = 1; if (skip) break;
	case 4:			index = 2; if (skip) break;
	default: 			index = 0; 
	}
	patchCombo.setSelectedIndex( index );
	
}

@Override
public boolean accepts( final KeyEvent ke )
{
	return true;
}

/**
 * register and unregister bracket the blocking setVisible, so AppContext2 knows the dialog exactly
 * while it is shown.
 */
public boolean showModal()
{
	AppContext2.getInstance().register(this);
	setVisible(true);
	AppContext2.getInstance().unregister(this);
	return changed;
}
/**
 * With sync true the fields are written to the project, and a project that needs a rebuild drops
 * back to design state; with theme 0 it stops there. Otherwise, and with sync false, the fields
 * are reloaded from the project. Either way pending takes the value of modified and the buttons
 * are refreshed.
 */
private void syncFields( boolean sync ) {
	int theme = DisplaySettingsDialog.getTheme();

	if (sync) {
		document.setTitle(titleField.getText());
		document.setDescription(descriptionArea.getText());
		document.setDate(datePicker.getDate());
		document.setStage(getSelectedStage());
		if (document.needsRebuild())
			setMode( BuildState.DESIGN, 0);
		document.setPatchMode( getSelectedPatchMode());
		if (theme == 0) {
			pending = modified;
			updateButtons();
			updateEnabled();
			return;
		}
	}
	titleField.setText(document.getTitle());
	descriptionArea.setText(document.getDescription());
	datePicker.setDate(document.getDate());
	setStage(document.getStage());
	patchMode = document.getPatchMode(); 
	setPatchMode( patchMode); 			
	// Takes the project's build state but keeps the current state counter.
	setMode( document.getBuildState() , state);
	pending = modified;
	updateButtons();
	updateEnabled();		
}
	private void setStage(Stage stage) {
		document.setStage( stage);
		stageCombo.setSelectedIndex(stage.ordinal()-1);
	}

	/**
	 * Stores the state counter and mode and pushes the mode into the project. The status label
	 * shows the mode's own label only when this project is the registry's current one.
	 */
	private void setMode(BuildState mode, int state) {
		int theme = DisplaySettingsDialog.getTheme();
		
		this.state = state;
		this.mode = mode;
		document.setBuildState( mode);
		
		if (document == ActionRegistry.getInstance().getCurrentProject()) 
			{
			statusLabel.setText(this.mode.getLabel());
			if (theme == 0)
				return;
		}
		statusLabel.setText(LocalizedMessage.format(strings[ 3]));
	}

	/**
	 * open is false only while building (state 1), which disables the whole component tree.
	 * Confirm needs this project to be current and no pending edits. Close is allowed during a
	 * build unless a cancel is in progress, or outside a build when nothing is modified.
	 */
	private void updateEnabled() {
		boolean open= state!=1 ; 
		UiStyles.setEnabledRecursive(this, open);
		continueButton.setEnabled(open && pending);
		applyButton.setEnabled(open && patchMode != PatchMode.DISABLED);
boolean selected = document == ActionRegistry.getInstance().getCurrentProject(); 
		confirmButton.setEnabled(selected && open && !pending);
		closeButton.setEnabled(state==1 && !ActionRegistry.getInstance().isCancelling() || open && !modified);
	}

/**
 * Returns null when the user cancels the task prompt or the patch dialog, a completed SKIPPED
 * future when a build is already running, or else the build's future.
 */
private CompletableFuture<PublishResult> startPublish()
{
	if (state == 1)
		return CompletableFuture.supplyAsync(() -> PublishResult.SKIPPED);
	ActionRegistry r = ActionRegistry.getInstance();
	// A busy registry is shut down, cancelled and reset before the new build is offered.
	if (r.isBusy()) {
		Log.logger.error(strings[5]);
    r.shutdown(true, true,this);
			r.cancel();
    r.reset(); 
	}
    Set<?> tasks = r.getPendingTasks( ); 
	if (JOptionPane.showConfirmDialog(PublishDialog.this, LocalizedMessage.format(strings[47],tasks.size()),LocalizedMessage.format( strings[ 65], 3) , JOptionPane.OK_CANCEL_OPTION)== JOptionPane.CANCEL_OPTION)
		return null;
	// Builds use DEMO_HQ_FLATTEN; any other choice is switched to it, confirmed in the patch
	// dialog and applied before the build.
	if (getSelectedPatchMode() != PatchMode.DEMO_HQ_FLATTEN) {
 	    setPatchMode(PatchMode.DEMO_HQ_FLATTEN);
	       if(!confirmSave())
	       return null;
	    applyChanges();
			   
	}
	// The registry's suspension is saved here and restored in finish when the build ends.
	restoreFlag = r.isSuspended();
	r.setSuspended(true);

	
	// State 1 and a no-op close operation keep the dialog open and locked until the build's future
	// completes.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	state = 1;
	syncFields(true);
	// A SUCCESS result goes to onPublishSuccess, and other results revert to design. Exceptions
	// are logged and end as SKIPPED, reverting only while state is below 2.
	return r.build(null).thenApplyAsync(result -> {
    	boolean skip = DisplaySettingsDialog.getTheme() == 0;

		if (result == PublishResult.SUCCESS) {
			onPublishSuccess();
			if (skip)
				return result;
		}
		revertToDesign();
		return result;
	}).exceptionally(e -> {
		Log.logger.error(strings[34]);
		Log.logger.error(Log.stackTrace(e));
		if (state < 2) 
			revertToDesign();
		return PublishResult.SKIPPED;
	});
}
	/**
	 * Returns to design state with counter 0, then runs the shared cleanup.
	 */
	private void revertToDesign() {
		setMode(BuildState.DESIGN, 0);
		finish();
	}
	
	/**
	 * Sets compiled state 2, clears both dirty flags and marks the project built before cleanup;
	 * changed is cleared after finish. If the user agrees, copyPublished runs later on the event
	 * thread, after this callback returns.
	 */
	private void onPublishSuccess() {
		setMode(BuildState.COMPILED, 2);
		modified = false;
		pending = false;
		document.markBuilt();

		finish();
		changed = false;
		final String title = LocalizedMessage.format(strings[59]);
		final String message = LocalizedMessage.format(strings[57]);
		int selection = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION);
		if (selection == JOptionPane.YES_OPTION) 
			SwingUtilities.invokeLater(() -> copyPublished());
	}
	
	/**
	 * Shared end of a build: restores the registry's suspension, releases the project, lets the
	 * window close again, and refreshes the buttons and the registry.
	 */
	private void finish() {
		ActionRegistry.getInstance().setSuspended(restoreFlag);
		releaseDocument();
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		updateButtons();
		updateEnabled();
		ActionRegistry.getInstance().refresh();
	}
	
  	/**
  	 * Refuses during a build. Writes the fields, asks for a folder, then copies the registry's
  	 * build directory into it. The state becomes published before the copy and falls back to
  	 * compiled if it throws; on success the path is stored in the registry and the project, and
  	 * the user may open the folder.
  	 */
  	private boolean copyPublished(  )
	{
        if (state == 1)
        	return false;
		syncFields(true);
	Path newDir = resolveTargetPath();
	if (newDir == null)
		return false;
	ActionRegistry r = ActionRegistry.getInstance();
	Path build = r.getBuildDirectory();
	try {
	        if (!FileUtils2.prepareDirectory( newDir, true))
	        	return false;
	    setMode(BuildState.PUBLISHED, 2);
	    FileUtils.copyDirectory( build.toFile(), newDir.toFile());
	    r.setPublishedPath(newDir);
	    document.setPublishPath(newDir);
}	catch ( Exception ex ) {
		setMode(BuildState.COMPILED, 2);
Log.logger.error(strings[ 27] + build + strings[ 17] + newDir);
		Log.logger.error(Log.stackTrace(ex));		
		releaseDocument();
	      JOptionPane.showMessageDialog(  null, strings[ 56] + newDir, "" ,JOptionPane.ERROR_MESSAGE);
		return false;
	}
		
updateButtons();
String 
            title = strings[ 42],
            message = LocalizedMessage.format(strings[ 46], title, strings[ 2], newDir);  
            switch (  
            JOptionPane.showConfirmDialog( null, message, "",JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE)) {
            case JOptionPane.YES_OPTION:
            DesktopUtils.open( newDir);
            }
return true;
		}
	/**
	 * Refuses during a build; otherwise sets compiled state 2 and writes the fields into the
	 * project.
	 */
	private boolean markCompiled()
	{
		if (state == 1)
		return false;
		setMode(BuildState.COMPILED, 2);
		syncFields(true);
		
		return true;
	}
	
/**
 * Returns null when the project has no entries, no AppContext exists, the chooser is cancelled or
 * the final folder is not usable. The chooser starts at the export path, or at the storage path
 * when that is empty, and the project title is appended as a subfolder.
 */
public Path resolveTargetPath()
{
	List<?> items = document.getEntries();
	if (items.isEmpty())
		return null;
	AppContext material = AppContext.getInstance();
	if ( material == null) {Log.logger.error(strings[10]);return null;}
			Path initialPath = material.getExportPath();
	Path nullPath =material.getStoragePath();
	                	Path newDir = FileChooserDialog2.chooseDirectory(LocalizedMessage.format(strings[23]), CollectionUtil.isEmpty(initialPath) ? nullPath: initialPath, this);
	if (newDir == null)
		return null;
	
	try {
		newDir = newDir.resolve(document.getTitle());
	}catch(Exception e) {
		Log.logger.error(Log.stackTrace(e));
		// A fixed name is used when the title cannot be resolved as a path segment.
		newDir = newDir.resolve(strings[ 8] );}
	// A result equal to the storage path gets one more fixed segment appended.
	if (newDir.equals(nullPath))
		try {
			newDir = newDir.resolve(strings[ 1]);
		}
		catch(Exception e) {Log.logger.error(Log.stackTrace(e)); return null;}
	if (!FileUtils2.isUsableDirectory(newDir = AppContext.resolvePath(newDir)))
		return null;
return newDir;
	}

	// case numbers used by the switches on BuildState, built on first use
private static volatile int[] typeIndexMap;
	/**
	 * Built lazily; a race only builds an identical array twice, and volatile publishes it whole.
	 * DESIGN maps to 1, COMPILED to 2 and PUBLISHED to 3; other constants stay 0 and reach the
	 * switches' default branch. A NoSuchFieldError leaves that slot at 0.
	 */
	static int[] getTypeIndexMap() {
		final int[] map = PublishDialog.typeIndexMap;
		if (map != null)
			return map;
		final int[] typeIndexMap = new int[BuildState.values().length];
		try {
			typeIndexMap[BuildState.COMPILED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			typeIndexMap[BuildState.DESIGN.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			typeIndexMap[BuildState.PUBLISHED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		return PublishDialog.typeIndexMap = typeIndexMap;
	}
	// case numbers used by the switches on PatchMode, built on first use
	private static volatile int[] patchIndexMap;
	/**
	 * Same lazy scheme: DISABLED 1, VIRTUAL 2, DEMO_PATCH 3, DEMO_HQ_FLATTEN 4, AUGMENT 5;
	 * setPatchMode acts only on 3 and 4.
	 */
	static int[] getPatchIndexMap() {
		final int[] map = PublishDialog.patchIndexMap;
		if (map != null)
			return map;
		final int[] patchIndexMap = new int[PatchMode.values().length];
		try {
			patchIndexMap[PatchMode.AUGMENT.ordinal()] = 5;
		}
		catch (NoSuchFieldError e) {}
		try {
			patchIndexMap[PatchMode.DEMO_HQ_FLATTEN.ordinal()] = 4;
		}
		catch (NoSuchFieldError e) {}
		try {
			patchIndexMap[PatchMode.DEMO_PATCH.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {}
		try {
			patchIndexMap[PatchMode.DISABLED.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try {
			patchIndexMap[PatchMode.VIRTUAL.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		return PublishDialog.patchIndexMap = patchIndexMap;
	}

	/**
	 * Filled once by the static initializer; code reads it by fixed index for labels, layout
	 * constraints and log texts.
	 */
	private static final String[] strings;

    // decodes the dialog's texts from two length-prefixed blobs
    static {
        String[] decoded = new String[69];
        int count = 0;
        String src = "";
        int srcLen = src
                .length();
        // Each chunk's length comes from the character just before it, and each chunk is XORed
        // with outXor combined with a seven-step cycle chosen by position.
        char lengthXorKey = 0x00000015;
        int out = -1;
        int outXor = 27;
        boolean secondPass = false;

        while (true) {
            out++;
            String chunk = src
                    .substring(out, out + lengthXorKey);
            char[] charSrc = chunk
                    .toCharArray();
            int idx = 0;
            do {
                int keyPart;
                switch (idx % 7) {
                    case 0: {
                        keyPart = 102;
                        break;
                    }
                    case 1: {
                        keyPart = 83;
                        break;
                    }
                    case 2: {
                        keyPart = 3;
                        break;
                    }
                    case 3: {
                        keyPart = 74;
                        break;
                    }
                    case 4: {
                        keyPart = 38;
                        break;
                    }
                    case 5: {
                        keyPart = 125;
                        break;
                    }
                    default: {
                        keyPart = 67;
                        break;
                    }
                }
                charSrc[idx] = (char)
                        (charSrc[idx] ^ (outXor ^ keyPart));
                idx++;
            } while (idx < charSrc.length);

            // Decoded chunks are stored in order, so an index into strings follows decoding order.
            decoded[count++] = new String(charSrc).intern();

            if ((out += lengthXorKey) < srcLen) {
                lengthXorKey = src
                        .charAt(out);
                continue;
            }
            // When the first source runs out, the loop switches to a second source with its own
            // starting length and outXor, and stops when that one runs out too.
            if (secondPass)
                break;
            src = "";
            srcLen = src
                    .length();
            lengthXorKey = '\f';
            out = -1;
            outXor = 97;
            secondPass = true;
        }
        strings = decoded;
        // tag is set only after strings is filled, since it reads from it.
        tag = strings[1];
    }
}
