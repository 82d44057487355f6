package unnamed;

import javax.swing.JFrame;

/**
 * Opens a shot panel ({@link CascadeOwner}) on its own, in a frame, for a shot of no scene.
 */
class CascadeOwnerLauncher implements Runnable {
    @Override
    public void run() {
        JFrame frame = new JFrame();
        // A null scene gives the panel for a shot of no scene.
        frame.getContentPane().add(new CascadeOwner(null, new ColumnCell(null)));
        frame.pack();
        // Null centres the frame on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
