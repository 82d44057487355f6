/*
 * A Swing notification card that shows an upper-cased title, a word-wrapped message, a close
 * button and an icon action button, laid out with MigLayout using strings decoded in the static
 * block. The ElementFactory passed in supplies the close button's listener, is told to refresh
 * after every visible change, and is asked to detach the panel on dismiss. The panel also keeps a
 * list of strings, seeded with two table entries, that callers may grow or shrink. applyState
 * switches the close button's look between states, and the static block must finish decoding the
 * table before any constructor runs, since layout constraints, fonts and icon paths all come from
 * it.
 */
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

public class ActionMessagePanel extends JPanel implements ActionResult
{
    private static final long serialVersionUID = -6785104035489165107L;
    private ElementFactory callback;
    private int index = -1;
    private JLabel titleLabel;
    private JTextArea messageArea;
    private static final ItemKind2 kind;
    private JButton actionButton;
    private ActionMessagePanel self;
    private JButton closeButton;
    private List<String> items = new ArrayList<String>();
    private JPanel labelPanel;
    private static final String[] stringTable;

    public ActionMessagePanel(ElementFactory callback)
    {
        setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
        // The flag is read before any component is built; only when Counter2.count() is non-zero
        // is it written back, set to the opposite of this first reading.
        boolean firstRun = FlagHelper.initialFlag();
        this.callback = callback;
        self = this;
        items.add(stringTable[2]);
        items.add(stringTable[8]);
        setLayout(new MigLayout("", stringTable[17], stringTable[16]));

        labelPanel = new JPanel();
        labelPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        labelPanel.setOpaque(false);
        add(labelPanel, stringTable[6]);
        labelPanel.setLayout(new MigLayout(stringTable[4], stringTable[11], stringTable[14]));

        titleLabel = new JLabel(stringTable[9]);
        titleLabel.setFont(new Font(stringTable[13], Font.BOLD, 11));
        labelPanel.add(titleLabel, stringTable[1]);

        closeButton = new JButton("");
        add(closeButton, stringTable[10]);
        closeButton.addActionListener(callback.createListener(this));

        messageArea = new JTextArea();
        // The minimum width is fixed at 150 pixels, while the height is the panel's own height at
        // the moment this line runs.
        messageArea.setMinimumSize(new Dimension(150, (int)self.getSize().getHeight()));
        messageArea.setWrapStyleWord(true);
        messageArea.setLineWrap(true);
        messageArea.setText(stringTable[18]);
        messageArea.setOpaque(false);
        add(messageArea, stringTable[0]);

        actionButton = new JButton("");
        // The button starts with an empty listener; real handlers come through addActionListener.
        actionButton.addActionListener(e -> {
        });

        actionButton.setIcon(new ImageIcon(ActionMessagePanel.class.getResource(stringTable[12])));
        actionButton.setSelectedIcon(new ImageIcon(ActionMessagePanel.class.getResource(stringTable[3])));
        add(actionButton, stringTable[7]);
        if (Counter2.count() != 0) {
            FlagHelper.setFlag(!firstRun);
        }
    }

    @Override
    public void setIndex(int index)
    {
        this.index = index;
    }

    @Override
    public int getIndex()
    {
        // Any negative index, including the -1 default, reads back as -1, so setIndex(-5) followed
        // by getIndex() returns -1.
        if(index < 0)
            return -1;
        return index;
    }

    @Override
    public ItemKind2 getKind()
    {
        return kind;
    }

    @Override
    public void setMessage(String message)
    {
        messageArea.setText(message);
        refreshView();
    }

    @Override
    public void setTitle(String title)
    {
        // The title is shortened with a limit of 25 and then upper-cased, so getTitle returns this
        // altered text rather than the string that was passed in.
        String shortTitle = TextUtil.abbreviateMiddle(title, 25);
        titleLabel.setText(shortTitle.toUpperCase());
        refreshView();
    }

    @Override
    public String getTitle()
    {
        return titleLabel.getText();
    }

    public void addActionListener(ActionListener listener)
    {
        // The wrapper replaces the event source with this panel before forwarding, so listeners
        // see the panel and not the inner button.
        ActionListener wrappedListener = e -> {
            e.setSource(this);
            listener.actionPerformed(e);
        };
        actionButton.addActionListener(wrappedListener);
    }

