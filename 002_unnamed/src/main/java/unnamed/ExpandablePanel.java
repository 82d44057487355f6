/*
 * Builds a Swing panel for one entry of kind SUBSCRIPTIONNOTIFICATION. It has a header row with an
 * icon, a bold title, a close button, a tertiary button, a day label, a subtitle and a details
 * toggle. Below the header is a collapsible details area with a summary label, primary and
 * secondary buttons and a read-only wrapping text area. The constructor wires all widgets; callers
 * then fill in text through the setters and attach behaviour through the add*Listener methods. The
 * optional ElementFactory supplies a listener for the close button and receives refresh calls from
 * setTitle and detach calls from dismiss. applyState restyles the close button for hover or list
 * display.
 */
package unnamed;

import annotations.Nullable;
import annotations.Nullable2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class ExpandablePanel extends JPanel implements ActionResult {

    private static final long serialVersionUID = 7318150672720215839L;
    /**
     * Holds strings[27], the same value passed as the folder argument to most icon loads below.
     */
    private static final String iconFolder;
    /**
     * Holds strings[40], the constraint string given first to the three nested MigLayouts.
     */
    private static final String layoutConstraint;
    /**
     * Starts with two entries added by the constructor; getItems hands out this live list rather
     * than a copy, so callers see later edits.
     */
    private List<String> items;
    @Nullable2
    private ElementFactory listener;
    /**
     * Holds -1 until setIndex is called; only getIndex reads it.
     */
    private int index;
    private static final ItemKind2 type;
    private JLabel titleLabel;
    private JLabel summaryLabel;
    private JButton primaryButton;
    private JButton secondaryButton;
    private JButton toggleButton;
    private JTextArea descriptionArea;
    private JLabel subtitleLabel;
    private JButton tertiaryButton;
    /**
     * Set to HOVER by the constructor and to the last state passed to applyState afterwards; the
     * details toggle reads it to decide whether to notify the hover manager.
     */
    private ButtonState state;
    /**
     * Filled once by the static block; the constructor and setters read fixed indices from it for
     * label text, layout constraints, fonts and icon names.
     */
    private static final String[] strings;

    static {
        // decodes the string table: two blocks of length-prefixed, xor-encoded segments
        String[] decoded = new String[44];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // This is the length of the first segment; each later length is read from the char that
        // follows the previous segment.
        int segmentLength = 28;
        int key = 43;
        boolean lastBlock = false;
        // Starts at -1 because each pass pre-increments it past the length char before cutting a
        // segment.
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the segment and is xored with the block key,
                // so equal chars decode differently by position.
                switch (charIndex % 7) {
                    case 0:
                        mask = 86;
                        break;
                    case 1:
                        mask = 32;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 106;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            // Steps past the segment; if data remains, the char found there gives the next
            // segment's length.
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Switches to the second block with its own first length and key; lastBlock makes the
            // loop stop after this block ends.
            data = "";
            dataLength = "".length();
            segmentLength = 12;
            key = 34;
            position = -1;
            lastBlock = true;
        }
        strings = decoded;
        // These constants are assigned only after the table is complete, because they read from
        // it.
        layoutConstraint = strings[40];
        iconFolder = strings[27];
        type = ItemKind2.SUBSCRIPTIONNOTIFICATION;
    }

    public ExpandablePanel(@Nullable2 ElementFactory nullableListener) {
        // Read once here and used only at the end of the constructor to decide whether the shared
        // Counter2 count is raised.
        boolean e = FlagHelper.isPrimaryFlagSet();
        items = new ArrayList<>();
        index = -1;
        state = ButtonState.HOVER;
        setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
        listener = nullableListener;
        items.add(strings[18]);
        items.add(strings[10]);
        // Both borders are final so the details-toggle lambda can capture them; selectedBorder
        // marks the expanded state, and defaultBorder is used while collapsed.
        final Border selectedBorder = new LineBorder(new Color(0, 0, 0), 2, true);
        final Border defaultBorder = new EtchedBorder(EtchedBorder.LOWERED, null, null);
        // This replaces the bevel border set a few lines above.
        setBorder(defaultBorder);
        setLayout(new MigLayout(strings[37], strings[17], strings[38]));
        JPanel titleContainer = new JPanel();
        titleContainer.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
        add(titleContainer, strings[5]);
        titleContainer.setLayout(new MigLayout(strings[40], strings[33], strings[7]));
        JLabel iconLabel = new JLabel();
        iconLabel.setIcon(ImageIcons.loadIcon(strings[12], strings[1], 14));
        titleContainer.add(iconLabel, strings[0]);
        titleLabel = new JLabel(strings[22]);
        titleLabel.setFont(new Font(strings[3], Font.BOLD, 11));
        titleContainer.add(titleLabel, strings[29]);
        toggleButton = new JButton();
        toggleButton.addActionListener(actionListener -> {
            nullableListener.createListener(this);
        });
        toggleButton.setIcon(ImageIcons.loadIcon(strings[27], strings[14], 16));
        toggleButton.setMaximumSize(new Dimension(40, 40));
        // When a factory exists, the listener it returns is attached once, at build time.
        if (listener != null) {
            toggleButton.addActionListener(listener.createListener(this));
        }
        titleContainer.add(toggleButton, strings[35]);
        final JLabel dayLabel = new JLabel();
        final String day = DateUtil.formatDayDate();
        // The button has empty text and a no-op listener; real behaviour comes only from
        // addTertiaryListener.
        tertiaryButton = new JButton("");
        tertiaryButton.addActionListener(actionListener -> {
        });
        tertiaryButton.setIcon(ImageIcons.loadIcon(strings[34], strings[41], 16));
        tertiaryButton.setMaximumSize(new Dimension(40, 40));
        // Zero margins keep the 16-pixel icon from being padded inside the 40x40 maximum size.
        tertiaryButton.setMargin(new Insets(0, 0, 0, 0));
        titleContainer.add(tertiaryButton, strings[8]);
        dayLabel.setText(day);
        titleContainer.setBackground(null);
        titleContainer.add(dayLabel, strings[36]);
        subtitleLabel = new JLabel(strings[15]);
        titleContainer.add(subtitleLabel, strings[20]);
        final JPanel detailsPanel = new JPanel();
        final JToggleButton detailsToggleButton = new JToggleButton();
        detailsToggleButton.setIcon(ImageIcons.loadIcon(strings[27], strings[42], 16));
        detailsToggleButton.setMaximumSize(new Dimension(40, 30));
        detailsToggleButton.setToolTipText(LocalizedMessage.format(strings[39], new Object[0]));
        // Shows or hides the details panel to match the toggle and swaps the border to mark
        // expansion. In HOVER state it also passes this panel to the shared hover manager's
        // update.
        detailsToggleButton.addActionListener(actionListener -> {
            final boolean flag = FlagHelper.isSecondaryFlagSet();
            detailsPanel.setVisible(detailsToggleButton.isSelected());
            if (detailsToggleButton.isSelected()) {
                setBorder(selectedBorder);
                if (flag) {
                    setBorder(defaultBorder);
                }
            } else {
                setBorder(defaultBorder);
            }
            if (state == ButtonState.HOVER) {
                AppContext3.getInstance().getHoverManager().update(this);
            }
        });
        titleContainer.add(detailsToggleButton, strings[13]);
        add(detailsPanel, strings[19]);
        detailsPanel.setLayout(new MigLayout(strings[40], strings[11], strings[28]));
        final JPanel buttonsPanel = new JPanel();
        detailsPanel.add(buttonsPanel, strings[4]);
        buttonsPanel.setLayout(new MigLayout(strings[40], strings[6], strings[43]));
        summaryLabel = new JLabel(strings[25]);
        buttonsPanel.add(summaryLabel, strings[21]);
        secondaryButton = new JButton();
        secondaryButton.setIcon(ImageIcons.loadIcon(strings[27], strings[30], 16));
        primaryButton = new JButton();
        primaryButton.setIcon(ImageIcons.loadIcon(strings[27], strings[24], 16));
        buttonsPanel.add(primaryButton, strings[31]);
        buttonsPanel.add(secondaryButton, strings[9]);
        final JScrollPane scrollPane = new JScrollPane();
        // With horizontal scrolling off and line wrap on, long descriptions wrap at the viewport
        // width and scroll only vertically.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        detailsPanel.add(scrollPane, strings[16]);
        descriptionArea = new JTextArea();
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setLineWrap(true);
        descriptionArea.setText(strings[2]);
        descriptionArea.setEditable(false);
        descriptionArea.setToolTipText(strings[26]);
        scrollPane.setViewportView(descriptionArea);
        // toggleButton is a plain JButton whose model stays unselected, so the details panel
        // starts hidden, matching the initially unselected details toggle.
        detailsPanel.setVisible(toggleButton.isSelected());
        // Raises the shared count only when the flag read at the start was clear.
        if (!e)
            Counter2.setCount(Counter2.getCount() + 1);
    }

    @Override
    public void setTitle(final String labelText) {
        // Titles are shortened to width 24 by cutting the middle, so getTitle returns the
        // shortened text rather than the argument.
        final String text = TextUtil.abbreviateMiddle(labelText, 24);
        titleLabel.setText(text);
        refreshView();
    }

    @Override
    public String getTitle() {
        return titleLabel.getText();
    }

    public void setSummary(final String summary) {
        // The shown text is strings[32] followed by the summary.
        summaryLabel.setText(strings[32] + summary);
    }

    public void setSubtitle(final String subtitle) {
        subtitleLabel.setText(subtitle);
    }

    public void setDescription(final String description) {
        descriptionArea.setText(description);
    }

    /**
     * Listeners accumulate; nothing in this class removes them.
     */
    public void addPrimaryListener(final ActionListener actionListener) {
        primaryButton.addActionListener(actionListener);
    }

    public void setPrimaryTooltip(final String toolTip) {
        primaryButton.setToolTipText(toolTip);
    }

    public Component getPrimaryButton() {
        return primaryButton;
    }

    public void addSecondaryListener(final ActionListener actionListener) {
        secondaryButton.addActionListener(actionListener);
    }

    public void setSecondaryTooltip(final String toolTip) {
        secondaryButton.setToolTipText(toolTip);
    }

    public Component getSecondaryButton() {
        return secondaryButton;
    }

    public void addTertiaryListener(final ActionListener actionListener) {
        tertiaryButton.addActionListener(actionListener);
    }

    public void setTertiaryTooltip(final String toolTip) {
        tertiaryButton.setToolTipText(toolTip);
    }

    public Component getTertiaryButton() {
        return tertiaryButton;
    }

    @Override
    public void setIndex(final int index) {
        this.index = index;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public ItemKind2 getKind() {
        return type;
    }

    @Override
    public Component applyState(final ButtonState state) {
        final boolean e = FlagHelper.isSecondaryFlagSet();
        this.state = state;
        switch (this.state) {
            case HOVER:
                getCloseButton().setText("");
                getCloseButton().setIcon(null);
                if (!e) {
                    break;
                }
            case LIST:
                getCloseButton().setText("");
                getCloseButton().setIcon(ImageIcons.loadIcon(strings[27], strings[23], 16));
                break;
            default:
                break;
        }
        setAlignmentX(0.0F);
        getPreferredSize();
        setOpaque(false);
        return this;
    }

    @Override
    public void refreshView() {
        listener.refresh();
    }

    @Override
    public AbstractButton getCloseButton() {
        return toggleButton;
    }

    @Override
    public List<String> getItems() {
        return items;
    }

    @Override
    public void addItem(final String toAdd) {
        items.add(toAdd);
    }

    @Override
    public void addItems(final String[] toAdd) {
        final boolean flag = FlagHelper.isPrimaryFlagSet();
        int i = 0;
        if (!flag) {
            items.add(toAdd[i]);
            i++;
        }
        for (; i < toAdd.length; i++) {
            items.add(toAdd[i]);
        }
    }

    @Override
    public void removeItems(final String[] toRemove) {
        final boolean flag = FlagHelper.isPrimaryFlagSet();
        int i = 0;
        if (!flag) {
            items.remove(toRemove[i]);
            i++;
        }
        for (; i < toRemove.length; i++) {
            items.remove(toRemove[i]);
        }
    }

    @Override
    public void removeItem(final String subscription) {
        items.remove(subscription);
    }

    @Override
    public void dismiss() {
        listener.detach(this);
    }

    @Nullable
    @Override
    public MultiValueStore getExtraContent() {
        return null;
    }

    @Override
    public void setDescription(String source, String message) {
    }

    @Override
    public void setMessage(final String text) {
        setDescription(text);
    }

}
