package unnamed;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Time slider of a scene settings window: sets the scene cell's time to the slider's seconds after the offset. */
class SceneTimeSliderListener implements ChangeListener {

    final SceneSettingsFrame owner;

    private final long offset;

    SceneTimeSliderListener(SceneSettingsFrame owner, long offset) {
        this.owner = owner;
        this.offset = offset;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        int value = ((JSlider) event.getSource()).getValue();
        // The long literal makes the product long, so large slider values can't overflow int; e.g.
        // value 5 with offset 2000 gives 7000.
        owner.sceneNode.setTime(value * 1000L + offset);
    }
}
