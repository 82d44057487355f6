/*
 * Builds a card panel with four labels stacked in the center and three buttons right-aligned on
 * the east side. The text setters each write one label. Callers wire the buttons through the
 * getters or the add*Listener methods. setMessage, from EventRecord, writes the same label as
 * setStatus, so whichever runs last is shown. The presenter is only stored and handed back.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A card of the sharing list: a title, a subtitle, a status and a description on the left, and up
 * to three action buttons (left, right and "more") on the right.
 */
public class ItemPanel2 extends JPanel implements EventRecord {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so Java serialization skips it and a deserialized card holds null here.
     */
    private final transient Object presenter;
    private final JLabel titleLabel = new JLabel();
    private final JLabel subtitleLabel = new JLabel();
    private final JLabel statusLabel = new JLabel();
    private final JLabel descriptionLabel = new JLabel();
    private final JButton leftButton = new JButton();
    private final JButton rightButton = new JButton();
    /**
     * Only this button gets a fixed text; the left and right buttons start blank until a caller
     * sets them through the getters.
     */
    private final JButton moreButton = new JButton("...");

    /**
     * @param presenter the view that shows the card
     */
    public ItemPanel2(Object presenter) {
        super(new BorderLayout());
        this.presenter = presenter;
        JPanel texts = new JPanel();
        // Y_AXIS stacks the labels top to bottom in the order they are added: title, subtitle,
        // status, description.
        texts.setLayout(new BoxLayout(texts, BoxLayout.Y_AXIS));
        // Not opaque, so the card's own background shows through behind the labels.
        texts.setOpaque(false);
        texts.add(titleLabel);
        texts.add(subtitleLabel);
        texts.add(statusLabel);
        texts.add(descriptionLabel);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.setOpaque(false);
        buttons.add(leftButton);
        buttons.add(rightButton);
        buttons.add(moreButton);
        // CENTER takes all the width that the EAST button strip, kept at its preferred width,
        // leaves over.
        add(texts, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
    }

    public Object getPresenter() {
        return presenter;
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleLabel.setText(subtitle);
    }

    public void setStatus(String status) {
        statusLabel.setText(status);
    }

    public void setDescription(String description) {
        descriptionLabel.setText(description);
    }

    public JButton getLeftButton() {
        return leftButton;
    }

    public JButton getRightButton() {
        return rightButton;
    }

    public JButton getMoreButton() {
        return moreButton;
    }

    public void setLeftTooltip(String text) {
        leftButton.setToolTipText(text);
    }

    public void setRightTooltip(String text) {
        rightButton.setToolTipText(text);
    }

    public void setMoreTooltip(String text) {
        moreButton.setToolTipText(text);
    }

    /**
     * Listeners pile up; adding the same listener twice makes it run twice per click.
     */
    public void addLeftListener(ActionListener listener) {
        leftButton.addActionListener(listener);
    }

    public void addRightListener(ActionListener listener) {
        rightButton.addActionListener(listener);
    }

    public void addMoreListener(ActionListener listener) {
        moreButton.addActionListener(listener);
    }

    /** Messages about the item are shown as the card's status. */
    @Override
    public void setMessage(String message) {
        // Shares statusLabel with setStatus, so a message replaces the status text and the other
        // way round.
        statusLabel.setText(message);
    }
}
