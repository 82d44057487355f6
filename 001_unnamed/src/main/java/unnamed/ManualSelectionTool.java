/*
 * Pushes a set of picked records to the shared selection manager, but only while the tool's
 * selection mode is manual. Before that, it applies pending changes on the batch item for the
 * geometry. Afterwards, if the main window's selected node has an active sampler, it builds an
 * isolation filter from the geometry's palette and adds that filter to the same batch item. The
 * camera is unlocked last, which happens unless the mode check or the palette check returned
 * early.
 */
package unnamed;

import app.effect.IsolationMode;

import java.util.Set;

class ManualSelectionTool extends WalkView {

    /**
     * Holds the filter built by the last call that reached an active sampler with a palette. Other
     * calls leave it unchanged.
     */
    FilterSource filter;
    final MainWindow mainWindow;
    private static final String[] strings;

    static {
        // Decodes the string table
        String[] parts = new String[2];
        // Each chunk's length comes from the character that follows the previous chunk, starting
        // at 15. Every character is XORed with 37 combined with a value that cycles every seven
        // positions, and the array holds two entries.
        int index = 0;
        String encoded = "";
        char key = 15;
        int pos = -1;
        int len = encoded.length();
        while (true) {
            pos++;
            char[] arr = encoded.substring(pos, pos + key).toCharArray();
            int i = 0;
            do {
                arr[i] ^= (37 ^ switch (i % 7) {
                    case 0 ->
                        39;
                    case 1 ->
                        26;
                    case 2 ->
                        40;
                    case 3 ->
                        79;
                    case 4 ->
                        7;
                    case 5 ->
                        25;
                    default ->
                        48;
                });
                i++;
            } while (i < arr.length);
            String s = new String(arr).intern();
            parts[index++] = s;
            pos += key;
            if (pos >= len) {
                break;
            }
            key = encoded.charAt(pos);
        }
        strings = parts;
    }

    ManualSelectionTool(MainWindow mainWindow, AppContext3 context, SelectionMode selectionMode, boolean inclusive, String name) {
        // The parent always gets the automatic refresh mode. The selectionMode argument is kept
        // separately in the inherited field, and applyToolSelection checks that field.
        super(context, RefreshMode.AUTOMATIC, inclusive, name);
        this.selectionMode = selectionMode;
        this.mainWindow = mainWindow;
    }

    public void applyToolSelection(Set<Entity2> records, Geometry2 geometry, boolean inclusive) {
        if (selectionMode != SelectionMode.MANUAL) {
            return;
        }

        canvas.getBatches().getItem(geometry).applyChanges();
        // The records are copied into a new list. The third argument is the negation of inclusive,
        // so an inclusive call passes false.
        SelectionManager.getInstance().applySelection(new java.util.ArrayList<>(records), null, !inclusive, true);

        BaseOverlay selectedNode = mainWindow.getSelectedNode();

        if (selectedNode != null) {
            Entity2 sampler = selectedNode.getSampler();

            if ((sampler != null) && sampler.isActive()) {
                Palette2 palette = geometry.getPalette();

                if (palette == null) {
                    Logs.logger.error(strings[1]);
                    return;
                }

                filter = new FilterSource(palette, null, true, strings[0]);
                filter.apply(sampler, IsolationMode.ISOLATE);

                canvas.getBatches().getItem(geometry).add(filter, true);
            }
        }

        canvas.setCameraLocked(false);
    }
}
