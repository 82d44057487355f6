/*
 * Hides the owner's model and then reports a finished run. It posts a status-bar message, records
 * the elapsed time from the owner's last-update value in the owner's tracker and in the log, and
 * opens a detail dialog holding that message and the tracker's text. The dialog's contents are
 * saved to a file before the dialog is shown. Every fixed text comes from a table that the static
 * block builds once at class load.
 */
package unnamed;

class ExportTask3 implements Runnable {
    final MainFrame owner;

    private static final String[] strings;

    ExportTask3(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.model.setVisible(false);
        LocalizedMessage message = new LocalizedMessage(strings[4]);
        this.owner.app.getStatusBar().post(message, 3, null);
        // The last-update millis are rounded before formatting, so the tracker and the log get the
        // same duration string.
        String duration = DateUtil.formatDuration(DateUtil.roundMillis(this.owner.lastUpdate));
        this.owner.tracker.set(strings[3], strings[2] + duration);
        Log.logger.info(strings[5] + duration);
        // This is read after the set call above, so the dialog text includes the new duration
        // entry.
        String trackerValue = this.owner.tracker.getValue();
        DetailDialog dialog = new DetailDialog(LocalizedMessage.format(strings[0], new Object[0]), message.toString(), trackerValue, this.owner);
        // The file is written first, before the dialog is made visible.
        dialog.saveToFile(strings[1]);
        dialog.setVisible(true);
    }

    static {
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = 31;
        int pos = -1;
        int key = 65;
        boolean lastPart = false;

        while(true) {
            ++pos;
            String chunk = encoded.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int i = 0;

            do {
                int mask;
                switch(i % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 22;
                }

                // Each character is XOR-ed with the block key combined with one of seven masks,
                // chosen by the character's position in the chunk.
                chars[i] = (char)(chars[i] ^ (key ^ mask));
                ++i;
            } while(i < chars.length);

            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                // The character right after a chunk gives the length of the next chunk; the ++pos
                // at the top of the loop then steps over it.
                chunkLength = encoded.charAt(pos);
            } else if (lastPart) {
                strings = decoded;
                break;
            } else {
                // continue with the second encoded block
                lastPart = true;
                encoded = "";
                length = encoded.length();
                chunkLength = '\'';
                pos = -1;
                key = 29;
            }
        }
    }
}
