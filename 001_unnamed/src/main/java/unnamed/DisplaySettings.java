/*
 * Carries optional visibility, lock and floating flags, plus an animate switch, and applies them
 * to an ActiveModel. An Entity2 gets one setter call per non-null flag, while a FileNode gets all
 * three flags in one applyDisplayFlags call.
 */
package unnamed;

import annotations.NonNull;

// Fields left null are skipped when the settings are applied.
public class DisplaySettings {
    public Boolean visible;
    public Boolean locked;
    public Boolean floating;

    public boolean animate;

    public void apply(@NonNull ActiveModel model) {
        int phase = ArchiveLoader.getFlowKey();
        ActiveModel model2 = model;
        if (model2 instanceof Entity2 entity) {
            if (visible != null) {
                entity.setVisible(visible.booleanValue(), animate);
            }
            if (locked != null) {
                entity.setLocked(locked.booleanValue(), animate);
            }
            if (floating != null) {
                entity.setFloating(floating.booleanValue(), animate);
                // An entity reaches the FileNode check below only when floating is set and the
                // flow key is non-zero; with floating null, it returns right after the other
                // setters.
                if (phase == 0)
                    return;
            } else {
                return;
            }
        }
        ActiveModel model3 = model;
        if (model3 instanceof FileNode fileNode) {
            // Null flags are passed through unchanged; note the argument order is locked,
            // floating, visible.
            fileNode.applyDisplayFlags(locked, floating, visible, null, null, animate);
        }
    }
}
