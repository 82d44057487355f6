/*
 * Formats a value by reading its name as a numeric index, looking up that mode node in AppState
 * and then the item matching this holder's data.
 */
package unnamed;

import annotations.Dynamic;

import app.effect.AppState;
import app.effect.ModeNode;

public class IndexedPropertyHolder extends PropertyHolder {
    public IndexedPropertyHolder(DocumentNode doc) {
        super(doc);
    }

    public IndexedPropertyHolder(DocumentNode doc, NodeData obj) {
        this(doc);
        data = obj;
    }

    @Dynamic
    public String formatValue(String valueName) {
        // A non-numeric name such as "abc" throws NumberFormatException, while "3" looks up index
        // 3.
        ModeNode entry = findEntry(Integer.parseInt(valueName));
        return entry == null ? "" : entry.format(valueName);
    }

    public ModeNode findEntry(int index) {
        var node = AppState.getInstance().findByIndex(index);
        if (node == null) {
            return null;
        }
        return node.findItem(data);
    }
}
