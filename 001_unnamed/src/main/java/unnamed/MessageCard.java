package unnamed;

import annotations.Nullable2;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * A card of the message list: a title, a message, its place in the list, a close button, the panel shown
 * for each view mode and a list of string items.
 */
public interface MessageCard extends EventRecord {

    void setIndex(int index);

    /**
     * Follows whatever setIndex last stored; nothing here keeps it in step with the list.
     */
    int getIndex();

    ComponentType2 getActionType();

    void setTitle(String text);

    String getTitle();

    /** The card's panel as shown in the view mode. */
    JPanel panelFor(ViewMode mode);

    void refreshView();

    AbstractButton getCloseButton();

    List<String> getItems();

    void addItem(String item);

    void addItems(String[] items);

    void removeItem(String item);

    void removeItems(String[] items);

    /** Tells the view that shows the card that the card is gone. */
    void notifyPresenter();

    /**
     * May be null, so callers check before reading the help entries.
     */
    @Nullable2
    StringListStore getHelpInfo();

    void setTextPair(String first, String second);
}
