package unnamed;

import java.awt.AlphaComposite;
import java.awt.Composite;

/**
 * Composites the handles of shapes are painted with: the others half-transparent, the selected
 * one opaque so that it stands out.
 */
public final class CompositeStyles {

    /** Handles that aren't selected: painted over the view at half opacity. */
    public static final Composite NORMAL = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
    /** The selected handle: painted opaque. */
    public static final Composite HIGHLIGHT = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);

    /**
     * The class is never instantiated and only holds the two shared composites.
     */
    private CompositeStyles() {
    }
}
