package unnamed;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * Klasa pomocnicza podpinająca menu kontekstowe do komponentu.
 */
public class PopupUtil {

	/**
	 * @param target komponent, dla którego należy uruchomić menu
	 * @param popup niestandardowe menu
	 */
	public static void attachPopup(
			Component target,
			JPopupMenu popup) {

		target.addMouseListener(new PopupMouseListener(popup));
	}

}
