/*
 * Rebuilds a dialog's source combo box each time the dialog is shown. Devices from the shared view
 * list that are currently showing are collected into the dialog's name-to-device map, and the
 * map's names become the new combo model. The shared handles are read before the rebuild and are
 * replaced afterwards when the state counter is non-zero.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;

class DeviceListShownListener extends ComponentAdapter {
  final RecordingDialog panel;

  DeviceListShownListener(RecordingDialog panel) {
    this.panel = panel;
  }

  @Override
  public void componentShown(final ComponentEvent e) {
    Diagnostics[] preferredHandles = RecordingDialog.getSharedHandles();

    panel.sourceBox.removeItem(panel.sourceBox.getModel());
    panel.sourcesByName.clear();

    Iterator<?> devices = AppContext3.getInstance().getViews().iterator();
    // Without handles the first device is taken without a hasNext() check.
    boolean skipCheck = preferredHandles == null;
    while (skipCheck || devices.hasNext()) {
      skipCheck = false;
      AppContext device = (AppContext) devices.next();
      if (device.isShowing()) {
        panel.sourcesByName.put(device.getName(), device);
      }
    }
    // The names appear in the order the map's key set yields them.
    panel.sourceBox.setModel(new DefaultComboBoxModel<String>(
        panel.sourcesByName.keySet().toArray(new String[0])));

    // When the counter is non-zero, the shared handles are replaced with a fresh two-slot array
    // after the box is refilled.
    if (Counter2.getStateCounter() != 0) {
      RecordingDialog.setSharedHandles(new Diagnostics[2]);
    }
  }
}
