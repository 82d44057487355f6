/*
 * Builds a ConfigMap of up to three flags and applies it to the given items through the
 * controller's store, then logs the item count. Each non-null option becomes the Integer 1 for
 * TRUE or 0 for FALSE under its own key, and a null option leaves its key out.
 */
package unnamed;

import java.util.List;

class SetFlagsTask extends ProgressTask {
    final CellRef controller;

    private final Boolean optionC;

    private final Boolean optionD;

    private final Boolean optionE;

    private final List items;

    /**
     * Four decoded entries: indexes 3, 0 and 2 are the keys for optionC, optionD and optionE, and
     * index 1 is the log prefix.
     */
    private static final String[] strings11;

    // Unpacks the encoded string constants.
    static {

        int[] key = {83, 112, 37, 9, 37, 31, 107};

        // Each part is decoded with its own first chunk length and seed, and the results are
        // collected in order.
        String[] packedParts = {"", ""};

        int[] firstLengths = {18, 13};

        int[] seeds = {75, 50};

        String[] unpacked = new String[4];

        int count = 0;

        for(int part = 0; part < packedParts.length; part++) {

            String packed = packedParts[part];

            int length = firstLengths[part];

            int offset = 0;

            while(true) {

                char[] chars = packed.substring(offset, offset + length).toCharArray();

                for(int i = 0; i < chars.length; i++) {

                    chars[i] ^= seeds[part] ^ key[i % 7];
                }

                unpacked[count++] = new String(chars).intern();

                offset += length;

                if(offset >= packed.length()) break;

                length = packed.charAt(offset);

                offset++;
            }
        }

        strings11 = unpacked;
    }

    SetFlagsTask(CellRef controller,
                 ProgressPanel panel,
                 Boolean optionC,
                 Boolean optionD,
                 Boolean optionE,
                 List items) {

        super(panel);

        this.controller = controller;

        this.optionC = optionC;

        this.optionD = optionD;

        this.optionE = optionE;

        this.items = items;
    }

    @Override
    public Integer doInBackground() {

        super.doInBackground();

        ConfigMap flags = new ConfigMap();

        // For example, optionC = FALSE stores 0, TRUE stores 1, and null stores nothing.
        if(optionC != null) flags.put(strings11[3], Integer.valueOf(Boolean.TRUE.equals(optionC) ? 1 : 0));

        if(optionD != null) flags.put(strings11[0], Integer.valueOf(Boolean.TRUE.equals(optionD) ? 1 : 0));

        if(optionE != null) flags.put(strings11[2], Integer.valueOf(Boolean.TRUE.equals(optionE) ? 1 : 0));

        // The map is still applied when all three options are null and it is empty.
        controller.store.applyFlags(items, flags);

        unnamed.Log.Logs.debug(new StringBuilder(strings11[1]).append(items.size()).toString());

        return null;
    }
}
