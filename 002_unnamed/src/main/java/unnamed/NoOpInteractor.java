/*
 * A WalkFlyView tied to its owning SceneViewerDialog that adds nothing to the scene: buildGroup
 * always returns null and acceptsView rejects every view.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;

class NoOpInteractor extends WalkFlyView {

    final SceneViewerDialog owner;

    NoOpInteractor(SceneViewerDialog ownerDialog, AppContext2 ctx, LayoutMode mode, boolean flag, String label) {
        super(ctx, mode, flag, label);
        owner = ownerDialog;
    }

    @Override
    public BranchGroup buildGroup(Listenable parentView, BranchGroup parentNode) {
        return null;
    }

    @Override
    public boolean acceptsView(Listenable view) {
        return false;
    }
}
