/*
 * Keeps the ItemNode3 wrappers for a set of ThemeConfigs and rebuilds the list on demand. As a
 * ChangeListener3, it also keeps the list in step with change events. Update events add nodes for
 * targets not yet present, and remove events drop the matching node. Update, remove and close
 * events then push the current list to registered ResultCallbacks in an ItemBatch, while error
 * events only mark each change's target as clash or normal. buildTree exposes the items as a flat
 * set of children under a root with an empty payload.
 */
package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ItemTree implements ChangeListener3 {
    private PropertyBag state = new PropertyBag();

    public PropertyBag getState() {
        return state;
    }

    protected final List<ItemNode3> items = new ArrayList<>();

    /**
     * Returns the field itself, so callers that mutate it change this tree's items directly.
     */
    public List<ItemNode3> getItems() {
        return items;
    }
    /**
     * Linear scan comparing targets by reference. The first match wins, and null comes back when
     * none matches.
     */
    public ItemNode3 findItem(@NonNull ActiveModel model) {
        String sharedKey = ThemeConfig.getSharedKey();
        if (items == null) {
            return null;
        }

        for (ItemNode3 item : items) {
            if (item.getKind() != model) continue;
            return item;
        }
        return null;
    }


    /**
     * Package-private, so notifyListeners and same-package code share this one list.
     */
    List<ResultCallback> listeners = new ArrayList<>();

    public ItemTree() {
    }

    public ItemTree(List<ThemeConfig> list) {
        this();
        this.resetItems(list);
    }

    public TreeNode2 buildTree() {
        // The root wraps a TransferableNode with a null payload. Each item becomes a direct child,
        // so three items give a root with three leaves.
        TreeNode2 treeNode2 = new TreeNode2();
        TransferableNode transferableNode = new TransferableNode(null);
        String sharedKey = ThemeConfig.getSharedKey();
        treeNode2.setNode(transferableNode);
        if (!CollectionUtil.isEmpty(items)) {
            for (ItemNode3 itemNode3 : items) {
                TreeNode2 treeNode22 = new TreeNode2();
                treeNode2.addChild(treeNode22);
                treeNode22.setNode(new TransferableNode(itemNode3));
            }
        }
        return treeNode2;
    }

    public void resetItems(List<ThemeConfig> list) {
        String sharedKey = ThemeConfig.getSharedKey();
        // Clearing first means empty input, as judged by CollectionUtil.isEmpty, leaves the tree
        // empty. Old nodes are discarded, and each config gets a fresh node owned by this tree.
        this.items.clear();
        if (CollectionUtil.isEmpty(list)) {
            return;
        }
        for (ThemeConfig themeConfig : list) {
            this.items.add(new ItemNode3(this, themeConfig));
        }
    }

    public void addListener(@NonNull ResultCallback object) {
        // The contains() check keeps each callback registered once. removeListener drops the first
        // equal occurrence.
        if (!this.listeners.contains(object)) {
            this.listeners.add(object);
        }
    }

    public void removeListener(@NonNull ResultCallback object) {
        this.listeners.remove(object);
    }

    @Override
    public void onOpen(Event3 event3) {
        Logs.logger.error(errorMessages[1]);
    }

    @Override
    public void onUpdate(Event3 event3) {
        // Each change is used as the ThemeConfig of a new node. The return only leaves the lambda
        // for that change. Trace: with two changes, where one target already has a node, only the
        // other is added.
        event3.changes().forEach(configChange -> {
            String sharedKey = ThemeConfig.getSharedKey();
            for (ItemNode3 itemNode3 : this.getItems()) {
                if (itemNode3.getKind() != configChange.getTarget()) continue;
                return;
            }
            this.items.add(new ItemNode3(this, configChange));
        });
        // Runs once per event, after all changes are applied, even when nothing was added.
        this.notifyListeners();
    }

    @Override
    public void onRemove(Event3 event3) {
        event3.changes().forEach(configChange -> {
            ItemNode3 itemNode3 = null;
            String sharedKey = ThemeConfig.getSharedKey();
            for (ItemNode3 itemNode32 : this.getItems()) {
                // When no node matches, itemNode3 stays null and items.remove(null) finds nothing
                // to drop, since every element here is a constructed node.
                if (itemNode32.getKind() != configChange.getTarget()) continue;
                itemNode3 = itemNode32;
                break;
            }
            this.items.remove(itemNode3);
        });
        this.notifyListeners();
    }

    @Override
    public void onError(Event3 event3) {
        event3.changes().forEach(configChange -> {
            String sharedKey = ThemeConfig.getSharedKey();
            // A clashing change is marked as clash and, with the shared key set, nothing more.
            // Every other change, and a clashing one when the key is null, is marked normal. Error
            // events do not notify listeners.
            if (configChange.isClashing()) {
                Events.current().markClash(configChange.getTarget());
                if (sharedKey != null) {
                    return;
                }
            }
            Events.current().markNormal(configChange.getTarget());
        });
    }

    @Override
    public void onClose(Event3 event3) {
        // Besides logging, close still pushes the current list to every listener.
        Logs.logger.error(errorMessages[0]);
        this.notifyListeners();
    }

    void notifyListeners() {
        // The batch is built with enabled false and carries the live items list itself. Every
        // listener receives the same batch instance.
        ItemBatch itemBatch = new ItemBatch(false).setItems(this.items);
        this.listeners.forEach(resultCallback -> resultCallback.onResult(itemBatch));
    }

    private static final String[] errorMessages;

    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0019';
        int pos = -1;
        // XOR-encoded parts; every part after the first is preceded by its length character
        while (true) {
            pos++;
            // Same part-reading scheme as the ItemNode3 labels, but with one block and a fixed 118
            // XORed with the cycling mask.
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 26;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 47;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 126;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (118 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        errorMessages = decoded;
    }
}
