package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/** Cancel button of a window opened from a session panel's route table: closes the window, changing nothing. */
class CancelAction implements ActionListener {

    final RouteTableListener owner;

    private final JFrame frame;

    CancelAction(RouteTableListener owner, JFrame frame) {
        this.owner = owner;
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only disposes the frame; nothing is applied or saved here.
        frame.dispose();
    }
}