    @Override
    public JPanel applyState(ButtonState state)
    {

                // When the flag is true, the HOVER case falls through into LIST, which puts the
                // list icon back on the close button; when it is false, HOVER leaves the button
                // with no text and no icon.
                boolean firstRun = FlagHelper.currentFlag();
                switch(state)
                {
                case HOVER:
                        getCloseButton().setText("");
                        getCloseButton().setIcon(null);
                        if (!firstRun) {
                                break;
                        }
                case LIST:
                    getCloseButton().setText("");
                    getCloseButton().setIcon(ImageIcons.loadIcon(stringTable[5], stringTable[15], 16));
                    break;
                default:
                    break;
                }
                // The result is discarded; the panel itself is returned, so calls can be chained
                // on the same instance.
                getPreferredSize();
                return self;
    }

    @Override
    public void refreshView()
    {
        // The text area is revalidated and repainted first, then the factory refreshes, and the
        // panel repaints last.
        messageArea.revalidate();
        messageArea.repaint();
        callback.refresh();
        repaint();
    }

    @Override
    public AbstractButton getCloseButton()
    {
        return closeButton;
    }

    public AbstractButton getActionButton()
    {
        return actionButton;
    }

    public void setActionTooltip(String text)
    {
        actionButton.setToolTipText(text);
    }

    public void setActionText(String text)
    {
        actionButton.setText(text);
    }

    public void setActionTextAndIcon(String text, Icon icon)
    {
        actionButton.setText(text);
        actionButton.setIcon(icon);
    }

    @Override
    public List<String> getItems()
    {
        // This is the live backing list, so changes made through it show up in later calls on the
        // panel.
        return items;
    }

    @Override
    public void addItem(String item)
    {
        // Duplicates are kept; removeItem drops only the first equal entry and does nothing if
        // none matches.
        items.add(item);
    }

    @Override
    public void addItems(String[] items)
    {
                for(String item: items) {
                                this.items.add(item);
                }
    }

    @Override
    public void removeItem(String item)
    {
        items.remove(item);
    }

    @Override
    public void removeItems(String[] items)
    {
                for(String item: items) {
                        this.items.remove(item);
                }
    }

    @Override
    public void setDescription(String key, String description)
    {}

    @Override
    @Nullable2
    public MultiValueStore getExtraContent()
    {
        return null;
    }

    @Override
    public void doLayout()
    {
        super.doLayout();
        // Once layout has run, the current preferred size is stored as an explicit preferred size,
        // which holds until it is set again.
        setPreferredSize(getPreferredSize());
    }

    @Override
    public void dismiss()
    {
        // The panel does not remove itself; detaching is left entirely to the factory.
        callback.detach(this);
    }

    static
    {
        // decodes the string table in two passes, each with its own key
        String[] table = new String[19];
        int index = 0;

        String data = "";
        int len = data.length();
        int i = -1;
        int n = 29;
        int xorKey = 102;
        boolean secondPass = false;

        while (true) {
            i += 1;
            // Each chunk is n characters long, starting just after a length character; after a
            // chunk is decoded, the character that follows it gives the next chunk's length.
            char[] arr = data.substring(i, i + n).toCharArray();
            int arrPos = 0;

            do {
                int xorValue = switch (arrPos % 7) {
                    case 0 -> 81;
                    case 1 -> 92;
                    case 2 -> 1;
                    case 3 -> 44;
                    case 4 -> 82;
                    case 5 -> 113;
                    default -> 90;
                };
                // Each character is XORed with the pass key combined with a mask that cycles
                // through seven values by position within the chunk.
                arr[arrPos] = (char)(arr[arrPos] ^ (xorKey ^ xorValue));
                arrPos++;
            } while (arrPos < arr.length);

            table[index++] = new String(arr).intern();
            if ((i += n) < len) {
                n = data.charAt(i);
                continue;
            }
            if (secondPass) {
                break;
            }
            data = "";
            len = data.length();
            i = -1;
            n = 8;
            xorKey = 99;
            secondPass = true;
        }

        stringTable = table;
        kind = ItemKind2.MESSAGEWITHACTION;
    }
}
