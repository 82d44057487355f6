package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.util.Observable;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

/**
 * A panel holding an inner row of three {@link JToggleButton}s that share
 * one label.
 */
public class ToggleButtonPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final String[] strings;
    private JPanel buttonRow;

    public static final String titleText;

    public static final String upText;

    public static final String downText;

    public static final int modeOne = 1;

    public static final int modeTwo = 2;

    private static String buttonLabel;
    private JToggleButton firstButton;

    private JToggleButton secondButton;

    private JToggleButton thirdButton;

    static {
        // Decodes the panel's string table.
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int length = ""
                .length();
        char chunk = '\u0006';
        int pos = -1;
        chunks:
        while (true) {
            int key = 118;
            String part = data.substring(++pos, pos + chunk);
            int phase = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 21;
                            break;
                        case 1:
                            mask = 53;
                            break;
                        case 2:
                            mask = 38;
                            break;
                        case 3:
                            mask = 115;
                            break;
                        case 4:
                            mask = 85;
                            break;
                        case 5:
                            mask = 55;
                            break;
                        default:
                            mask = 126;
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
                    length = ""
                            .length();
                    chunk = '\u0006';
                    pos = -1;
                }
                key = 84;
                part = data.substring(++pos, pos + chunk);
                phase = 0;
            }
        }
        strings = decoded;
        upText = strings[9];
        downText = strings[0];
        titleText = strings[2];
        buttonLabel = strings[10];
    }

    /**
     * Constructs and lays out the panel and its button row.  Exceptions
     * during setup are logged and not rethrown.
     *
     * @param context   not used
     * @param container not used
     */
    public ToggleButtonPanel(AppContext3 context, Container container) {
        this.setBorder(null);
        try {
            this.buttonRow = new JPanel();
            this.setLayout(new MigLayout(strings[11], strings[7], strings[12]));
            this.setPreferredSize(new Dimension(99, 168));
            this.buttonRow.setLayout(new MigLayout(strings[8], strings[1], strings[13]));
            this.add(this.buttonRow, strings[4]);
            this.firstButton = new JToggleButton(buttonLabel);
            this.buttonRow.add(this.firstButton, strings[6]);
            this.secondButton = new JToggleButton(buttonLabel);
            this.buttonRow.add(this.secondButton, strings[5]);
            this.thirdButton = new JToggleButton(buttonLabel);
            this.buttonRow.add(this.thirdButton, strings[3]);
        } catch (Exception e) {
            Log.Logs.error(e);
        }
    }

    /**
     * Delegates to {@link #refresh()}.
     */
    public void onChanged(Observable observable, Object arg) {
        this.refresh();
    }

    /**
     * Does nothing.
     */
    public void refresh() {
    }
}
