/*
 * Lets a no-argument lambda serve as a Swing Action; actionPerformed ignores the event and calls
 * perform.
 */
package unnamed;

import java.awt.event.ActionEvent;

@FunctionalInterface
interface VoidAction extends NoOpAction {

	void perform();

	@Override
	default void actionPerformed(ActionEvent e) {
		perform();
	}
}
