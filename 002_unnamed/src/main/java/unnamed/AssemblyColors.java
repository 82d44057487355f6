package unnamed;

import cadex.ModelData_Appearance;
import cadex.ModelData_Color;
import cadex.ModelData_SceneGraphElement;

import java.awt.Color;

/**
 * Colors of the elements of a CAD model, read from their appearance.
 */
final class AssemblyColors {

    private AssemblyColors() {
    }

    /** The color of the element's appearance; null when it has no appearance or the appearance has no color. */
    static Color getColor(ModelData_SceneGraphElement element) {
        ModelData_Appearance appearance = element == null ? null : element.Appearance();
        // Filled in by ToColor, and read only when ToColor returns true.
        ModelData_Color color = new ModelData_Color();
        if (appearance == null || !appearance.ToColor(color)) {
            return null;
        }
        // java.awt.Color's float constructor rejects components outside 0 to 1, so each one is
        // clamped first, e.g. 1.2 becomes 1.
        return new Color(clamp(color.R()), clamp(color.G()), clamp(color.B()), clamp(color.A()));
    }

    private static float clamp(float component) {
        return Math.max(0f, Math.min(1f, component));
    }
}
