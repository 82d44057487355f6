/*
 * Dialog that hosts a CascadeOwner view built over the ColumnCell model passed to the constructor.
 * afterMiddleLayout creates the view, registers it as a panel listener and on the event bus, and
 * adds it to the middle panel. OK applies the view's changes and then updates transforms; Cancel
 * only updates transforms; both hide the dialog. Its labels come from a string table built in the
 * static initializer.
 */
package unnamed;

import java.awt.Dimension;

public class TableDialogPanel extends DialogFrame {
    protected ColumnCell model = null;
    /**
     * Stays null until afterMiddleLayout runs, and onOk and onCancel both use it.
     */
    private CascadeOwner view = null;

    private static final String[] labels2;

    public TableDialogPanel(String title, MainFrame4 parent, ColumnCell model) {
        super(title, parent, (byte) 6);
        this.setPreferredSize(new Dimension(1000, 400));
        // The model is stored before layoutPanels runs, so it is in place for any layout hook that
        // reads it.
        this.model = model;
        layoutPanels();
    }

    @Override
    protected void afterMiddleLayout() {
        this.view = new CascadeOwner(this, model);
        addPanelListener(this.view);
        eventBus.register(this.view);
        middlePanel.add(view, labels2[2]);
    }

    @Override
    protected void onOk() {
        // Changes are applied before transforms are updated; onCancel skips the apply step.
        this.view.applyChanges();
        this.view.updateTransforms();
        this.setVisible(false);
    }

    @Override
    protected void onCancel() {
        this.view.updateTransforms();
        this.setVisible(false);
    }

    @Override
    public String getSummary() {
        // The part built around pipeChoice is added only when that entry is not null; the
        // remaining entries are concatenated in a fixed order, with index 17 reused at several
        // points.
        String pipeChoice = labels2[12];
        String s = labels2[10];
        String summary = s + labels2[20];
        if (pipeChoice != null) {
            summary += labels2[6] + pipeChoice + labels2[22];
        }

        summary += labels2[13] + labels2[3] + labels2[11] + labels2[16] + labels2[18] + labels2[5] + labels2[9] + labels2[17] + labels2[21] + labels2[0] + labels2[23] + labels2[17] + labels2[8] + labels2[14] + labels2[7] + labels2[17] + labels2[1] + labels2[19] + labels2[17] + labels2[4] + labels2[15];

        return summary;
    }

    // decodes the packed string table, stored in two parts with different seeds
    static {
        String[] decoded = new String[24];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = 'L';
        int offset = -1;
        // Decoding runs in two passes over separate packed strings, the first with seed 98 and the
        // second with seed 124; secondPart ends the loop after the second pass, so 24 slots hold
        // the entries from both.
        int seed = 98;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 54;
                        break;
                    case 1:
                        key = 16;
                        break;
                    case 2:
                        key = 47;
                        break;
                    case 3:
                        key = 45;
                        break;
                    case 4:
                        key = 57;
                        break;
                    case 5:
                        key = 122;
                        break;
                    default:
                        key = 36;
                        break;
                }
                // Each char is XORed with the current seed combined with a key that cycles through
                // seven values by position.
                chars[pos] = (char) (chars[pos] ^ (seed ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            // Resets offset, length and seed so the same loop decodes the second packed string
            // into the following slots.
            chunkLength = '\f';
            offset = -1;
            seed = 124;
            secondPart = true;
        }
        labels2 = decoded;
    }
}
