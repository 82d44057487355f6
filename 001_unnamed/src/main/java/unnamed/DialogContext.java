package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A window that collects event records and shows them in a filter popup above its anchor button: the popup lists
 * the records whose names match the filter text; a click elsewhere in the window closes it.
 */
public class DialogContext {

    /** The size of the filter popup, as the popup computed it from the screen and the anchor. */
    static Dimension popupSize = new Dimension(200, 300);

    final JFrame frame;
    /** The button the popup opens above. */
    final JButton anchor;
    /** The records shown, by name, in the order they came. */
    final Map<String, EventRecord> events = new LinkedHashMap<>();
    /** The name the popup's list is filtered by; "" for all. */
    String filterText = "";
    final Dimension screenSize = new Dimension();
    boolean popupOpen;
    /** The open popup, or null. */
    FilterPopup target;
    final ButtonBar buttons = new ButtonBar();
    private EventRecord selected;
    private boolean allowInput = true;

    public DialogContext() {
        frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // The anchor's text is the number of records held; addEvent and reset keep it current.
        anchor = new JButton(String.valueOf(events.size()));
        anchor.addActionListener(e -> {
            // A click closes an open popup. Otherwise it opens a new one, but only while input is
            // allowed.
            if (isOpen()) {
                close();
            } else if (allowInput) {
                // Each opening builds a new FilterPopup from this context.
                target = new FilterPopup(this);
            }
        });
        buttons.addButton("\u21bb", new RefreshActionListener(this));
        buttons.addButton("+", new RegisterActionListener(this));
        JPanel south = new JPanel(new BorderLayout());
        south.add(buttons, BorderLayout.CENTER);
        south.add(anchor, BorderLayout.EAST);
        frame.getContentPane().add(south, BorderLayout.SOUTH);
        // The listener sits on the content pane, so clicks on the buttons do not reach it.
        frame.getContentPane().addMouseListener(new ClickDismissListener(this));
        frame.setSize(640, 480);
    }

    public Dimension getPopupSize() {
        return popupSize;
    }

    public boolean isOpen() {
        return popupOpen;
    }

    /** Closes the popup when it is open. */
    public void dismiss() {
        // Works with no popup open: both the popup holder and its popup are checked for null.
        if (target != null && target.popup != null) {
            target.popup.hide();
        }
        // Cleared even when there was nothing to hide, so isOpen is false afterwards.
        target = null;
        popupOpen = false;
    }

    public void close() {
        dismiss();
    }

    /** Forgets the records and the filter. */
    public void reset() {
        // An open popup is not closed here.
        events.clear();
        filterText = "";
        selected = null;
        anchor.setText(String.valueOf(events.size()));
    }

    /** Whether the anchor opens the popup. */
    public void setAllowInput(boolean allowInput) {
        this.allowInput = allowInput;
        // A disabled anchor fires no actions, so while input is off it can neither open nor close
        // the popup.
        anchor.setEnabled(allowInput);
    }

    /** Adds a record under its name; a record of the same name is replaced. */
    public void addEvent(String name, EventRecord record) {
        // A replaced name keeps its place in the order, and the count does not grow.
        events.put(name, record);
        anchor.setText(String.valueOf(events.size()));
    }

    /** Chooses the record and closes the popup. */
    public void selectItem(EventRecord item) {
        selected = item;
        dismiss();
    }

    public EventRecord getSelected() {
        return selected;
    }

    /** The row of buttons at the foot of the window. */
    static class ButtonBar extends JPanel {
        private static final long serialVersionUID = 1L;

        ButtonBar() {
            super(new FlowLayout(FlowLayout.LEFT));
        }

        JButton addButton(String text, ActionListener listener) {
            JButton button = new JButton(text);
            button.addActionListener(listener);
            add(button);
            // Needed so the new button is laid out when the bar is already showing.
            revalidate();
            return button;
        }
    }
}
