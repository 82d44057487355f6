/*
 * A walk-view tool that keeps a reference to a scene dialog and passes its other settings to the
 * parent, but it accepts no view and builds no branch group, returning null for any view.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;

class NullPickTool extends WalkView {

    final SceneDialog dialog;

    NullPickTool(
            SceneDialog sceneDialog,
            AppContext3 context,
            RefreshMode selectionMode,
            boolean inclusive,
            String name) {

        super(context, selectionMode, inclusive, name);

        this.dialog = sceneDialog;
    }

    @Override
    public boolean acceptsView(AppContext view) {
        return false;
    }

    @Override
    public BranchGroup buildBranchGroup(AppContext view, BranchGroup none) {
        return null;
    }
}
