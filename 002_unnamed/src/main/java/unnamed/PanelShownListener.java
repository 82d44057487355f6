/*
 * Reloads a settings dialog's values each time it is shown, and also gives the JVM's
 * temporary-file folder from the java.io.tmpdir system property.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PanelShownListener extends ComponentAdapter {

  PanelShownListener(SettingsDialog owner) {
    this.owner = owner;
  }

  @Override
  public void componentShown(ComponentEvent e) {
    owner.loadSettings();
  }

  @Override
  public void componentHidden(ComponentEvent e) {
  }

  final SettingsDialog owner;

  /** The folder for temporary files. */
  static String getTempDir() {
    return System.getProperty("java.io.tmpdir");
  }
}
