package unnamed;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;

/**
 * The shading modes of the plain (shader-less) appearances. Each mode keeps one prepared appearance with its
 * shading model, handed out until it is used in a live scene; then a new one is prepared.
 */
enum ArcaneGridSelectionPositioner {
    FLAT(ColoringAttributes.SHADE_FLAT);

    private final int shadeModel;

    private Appearance appearance;

    ArcaneGridSelectionPositioner(int shadeModel) {
        this.shadeModel = shadeModel;
    }

    /** The prepared appearance of this mode; a new one once the last is live. */
    public synchronized Appearance getAppearance() {
        // Callers share one prepared appearance until it is live. From then on its attributes are
        // not to be changed, so a fresh one is prepared.
        if (appearance == null || appearance.isLive()) {
            Appearance prepared = new Appearance();
            ColoringAttributes coloring = new ColoringAttributes();
            coloring.setShadeModel(shadeModel);
            prepared.setColoringAttributes(coloring);
            appearance = prepared;
        }
        return appearance;
    }
}
