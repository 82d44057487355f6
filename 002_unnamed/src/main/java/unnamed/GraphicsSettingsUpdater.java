package unnamed;

/**
 * Applies the graphics settings and fires a settings update event.
 */
public class GraphicsSettingsUpdater {

	private boolean reset;
	private boolean enabled;
	private boolean useDefault;

	/**
	 * a GraphicsUpdate container requires three parameters
	 * 
	 * @param reset      restores the backed up settings
	 * @param enabled    passed on to the adjustment
	 * @param useDefault adjusts the brightness instead of the level
	 */
	public GraphicsSettingsUpdater(boolean reset, boolean enabled, boolean useDefault) {
		this.reset = reset;
		this.enabled = enabled;
		this.useDefault = useDefault;
	}

	// the color mode of the active panel decides whether the color level is adjusted
	public void applyGraphicsSettings() {
		final PovPanel activePanel = PovPanel.getActive();
		final boolean colorEnabled = activePanel != null && activePanel.getDisplay().getColorMode() != ColorMode.GRAY;

		if (reset) {
			UserSettings.restoreBackup();
		} else if (useDefault) {
			UserSettings.adjustBrightness(enabled);
		} else {
			UserSettings.adjustLevel(enabled, colorEnabled);
		}

		/* fire settings update event */
		java.util.Optional.ofNullable(AppContext2.getInstance()).ifPresent(state -> {
			state.register(ActionType.ON_UPDATE_GRAPHICAl_SETTINGS, this);
		});
	}
}
