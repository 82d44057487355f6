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
    Counter2[] preferredHandles = RecordingDialog.getHandles();

    panel.deviceCombo.removeItem(panel.deviceCombo.getModel());
    panel.devicesByName.clear();

    Iterator<?> devices = AppContext3.getInstance().getDevices().iterator();
    // Without handles the first device is taken without a hasNext() check.
    boolean skipCheck = preferredHandles == null;
    while (skipCheck || devices.hasNext()) {
      skipCheck = false;
      Listenable device = (Listenable) devices.next();
      if (device.isShowing()) {
        panel.devicesByName.put(device.getDisplayName(), device);
      }
    }
    panel.deviceCombo.setModel(new DefaultComboBoxModel<String>(
        panel.devicesByName.keySet().toArray(new String[0])));

    if (Counter2.getStateCounter() != 0) {
      RecordingDialog.setHandles(new Counter2[2]);
    }
  }
}
