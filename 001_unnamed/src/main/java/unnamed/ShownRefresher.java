/*
 * Refills the owning dialog's source combo box each time the component is shown. It rebuilds the
 * owner's name-to-view map from the views that are showing, then sets a fresh model built from the
 * map's keys.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.DefaultComboBoxModel;

class ShownRefresher extends ComponentAdapter {
    ShownRefresher(RecordingDialog recordingDialog) {
        super();
        owner = recordingDialog;
    }

    final RecordingDialog owner;

    @Override
    public void componentShown(ComponentEvent e) {
        Diagnostics[] sources=RecordingDialog.getSharedHandles();
        owner.sourceBox.removeItem(owner.sourceBox.getModel());

        // Cleared first, so views that stopped showing drop out of the list.
        owner.sourcesByName.clear();
        for (AppContext source: AppContext4.getInstance().getViews()) {
            if (source.isShowing()) {
                // Keyed by name, so if two showing views share a name, only the later one is kept.
                owner.sourcesByName.put(source.getName(),source);
            }
        }
        // A new model replaces the old one rather than changing it item by item.
        owner.sourceBox.setModel(new DefaultComboBoxModel<>(owner.sourcesByName.keySet().toArray(new String[0])));
    }
}
