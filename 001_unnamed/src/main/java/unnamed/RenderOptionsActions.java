package unnamed;

/**
 * What the buttons of the render options bar do: switch the render mode of the views, the second mode, the
 * flipping of the dimension overlay, and the translate and rotate controls of the selection. The bar's buttons are
 * refreshed after each.
 */
public class RenderOptionsActions {

    private final RenderOptionsPanel panel;

    public RenderOptionsActions(RenderOptionsPanel panel) {
        this.panel = panel;
    }

    private void switchMode(int mode) {
        AppContext5 context = panel.getContext();
        // Pressing the active mode's button again falls back to the default mode, which itself
        // stays on. Example: third mode active, third pressed, default mode.
        context.setMode(context.getMode() == mode && mode != AppContext5.DEFAULT_MODE ? AppContext5.DEFAULT_MODE : mode);
        context.refreshAll();
        panel.refreshSelection((String) null);
    }

    public void onDefaultMode() {
        switchMode(AppContext5.DEFAULT_MODE);
    }

    public void onSecondMode() {
        // The second mode is a separate on/off switch, not one of the exclusive modes, so it goes
        // through the panel.
        panel.applyOption(!panel.getContext().isSecondMode());
    }

    public void onThirdMode() {
        switchMode(AppContext5.THIRD_MODE);
    }

    public void onFourthMode() {
        switchMode(AppContext5.FOURTH_MODE);
    }

    /** Flips the dimension overlay. */
    public void onSettings() {
        DimensionOverlay overlay = DimensionOverlay.getInstance();
        overlay.setFlipped(!overlay.getFlipped());
        panel.getContext().refreshViews();
        panel.refreshSelection((String) null);
    }

    private void switchTransform(TransformMode mode) {
        DimensionOverlay overlay = DimensionOverlay.getInstance();
        // Same rule as the modes: choosing the active control again turns it off.
        overlay.mode = overlay.mode == mode ? TransformMode.DEFAULT : mode;
        panel.updateTransformVisibility();
        panel.getContext().refreshViews();
    }

    public void onTranslate() {
        switchTransform(TransformMode.TRANSLATE);
    }

    public void onRotate() {
        switchTransform(TransformMode.ROTATE);
    }
}
