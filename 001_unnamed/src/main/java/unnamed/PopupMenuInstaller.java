package unnamed;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * Installer for a popup menu on a component
 *
 *
 */
public class PopupMenuInstaller {
	
	/**
	 * Insert a popup menu into a Component's MouseListener
	 * 
	 * @param componentModel The component to attach the popup menu
	 * @param jPopupMenuModel The popup menu
	 */
	public static void install(Component componentModel, JPopupMenu jPopupMenuModel) {
		componentModel.addMouseListener(new PopupTriggerReleaseListener(jPopupMenuModel));
	}

}
