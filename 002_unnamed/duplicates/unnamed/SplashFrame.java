/*
 * An undecorated frame with title and icon that shows itself on construction, centered on screen,
 * and keeps its owning context.
 */
package unnamed;

import java.awt.Image;

import javax.swing.JFrame;

class SplashFrame extends JFrame {
	final AppContext3 owner;

	SplashFrame(AppContext3 main, String title, Image icon) {
		super(title);
		this.owner = main;
		this.setUndecorated(true);
		this.setVisible(true);
		this.setLocationRelativeTo(null);
		this.setIconImage(icon);
	}
}
