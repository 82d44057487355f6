/*
 * Decides once, in the constructor, which object of an active target counts as the selection, and
 * afterwards only answers queries about that fixed choice.
 */
package unnamed;

public class TargetSelector {
    private ActiveTarget source;
    private ActiveTarget selected;

    public ActiveTarget getSelectedTarget() {
        return this.selected;
    }

    public boolean hasSelection() {
        return this.selected != null;
    }

    public boolean isPlainSelection() {
        if (this.selected == null) {
            return false;
        }
        // An Item5 selection never counts as plain; any other selection counts as plain only when
        // it is not selectable itself.
        return this.selected instanceof Item5 ? false : !this.selected.isSelectable();
    }

    public TargetSelector(ActiveTarget active) {
        Analysis2 analysis;
        String[] startupFlags = AppContext2.getStartupFlags();
        this.selected = null;
        this.source = active;
        if (this.source == null) {
            return;
        }
        Material3 material = this.source.getMaterial();
        if (material != null && !material.isEnabled()) {
            return;
        }
        // A selectable source contributes its target item, cast to Analysis2. If that item is
        // unresolved, the constructor returns with nothing selected.
        if (this.source.isSelectable()) {
            analysis = (Analysis2)this.source.getTargetItem();
            if (!analysis.isResolved()) {
                return;
            }
            this.selected = analysis;
            // With startup flags present, the first successful choice is final; without them, the
            // later checks may overwrite it.
            if (startupFlags != null) {
                return;
            }
        }
        if (this.source instanceof Analysis2) {
            analysis = (Analysis2)((Object)this.source);
            if (!analysis.isResolved()) {
                return;
            }
            this.selected = this.source;
            if (startupFlags != null) {
                return;
            }
        }
        // An Item5 source is chosen only while the application context is not ready and the item
        // supports the value 4.
        if (this.source instanceof Item5) {
            Item5 item = (Item5)this.source;
            if (!AppContext2.getInstance().isReady() && item.supports((byte)4)) {
                this.selected = this.source;
            }
        }
    }
}
