/*
 * Per-source pick state: the listenable it belongs to, a visibility flag that starts true, and its
 * BranchGroup.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;

    class PickState {
        public PickState(Listenable source) {
            super();
            this.source= source;
        }

        boolean visible= true;
        BranchGroup branchGroup;

        final Listenable source;
    } //PickState
