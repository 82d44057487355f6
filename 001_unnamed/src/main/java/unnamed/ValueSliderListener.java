package unnamed;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Moves the track of a {@link TransformFrame} along the degree of freedom of one slider: the
 * slider's distance from its start value becomes the offset of that degree of freedom.
 */
class ValueSliderListener implements ChangeListener {

    final TransformFrame owner;
    private final int start;
    private final Limit limit;

    ValueSliderListener(TransformFrame owner, int start, Limit limit) {
        this.owner = owner;
        this.start = start;
        this.limit = limit;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        // Slider distance from its start: started at 50 and moved to 65, the offset is 15.
        double offset = ((JSlider) event.getSource()).getValue() - start;
        Limits limits = owner.track.getLimits();
        // Limits are matched by identity against the track's current ones; an unmatched limit
        // changes nothing, but sliderMoved still runs.
        if (limit == limits.translationX) {
            owner.posterPosition.x = offset;
        } else if (limit == limits.translationY) {
            owner.posterPosition.y = offset;
        } else if (limit == limits.translationZ) {
            owner.posterPosition.z = offset;
        } else if (limit == limits.rotationX) {
            owner.tiltX = offset;
        } else if (limit == limits.rotationY) {
            // Only rotation about Y is turned into radians; tiltX and tiltZ take the offset as it
            // is.
            owner.cameraRotationY = Math.toRadians(offset);
        } else if (limit == limits.rotationZ) {
            owner.tiltZ = offset;
        }
        // Passes whether the user is still dragging the slider.
        owner.sliderMoved(((JSlider) event.getSource()).getValueIsAdjusting());
    }
}
