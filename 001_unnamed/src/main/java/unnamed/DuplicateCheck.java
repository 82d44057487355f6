/*
 * Reports a duplicated-equipment entry when a key was already registered under the same primary
 * key by an earlier check from the same factory. Each constructor writes its codes into the
 * factory's shared map, so creation order decides the outcome: the first check to register a key
 * stays hidden, and later ones with that key are shown.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

class DuplicateCheck implements ReportEntry {
    private int code;

    private Category status;

    private int rank;

    Integer previous;

    final CheckFactory owner;

    public DuplicateCheck(CheckFactory owner, int code, String primary, String secondary, String fifth) {
        this.status = Category.EQUIPMENTCHECK_DUPLICATED;
        this.rank = -1;
        this.previous = null;
        this.code = code;
        this.owner = owner;
        // One inner map per primary key; each key in it holds the code most recently registered
        // for it.
        Map<String, Integer> id = this.owner.indexes.computeIfAbsent(primary, (k) -> new HashMap<>());
        if (Strings.isNotEmpty(secondary)) {
            this.previous = id.put(secondary, code);
        }

        if (Strings.isNotEmpty(fifth)) {
            // A non-empty fifth overwrites previous, so the secondary's earlier code decides only
            // when fifth is empty. For example, check A (code 1, "P", "S", null) and then B (code
            // 2, "P", "S", null): B's put returns 1, so B is shown.
            this.previous = id.put(fifth, code);
        }
    }

    @Override
    public Category getGroup() {
        return this.status;
    }

    @Override
    public boolean isHidden() {
        return this.previous == null;
    }

    @Override
    public Map<String, EventListener> getListeners() {
        return new HashMap<String, EventListener>();
    }

    @Override
    public String getName() {
        return this.owner.name;
    }

    @Override
    public int getNumber() {
        return this.code;
    }
}
