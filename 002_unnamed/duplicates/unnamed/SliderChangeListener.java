package unnamed;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens for changes on the time-slider in SceneSettingsFrame and updates
 * the corresponding SceneNode's time accordingly.
 *
 * <p>The slider value is multiplied by 1000 before being applied as an offset
 * from {@code baseValue}.
 *
 * @see unnamed.SceneSettingsFrame
 */
class SliderChangeListener implements ChangeListener {

	/** Reference to the enclosing settings frame (provides access to sceneNode). */
	final SceneSettingsFrame owner;

    /** Base value the slider offset is added to. */
    private final long baseValue;

    /**
     * Constructs the listener.
     *
     * @param owner     the enclosing SceneSettingsFrame
     * @param baseValue base value the slider offset is added to
     */
    SliderChangeListener(SceneSettingsFrame owner, long baseValue) {
		this.owner = owner;
        this.baseValue = baseValue;
    }
    
    /**
     * Called when the slider value changes.
     *
     * Multiplies the slider value by 1000 and updates the node time accordingly.
     *
     * @param e change event from the slider
     */
	@Override
	public void stateChanged(ChangeEvent e) {
        final int value = ((JSlider) e.getSource()).getValue();
        final long newTime = baseValue + (value * 1000);
        owner.sceneNode.setTime(0, newTime, null, false);
    }
}
