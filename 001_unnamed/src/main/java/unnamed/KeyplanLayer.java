/*
 * Presents an export source as a keyplan node in a tree and menu. createMenu builds a branch with
 * one child menu per node of the owner. dispatch answers lookup commands by comparing them with a
 * table of keys built once when the class loads. collectChildren hands menu building to the
 * owner's menu provider. Most other members return fixed defaults such as null, false, 0 or do
 * nothing.
 */
package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class KeyplanLayer extends Diagnostics implements TreeItem, Bindable {
    private ExportSource owner;
    private String label;

    public ExportSource getOwner() {
        return owner;
    }

    /**
     * The owner must not be null, because createMenu calls it without a check; the label is stored
     * as given and returned by getLabel.
     */
    public KeyplanLayer(String label, @NonNull ExportSource cn) {
        super();
        this.owner=cn;
        this.label=label;
    }

    @Override
    public TreeNode2 createMenu(boolean compute) {
        // Passing false delays size computation until every child has been added, so it runs at
        // most once, on the branch at the end.
        TreeNode2 branch = TreeItem.super.createMenu(false);
        // Each node builds its own menu with compute false, so only the outer branch is ever
        // sized.
        owner.forEachNode( chunk -> {
            branch.addChild(chunk.createMenu(false));
            return true;
        });
        if(compute) branch.computeSize();
        return branch;
    }

    /**
     * Commands are matched by equals against the decoded keys. Index 1 yields the description, and
     * indices 0, 4 and 7 yield the label. Any other command, including the other table entries,
     * yields an empty string, never null.
     */
    public Object dispatch(String command, String... params) {
        if (command.equals(lookupKeys[1]))
            return getDescription();
        if (command.equals(lookupKeys[0]) || command.equals(lookupKeys[4]) || command.equals(lookupKeys[7]))
            return getLabel();
        // the remaining keys have no value for a keyplan layer
        return "";
    }

    /**
     * Always returns a new list. It stays empty unless the hit component is a ProgressPane and
     * both the owner and its menu provider are present.
     */
    public Collection<MenuEntry2> collectChildren(MouseTarget currentHit) {
        List<MenuEntry2> results = new ArrayList<>();
        if(currentHit.getComponent() instanceof ProgressPane) {
            if(owner!=null && owner.getMenuProvider()!=null) {
                results.addAll(owner.getMenuProvider().buildEntries(currentHit));
            }
        }
        return results;
    }

    public String getSubtitle() {
        return null;
    }

    /**
     * The type name is the enum constant name, so it stays in step with NodeType.KEYPLAN.
     */
    public String getTypeName() {
        return NodeType.KEYPLAN.name();
    }

    @Override public String getLabel() {
        return label;
    }

    public long getDuration() {
        return 0;
    }

    public String getSource() {
        return null;
    }

    public void setVisibleFlags(boolean mainNode, boolean dataNode) {
        return;
    }

    protected boolean isExpired(Date date, boolean unused) {
        return false;
    }

    protected PropertyBag getPlan() {
        return null;
    }

    protected Browser getReference() {
        return null;
    }

    protected boolean matchesFilter(String filterString, boolean b2) {
        return false;
    }

    /**
     * These members give fixed answers: the layer reports itself as non-empty, hidden nowhere,
     * never allowed or enabled, and ignores value writes and removals.
     */
    public boolean isEmpty() { return false; }
    public void putValue(String attributePath, Object value, boolean wait) {}
    public void removeValue(String attributePath, boolean wait) {}
    public String getHint() { return null; }
    public boolean isAllowed(String actionKey, boolean b) { return false; }
    public boolean isHidden() { return false; }
    public boolean isEnabledFor(boolean unused, boolean false2) { return false; }

    /**
     * Has eight slots filled at class load; dispatch reads only indices 0, 1, 4 and 7, so the
     * order of the chunks fixes which command means what.
     */
    private static final String[] lookupKeys;
    static {
        // the keys are stored xor-masked in two blocks, each further chunk prefixed by its length
        String[] keys = new String[8];
        int count = 0;
        String packed = "";
        int chunkLength = 7;
        int key = 25;
        boolean secondBlock = false;
        int pos = 0;
        // Each pass decodes one chunk. When the first block runs out, the loop switches to the
        // second block with chunk length 17 and key 35, and it stops after the second block.
        while (true) {
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 81; break;
                    case 1: mask = 20; break;
                    case 2: mask = 46; break;
                    case 3: mask = 106; break;
                    case 4: mask = 41; break;
                    case 5: mask = 15; break;
                    default: mask = 77; break;
                }
                // The mask repeats every seven characters and is combined with the block key. For
                // example, with key 25 the first character is XORed with 25 ^ 81 = 72.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            keys[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packed.length()) {
                // The length of the next chunk is the numeric value of the character just before
                // it.
                chunkLength = packed.charAt(pos);
                pos++;
            } else if (!secondBlock) {
                packed = "";
                chunkLength = 17;
                key = 35;
                secondBlock = true;
                pos = 0;
            } else {
                break;
            }
        }
        lookupKeys = keys;
    }
}
