package unnamed;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class DialogActions {

    // Dialog strings
    private static final String[] dialogStrings;

    static {
        // Decodes the obfuscated string table, which is stored in two packed parts
        String[] decoded = new String[17];
        int count = decodeInto("", 51, decoded, 0);
        decodeInto("", 32, decoded, count);
        dialogStrings = decoded;
    }

    private static int decodeInto(String packed, int base, String[] out, int count) {
        int packedLength = packed.length();
        char chunkLength = '\u0004';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 20;
                        break;
                    case 1:
                        key = 89;
                        break;
                    case 2:
                        key = 91;
                        break;
                    case 3:
                        key = 124;
                        break;
                    case 4:
                        key = 81;
                        break;
                    case 5:
                        key = 53;
                        break;
                    default:
                        key = 115;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (base ^ key));
                index++;
            } while (index < chars.length);
            out[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
            } else {
                return count;
            }
        }
    }

    public static void openEditor(MainFrame frame, ColumnView column) {
        Project project = frame.getSession();

        if (project.findEntries(column, true, true).size() > 0) {
            JOptionPane pane = new JOptionPane();
            pane.showMessageDialog(frame, dialogStrings[9],
                    dialogStrings[12],
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        ObservationEditor editor = new ObservationEditor(project, column);

        editor.setVisible(true);
        editor.pack();
    }

    public static void openPanel(Project project, ColumnView column) {
        StructureFrame sf = new StructureFrame(project, column);

        sf.setVisible(true);
        sf.pack();
    }

    public static void removeEntry(Project project, ColumnView column) {
        project.setEnabled(project.entryFor(column), false);
    }

    public static void exportToFile(MainFrame frame, ColumnView column) {
        PathChooser chooser = new PathChooser();

        chooser.setDialogTitle(LocalizedString.format(dialogStrings[1], new Object[0]));
        String title = ColumnView.defaultName();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(MainFrame.archiveFilter);
        chooser.setFileFilter(MainFrame.archiveFilter);
        File selection = new File(column.getPath());
        chooser.setSelectedFile(selection.getAbsoluteFile());

        if (chooser.showDialog(frame, LocalizedString.format(dialogStrings[3], new Object[0])) == JFileChooser.APPROVE_OPTION) {
            String path = chooser.getSelectedFile().getAbsolutePath() + dialogStrings[8];

            try {
                try (FileOutputStream fos = new FileOutputStream(path)) {
                    CountingDataOutput output = new CountingDataOutput(fos);
                    column.export(output, dialogStrings[0], dialogStrings[15], null, false, null);

                    System.out.println(dialogStrings[6]);
                }
            }
            catch (Exception x) {
                Log.Logs.error(dialogStrings[2] + Log.describe(x));
            }

            chooser.setVisible(true);
        }
    }

    public static void deleteWithConfirm(MainFrame frame, ColumnView column) {
        Project project = frame.getSession();

        if (project.findEntries(column, true, false).size() > 0) {
            JOptionPane pane = new JOptionPane();
            pane.showMessageDialog(frame, dialogStrings[13],
                    dialogStrings[7],
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if (JOptionPane.showConfirmDialog(frame, dialogStrings[10], dialogStrings[16], JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION) {
            if (project.findEntries(column, false, false).size() > 0 && JOptionPane.showConfirmDialog(frame, dialogStrings[14]
                    + column.getPath() + dialogStrings[11] + dialogStrings[5], dialogStrings[4], JOptionPane.YES_NO_OPTION)
                    != JOptionPane.YES_OPTION) {
                return;
            }

            project.delete(column);
        }
    }

}
