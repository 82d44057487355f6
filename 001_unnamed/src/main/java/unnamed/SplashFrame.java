/*
 * An undecorated window that is shown at once, then centred on screen and given its icon.
 */
package unnamed;

import java.awt.Image;

import javax.swing.JFrame;

class SplashFrame extends JFrame {
  final AppContext4 owner;

  SplashFrame(AppContext4 context, String title, Image iconImage) {
    super(title);

    this.owner = context;

    setUndecorated(true);

    setVisible(true);

    setLocationRelativeTo(null);

    setIconImage(iconImage);
  }
}
