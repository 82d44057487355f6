package unnamed;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The panel a 3D view shows its canvas in: the canvas in the centre and, when shown, the view's overlay above it.
 * It passes the lighting on to the view's scene context and keeps whether the axis indicator is drawn.
 */
public class CanvasPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final Listenable view;
    private boolean showOverlay = true;
    private boolean showAxisIndicator = true;

    public CanvasPanel(Listenable view) {
        super(new BorderLayout());
        this.view = view;
        // Laying out here shows the canvas as soon as the panel is built.
        updateLayout();
    }

    public Listenable getView() {
        return view;
    }

    public LightingMode getLightingMode() {
        // Null when the view has no scene context yet.
        return view.getSceneContext() != null ? view.getSceneContext().getLighting() : null;
    }

    public void setLightingMode(LightingMode mode) {
        if (view.getSceneContext() != null) {
            view.getSceneContext().setLighting(mode);
        }
        // Repaints so the new lighting shows at once. Without a scene context, the mode is not
        // stored anywhere.
        if (view.renderContext() != null) {
            view.renderContext().repaint();
        }
    }

    public boolean isShowOverlay() {
        return showOverlay;
    }

    public void setShowOverlay(boolean show) {
        this.showOverlay = show;
        // The overlay stays in or out of the layout until updateLayout runs again.
        view.setOverlayEnabled(show);
    }

    public boolean isShowAxisIndicator() {
        return showAxisIndicator;
    }

    public void setShowAxisIndicator(boolean show) {
        this.showAxisIndicator = show;
        repaint();
    }

    /** Lays the canvas and, when shown, the overlay out again. */
    public void updateLayout() {
        // Everything is removed first, so calling this again doesn't add the canvas or overlay
        // twice.
        removeAll();
        if (view.renderContext() != null) {
            add(view.renderContext(), BorderLayout.CENTER);
        }
        JComponent overlay = view.getOverlay();
        if (showOverlay && overlay != null) {
            add(overlay, BorderLayout.NORTH);
        }
        // After adding or removing components, Swing needs revalidate to lay the panel out again.
        revalidate();
        repaint();
    }
}
