/*
 * Assembles the main content area from a StatusPanel, a ColorPanel2, a ContentPanel and the shared
 * AlertButton's button under one MigLayout. The constructor builds the three panels from the given
 * AppContext3. setModel later replaces the model and pushes the new one to all three through
 * setController. At the end of construction the shared ColorPanel2 theme is replaced with an empty
 * five-slot array if Counter2's count is still zero.
 */
package unnamed;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MainPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Replaced by setModel; the three child panels receive the same instance.
     */
    private AppContext3 model;
    private StatusPanel leftPanel;
    private ColorPanel2 centerPanel;
    private ContentPanel rightPanel;
    /**
     * Filled once by the static block; the constructor reads indices 0 to 6 as MigLayout
     * constraints.
     */
    private static final String[] strings;

    static {
        // decodes the string table: two blocks of length-prefixed, xor-encoded segments
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int segmentLength = 5;
        int key = 75;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            position++;
            // Each pass cuts one segment at the current position; the segment's first length is
            // fixed per block, and later lengths come from the data itself.
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                // The mask cycles with period 7 and is xored with the block key before being
                // applied to each char.
                switch (charIndex % 7) {
                    case 0:
                        mask = 86;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 113;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Moves to the second block with a new first length and key; lastBlock ends the loop
            // once it is consumed.
            data = "";
            dataLength = "".length();
            segmentLength = 13;
            key = 83;
            position = -1;
            lastBlock = true;
        }
        strings = decoded;
    }

    public StatusPanel getLeftPanel() {
        return leftPanel;
    }

    public ColorPanel2 getCenterPanel() {
        return centerPanel;
    }

    public ContentPanel getRightPanel() {
        return rightPanel;
    }

    /**
     * The model is stored first, so all three panels are handed the same instance in left, center,
     * right order.
     */
    public void setModel(final AppContext3 model) {
        this.model = model;
        getLeftPanel().setController(this.model);
        getCenterPanel().setController(this.model);
        getRightPanel().setController(this.model);
    }

    public MainPanel(final AppContext3 model) {
        final Counter3 theme[] = ColorPanel2.getSharedTheme();
        this.model = model;
        // Constraints 0, 1 and 4 set the layout, columns and rows; the other indices place each
        // child.
        setLayout(new MigLayout(strings[0], strings[1], strings[4]));
        leftPanel = new StatusPanel(this.model);
        add(leftPanel, strings[5]);
        centerPanel = new ColorPanel2(this.model);
        add(centerPanel, strings[2]);
        rightPanel = new ContentPanel(this.model);
        // The right panel's border is cleared so it sits flush in its cell.
        rightPanel.setBorder(null);
        add(rightPanel, strings[6]);
        // AlertButton is a singleton; adding its button here removes it from any earlier parent,
        // because a Swing component has only one container.
        final AlertButton notificationButton = AlertButton.getInstance();
        notificationButton.addHoverListener(this);
        notificationButton.create(this.model);
        add(notificationButton.getButton(), strings[3]);
        // ExpandablePanel's constructor is one place that raises this count, so the reset happens
        // only when that count is still zero.
        if (Counter2.getCount() == 0) {
            ColorPanel2.setSharedTheme(new Counter3[5]);
        }
    }
}
