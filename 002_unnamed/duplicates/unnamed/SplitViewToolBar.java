/*
 * Builds a Swing toolbar panel whose buttons switch the split layout, run an action, dock or
 * undock a view, and toggle options and extras. The constructor calls initialize, which creates
 * each button in a fixed order; each creator checks feature flags and settings, then adds its
 * button and wires a listener that forwards clicks to the context. The button fields are shared
 * state: removeAll resets them to null, and the later update and toggle methods skip a null button
 * or rebuild it. setupDividerButtons is separate and takes over the two arrow buttons of the split
 * pane's divider.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/** Toolbar controlling the split view and the buttons on its divider
 */
public class SplitViewToolBar
	extends ButtonPanelBase {

	private static final long serialVersionUID = 1L;

	JToggleButton modeToggle = null;

	@Deprecated
	JButton leftDividerButton = null;

	@Deprecated
	JButton rightDividerButton = null;

	private JButton actionButton = null;

	private JToggleButton dockToggle = null;
	private JToggleButton secondaryToggle = null;

	private JToggleButton extraButton = null;
	private JButton optionButton = null;

	/**
	 * Holds 34 resource-key strings filled once by the static block; the methods below read them
	 * by fixed index for tooltips, icons and command keys.
	 */
	private static final String[] resourceKeys;

	// Resource keys are stored in two packed, encoded strings: each chunk is
	// followed by the length of the next one.
	static {
		String[] keys = new String[34];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '*';
		// Starts at -1 because the loop increments before each substring, so the first chunk
		// starts at index 0.
		int pos = -1;
		int key = 109;
		boolean second = false;
		while (true) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			int n = 0;
			do {
				int mask;
				// Each character is XORed with key ^ mask, and the mask cycles through seven
				// values by position, so characters 0 and 7 use the same mask.
				switch (n % 7) {
					case 0:
						mask = 71;
						break;
					case 1:
						mask = 36;
						break;
					case 2:
						mask = 56;
						break;
					case 3:
						mask = 48;
						break;
					case 4:
						mask = 101;
						break;
					case 5:
						mask = 78;
						break;
					default:
						mask = 110;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			} while (++n < chars.length);
			// Interning gives one shared instance per distinct key.
			keys[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// After the first packed string runs out, the loop resets its state with a new string,
			// length and key and runs a second pass; the second exhaustion ends the loop.
			if (second) {
				break;
			}
			second = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\t';
			pos = -1;
			key = 89;
		}
		resourceKeys = keys;
	}

	SplitViewToolBar(AppContext5 app,int id) {
		super(app,id);
		initialize();
	}

	/**
	 * @return true if the toolbar has been successfully built, false if some
	 *         exception is encountered
	 */
	@Override
	public final boolean initialize() {

		// The dispatch happens before any button is built, so it runs even when a later creator
		// throws.
		getContext().dispatch(
				ActionType.SET_ITEM_CREATE_MODE_CLASS,
				null);

		// The creators run in this order, which is the order their buttons are added to the panel.
		// If one throws, buttons added before it stay, and the exception is logged at debug and
		// error level.
		try {
			/* toggle button for the split mode */
			createModeButton();

			/* action button */
			createActionButton();

			/* dock toggle, only with 3D view and without touch screen */
			addDockToggle();

			createSecondaryToggle();

			createExtraButton();

			return true;

		} catch (Exception e) {

			Log.logger.debug(Log.describe(e));
			Log.logger.error(e.getLocalizedMessage());
			return false;

		}

	}

	private void createModeButton() {


		List<Messages> tooltips = ButtonFactory.toMessages(resourceKeys[14],resourceKeys[23],resourceKeys[32],resourceKeys[28]);
		LocalizedMessage icon = LocalizedMessage.EMPTY;
		LocalizedMessage commandKey = new LocalizedMessage(resourceKeys[4]);
		// On touch screens the same message serves as both icon and command key.
		if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
			icon = new LocalizedMessage(resourceKeys[9]);
			commandKey = icon;
		}

		/* main mode toggle */
		this.modeToggle = ButtonFactory.createToggle(
				icon,
				tooltips,
				getIcon(),
				"",
				null,
				commandKey,
				getStyle() );

		if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
			this.modeToggle.setFont(text);
		}

		// The listener receives the same icon and command key chosen above, so it uses whichever
		// set the touch check picked.
		SplitToggleListener listener = new SplitToggleListener(
				this, getSplitPane(), resourceKeys[3], this.modeToggle, icon, commandKey );
		this.modeToggle.addItemListener(listener);
		add(this.modeToggle);

	}

	private void createActionButton() {

		LocalizedMessage icon = LocalizedMessage.EMPTY;
		LocalizedMessage description = new LocalizedMessage(resourceKeys[26]);

		if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
			icon = new LocalizedMessage(resourceKeys[0]);
			description = icon;
		}

		List<Messages> tooltips = ButtonFactory.toMessages(resourceKeys[20],resourceKeys[2],resourceKeys[16]);

		this.actionButton = ButtonFactory.createButton(
				icon,
				tooltips,
				getIcon(),
				"",
				null,
				description,
				getStyle() );

		if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
			this.actionButton.setFont(text);
		}

		// Clicks go to the context's action target, with resource key 21 passed along.
		ActionListenerA listener = new ActionListenerA(
				this, getContext().getActionTarget(), resourceKeys[21], this.actionButton );
		this.actionButton.addActionListener(listener);
		add(this.actionButton);

	}

	/**
	 * Add the dock toggle button
	 */
	private void addDockToggle() {

		// With touch screen on or the 3D view off, no dock toggle is created or added.
		if (FeatureFlags2.TOUCH_SCREEN.isEnabled() || !FeatureFlags2.view3D.isEnabled())
			return;

		// createDockToggle can leave the field null when no ViewDockable is registered, so the
		// second check stops before adding.
		if (this.dockToggle==null) createDockToggle();
		if (this.dockToggle==null) return;

		add(this.dockToggle);
		setDockSelected(getContext().getDockState());

	}

	private void createSecondaryToggle() {

		if (FeatureFlags2.TOUCH_SCREEN.isEnabled())
			return;

		List<Messages> tooltips = ButtonFactory.toMessages(resourceKeys[30],resourceKeys[5],resourceKeys[13]);
		this.secondaryToggle = ButtonFactory.createToggle(
				LocalizedMessage.EMPTY,
				tooltips,
				getIcon(),
				"",
				null,
				new LocalizedMessage(resourceKeys[11]),
				getStyle() );
		// The toggle is created even when not visible, but then it gets no listener and is not
		// added, so getSecondaryToggle can return a button that is not on the panel.
		if (!isSecondaryVisible())
			return;

		this.secondaryToggle.addActionListener(e -> getContext().toggleOptions());

		add(this.secondaryToggle);

	}

	/**
	 * Check if extras can be shown
	 * @return true if shown
	 */
	private boolean canShowExtras() {

		// For the DISTRIB edition without creator permission, the MSCREATOR flag is no longer
		// enough to show extras.
		if (FeatureFlags.getLicenseType().equals(Edition.DISTRIB)
				&& !AppContext2.getSession().isCreatorAllowed()) {

			return FeatureFlags2.anyEnabled(FeatureFlags2.TOUCH_SCREEN, FeatureFlags2.SMART_ONLY);

		}

		return FeatureFlags2.anyEnabled(FeatureFlags2.TOUCH_SCREEN, FeatureFlags2.MSCREATOR, FeatureFlags2.SMART_ONLY);

	}

	private void createExtraButton() {

		if (!canShowExtras())
			return;

		LocalizedMessage keyName = new LocalizedMessage(resourceKeys[17]);
		LocalizedMessage keyLabel = null;

		List<Messages> tooltips = ButtonFactory.toMessages(resourceKeys[7],resourceKeys[27],resourceKeys[29]);

		this.extraButton = ButtonFactory.createToggle(
				keyLabel,
				tooltips,
				getIcon(),
				"",
				null,
				keyName,
				getStyle() );

		// As with the secondary toggle, the button exists but is not wired or added when this
		// setting is off; updateModeSelection still updates its selection.
		if (!SettingsManager.extraToggleEnabled)
			return;

		this.extraButton.addActionListener(e -> getContext().toggleExtra());
		add(this.extraButton);

	}

	/**
	 * Update the extra button's selection from the controller
	 */
	public void updateModeSelection() {
		if (this.extraButton!=null) extraButton.setSelected(getContext().isExtraActive());
	}

	@Override
	public void removeAll() {

		// Nulling the fields lets the null checks elsewhere skip removed buttons and lets
		// addDockToggle build a fresh dock toggle.
		super.removeAll();

		this.modeToggle = null;
		this.leftDividerButton = null;
		this.rightDividerButton = null;
		this.actionButton = null;
		this.dockToggle = null;
		this.secondaryToggle = null;
		this.extraButton = null;

	}

	/**
	 * Check if the secondary toggle is shown
	 *
	 * @return true if component should be shown
	 */
	private boolean isSecondaryVisible() {

		if (!SettingsManager.optionToggleEnabled || FeatureFlags2.TOUCH_SCREEN.isEnabled()) return false;

		return true;

	}

	/**
	 * Get a reference to the button that is used to toggle secondaries
	 *
	 * @return the secondary toggle
	 */
	@Deprecated
	public JToggleButton getSecondaryToggle() {

		return this.secondaryToggle;

	}

	public void setupDividerButtons() {

		// Get the divider's two buttons
		final BasicSplitPaneUI ui = (BasicSplitPaneUI)getSplitPane().getUI();

		// Takes divider children 0 and 1 as the two arrow buttons; the casts need a
		// BasicSplitPaneUI whose divider holds JButtons there. The left one is shown and the right
		// one hidden.
		this.leftDividerButton = (JButton)ui.getDivider().getComponent(0);
		this.leftDividerButton.setVisible(true);

		// The flow state is read before the listeners are attached, and the flip below uses this
		// earlier value.
		boolean touch = ButtonPanelBase.getFlowState() != 0;

		this.leftDividerButton.setToolTipText(Messages2.getText(resourceKeys[1]));
		this.leftDividerButton.addActionListener(new ActionListenerB(
				this, getContext().getActionTarget(), resourceKeys[12], this.leftDividerButton));
		this.leftDividerButton.addMouseListener(new RolloverIconAdapter( this ));

		this.rightDividerButton = (JButton)ui.getDivider().getComponent(1);
		this.rightDividerButton.setVisible(false);

		this.rightDividerButton.setToolTipText(Messages2.getText(resourceKeys[22]));
		this.rightDividerButton.addActionListener(new ActionListenerC(
				this, getContext().getActionTarget(), resourceKeys[21], this.rightDividerButton));
		this.rightDividerButton.addMouseListener(new RolloverSelectedIconAdapter( this ));

		// When startup flags are set, the flow state is flipped: a nonzero state (for example 2)
		// becomes 0, and 0 becomes 1.
		if (StartupInfo.getFlags() != 0) {
			ButtonPanelBase.setFlowState(touch ? 0 : 1);
		}

	}

	public void createDockToggle() {

		// Resetting first means an early return leaves no stale toggle behind.
		this.dockToggle = null;

		if (CollectionUtil.isEmpty( getContext().getRegistered(ViewDockable.class) ))
			return;

		// Only the first registered ViewDockable is controlled.
		final ViewDockable dock = getContext().getRegistered(ViewDockable.class).get(0);

		List<Messages> tooltips = ButtonFactory.toMessages(resourceKeys[8],resourceKeys[15],resourceKeys[18]);

		LocalizedMessage commandKey = new LocalizedMessage(

				getContext().getCacheLevel()==CacheLevel.VERY_LOW ?
				resourceKeys[6] : resourceKeys[19]

		);

		this.dockToggle = ButtonFactory.createToggle(
				LocalizedMessage.EMPTY,
				tooltips,
				getIcon(),
				"",
				null,
				commandKey,
				getStyle() );

		if (this.dockToggle==null) return;

		// The initial selection mirrors whether the dockable currently has a dock parent.
		this.dockToggle.setSelected(dock.getDockParent() != null);
		/* add listener */
		this.dockToggle.addActionListener((ActionEvent evt) -> {

			// The flag is read on each click, not when the toggle is created.
			boolean touch = ButtonPanelBase.getFlowFlag() != 0;

			// lock the dock when selected
			if (this.dockToggle.isSelected()) {

				dock.dock();

				this.dockToggle.setToolTipText(Messages2.getText(resourceKeys[25]));
				if (touch) return;

			}

			this.dockToggle.setToolTipText(Messages2.getText(resourceKeys[24]));

			// unlock the dock
			dock.undock();

		});

	}

	public void setDockSelected(boolean b) {
		// setSelected fires no ActionEvent, so this only syncs the display and does not call dock
		// or undock.
		if (this.dockToggle != null) this.dockToggle.setSelected(b);
	}

	public void toggleSecondary() {

		boolean touch = ButtonPanelBase.getFlowState() != 0;

		if (this.secondaryToggle!=null) {

			// setSelected does not fire ActionListeners, so the toggleOptions listener does not
			// run; only the selection and tooltip change.
			this.secondaryToggle.setSelected(!this.secondaryToggle.isSelected());

			// set tooltip
			if (this.secondaryToggle.isSelected()) {

				this.secondaryToggle.setToolTipText(Messages2.getText(resourceKeys[10]));
				if (!touch) return;
			}


			this.secondaryToggle.setToolTipText(Messages2.getText(resourceKeys[31]));

		}
	}

	public void toggleMode() {

		// Assumes createModeButton has run since the last removeAll, because modeToggle is used
		// without a null check.
		boolean touch = ButtonPanelBase.getFlowState() != 0;

		// toggle selection
		this.modeToggle.setSelected(!this.modeToggle.isSelected());

		// update tip
		boolean e = this.modeToggle.isSelected();

		// When the toggle becomes selected, it gets tooltip 33, or tooltip 4 when the flow state
		// is nonzero; when it becomes deselected, it always gets tooltip 4.
		if (e) {
			this.modeToggle.setToolTipText(Messages2.getText(resourceKeys[33]));
			if (touch) this.modeToggle.setToolTipText(Messages2.getText(resourceKeys[4]));
		} else {
			this.modeToggle.setToolTipText(Messages2.getText(resourceKeys[4]));
		}

		// create notification
		notifyMode(e);

	}

	private void notifyMode(boolean n) {
		getContext().setSplitLayout( n );
	}

	@Override
	public boolean updateState() {

		// Dock creation is allowed at any cache level except VERY_LOW, matching the command-key
		// choice in createDockToggle. This method always returns true.
		boolean isDockCreationAllowed = getContext().getCacheLevel()!=CacheLevel.VERY_LOW;

		if (this.dockToggle!=null) updateToggle(
				this.dockToggle, getContext().getDockState(), isDockCreationAllowed );

		return true;

	}

}
