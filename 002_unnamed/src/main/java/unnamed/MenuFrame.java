package unnamed;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;

/**
 * A small frame with a menu bar, used to try out menus: each menu reports through a
 * {@link MenuSelectionListener} when it is selected, deselected or cancelled.
 */
public class MenuFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    public MenuFrame() {
        // Closing disposes of only this frame; the program keeps running.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JMenuBar bar = new JMenuBar();
        bar.add(createMenu("File", "Open", "Close"));
        bar.add(createMenu("Edit", "Copy", "Paste"));
        setJMenuBar(bar);
        setSize(400, 300);
        // Null centres the frame on the screen; it must follow setSize to be centred correctly.
        setLocationRelativeTo(null);
    }

    private JMenu createMenu(String title, String... items) {
        JMenu menu = new JMenu(title);
        for (String item : items) {
            menu.add(new JMenuItem(item));
        }
        // Each menu gets a listener of its own, all reporting to this frame.
        menu.addMenuListener(new MenuSelectionListener(this));
        return menu;
    }
}
