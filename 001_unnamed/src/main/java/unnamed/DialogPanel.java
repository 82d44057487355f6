package unnamed;

import annotations.Nullable2;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Card panel implementing {@link EventRecord}: a title label, a close button,
 * a message area and an action button, plus a list of string items.
 */
public class DialogPanel extends JPanel implements MessageCard {

    private static final long serialVersionUID = -6785104035489165107L;
    private static final ComponentType2 actionType;
    private static final String[] strings;
    private ComponentFactory2 presenter;

    private int selectedIndex = -1;

    private JLabel titleLabel;
    private JTextArea messageArea;
    private JButton actionButton;
    private DialogPanel selfRef;
    private JButton closeButton;
    private List<String> items = new ArrayList<String>();
    private JPanel labelPanel;

    static {
        // Decodes the panel's string table.
        String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int length = ""
                .length();
        char chunk = '\u0006';
        int pos = -1;
        chunks:
        while (true) {
            int key = 14;
            String part = data.substring(++pos, pos + chunk);
            int phase = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 46;
                            break;
                        case 1:
                            mask = 2;
                            break;
                        case 2:
                            mask = 95;
                            break;
                        case 3:
                            mask = 26;
                            break;
                        case 4:
                            mask = 31;
                            break;
                        case 5:
                            mask = 42;
                            break;
                        default:
                            mask = 58;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String text = new String(chars).intern();
                decoded[count++] = text;
                if (phase == 0) {
                    if ((pos += chunk) < length) {
                        chunk = data.charAt(pos);
                    } else {
                        break chunks;
                    }
                } else {
                    if ((pos += chunk) < length) {
                        chunk = data.charAt(pos);
                        continue chunks;
                    }
                    data = "";
                    length = "".length();
                    chunk = '\u0016';
                    pos = -1;
                }
                key = 61;
                part = data.substring(++pos, pos + chunk);
                phase = 0;
            }
        }
        strings = decoded;
        actionType = ComponentType2.MESSAGEWITHACTION;
    }

    /**
     * Constructs the panel and binds it to the given {@link ComponentFactory2}.
     *
     * @param presenter the factory that supplies the close button's listener
     *                  and is notified on refresh and dismissal
     */
    public DialogPanel(ComponentFactory2 presenter) {
        super();
        this.setBorder(new BevelBorder(0, null, null, null, null));
        this.presenter = presenter;
        selfRef = this;

        items.add(strings[18]);
        items.add(strings[12]);

        setLayout(new MigLayout("", strings[13], strings[17]));

        labelPanel = new JPanel();

        labelPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        labelPanel.setOpaque(false);
        add(labelPanel, strings[11]);
        labelPanel.setLayout(new MigLayout(strings[1], strings[2], strings[0]));

        titleLabel = new JLabel(strings[16]);
        titleLabel.setFont(new Font(strings[8], Font.BOLD, 11));
        labelPanel.add(titleLabel, strings[4]);

        closeButton = new JButton("");
        add(closeButton, strings[9]);
        closeButton.addActionListener(presenter.createListener(this));

        messageArea = new JTextArea();
        messageArea.setMinimumSize(new Dimension(150, (int) (selfRef.getSize().getHeight())));
        messageArea.setWrapStyleWord(true);
        messageArea.setLineWrap(true);
        messageArea.setText(strings[10]);
        messageArea.setOpaque(false);
        add(messageArea, strings[6]);

        actionButton = new JButton("");
        actionButton.addActionListener(event -> {});
        actionButton.setIcon(new ImageIcon(DialogPanel.class.getResource(strings[7])));
        actionButton.setSelectedIcon(new ImageIcon(DialogPanel.class.getResource(strings[15])));
        add(actionButton, strings[3]);
    }

    /**
     * Records the given index.
     *
     * @param arg1 the index; negative values are read back as -1
     */
    @Override
    public void setIndex(int arg1) {
        this.selectedIndex = arg1;
    }

    /**
     * Returns the index recorded by {@link #setIndex}.
     *
     * @return the recorded index, or -1 if it is negative
     */
    @Override
    public int getIndex() {
        if(selectedIndex < 0) return -1;
        return selectedIndex;
    }

    /**
     * Returns the {@link ComponentType2} for this panel.  Always
     * {@link ComponentType2#MESSAGEWITHACTION} for instances of this class.
     *
     * @return the component type constant
     */
    @Override
    public ComponentType2 getActionType() {
        return actionType;
    }

    /**
     * Replaces the text of the message area and refreshes the view.
     *
     * @param text the body content to display
     */
    @Override
    public void setMessage(String text) {
        messageArea.setText(text);
        refreshView();
    }

    /**
     * Shortens the given text with {@link TextUtils#abbreviateMiddle} to 25,
     * shows it upper-cased in the title label and refreshes the view.
     *
     * @param text the title text to display
     */
    @Override
    public void setTitle(String text) {
        String abbreviated = TextUtils.abbreviateMiddle(text, 25);
        String uppercased = abbreviated.toUpperCase();
        titleLabel.setText(uppercased);
        refreshView();
    }

    /**
     * Returns the current text of the title label.
     *
     * @return the title string
     */
    @Override
    public String getTitle() {
        return titleLabel.getText();
    }

    /**
     * Adds a listener to the action button; its events are passed on with
     * this panel as their source.
     *
     * @param listener the listener to add
     */
    public void addActionListener(ActionListener listener) {
        ActionListener mirror = event -> {
            event.setSource(this);
            listener.actionPerformed(event);
        };
        actionButton.addActionListener(mirror);
    }

    /**
     * Adjusts the close button for the requested {@link ViewMode}.
     *
     * <p>In {@link ViewMode#HOVER} the close button loses its text and icon;
     * in {@link ViewMode#LIST} its text is cleared and a 16-pixel icon is
     * installed. Other modes leave it unchanged.</p>
     *
     * @param mode the target view mode
     * @return this panel
     */
    @Override
    public JPanel panelFor(ViewMode mode) {
        switch (mode) {
            case HOVER:
                getCloseButton().setText("");
                getCloseButton().setIcon(null);
                getPreferredSize();
                break;
            case LIST:
                getCloseButton().setText("");
                getCloseButton().setIcon(IconLoader.loadIcon(strings[14], strings[5], 16));
                getPreferredSize();
                break;
            default:
                getPreferredSize();
                break;
        }
        return selfRef;
    }

    /**
     * Revalidates and repaints the message area, notifies the presenter via
     * {@link ComponentFactory2#initialize} and repaints the panel.
     */
    @Override
    public void refreshView() {
        messageArea.revalidate();
        messageArea.repaint();
        presenter.initialize();
        repaint();
    }

    /**
     * Returns the close button component.
     *
     * @return the close button
     */
    @Override
    public AbstractButton getCloseButton() {
        return closeButton;
    }

    /**
     * Returns the action button component.
     *
     * @return the action button
     */
    public AbstractButton getActionButton() {
        return actionButton;
    }

    /**
     * Sets the tooltip shown when hovering over the action button.
     *
     * @param tooltip the tooltip text
     * @see #setActionText(String)
     * @see #setActionContent(String, Icon)
     */
    public void setActionTooltip(String tooltip) {
        actionButton.setToolTipText(tooltip);
    }

    /**
     * Sets the label text on the action button.
     *
     * @param text the button label text
     */
    public void setActionText(String text) {
        actionButton.setText(text);
    }

    /**
     * Sets both the text and the icon of the action button.
     *
     * @param text  the button text
     * @param icon  the button icon
     */
    public void setActionContent(String text, Icon icon) {
        actionButton.setText(text);
        actionButton.setIcon(icon);
    }

    /**
     * Returns the panel's own item list, not a copy.  The constructor adds
     * two entries to it.
     *
     * @return the mutable item list
     */
    @Override
    public List<String> getItems() {
        return items;
    }

    /**
     * Appends an entry to the item list.
     *
     * @param item the entry to append
     */
    @Override
    public void addItem(String item) {
        items.add(item);
    }

    /**
     * Appends all entries in the supplied array to the item list.
     *
     * @param items the entries to append
     */
    @Override
    public void addItems(String[] items) {
        for(String s : items) {
            this.items.add(s);
        }
    }

    /**
     * Removes the first occurrence of the given entry from the item list.
     *
     * @param item the entry to remove
     */
    @Override
    public void removeItem(String item) {
        items.remove(item);
    }

    /**
     * Removes the first occurrence of each value in the supplied array from
     * the item list, in array order.
     *
     * @param items the entries to remove
     */
    @Override
    public void removeItems(String[] items) {
        for(String s : items) {
            this.items.remove(s);
        }
    }

    /**
     * Lays out the panel, then fixes its preferred size to the computed one.
     */
    @Override
    public void doLayout() {
        super.doLayout();
        Dimension dim = getPreferredSize();
        setPreferredSize(dim);
    }

    /**
     * Passes this panel to {@link ComponentFactory2#detach(EventRecord)}.
     */
    @Override
    public void notifyPresenter() {
        presenter.detach(this);
    }

    /**
     * Always returns {@code null}.
     *
     * @return {@code null}.
     */
    @Override public
    @Nullable2
    StringListStore getHelpInfo() {
        return null;
    }

    @Override
    public void setTextPair(String first, String second) {

    }
}
