/*
 * Builds a Swing toolbar of square icon buttons for a view, laid out along a chosen BoxLayout
 * axis, plus a separate collapsed panel that holds one expand button. The constructor builds both
 * panels but adds only the button panel to this container; setExpanded later swaps visibility
 * between this container and the collapsed panel. Button presses are handled by small listener
 * objects that are handed this toolbar. updateButtons reads application feature flags and
 * walk-view state to set selection, enablement and tooltips. Icon names, tooltip keys and action
 * keys are taken by index from a static string table filled once at class load.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Every listener method this class implements is empty, so events on this container do nothing;
 * button behaviour comes from the separate listener objects attached in buildToolbar and
 * buildCollapsedPanel.
 */
public class ViewToolbar extends Container implements MouseListener, MouseMotionListener, MouseWheelListener,
        KeyListener, ComponentListener, ItemListener, ActionListener {
    /**
     * BoxLayout axis used for the button panel; it is replaced by the constructor argument before
     * any panel is built.
     */
    private int axis = BoxLayout.X_AXIS;
    private AppContext3 model;
    AppContext viewer;
    /**
     * Side length in pixels for every button and for this container's preferred size.
     */
    private int buttonSize = 30;
    /**
     * Counts buttons created by buildToolbar, including 3D buttons that are created but not added
     * to the panel.
     */
    private int buttonCount = 0;
    private JPanel toolsPanel;
    private JPanel collapsedPanel;
    private boolean expanded = true;
    JButton projectionButton;
    private JButton orthographicButton;
    private JButton clipButton;
    private OptionsPanel clipper;
    private JButton stateButton;
    private BoundingBox2 clipBounds;
    /**
     * Filled once by the static initializer and read only by index.
     */
    private static final String[] strings;

    static {
        // The table has 41 slots, and the highest index read elsewhere in this class is 40.
        String[] decoded = new String[41];
        int count = 0;
        // two encoded blocks, each a run of length-prefixed entries decoded with XOR
        String data = "";
        int dataLength = data.length();
        // The first entry's length is given here; each later entry's length is read from the
        // character just before that entry.
        char entryLength = '\u0014';
        int seed = 98;
        boolean lastBlock = false;
        // Starting at -1 lets the pre-increment at the top of the loop land on the first entry,
        // and later steps past each length character.
        int pos = -1;
        while (true) {
            pos++;
            // Takes exactly entryLength characters starting at pos as one entry.
            char[] chars = data.substring(pos, pos + entryLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles over seven values by position inside the entry, for example index
                // 9 gives 9 % 7 = 2 and so key 118, and each character is XORed with seed ^ key.
                switch (index % 7) {
                    case 0:
                        key = 125;
                        break;
                    case 1:
                        key = 25;
                        break;
                    case 2:
                        key = 118;
                        break;
                    case 3:
                        key = 26;
                        break;
                    case 4:
                        key = 50;
                        break;
                    case 5:
                        key = 41;
                        break;
                    default:
                        key = 12;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            // Entries are stored in order and interned.
            decoded[count++] = new String(chars).intern();
            // If characters remain after this entry, the character at the new pos is the next
            // entry's length, and the loop's pos++ then steps over it.
            if ((pos += entryLength) < dataLength) {
                entryLength = data.charAt(pos);
                continue;
            }
            // Reaching the end of the second block ends decoding.
            if (lastBlock) {
                break;
            }
            // Moves on to the second block, which has its own first length and seed; pos goes back
            // to -1 so the loop starts at that block's beginning.
            lastBlock = true;
            data = "";
            dataLength = data.length();
            entryLength = '\u0013';
            seed = 3;
            pos = -1;
        }
        strings = decoded;
    }

    /**
     * orthographicButton exists only after a 3D toolbar was built, so for other views this does
     * nothing; it is selected only for ORTHOGRAPHIC.
     */
    public void setProjection(Projection4 projection) {
        if (orthographicButton != null) {
            orthographicButton.setSelected(projection == Projection4.ORTHOGRAPHIC);
        }
    }


    public int getButtonSize() {
        return buttonSize;
    }


    public JPanel getCollapsedPanel() {
        return collapsedPanel;
    }


    public boolean isExpanded() {
        return expanded;
    }


    public Component getView() {
        return viewer;
    }

    
    /**
     * viewer must be non-null, because both panel builders call methods on it.
     */
    public ViewToolbar(int axis, AppContext3 model, AppContext viewer) {
        this.axis = axis;
        this.model = model;
        this.viewer = viewer;

        setLayout(new BorderLayout());
        toolsPanel = buildToolbar();
        collapsedPanel = buildCollapsedPanel();

        // strings[34] serves as the BorderLayout constraint; collapsedPanel is built but not added
        // to this container.
        add(toolsPanel, strings[34]);
        setBackground(null);
        // Preferred size is a single button square, 30 by 30 with the default size.
        setPreferredSize(new Dimension(buttonSize, buttonSize));
        setVisible(true);
    }


    /**
     * Each button follows the same steps: load icons, create it through ButtonFactory with
     * buttonSize, increment buttonCount, fix its preferred size, add it and attach a listener. A
     * non-3D view gets 7 buttons, and a 3D view creates 7 more, so buttonCount reaches 14 for one
     * call; each further call adds to it again.
     */
    public JPanel buildToolbar() {
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, axis));
        String defaultAction = strings[12];
        List icons = ButtonFactory.loadIcons(strings[15]);
        JButton toggleCollapse = ButtonFactory.createButton(LocalizedString.empty,
                icons, defaultAction, "", null, new LocalizedString(strings[16]), buttonSize);
        buttonCount++;
        toggleCollapse.setPreferredSize(new Dimension(buttonSize, buttonSize));
        buttonsPanel.add(toggleCollapse);
        // The collapse toggle calls setExpanded(true), which hides this container and shows the
        // collapsed panel.
        toggleCollapse.addActionListener((event) -> setExpanded(true));
        toggleCollapse.addMouseListener(new CursorHoverListener(this));
        icons = ButtonFactory.loadIcons(strings[7]);
        JButton moveLeft = ButtonFactory.createButton(LocalizedString.empty, icons,
                defaultAction, "", null, new LocalizedString(strings[32]), buttonSize);
        buttonCount++;
        moveLeft.setPreferredSize(new Dimension(buttonSize, buttonSize));
        buttonsPanel.add(moveLeft);
        // The six move buttons each pass their own ComponentAction to an ActionPressListener.
        moveLeft.addMouseListener(createMoveListener(ComponentAction.MOVE_LEFT));
        icons = ButtonFactory.loadIcons(strings[40]);
        JButton moveUp = ButtonFactory.createButton(LocalizedString.empty, icons, defaultAction,
                "", null, new LocalizedString(strings[9]), buttonSize);
        buttonCount++;
        moveUp.setPreferredSize(new Dimension(buttonSize, buttonSize));
        buttonsPanel.add(moveUp);
        moveUp.addMouseListener(createMoveListener(ComponentAction.MOVE_UP));
        icons = ButtonFactory.loadIcons(strings[18]);
        JButton moveDown = ButtonFactory.createButton(LocalizedString.empty, icons, defaultAction,
                "", null, new LocalizedString(strings[6]), buttonSize);
        buttonCount++;
        moveDown.setPreferredSize(new Dimension(buttonSize, buttonSize));
        buttonsPanel.add(moveDown);
        moveDown.addMouseListener(createMoveListener(ComponentAction.MOVE_DOWN));
        icons = ButtonFactory.loadIcons(strings[31]);
        JButton moveRight = ButtonFactory.createButton(LocalizedString.empty, icons, defaultAction,
                "", null, new LocalizedString(strings[3]), buttonSize);
        buttonCount++;
        moveRight.setPreferredSize(new Dimension(buttonSize, buttonSize));
        buttonsPanel.add(moveRight);
        moveRight.addMouseListener(createMoveListener(ComponentAction.MOVE_RIGHT));
        icons = ButtonFactory.loadIcons(strings[37]);
        JButton moveForward = ButtonFactory.createButton(LocalizedString.empty, icons,
                defaultAction, "", null, new LocalizedString(strings[28]), buttonSize);
        buttonCount++;
        moveForward.setPreferredSize(new Dimension(buttonSize, buttonSize));
        buttonsPanel.add(moveForward);
        moveForward.addMouseListener(createMoveListener(ComponentAction.MOVE_FORWARD));
        icons = ButtonFactory.loadIcons(strings[17]);
        JButton moveBackward = ButtonFactory.createButton(LocalizedString.empty, icons, defaultAction,
                "", null, new LocalizedString(strings[39]), buttonSize);
        buttonCount++;
        moveBackward.setPreferredSize(new Dimension(buttonSize, buttonSize));
        buttonsPanel.add(moveBackward);
        moveBackward.addMouseListener(createMoveListener(ComponentAction.MOVE_BACKWARD));
        // The clip, front, right, up, orthographic, projection and state buttons exist only for 3D
        // views, so orthographicButton, projectionButton and stateButton stay null otherwise.
        if (viewer.getViewType() == ViewType.VIEW3D) {
            icons = ButtonFactory.loadIcons(strings[10]);
            JButton clipViewButton = ButtonFactory.createButton(LocalizedString.empty,
                    icons, defaultAction, "", null, new LocalizedString(strings[36]), buttonSize);
            buttonCount++;
            clipViewButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
            buttonsPanel.add(clipViewButton);
            clipViewButton.addMouseListener(new CursorPressHoverListener(this));
            icons = ButtonFactory.loadIcons(strings[22]);
            JButton frontViewButton = ButtonFactory.createButton(LocalizedString.empty, icons, defaultAction,
                    "", null, new LocalizedString(strings[8]), buttonSize);
            buttonCount++;
            frontViewButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
            buttonsPanel.add(frontViewButton);
            frontViewButton.addMouseListener(createViewListener(CommandAction.FRONT));
            icons = ButtonFactory.loadIcons(strings[30]);
            JButton rightViewButton = ButtonFactory.createButton(LocalizedString.empty, icons, defaultAction,
                    "", null, new LocalizedString(strings[23]), buttonSize);
            buttonCount++;
            rightViewButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
            buttonsPanel.add(rightViewButton);
            rightViewButton.addMouseListener(createViewListener(CommandAction.RIGHT));
            icons = ButtonFactory.loadIcons(strings[14]);
            JButton upViewButton = ButtonFactory.createButton(LocalizedString.empty, icons, defaultAction,
                    "", null, new LocalizedString(strings[26]), buttonSize);
            buttonCount++;
            upViewButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
            buttonsPanel.add(upViewButton);
            upViewButton.addMouseListener(createViewListener(CommandAction.UP));
            icons = ButtonFactory.loadIcons(strings[19]);
            orthographicButton = ButtonFactory.createButton(LocalizedString.empty, icons, defaultAction,
                    "", null, new LocalizedString(strings[0]), buttonSize);
            buttonCount++;
            orthographicButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
            buttonsPanel.add(orthographicButton);
            orthographicButton.addMouseListener(new ProjectionToggleMouseListener(this));
            // The projection button gets two icons, where the other buttons get one.
            icons = ButtonFactory.loadIcons(strings[38], strings[11]);
            projectionButton = ButtonFactory.createButton(LocalizedString.empty, icons,
                    defaultAction, "", null, new LocalizedString(strings[33]), buttonSize
            );
            projectionButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
            // Counted here even when the button is not added below.
            buttonCount++;
            if (viewer instanceof AppContext) {
                AppContext app = viewer;
                App app2 = App.getInstance();
                // The projection button starts selected only when this feature is enabled and the
                // viewer is orthographic.
                boolean enable3d = app2.isFeatureEnabled(false);
                projectionButton.setSelected(enable3d && app.isOrthographic());
                buttonsPanel.add(projectionButton);
                projectionButton.addMouseListener(new HelpMouseAdapter(this, app2, app, enable3d));
            }

            stateButton = new JButton();
            icons = ButtonFactory.loadIcons(strings[27], strings[29]);
            // Replaces the JButton created just above; the state button uses its own action key,
            // strings[5], instead of defaultAction.
            stateButton = ButtonFactory.createButton(LocalizedString.empty, icons, strings[5], "", null,
                    new LocalizedString(strings[25]), buttonSize);
            buttonCount++;
            stateButton.setPreferredSize(new Dimension(buttonSize, buttonSize));

            // The state button is added and gets a listener only for walk views; otherwise it is
            // created and counted but not shown.
            if (viewer instanceof WalkView) {
                WalkView walkView = (WalkView) viewer;
                buttonsPanel.add(stateButton);
                stateButton.addMouseListener(new ToggleClickListener(this, walkView));
            }
        }

        // Synchronises button state with the model right after the buttons exist.
        updateButtons();
        return buttonsPanel;
    }


    private MouseAdapter createMoveListener(ComponentAction action) {
        return new ActionPressListener(this, action);
    }


    private MouseAdapter createViewListener(CommandAction command) {
        return new CommandPressListener(this, command);
    }


    /**
     * Does nothing while model is null. In a walk view it sets the projection, clip and state
     * buttons from current state, and stops there when the control flag is 0.
     */
    public void updateButtons() {
        // The flag is read before the null check, so it is fetched even when the method returns
        // early.
        int flag = AppContext.controlFlag();
        if (model == null) {
            return;
        }
        App app = App.getInstance();
        Projector3 projector = app.getProjector();
        boolean is3Dpaid = app.isFeatureEnabled(false);
        boolean operational = app.isFeatureEnabled(true);
        if (viewer instanceof WalkView) {
            WalkView walkView = (WalkView) viewer;
            boolean isOrthographic = walkView.isOrthographic();
            // Selected needs both the operational feature and an orthographic walk view;
            // enablement depends only on the other feature flag.
            projectionButton.setSelected(operational && isOrthographic);
            projectionButton.setEnabled(is3Dpaid);
            String projectionKey = isOrthographic ? strings[21] : strings[2];
            // With no projector model, this key overrides both orthographic and perspective
            // tooltips.
            if (projector.getModel() == null) {
                projectionKey = strings[13];
            }
            projectionButton.setToolTipText(LocalizedString.format(projectionKey, new Object[0]));
            if (clipButton != null) {
                // Clip shows as active when either a clip panel or clip bounds are present.
                clipButton.setSelected(clipper != null || clipBounds != null);
                clipButton.setEnabled(true);
            }
            boolean flying = walkView.isFlying();
            stateButton.setSelected(flying);
            String flyKey = flying ? strings[4] : strings[35];
            stateButton.setToolTipText(LocalizedString.format(flyKey, new Object[0]));
            if (flag == 0) {
                return;
            }
        }
        // Reached by non-walk views and by walk views with a non-zero flag; it disables clipping
        // and clears the state button only when clipButton exists.
        if (clipButton != null) {
            clipButton.setEnabled(false);
            stateButton.setSelected(false);
        }
    }


    /**
     * Builds the one-button panel shown while the toolbar is collapsed; a hover listener goes on
     * the panel and a press listener on the button.
     */
    private JPanel buildCollapsedPanel() {
        JPanel buttonPanel = new JPanel();
        String action = strings[20];
        buttonPanel.addMouseListener(new HoverCursorListener2(this));
        buttonPanel.setLayout(new BorderLayout());
        // A 4-pixel border on each side in the viewer's border colour frames the expand button.
        buttonPanel.setBorder(BorderFactory.createMatteBorder(4, 4, 4, 4, viewer.getBorderColor()));
        List icons = ButtonFactory.loadIcons(strings[24]);
        JButton expandButton = ButtonFactory.createButton(LocalizedString.empty, icons, action, "",
                null, new LocalizedString(strings[1]), buttonSize);
        buttonPanel.add(expandButton);
        buttonPanel.setVisible(true);
        expandButton.addMouseListener(new DeselectPressListener(this));
        return buttonPanel;
    }


    /**
     * true hides this container and shows the collapsed panel, and returns there when the control
     * flag is 0; with a non-zero flag it falls through and shows the container again. false shows
     * this container, hides the collapsed panel and refreshes the buttons.
     */
    public void setExpanded(boolean expanded) {
        int flag = AppContext.controlFlag();
        this.expanded = expanded;
        if (this.expanded) {
            this.setVisible(false);
            collapsedPanel.setVisible(true);
            if (flag == 0) {
                return;
            }
        }
        setVisible(true);
        collapsedPanel.setVisible(false);
        // Refreshes button state each time the toolbar is shown, since selection and tooltips may
        // have changed while it was hidden.
        updateButtons();
    }


    /**
     * Reflects every buildToolbar call made so far, not only buttons currently on the panel.
     */
    public int getButtonCount() {
        return buttonCount;
    }


    public int getAxis() {
        return axis;
    }


    @Override
    public void mouseClicked(MouseEvent e) {
    }


    @Override
    public void mousePressed(MouseEvent e) {
    }


    @Override
    public void mouseReleased(MouseEvent e) {
    }


    @Override
    public void mouseEntered(MouseEvent e) {
    }


    @Override
    public void mouseExited(MouseEvent e) {
    }


    @Override
    public void mouseDragged(MouseEvent e) {
    }


    @Override
    public void mouseMoved(MouseEvent e) {
    }


    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
    }


    @Override
    public void componentResized(ComponentEvent e) {
    }


    @Override
    public void componentMoved(ComponentEvent e) {
    }


    @Override
    public void componentShown(ComponentEvent e) {
    }


    @Override
    public void componentHidden(ComponentEvent e) {
    }


    @Override
    public void keyTyped(KeyEvent e) {
    }


    @Override
    public void keyPressed(KeyEvent e) {
    }


    @Override
    public void keyReleased(KeyEvent e) {
    }


    @Override
    public void itemStateChanged(ItemEvent e) {
    }


    @Override
    public void actionPerformed(ActionEvent e) {
    }


}
