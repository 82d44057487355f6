package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class WrapFlowLayoutTest {

    private static JComponent box(int w, int h) {
        JPanel c = new JPanel();
        c.setPreferredSize(new Dimension(w, h));
        // Minimum sizes are half the preferred, with integer division: 20x5, 15x10 and 25x7.
        c.setMinimumSize(new Dimension(w / 2, h / 2));
        return c;
    }

    /** A container with components 40x10, 30x20 and 50x15 and the default gaps of 5. */
    private static JPanel threeBoxes(int width) {
        JPanel target = new JPanel(new WrapFlowLayout());
        target.add(box(40, 10));
        target.add(box(30, 20));
        target.add(box(50, 15));
        // The height of 300 limits nothing; only the width decides where rows break.
        target.setSize(width, 300);
        return target;
    }

    @Test
    void withoutAWidthAllComponentsShareOneRow() {
        // A width of 0 is read as no limit, so nothing wraps.
        JPanel target = threeBoxes(0);
        // 40 + 5 + 30 + 5 + 50 across, plus a gap either side; the tallest plus a gap above and below
        assertEquals(new Dimension(140, 30), target.getLayout().preferredLayoutSize(target));
    }

    @Test
    void componentsThatDoNotFitTheWidthWrapToANewRow() {
        JPanel target = threeBoxes(100);
        // room for 90: row one holds 40 and 30 (75 with the gap), 50 goes below
        assertEquals(new Dimension(75 + 10, 20 + 5 + 15 + 10), target.getLayout().preferredLayoutSize(target));

        // a hidden component takes no room: 40 and 50 now fit the 90 (the fit test leaves out the gap, as
        // FlowLayout's does), so one row of 40 + 5 + 50
        target.getComponent(1).setVisible(false);
        assertEquals(new Dimension(95 + 10, 15 + 10), target.getLayout().preferredLayoutSize(target));
    }

    @Test
    void theMinimumSizeUsesMinimumSizesLessOneGapAndAPixel() {
        // The minimum is laid out as one row of minimum sizes; the tallest is 10, plus 5 above and
        // below.
        JPanel target = threeBoxes(0);
        // 20 + 5 + 15 + 5 + 25 + 10 = 80, less 5 + 1
        assertEquals(new Dimension(74, 10 + 10), target.getLayout().minimumLayoutSize(target));
    }
}
