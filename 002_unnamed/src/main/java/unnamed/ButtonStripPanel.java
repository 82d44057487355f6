/*
 * Builds a fixed-size panel that holds an inner MigLayout panel with three toggle buttons, all
 * sharing one label. The layout constraints, the label and three public caption constants are read
 * from a string table that the static block decodes once, when the class loads. Any exception
 * thrown while building the layout is logged rather than propagated, so a failed constructor still
 * yields a usable, possibly incomplete, panel. onChange passes observer-style notifications on to
 * refresh.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.util.Observable;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

public class ButtonStripPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private JPanel innerPanel;
    public static final String captionOne;
    public static final String captionTwo;
    public static final String captionThree;
    public static final int modeOne = 1;
    public static final int modeTwo = 2;
    private static String buttonLabel;
    private JToggleButton firstToggle;
    private JToggleButton secondToggle;
    private JToggleButton thirdToggle;
    private static final String[] stringTable;

    public ButtonStripPanel(AppContext2 context, Container root)
    {
        setBorder(null);
        try
        {
            innerPanel = new JPanel();
            setLayout(new MigLayout(
                stringTable[8], stringTable[3],
                stringTable[6]));
            // The preferred size is fixed at 99 by 168 pixels, whatever the buttons need.
            setPreferredSize(new Dimension(99, 168));
            innerPanel.setLayout(new MigLayout(
                stringTable[0], stringTable[1],
                stringTable[4]));
            add(innerPanel, stringTable[13]);

            firstToggle = new JToggleButton(buttonLabel);
            innerPanel.add(firstToggle, stringTable[5]);

            secondToggle = new JToggleButton(buttonLabel);
            innerPanel.add(secondToggle, stringTable[12]);

            thirdToggle = new JToggleButton(buttonLabel);
            innerPanel.add(thirdToggle, stringTable[11]);
        }
        catch(Exception e)
        {
            // After an exception the components added so far remain, and the later ones are never
            // created.
            Log.logger.error(e);
        }
    }

    public void onChange(Observable o, Object arg)
    {
        // The arguments are ignored; every notification leads to the same refresh call.
        refresh();
    }

    public void refresh()
    {}

    static
    {
        // decodes the string table in two passes, each with its own key
        String[] table = new String[14];
        int tableIndex = 0;

        String encodedData = "";
        int dataLength = encodedData.length();
        int state = -1;
        int keyLength = 5;
        int xorKey = 96;
        boolean secondPass = false;

        while (true) {
            state += 1;
            // Slices the next chunk of keyLength characters; the character after each chunk sets
            // the length of the next one.
            char[] chars = encodedData.substring(state, state + keyLength).toCharArray();
            int i = 0;

            do {
                int xorValue = switch (i % 7) {
                    case 0 -> 36;
                    case 1 -> 38;
                    case 2 -> 118;
                    case 3 -> 3;
                    case 4 -> 103;
                    case 5 -> 6;
                    default -> 63;
                };
                // The mask combines the pass key with a seven-value cycle indexed by position
                // within the chunk.
                chars[i] = (char)(chars[i] ^ (xorKey ^ xorValue));
                i++;
            } while (i < chars.length);

            table[tableIndex++] = new String(chars).intern();
            if ((state += keyLength) < dataLength) {
                keyLength = encodedData.charAt(state);
                continue;
            }
            if (secondPass) {
                break;
            }
            encodedData = "";
            dataLength = encodedData.length();
            state = -1;
            keyLength = 13;
            xorKey = 40;
            secondPass = true;
        }

        stringTable = table;
        // The captions and the button label are assigned only after both passes finish, because
        // they index into the completed table.
        captionThree = stringTable[2];
        captionTwo = stringTable[7];
        captionOne = stringTable[10];
        buttonLabel = stringTable[9];
    }
}
