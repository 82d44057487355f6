/*
 * Checks that LineDrawer.drawPolyline turns an alpha below one into transparency on the appearance
 * of the shape it returns, building the Java 3D scene graph without a display; the property is set
 * once, before any test creates scene objects.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Color;
import java.util.List;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Point3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LineDrawerTest {

    @BeforeAll
    static void headlessJava3d() {
        // scene graph objects only, nothing is drawn: the no-op pipeline works without a display
        System.setProperty("j3d.rend", "noop");
    }

    @Test
    void aPolylineWithAlphaBelowOneIsTransparent() {
        // Only the 0.25f argument is examined; the cast fixes the type of the null argument at
        // Context.
        Shape3D shape = LineDrawer.drawPolyline(new BranchGroup(), List.of(new Point3d(0, 0, 0), new Point3d(1, 0, 0)),
                Color.RED, "line", false, false, 1f, false, (Context) null, false, 0.25f, null);
        assertNotNull(shape.getAppearance().getTransparencyAttributes());
        // Transparency is one minus alpha: 1 - 0.25 = 0.75, compared within 1e-6.
        assertEquals(0.75f, shape.getAppearance().getTransparencyAttributes().getTransparency(), 1e-6f);
    }
}
