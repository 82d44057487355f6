/*
 * Reacts to a component's visibility: on show it runs onShow and then onShowRefresh, and on hide
 * it deselects both radio menu items and clears the shared flag holder.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JRadioButtonMenuItem;

class VisibilityListener2 extends ComponentAdapter {
    final SettingsDialog2 owner;
    private final Runnable onShow;
    private final Runnable onShowRefresh;
    private final JRadioButtonMenuItem viewItem;
    private final JRadioButtonMenuItem viewItemAlt;
    private final NullableFlag holder;

    VisibilityListener2(SettingsDialog2 owner, Runnable onShow, Runnable onShowRefresh, JRadioButtonMenuItem viewItem, JRadioButtonMenuItem viewItemAlt, NullableFlag holder) {
        this.owner = owner;
        this.onShow = onShow;
        this.onShowRefresh = onShowRefresh;
        this.viewItem = viewItem;
        this.viewItemAlt = viewItemAlt;
        this.holder = holder;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        super.componentShown(e);
        onShow.run();
        onShowRefresh.run();
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        viewItem.setSelected(false);
        viewItemAlt.setSelected(false);
        // Clearing the value to null leaves the holder with no flag set once the component is
        // hidden.
        holder.value = null;
        super.componentHidden(e);
    }
}
