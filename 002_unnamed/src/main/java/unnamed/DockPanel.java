/*
 * Dockable panel that shows a BasePanel inside a scroll pane and returns that view as its
 * component. The constructor builds the dockable path from its titleKey argument, offers a
 * left-hinted action source, sets a border layout and calls initialize. setView must run
 * afterwards to add the scroll pane and set the title, and it looks the title up from the class's
 * static titleKey, not the constructor argument. Until setView runs, getComponent returns null.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.util.Path;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JScrollPane;

public class DockPanel extends DockableBase {

    private BasePanel view;
    public BasePanel getView() {
        return view;
    }

    /**
     * Action source hinted to the left of the dockable; the constructor offers it to the docking
     * framework.
     */
    private DefaultDockActionSource actionSource = new DefaultDockActionSource(new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT));

    private static final String titleKey;
    static {
        // decodes the stored title key
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 37;
                    break;
                case 4:
                    key = 81;
                    break;
                case 5:
                    key = 47;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (12 ^ key));
            index++;
        } while (index < chars.length);
        titleKey = new String(chars).intern();
    }

    public DockPanel(@NonNull AppContext5 context, String titleKey) {
        super(context, new bibliothek.util.Path(titleKey));
        this.setActionOffers(this.actionSource);
        this.setLayout(new BorderLayout());
        this.initialize();
    }

    public void setView(BasePanel view) {
        this.view = view;
        JScrollPane scrollPane = new JScrollPane(this.view);
        // An opaque viewport paints its own background, so the blue shows wherever the view does
        // not fill the visible area.
        scrollPane.getViewport().setOpaque(true);
        scrollPane.getViewport().setBackground(new Color(150, 150, 250));
        this.add(scrollPane);
        setTitleText(SwingLocalizedMessage.getLocalString(titleKey));
    }

    @Override
    @Nullable2
    protected java.nio.file.Path getPath() {
        // No file path is associated with this panel.
        return null;
    }

    @Override
    public Component getComponent() {
        return getView();
    }
}
