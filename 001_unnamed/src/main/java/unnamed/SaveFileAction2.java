package unnamed;

import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class SaveFileAction2 extends AbstractAction {

    final MainFrame window;
    private final MainFrame parent;

    SaveFileAction2(MainFrame window, String name, MainFrame parent) {
        super(name);
        this.window = window;
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        PathChooser fc = new PathChooser();
        fc.setDialogTitle(LocalizedString.format(messages[4]));
        Diagnostics[] branches = Project.getDiagnostics();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setAcceptAllFileFilterUsed(false);
        fc.addChoosableFileFilter(MainFrame.videoFilter);
        fc.addChoosableFileFilter(MainFrame.textFilter);
        fc.setFileFilter(MainFrame.videoFilter);

        int status = fc.showDialog(this.parent, LocalizedString.format(messages[1]));
        if (status != JFileChooser.APPROVE_OPTION) return;

        String outfile = fc.getSelectedFile().getAbsolutePath() + "";
        outfile = (fc.getFileFilter().getDescription().equals(messages[3])) ? outfile + messages[6] : outfile + messages[0];

        try (FileOutputStream fout = new FileOutputStream(outfile)) {
            DataOutputStream out = new DataOutputStream(fout);
            Dialogs.writeHeader(out, this.window.session.getHeader());
            for (Map.Entry<String, RootNode2> entry : this.window.session.getEntries().entrySet()) {
                String media = entry.getKey();
                RootNode2 root = entry.getValue();
                root.writeTo(out);
                BlinkingFolderButton fsaver = BlinkingFolderButton.getInstance();
                fsaver.detach(fsaver.build(messages[5]));
            }
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.Logs.error(messages[2] + Log.stackTraceOf(e));
        }
        this.window.setVisible(true);

    }

    private static final String[] messages;

    static {
        // Decodes the message table from two encoded blocks of length-prefixed chunks
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '\u0003';
        int position = -1;
        int key = 25;
        boolean lastBlock = false;
        while (true) {
            position++;
            String chunk = data.substring(position, position + chunkLength);
            decoded[count++] = decode(chunk, key);
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '*';
            position = -1;
            key = 41;
            lastBlock = true;
        }
        messages = decoded;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 91;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 58;
                    break;
                case 3:
                    mask = 69;
                    break;
                case 4:
                    mask = 50;
                    break;
                case 5:
                    mask = 16;
                    break;
                default:
                    mask = 86;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
