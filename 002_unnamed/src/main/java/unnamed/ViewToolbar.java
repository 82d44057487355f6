/*
 * Builds a view's navigation toolbar as an AWT container of square buttons laid out along one
 * BoxLayout axis, plus a separate collapsed panel holding one button that brings the toolbar back.
 * The constructor sets model and view first, then calls createToolbar and createCollapsedPanel,
 * which read them. View-specific buttons (press-hover, face, orthographic, walk-mode toggle, lock)
 * are added only when the view reports a 3D attachment. refreshButtonStates syncs the toggle and
 * lock buttons with the view and the shared AppContext4 configuration. setCollapsed swaps
 * visibility between this container and the collapsed panel.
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
import javax.swing.border.MatteBorder;

public class ViewToolbar extends Container implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, ComponentListener, ItemListener, ActionListener {

    /**
     * BoxLayout axis constant for the tool panel; 0 is BoxLayout.X_AXIS, so the default lays
     * buttons out horizontally.
     */
    private int axis = 0;
    private AppContext2 model;
    Listenable view;
    /**
     * buttonSize is both the width and height of every button and the container's preferred size.
     * buttonCount counts every button createToolbar builds, including ones it never adds to the
     * panel.
     */
    private int buttonSize = 30, buttonCount = 0;
    private JPanel toolPanel;
    private JPanel collapsedPanel;
    /**
     * The constructor starts this as true even though it adds and shows the tool panel, so the
     * flag and the visible state differ until setCollapsed is called.
     */
    private boolean collapsed;
    JButton toggleButton;
    private JButton orthographicButton;
    private JButton resetButton;
    /**
     * selection and pending only set the reset button's selected state in refreshButtonStates: it
     * is selected when either one is non-null.
     */
    private CurveEditorPanel selection;
    private JButton lockButton;
    private BoundingBox2 pending;
    /**
     * Strings for layout constraints, icon names, button categories and tooltip keys, filled once
     * by the static block and read only by index.
     */
    private static final String[] STRINGS;

    static {
        // Unpacks the length-prefixed, XOR-masked string table
        String[] table = new String[41];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Segment length for the first pass. After each segment, the character that follows it
        // gives the length of the next segment.
        int segmentLength = '\u0011';
        int position = -1;
        // The mask is XORed with a key that cycles through seven values by character position, so
        // the same character decodes differently at different positions.
        int mask = 4;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 23;
                        break;
                    case 1:
                        key = 90;
                        break;
                    case 2:
                        key = 124;
                        break;
                    case 3:
                        key = 123;
                        break;
                    case 4:
                        key = 108;
                        break;
                    case 5:
                        key = 68;
                        break;
                    default:
                        key = 101;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ key));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            // Moves past the segment just read. The character now at position becomes the next
            // length, and the following segment starts one character later because of the
            // increment at the top of the loop.
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // When the first packed text runs out, the loop makes one more pass over a second
            // packed text with its own initial length and mask, then stops.
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0013';
            position = -1;
            mask = 23;
        }
        STRINGS = table;
    }

    public void setProjection(Projection4 projType) {
        // The orthographic button exists only for views with a 3D attachment, so other views
        // ignore projection changes.
        if(orthographicButton != null) {

            orthographicButton.setSelected(projType == Projection4.ORTHOGRAPHIC);
        }

    }

    /**
     * Returns buttonSize. The BoxLayout axis given to the constructor is read through
     * getOrientation instead.
     */
    public int getAxis() {
        return buttonSize;
    }

    public JPanel getCollapsedPanel() {
        return collapsedPanel;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public Component getView() {
        return view;
    }

    /**
     * The order matters: model and view must be assigned before createToolbar, which reads
     * view.getAttachment() and reaches refreshButtonStates. They must also be set before
     * createCollapsedPanel, which reads view.getBorderColor(). The collapsed panel is built but
     * not added here, so the caller places it using getCollapsedPanel.
     */
    public ViewToolbar(int axis, AppContext2 model, Listenable view) {
        this.collapsed = true;

        this.axis=axis;
        this.model=model;
        this.view=view;
        setLayout(new BorderLayout());
        toolPanel=createToolbar();
        collapsedPanel=createCollapsedPanel();
        add(toolPanel, STRINGS[14]);
        // A null background makes AWT report the parent's background, so the toolbar blends into
        // whatever contains it.
        setBackground(null);
        setPreferredSize(new Dimension(buttonSize, buttonSize));
        setVisible(true);


    }

    /**
     * Each call increments buttonCount for every button it creates, so calling it twice doubles
     * the count. A non-3D view gets seven buttons (hide, four moves, in, out). A 3D view gets
     * fourteen: those seven plus press-hover, three faces, orthographic, toggle and lock. This
     * holds even when toggle or lock is left off the panel.
     */
    public JPanel createToolbar() {
        JPanel toolPanel = new JPanel();
        toolPanel.setLayout(new BoxLayout(toolPanel, axis));
        String category = STRINGS[0];
        JButton hideToolbarButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, ButtonFactory.toList(new String[]{STRINGS[25]}), category, "", null, new LocalizedMessage(STRINGS[37]), buttonSize);
        buttonCount++;
        hideToolbarButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
        toolPanel.add(hideToolbarButton);
        // Hiding uses an action listener, while the move, face and projection buttons are driven
        // entirely by the mouse listeners built below.
        hideToolbarButton.addActionListener(e -> {
            setCollapsed(true);
        });
        MouseAdapter hideAdapter = new ViewHoverMouseListener(this);
        hideToolbarButton.addMouseListener(hideAdapter);

        JButton moveLeftButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, ButtonFactory.toList(new String[]{STRINGS[21]}), category, "", null, new LocalizedMessage(STRINGS[39]), buttonSize);
        buttonCount++;
        moveLeftButton.setPreferredSize(new Dimension(buttonSize, buttonSize));

        toolPanel.add(moveLeftButton);
        moveLeftButton.addMouseListener(createMoveAdapter(MoveDirection.MOVE_LEFT));


        JButton moveUpButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, ButtonFactory.toList(new String[]{STRINGS[9]}), category, "", null, new LocalizedMessage(STRINGS[28]), buttonSize);
        buttonCount++;
        moveUpButton.setPreferredSize(new Dimension(buttonSize, buttonSize));

        toolPanel.add(moveUpButton);
        moveUpButton.addMouseListener(createMoveAdapter(MoveDirection.MOVE_UP));

        JButton moveDownButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, ButtonFactory.toList(new String[]{STRINGS[15]}), category, "", null, new LocalizedMessage(STRINGS[1]), buttonSize);
        buttonCount++;
        moveDownButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
        toolPanel.add(moveDownButton);
        moveDownButton.addMouseListener(createMoveAdapter(MoveDirection.MOVE_DOWN));

        JButton moveRightButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, ButtonFactory.toList(new String[]{STRINGS[30]}), category, "", null, new LocalizedMessage(STRINGS[23]), buttonSize);
        buttonCount++;
        moveRightButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
        toolPanel.add(moveRightButton);
        moveRightButton.addMouseListener(createMoveAdapter(MoveDirection.MOVE_RIGHT));

        JButton moveInButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, ButtonFactory.toList(new String[]{STRINGS[11]}), category, "", null, new LocalizedMessage(STRINGS[5]), buttonSize);
        buttonCount++;
        moveInButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
        toolPanel.add(moveInButton);
        moveInButton.addMouseListener(createMoveAdapter(MoveDirection.MOVE_FORWARD));

        JButton moveOutButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, ButtonFactory.toList(new String[]{STRINGS[16]}), category, "", null, new LocalizedMessage(STRINGS[24]), buttonSize);
        buttonCount++;
        moveOutButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
        toolPanel.add(moveOutButton);
        moveOutButton.addMouseListener(createMoveAdapter(MoveDirection.MOVE_BACKWARD));

        // Everything inside this branch, including the fields toggleButton, orthographicButton and
        // lockButton, exists only for 3D views. Outside it those fields stay null.
        if (view.getAttachment() == Attachment2.VIEW3D) {


            JButton pressHoverButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, ButtonFactory.toList(new String[]{STRINGS[26]}), category, "", null, new LocalizedMessage(STRINGS[40]), buttonSize);
            buttonCount++;
            pressHoverButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
            toolPanel.add(pressHoverButton);
            MouseAdapter pressHoverAdapter = new ViewPressHoverMouseListener(this);

            pressHoverButton.addMouseListener(pressHoverAdapter);

            JButton frontFaceButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, ButtonFactory.toList(new String[]{STRINGS[12]}), category, "", null, new LocalizedMessage(STRINGS[7]), buttonSize);
            buttonCount++;
            frontFaceButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
            toolPanel.add(frontFaceButton);
            frontFaceButton.addMouseListener(createFaceAdapter(FaceDirection.FRONT));


            JButton rightFaceButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, ButtonFactory.toList(new String[]{STRINGS[35]}), category, "", null, new LocalizedMessage(STRINGS[29]), buttonSize);
            buttonCount++;
            rightFaceButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
            toolPanel.add(rightFaceButton);
            rightFaceButton.addMouseListener(createFaceAdapter(FaceDirection.RIGHT));

            JButton topFaceButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, ButtonFactory.toList(new String[]{STRINGS[10]}), category, "", null, new LocalizedMessage(STRINGS[18]), buttonSize);
            buttonCount++;
            topFaceButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
            toolPanel.add(topFaceButton);
            topFaceButton.addMouseListener(createFaceAdapter(FaceDirection.UP));

            orthographicButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, ButtonFactory.toList(new String[]{STRINGS[36]}), category, "", null, new LocalizedMessage(STRINGS[19]), buttonSize);
            buttonCount++;
            orthographicButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
            toolPanel.add(orthographicButton);
            orthographicButton.addMouseListener(new PerspectiveToggleMouseListener(this));

            toggleButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, ButtonFactory.toList(STRINGS[2], STRINGS[17]), category, "", null, new LocalizedMessage(STRINGS[6]), buttonSize);
            toggleButton.setPreferredSize(new Dimension(buttonSize, buttonSize));

            buttonCount++;

            // view is declared as Listenable, so this test holds whenever view is non-null. It is
            // what places the toggle button on the panel.
            if(view instanceof Listenable) {
                Listenable walkView = view;
                AppContext4 config = AppContext4.getInstance();

                boolean available = config.isAvailable(false);
                // The initial selection uses only the lenient availability check.
                // refreshButtonStates later uses the strict check for selection and the lenient
                // one for enabling.
                toggleButton.setSelected(available && walkView.isModeActive());
                toolPanel.add(toggleButton);
                toggleButton.addMouseListener(new ToolTipToggleMouseListener(this, config, walkView, available));

            }
            lockButton = new JButton();
            lockButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, ButtonFactory.toList(new String[]{STRINGS[38], STRINGS[33]}), STRINGS[22], "", null, new LocalizedMessage(STRINGS[3]), buttonSize);
            buttonCount++;
            lockButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
            // The lock button is created and counted for every 3D view, but it is only shown and
            // wired for a WalkFlyView.
            if(view instanceof WalkFlyView) {
                WalkFlyView walkFlyView = (WalkFlyView) view;



                toolPanel.add(lockButton);
                lockButton.addMouseListener(new ViewToggleMouseListener(this, walkFlyView));
            }






        }
        refreshButtonStates();
        return toolPanel;
    }

    /**
     * Each move button gets its own listener instance, bound to this toolbar and to one direction.
     */
    private MouseAdapter createMoveAdapter(MoveDirection moveDirection) {
        return new SelectHandlerMouseListener(this, moveDirection);
    }

    /**
     * Like createMoveAdapter, but binds a camera face instead of a move direction.
     */
    private MouseAdapter createFaceAdapter(FaceDirection faceDirection) {
        return new SetItemMouseListener(this, faceDirection);
    }


    /**
     * Does nothing without a model. For a WalkFlyView it dereferences toggleButton and lockButton,
     * so such a view must report a 3D attachment, or createToolbar will not have built them. The
     * final reset and lock updates run for non-WalkFlyView views, and for a WalkFlyView only when
     * Listenable.getCounters() returns non-null.
     */
    public void refreshButtonStates(){
        Counter2[] counters = Listenable.getCounters();
        if(model == null) {
            return;
        }

        AppContext4 config = AppContext4.getInstance();
        AppConfig preferences = config.getConfig();
        boolean available = config.isAvailable(false);
        boolean availableStrict = config.isAvailable(true);
        if(view instanceof WalkFlyView) {
            WalkFlyView walkFlyView = (WalkFlyView) view;

            boolean modeActive = walkFlyView.isModeActive();
            // Selection needs both strict availability and an active mode. Enabling needs only
            // lenient availability, so the button can be enabled but unselected.
            toggleButton.setSelected(availableStrict && modeActive);
            toggleButton.setEnabled(available);
            String toolTipText = modeActive ? STRINGS[31] : STRINGS[13];
            // A missing target in the preferences replaces the mode-based tooltip key, whichever
            // mode is active.
            if (preferences.getTarget() == null) {
                 toolTipText = STRINGS[20];
            }
            // The chosen entry is used as a format key with no arguments, so LocalizedMessage
            // supplies the visible text.
            toggleButton.setToolTipText(LocalizedMessage.format(toolTipText, new Object[0]));
            if (resetButton != null) {
                resetButton.setSelected(selection != null || pending != null);
                resetButton.setEnabled(true);
            }

            boolean locked = walkFlyView.isLocked();
            lockButton.setSelected(locked);
            String lockToolTip = locked ? STRINGS[4] : STRINGS[32];
            lockButton.setToolTipText(LocalizedMessage.format(lockToolTip, new Object[0]));
            if(counters == null) {
                return;
            }
        }
        if (resetButton != null) {
            resetButton.setEnabled(false);
            lockButton.setSelected(false);
        }
    }

    /**
     * The border is 4 pixels on each side in the view's own border color, which frames the single
     * show button. The hover listener sits on the panel, and the show button gets a separate
     * toggle listener.
     */
    private JPanel createCollapsedPanel() {
        JPanel toggleFlagPanel = new JPanel();
        String category = STRINGS[8];
        MouseAdapter adapter = new HoverOnlyMouseListener(this);
        toggleFlagPanel.addMouseListener(adapter);
        toggleFlagPanel.setLayout(new BorderLayout());
        MatteBorder border = BorderFactory.createMatteBorder(4, 4, 4, 4, view.getBorderColor());
        toggleFlagPanel.setBorder(border);
        JButton showToolbarButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, ButtonFactory.toList(new String[]{STRINGS[27]}), category, "", null, new LocalizedMessage(STRINGS[34]), buttonSize);
        toggleFlagPanel.add(showToolbarButton);
        toggleFlagPanel.setVisible(true);
        showToolbarButton.addMouseListener(new ToggleFlagMouseListener(this));
        return toggleFlagPanel;
    }


    /**
     * Collapsing hides this container and shows the collapsed panel. The early return that keeps
     * it that way is taken only when Listenable.getCounters() yields null. Otherwise execution
     * continues into the expand steps, which show the toolbar again, hide the collapsed panel and
     * refresh the button states.
     */
    public void setCollapsed(boolean collapsed) {
        Counter2[] counters = Listenable.getCounters();
        this.collapsed = collapsed;
        if(collapsed) {
            setVisible(false);
            collapsedPanel.setVisible(true);
            if(counters == null) {
                return;
            }
        }
        setVisible(true);
        collapsedPanel.setVisible(false);
        refreshButtonStates();
    }

    /**
     * Counts created buttons, not visible ones, so it can exceed the number of components in the
     * tool panel.
     */
    public int getButtonCount() {
        return buttonCount;
    }

    public int getOrientation(){
        return axis;
    }
    /**
     * The listener methods from here to the end of the class are empty, so any mouse, key,
     * component, item or action event delivered to this object has no effect. Button behaviour
     * comes from the dedicated listener classes attached in createToolbar and
     * createCollapsedPanel.
     */
    public void mouseClicked(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {

    }

    public void mouseReleased(MouseEvent e) {

    }

    public void mouseDragged(MouseEvent e) {

    }

    public void mouseMoved(MouseEvent e) {

    }

    public void mouseWheelMoved(MouseWheelEvent e) {

    }
    public void keyTyped(KeyEvent e) {

    }
    public void keyPressed(KeyEvent e) {

    }

    public void keyReleased(KeyEvent e) {

    }

    public void componentHidden(ComponentEvent e) {

    }

    public void componentMoved(ComponentEvent e) {

    }

    public void componentResized(ComponentEvent e) {

    }

    public void componentShown(ComponentEvent e) {

    }

    /**
     * Item changes are ignored as well. Button selection state is set only through
     * refreshButtonStates, setProjection and the initial toggle setup.
     */
    public void itemStateChanged(ItemEvent itemEvent) {

    }

    /**
     * Empty like the others. The hide button's lambda in createToolbar, not this method, handles
     * its clicks.
     */
    public void actionPerformed(ActionEvent e) {

    }

}
