/*
 * Runs a file scan for a FileScanner off the event thread and shows the outcome on the host's
 * controls. doInBackground marks the host as loading, publishes one status so that process can
 * show an indeterminate progress bar, and passes updateProgress to collectFiles as its progress
 * callback. done then gives the entries to the host and sets either a green count or a red message
 * on the label. It also rebuilds the host's cache keyed by entry name and clears the loading flag.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.List;

import javax.swing.SwingWorker;

public class FileLoadWorker extends SwingWorker<Object, String> {

    public FileLoadWorker(FileScanner host, List fileList, File pathToScan) {
        this.host = host;
        this.file = pathToScan;
    }

    private File file;
    /**
     * Set by doInBackground and read by done, which SwingWorker runs on the event thread once the
     * background work has returned.
     */
    private List<ModelEntry> results = null;
    final FileScanner host;
    private static final String[] STRINGS;

    // Decodes the string table: chunks are separated by their length and masked per character.
    static {
        String[] strings = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 5;
        int key = 80;
        boolean secondPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    case 4:
                        mask = 86;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
            } else if (!secondPart) {
                packed = "";
                packedLength = packed.length();
                chunkLength = 23;
                pos = -1;
                key = 114;
                secondPart = true;
            } else {
                break;
            }
        }
        STRINGS = strings;
    }

    @Override
    protected Object doInBackground() throws Exception {
        // The published value only triggers process, which ignores the chunk contents and just
        // turns the controller on.
        publish(STRINGS[0]);
        // Stays true for the whole scan; done sets it back to false as its last step.
        host.loaded = true;
        results = host.collectFiles(file, null,
                this::updateProgress);

        return results;
    }

    @Override
    protected void process(List<String> objects) {
        System.out.println(STRINGS[3]);
        host.controller.setVisible(true);
        host.controller.setIndeterminate(true);

    }

    /**
     * Receives progress as a fraction, so 0.25 shows as 25 on the controller. The count goes in
     * front of the label suffix.
     */
    private void updateProgress(Float progress, Integer chars) {
        host.controller.setProgress(progress * 100);
        host.label.setText(chars + STRINGS[2]);
    }

    @Override
    protected void done() {
        host.controller.setVisible(false);

        // The host gets the same list that the label and cache steps below go through.
        host.setEntries(results);
        if (!results.isEmpty()) {
            host.label.setText(results.size() + STRINGS[6]);
            host.label.setFont(new Font(STRINGS[1], Font.BOLD, 12));
            host.label.setForeground(new Color(0, 120, 0));
        } else {
            host.label.setText(STRINGS[5]);
            host.label.setFont(new Font(STRINGS[4], Font.BOLD, 12));
            host.label.setForeground(Color.RED);
        }

        // The previous cache is dropped and replaced, so entries from an earlier scan are not
        // kept.
        if (host.cache != null) {
            host.cache = null;
        }

        host.cache = new ConfigMap();
        // Entries are keyed by getName(); an empty result leaves the new cache empty.
        for (ModelEntry entry : results) {
            host.cache.put(entry.getName(), entry);
        }
        host.loaded = false;

    }


}
