package unnamed;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Slider of one placement row of a scene settings window: the slider's distance from its start value becomes the
 * row's move (x, y, z) or turn (about x, y, z; the turn about y in degrees), and the scene is shown there.
 */
class SliderChangeListener2 implements ChangeListener {

    final SceneSettingsFrame owner;

    private final int start;

    private final RowValues row;

    SliderChangeListener2(SceneSettingsFrame owner, int start, RowValues row) {
        this.owner = owner;
        this.start = start;
        this.row = row;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        JSlider slider = (JSlider) event.getSource();
        // The slider at its start value gives 0; for example, value 30 with start 10 gives 20.
        double offset = slider.getValue() - start;
        ColumnCell.MatrixRows rows = owner.sceneNode.getMatrixRows();
        // Rows are matched by identity. A row matching none of the six changes nothing, but
        // sliderMoved is still called.
        if (row == rows.row1) {
            owner.translation.x = offset;
        } else if (row == rows.row2) {
            owner.translation.y = offset;
        } else if (row == rows.row3) {
            owner.translation.z = offset;
        } else if (row == rows.row4) {
            owner.xAngle = offset;
        } else if (row == rows.row5) {
            // Only this row is stored in radians: an offset of 90 gives about 1.5708.
            owner.angle = Math.toRadians(offset);
        } else if (row == rows.row6) {
            owner.zAngle = offset;
        }
        owner.sliderMoved(slider.getValueIsAdjusting());
    }
}
