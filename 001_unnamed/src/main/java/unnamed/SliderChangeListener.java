/*
 * Moves the owner's track to the time picked on a JSlider: the slider value is multiplied by 1000
 * and the fixed offset given at construction is added.
 */
package unnamed;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderChangeListener implements ChangeListener {
   final TransformFrame owner;
   private final long offset;

   SliderChangeListener(TransformFrame frame, long offset) {
      this.owner = frame;
      this.offset = offset;
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      int value = ((JSlider)event.getSource()).getValue();
      // For example, slider value 5 with offset 200 sets the track time to 5200.
      this.owner.track.setTime((long)(value * 1000) + this.offset);
   }
}
