/*
 * Pushes optional visible, enabled and locked flags, each with the reverse option, onto a target;
 * a null flag leaves that setting alone.
 */
package unnamed;

import annotations.NonNull;

public class FilterState {
    public Boolean visibleFlag;
    public Boolean enabledFlag;
    public Boolean lockedFlag;
    public boolean reverse;

    public void apply(@NonNull ActiveTarget item) {
        boolean notEnabled = SceneLoader.isNotEnabled();
        if (item instanceof Item5) {
            Item5 pc = (Item5) item;
            if (visibleFlag != null) {
                pc.setVisible(visibleFlag, reverse);
            }
            if (enabledFlag != null) {
                pc.setEnabled(enabledFlag, reverse);
            }
            // For an Item5, a null lock flag ends the call before the Analysis2 step, and so does
            // SceneLoader.isNotEnabled() returning true.
            if (lockedFlag == null) {
                return;
            }
            pc.setLocked(lockedFlag, reverse);
            if (notEnabled) {
                return;
            }
        }
        if (item instanceof Analysis2) {
            Analysis2 me = (Analysis2) item;
            me.applyFilter(enabledFlag, lockedFlag, visibleFlag, null, null, reverse);
        }
    }
}
