/*
 * Shows a borderless window above a notification button that lists the button's pending items
 * under a live search field. Every edit to the field goes through searchChanged, which writes the
 * text back to the owner's shared searchText and then calls filter. A later overlay therefore
 * opens with the same search. On each call filter rebuilds the list from owner.itemsById, matching
 * against the text that textOf gathers recursively from each item's list component.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * The overlay of a {@link BlinkingFolderButton}: a window above the button that lists the button's pending
 * notifications, each in its list view, under a search field that filters them by their text.
 */
class OverlayPanel {
    final BlinkingFolderButton owner;
    final JWindow frame;
    final JPanel panel;
    private final JTextField searchField;
    private final Box list;

    OverlayPanel(BlinkingFolderButton owner) {
        this.owner = owner;
        Window parent = SwingUtilities.getWindowAncestor(owner.getButton());
        frame = new JWindow(parent);
        panel = new JPanel(new BorderLayout());
        searchField = new JTextField(owner.searchText);
        // Insert, remove and attribute changes all refilter, so typing, deleting and pasting each
        // update the list at once.
        searchField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                searchChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                searchChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                searchChanged();
            }
        });
        list = Box.createVerticalBox();
        panel.add(searchField, BorderLayout.NORTH);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        frame.setContentPane(panel);
        // Filtering before the window is shown makes it open with the owner's saved search already
        // applied.
        filter(owner.searchText);

        // A size stored on the button class takes precedence over one computed by the owner, and
        // the list view width is set to match so list components fit the window.
        Dimension size = BlinkingFolderButton.popupSize != null ? BlinkingFolderButton.popupSize
                : owner.computePopupSize();
        ViewMode.LIST.setWidth(size.width);
        frame.setSize(size);
        // getLocationOnScreen throws while the button is not showing. Example: a button at (500,
        // 700) that is 40 wide, with a 300x200 window, gives (240, 500), so the right edges line
        // up and the window sits just above the button.
        if (owner.getButton().isShowing()) {
            Point at = owner.getButton().getLocationOnScreen();
            frame.setLocation(at.x + owner.getButton().getWidth() - size.width, at.y - size.height);
        }
        frame.setVisible(true);
    }

    private void searchChanged() {
        owner.searchText = searchField.getText();
        filter(owner.searchText);
    }

    /**
     * Lists the notifications whose text contains the search text, ignoring case; all of them for an empty text.
     */
    void filter(String text) {
        list.removeAll();
        // Example: a search text of " Build " becomes "build", and a null or blank text keeps
        // every item.
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        for (EventRecord item : owner.itemsById.values()) {
            Component component = item.getComponent(ViewMode.LIST);
            // Items without a list view are never listed, even for an empty search.
            if (component == null) {
                continue;
            }
            if (needle.isEmpty() || textOf(component).toLowerCase(Locale.ROOT).contains(needle)) {
                list.add(component);
            }
        }
        list.revalidate();
        list.repaint();
    }

    /** The texts shown by a component and the components in it, joined by spaces. */
    private static String textOf(Component component) {
        StringBuilder text = new StringBuilder();
        if (component instanceof JLabel) {
            text.append(((JLabel) component).getText());
        } else if (component instanceof JTextComponent) {
            text.append(((JTextComponent) component).getText());
        } else if (component instanceof AbstractButton) {
            text.append(((AbstractButton) component).getText());
        }
        // Labels and buttons are Containers too, so the texts of their child components are
        // appended after their own.
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                text.append(' ').append(textOf(child));
            }
        }
        return text.toString();
    }
}
