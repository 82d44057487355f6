package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The content of the alert popup: a combo box to filter by, a clear button and a scrolled list panel of the
 * alerts; it also keeps the process-wide switches the alert views read. Each reader gets its own switch, set to
 * the value under which it takes its normal path: primaryFlag off, isPrimaryFlagSet on, secondaryFlag on,
 * isSecondaryFlagSet off, the current flag off.
 */
public class FlagHelper extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * These fields are volatile, so a switch set on one thread is seen at once by the others.
     */
    private static volatile boolean primaryFlag;
    private static volatile boolean primaryFlagSet = true;
    private static volatile boolean secondaryFlag = true;
    private static volatile boolean secondaryFlagSet;
    private static volatile boolean flag;
    /**
     * Static fields start in text order and flag has no initializer, so this is always false;
     * setFlag never changes it.
     */
    private static final boolean INITIAL_FLAG = flag;

    public static boolean primaryFlag() {
        return primaryFlag;
    }

    public static boolean isPrimaryFlagSet() {
        return primaryFlagSet;
    }

    public static void setPrimaryFlagSet(boolean value) {
        primaryFlagSet = value;
    }

    public static void setPrimaryFlag(boolean value) {
        primaryFlag = value;
    }

    public static boolean secondaryFlag() {
        return secondaryFlag;
    }

    public static boolean isSecondaryFlagSet() {
        return secondaryFlagSet;
    }

    public static void setSecondaryFlagSet(boolean value) {
        secondaryFlagSet = value;
    }

    public static void setSecondaryFlag(boolean value) {
        secondaryFlag = value;
    }

    /** the value the switch had when the class was loaded */
    public static boolean initialFlag() {
        return INITIAL_FLAG;
    }

    public static boolean currentFlag() {
        return flag;
    }

    public static void setFlag(boolean value) {
        flag = value;
    }

    private final JComboBox<String> comboBox = new JComboBox<>();
    private final JButton actionButton = new JButton("x");
    private final JPanel listPanel = new JPanel();
    private final JScrollPane scrollPane;

    public FlagHelper() {
        super(new BorderLayout());
        // Y_AXIS stacks the alert panels top to bottom.
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        // There is no horizontal scroll bar, so content wider than the view is cut off rather than
        // scrolled.
        scrollPane = new JScrollPane(listPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        JPanel header = new JPanel(new BorderLayout());
        header.add(comboBox, BorderLayout.CENTER);
        header.add(actionButton, BorderLayout.EAST);
        add(header, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    public JComboBox<String> comboBox() {
        return comboBox;
    }

    public JButton actionButton() {
        return actionButton;
    }

    public JPanel listPanel() {
        return listPanel;
    }

    public JScrollPane scrollPane() {
        return scrollPane;
    }

    /** this panel sized for a popup of the given size */
    public JPanel popupContent(Dimension size) {
        // Both the preferred and the current size are set and laid out now, so the scroll pane is
        // sized before the popup shows it.
        setPreferredSize(size);
        setSize(size);
        doLayout();
        scrollPane.doLayout();
        // This returns the panel itself. A Swing component has one parent, so it can be in only
        // one popup at a time.
        return this;
    }
}
