/*
 * Builds a Swing window that reports the result of a check: a header with a message and the
 * checked file's name, a scrolling column with one panel per category, and a close button. The
 * constructor lays out the frame, writes the first message through setMessages, and fills the
 * column through addEntries. addEntries drops hidden entries and passes each non-empty category to
 * addGroup, which folds neighbouring entries that share a name into one line of numbers. All label
 * and layout texts come from the strings table, which is filled once when the class loads.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.util.Strings;

public class InfoWindow implements Supplier<JFrame> {
    final JFrame frame;
    private JPanel mainPanel;
    private JLabel messageLabel;
    private JLabel pathLabel;

    /**
     * Filled by the static block below; the constructor and addEntries read it by fixed index.
     */
    private static final String[] strings;

    // Decodes the class's string table
    static {
        String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Each chunk's length is stored in the character just before that chunk in data; only the
        // first chunk's length is a fixed constant.
        char chunkLength = '\r';
        int position = -1;
        outer:
        while (true) {
            int key = 105;
            String chunk = data.substring(++position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int i = 0;
                do {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 104;
                            break;
                        case 1:
                            mask = 105;
                            break;
                        case 2:
                            mask = 114;
                            break;
                        case 3:
                            mask = 108;
                            break;
                        case 4:
                            mask = 126;
                            break;
                        case 5:
                            mask = 121;
                            break;
                        default:
                            mask = 89;
                            break;
                    }
                    // Each character is XORed with the key XOR a mask chosen by its index mod 7,
                    // so a different key gives different text from the same data.
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                } while (i < chars.length);
                String value = new String(chars).intern();
                // Stage -1 decodes the first data block with key 105; when that block ends, data
                // is replaced, and stage 0 decodes the second block with key 15 until it ends and
                // the outer loop exits.
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        dataLength = data.length();
                        chunkLength = '\r';
                        position = -1;
                        break;
                }
                key = 15;
                chunk = data.substring(++position, position + chunkLength);
                stage = 0;
            }
        }
        strings = decoded;
    }

    /**
     * locatedAt only positions the frame; utils supplies the name for the title and message, the
     * file path and the report.
     */
    public InfoWindow(Component locatedAt, CheckUtils utils) {
        frame = new JFrame(strings[3] + utils.getName() + strings[1]);
        mainPanel = new JPanel();
        frame.setContentPane(mainPanel);
        mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        mainPanel.setLayout(new MigLayout("", strings[7], strings[18]));
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", strings[2], strings[12]));
        mainPanel.add(panel, strings[0]);

        messageLabel = new JLabel(strings[15]);
        panel.add(messageLabel, strings[10]);

        Path file = utils.getPath().getFileName();
        // Only the file name is shown, while the tooltip on the next line carries the full path.
        pathLabel = new JLabel(strings[9] + file + strings[6] + strings[4]);
        pathLabel.setToolTipText(utils.getPath().toString());
        panel.add(pathLabel, strings[14]);
        pathLabel.addMouseListener(new HoverCursorListener(this, utils));

        JPanel panel_1 = new JPanel();
        JScrollPane scrollPane = new JScrollPane(panel_1);
        scrollPane.setViewportBorder(new LineBorder(new Color(0, 0, 0)));
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
        // Scrolling is ten times the default unit step, so the mouse wheel moves through long
        // reports faster.
        verticalScrollBar.setUnitIncrement(verticalScrollBar.getUnitIncrement() * 10);
        panel_1.setLayout(new BoxLayout(panel_1, BoxLayout.Y_AXIS));


        // Despite its name, appendMessage replaces the label text, because setMessages overwrites
        // it.
        appendMessage(strings[5] + utils.getName());

        CheckReport report = utils.getReport();
        addEntries(report, panel_1);

        // The glue keeps the group panels packed at the top when they do not fill the viewport.
        panel_1.add(Box.createVerticalGlue());

        mainPanel.add(scrollPane, strings[8]);

        JLabel lblNewLabel = new JLabel(strings[11]);
        lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
        scrollPane.setColumnHeaderView(lblNewLabel);

        JPanel panel_2 = new JPanel();
        mainPanel.add(panel_2, strings[17]);
        panel_2.setLayout(new BoxLayout(panel_2, BoxLayout.X_AXIS));

        Component horizontalGlue = Box.createHorizontalGlue();
        panel_2.add(horizontalGlue);
        JButton closeButton = new JButton(LocalizedString.format(strings[13]));

        // Closing only hides the frame, so show can bring it back with its contents intact.
        closeButton.addActionListener(action -> frame.setVisible(false));
        panel_2.add(closeButton);

        frame.pack();
        frame.setLocationRelativeTo(locatedAt);
        // The size is set after centring, so the centring uses the packed size; a 1920x1080 screen
        // gives a 640x720 window.
        frame.setSize(new Dimension(screen.width / 3, 2 * screen.height / 3));
    }

    @Override
    public JFrame get() {
        return frame;
    }

    /**
     * Makes the frame visible, raises it, repaints it and asks for focus, in that order.
     */
    public void show() {
        frame.setVisible(true);
        frame.toFront();
        frame.repaint();
        frame.requestFocus();

    }

    /**
     * A null report logs an error and adds no panels, because the check returns on the first
     * category.
     */
    private void addEntries(CheckReport report, JPanel panel) {
        for (Category f : Category.values()) {

            if (report == null) {
                AppLog.LOGGER.error(strings[16]);
                return;
            }
            List<? extends ReportEntry> vals = report.getChecks(f);
            List<ReportEntry> list = new ArrayList<>();

            int entries = 0;
            for (ReportEntry j : vals) {
                if(j.isHidden()){
                    continue;
                }
                entries++;

                list.add(j);
            }
            // A category whose entries are all hidden gets no panel; entries always equals
            // list.size().
            if (entries != 0) {
                addGroup(panel, f, entries, list);
            }
        }
    }

    /**
     * Example: entries A#1, A#2, B#5 give the count, then A with [1, 2], then B with [5]; only
     * adjacent runs merge, so A, B, A lists A twice.
     */
    private void addGroup(JPanel panel, Category f, int entries, List<ReportEntry> list) {
        GroupPanel2 compositePanel = new GroupPanel2(f);

        StringBuilder text = new StringBuilder();

        List<Integer> mps = new ArrayList<>();

        text.append(GroupPanel2.formatCount(entries));

        String lastName = "";
        for (ReportEntry j : list) {

            // A change of name flushes the previous run; the first entry never flushes, because
            // lastName starts empty.
            if (Strings.isNotEmpty(lastName) && !lastName.equals(j.getName())) {
                if (Strings.isNotEmpty(lastName)) {
                    text.append(GroupPanel2.formatName(lastName));
                    text.append(GroupPanel2.formatNumbers(mps));
                }
                mps.clear();
            }
            mps.add(j.getNumber());
            lastName = j.getName();
        }

        // The last run is flushed here; list is never empty, since addEntries calls this only when
        // entries is non-zero.
        text.append(GroupPanel2.formatName(lastName));
        text.append(GroupPanel2.formatNumbers(mps));

        compositePanel.setContent(text.toString());
        panel.add(compositePanel);
    }

    public void appendMessage(String message) {
        setMessages(message);
    }

    public String getMessage() {
        return messageLabel.getText();
    }

    /**
     * Each message is followed by a newline and the result replaces the label text; passing no
     * messages sets it to an empty string.
     */
    public void setMessages(String... messages) {
        StringBuilder text = new StringBuilder("");
        for (String j : messages) {
            text.append(j + "\n");

        }
        messageLabel.setText(text.toString());
        messageLabel.repaint();
    }

}
