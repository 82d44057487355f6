/*
 * Wraps one ThemeConfig as a tree item and answers property, value and text lookups against the
 * config or its target model, returning null or an empty string when either is absent.
 * createActions builds the context menu: a mode-toggle entry first, then a refresh entry, then the
 * target's own actions. The target's actions are resolved by its runtime type. When the shared key
 * is set, only target actions whose text matches one of five localized labels are kept; when it is
 * null, every non-null one is kept. Label and log texts come from a static table filled once when
 * the class loads.
 */
package unnamed;

import annotations.Dynamic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Dynamic
public class ItemNode3 implements ActionProvider, NodeSource,
        ValueLookup, TreeItem {
    private ItemTree owner;
    private ThemeConfig item;

    public ItemNode3(ItemTree itemTree, ThemeConfig themeConfig) {
        this.owner = itemTree;
        this.item = themeConfig;
    }
    /***
     * Gets the underlying ThemeConfig.
     */
    public ThemeConfig getItem() {
        return item;
    }

    public boolean isVisible() {
        return true;
    }

    public ActiveModel getKind() {
        // ItemTree matches nodes to models by comparing this result with ==, so it must return the
        // target instance itself.
        return this.item != null ? this.item.getTarget() : null;
    }

    @Dynamic
    public Object getProperty(String string) {
        if (this.item == null) {
            return null;
        }
        // The key is evaluated against the config itself, not its target; the null check keeps a
        // missing config from ever reaching evaluate.
        return ComponentFactory.evaluate(string, this.item);
    }

    public Object getPropertyText(String string) {
        // A null property becomes "", and anything else becomes its toString(), so an Integer 3
        // yields "3".
        Object property = this.getProperty(string);
        if (property == null) {
            return "";
        }
        return property.toString();
    }

    public Object getKindProperty(String string) {
        if (this.item == null || this.item.getTarget() == null) {
            return null;
        }
        // Unlike getProperty, this reads straight from the target model and skips evaluation on
        // the config.
        return this.item.getTarget().getValue(string);
    }

    public String getKindText(String string) {
        if (this.item == null || this.item.getTarget() == null) {
            return "";
        }
        return this.item.getTarget().getValueText(string);
    }

    @Override
    public List<MenuEntry2> createActions(MouseTarget mouseTarget) {
        // Only whether the shared key is null matters below: it switches between filtered and
        // unfiltered target actions.
        String sharedKey = ThemeConfig.getSharedKey();
        ArrayList<MenuEntry2> list = new ArrayList<MenuEntry2>();
        // This guard also protects addBaseActions and resolveActions, which dereference item
        // without checking it.
        if (this.item == null) {
            return list;
        }
        // The order fixes the menu layout: toggle, refresh, then the target's entries appended
        // last through list4.
        this.addBaseActions(list);
        this.addExtraActions(list, mouseTarget);
        List<MenuEntry2> list2 = this.resolveActions(mouseTarget);
        // contains() compares with String.equals, so a target entry is kept only when its text
        // equals one of these formatted labels exactly.
        ArrayList<String> list3 = new ArrayList<>();
        list3.add(LocalizedString.format(labels[8]));
        list3.add(LocalizedString.format(labels[9]));
        list3.add(LocalizedString.format(labels[0]));
        list3.add(LocalizedString.format(labels[4]));
        list3.add(LocalizedString.format(labels[12]));
        ArrayList<MenuEntry2> list4 = new ArrayList<MenuEntry2>();
        for (int i = 0; i < list2.size(); ++i) {
            MenuEntry2 menuEntry2 = list2.get(i);
            if (menuEntry2 != null) {
                // With the shared key set, an entry whose text is not in list3 is skipped. With
                // the key null, this never skips, so every non-null entry is kept.
                if (!list3.contains(menuEntry2.getText()) && sharedKey != null) continue;
                // Entries are added in the form returned by withSelected(false), so none appears
                // selected.
                list4.add(menuEntry2.withSelected(false));
                if (sharedKey != null) continue;
                // This warning, with the entry index, is only reached when the shared key is null,
                // once for each kept entry.
                Logs.logger.warn(labels[1], i);
                continue;
            }
            // Null entries are never added; each one only logs its index.
            Logs.logger.warn(labels[1], i);
        }
        list.addAll(list4);
        return list;
    }

    protected List<MenuEntry2> resolveActions(MouseTarget mouseTarget) {
        ActiveModel target = this.item.getTarget();
        // Each branch asks the mouse target for a context built for that specific type. Any other
        // target type logs its class and contributes no entries.
        if (target instanceof FileNode) {
            FileNode fileNode = (FileNode)target;
            return fileNode.actionsFor(mouseTarget.contextForFile(fileNode));
        }
        if (target instanceof Entity2) {
            Entity2 entity2 = (Entity2)target;
            return entity2.actionsFor(mouseTarget.contextForEntity(entity2));
        }
        Logs.logger.error(labels[7], target.getClass());
        return Collections.emptyList();
    }

    protected void addBaseActions(List<MenuEntry2> list) {
        String sharedKey = ThemeConfig.getSharedKey();
        // The label pair depends on the current mode, CLASH or not. The runnable flips the mode on
        // the config, so the next menu built shows the other pair.
        boolean bl = this.item.getMode() == ClashMode.CLASH;
        String string = bl ? labels[11] : labels[2];
        String string2 = bl ? labels[3] : labels[6];
        Runnable runnable = () -> this.item.toggleMode();
        LocalizedString localizedString = new LocalizedString(string);
        list.add(new ActionItem2(localizedString, string2, runnable));
        if (sharedKey == null) {
            // new String[3] holds three null elements.
            Diagnostics.report(new String[3]);
        }
    }

    protected void addExtraActions(List<MenuEntry2> list, MouseTarget mouseTarget) {
        String string = labels[10];
        // getKind() is read when the action runs, not when the menu is built.
        Runnable runnable = () -> AppContext3.instance().refresh(this.getKind());
        LocalizedString localizedString = new LocalizedString(labels[5]);
        list.add(new ActionItem2(localizedString, string, runnable));
    }

    @Override
    public Object fetchValue(String string, String ... stringArray) {
        if (this.item == null) {
            return "";
        }
        // Unlike getProperty, a missing config yields "" rather than null here.
        return this.item.getAttribute(string, stringArray);
    }

    @Override
    public boolean equals(Object object) {
        // A ThemeConfig argument equals this node only when it is the very instance wrapped. Any
        // other argument falls back to Object identity, since the class extends nothing else.
        if (object instanceof ThemeConfig) {
            ThemeConfig themeConfig = (ThemeConfig)object;
            return themeConfig == this.item;
        }
        return super.equals(object);
    }

    /**
     * The thirteen entries are indexed directly by the menu-building and logging code above.
     */
    private static final String[] labels;

    static {
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '\u001d';
        int pos = -1;
        int base = 94;
        boolean secondPart = false;
        // XOR-encoded parts; every part after the first of each block is preceded by its length character
        while (true) {
            // pos starts at -1 and is incremented before each read, so it steps past the length
            // character. Trace: the first part reads [0, 29), pos becomes 29, charAt(29) gives the
            // next length, and the next read starts at 30.
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                // Each char is XORed with base ^ mask, and mask cycles through seven values by
                // index % 7.
                chars[index] = (char) (chars[index] ^ (base ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            // After the first block ends, the loop switches to the second block exactly once;
            // secondPart stops it when the second block ends.
            if (secondPart) {
                break;
            }
            // the second block has its own text and base
            packed = "";
            packedLength = ""
                    .length();
            partLength = '$';
            pos = -1;
            base = 93;
            secondPart = true;
        }
        labels = decoded;
    }
}
