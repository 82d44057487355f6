package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

public class ItemGroup extends Counter2 implements ExpandableNode {
    protected final String name;
    protected final List<Material3> items;
    protected final ItemKind kind;
    private static final String[] strings;

    // Decodes the packed string table: first part with key 62, second part with key 71
    static {
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = '\n';
        int index = -1;
        int key = 62;
        boolean secondPart = false;
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + segmentLength).toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            } while (position < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += segmentLength) < packedLength) {
                segmentLength = packed.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0004';
            index = -1;
            key = 71;
            secondPart = true;
        }
        strings = decoded;
    }

    public ItemGroup(String name, ItemKind kind) {
        this.name = name;
        this.items = new ArrayList<Material3>();
        this.kind = kind;
    }

    public ItemGroup(String name, ItemKind kind, List<Material3> items) {
        this(name, kind);
        if (!CollectionUtil.isEmpty(items)) {
            for (Material3 material3 : items) {
                this.addItem(material3);
            }
        }
    }

    public ItemGroup(ItemKind kind, List<Material3> items) {
        this(ItemKind.getDisplayName(kind), kind, items);
    }

    public void addItem(@NonNull Material3 item) {
        if (!this.items.contains(item)) {
            this.items.add(item);
        }
    }

    @Override
    public TreeNode3 createMenu(boolean editMode) {
        TreeNode3 element = new TreeNode3();
        element.setElement(new NodeTransferable(this));
        for (Material3 i : this.items) {
            switch (this.kind) {
                case POINT_CLOUD: {
                    ChangeNotice.appendPointCloud(element, i);
                    break;
                }
                case AUTOLOAD: {
                    ChangeNotice.appendAutoload(element, i);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (editMode) {
            element.expand();
        }
        return element;
    }

    @Override
    public Object getAttribute(String key, String ... contexts) {
        switch (key.hashCode()) {
            case -1480039529: {
                return "";
            }
            case -1299867273: {
                if (!key.equals(strings[8])) {
                    return "";
                }
                return ItemKind.getDisplayName(this.kind);
            }
            case -266666762: {
                if (!key.equals(strings[3])) {
                    return "";
                }
                return this.getName();
            }
            case -75308287: {
                if (!key.equals(strings[1])) {
                    return "";
                }
                return this.getName();
            }
            case 3373707: {
                if (!key.equals(strings[2])) {
                    return "";
                }
                return this.getName();
            }
            case 3480550: {
                return "";
            }
            case 3575610: {
                if (!key.equals(strings[11])) {
                    return "";
                }
                return this.getModeLabel();
            }
            case 224519530: {
                if (!key.equals(strings[5])) {
                    return "";
                }
                return this.getDescription();
            }
            default: {
                return "";
            }
        }
    }

    @Override
    public Collection<MenuItem> getMenuItems(InputContext context) {
        ArrayList<MenuItem> result = new ArrayList<MenuItem>();
        String name = this.getName();
        result.add(new BoldMenuItem(new PlainMessage(name)));
        return result;
    }

    @Override
    public String getKindName() {
        return ItemKind.getDisplayName(this.kind);
    }

    @Override
    public String getModeLabel() {
        if (this.kind == null) {
            return "";
        }
        switch (this.kind) {
            case LEVEL: {
                return strings[4];
            }
            case AUTOLOAD: {
                return strings[9];
            }
            case POINT_CLOUD: {
                return strings[7];
            }
        }
        return "";
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public long getTimestamp() {
        return 0L;
    }

    @Override
    protected boolean applyRename(String key, boolean safe) {
        return false;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public String getFilePath() {
        return null;
    }

    @Override
    public boolean rename(String key, boolean safe) {
        return false;
    }

    @Override
    public boolean canSave() {
        return false;
    }

    @Override
    public boolean write(boolean compress, boolean includeData) {
        return false;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    protected boolean setLastModified(Date timestamp, boolean isInitial) {
        return false;
    }

    @Override
    protected PropertyStore createPropertyStore() {
        return null;
    }

    @Override
    public void putSetting(String key, Object value, boolean flag) {
    }

    @Override
    public void setFlag(String key, boolean enabled) {
    }

    @Override
    protected Cleanup createCleanup() {
        return null;
    }

    @Override
    public void read(boolean compress, boolean includeData) {
    }

    @Override
    public Stream<PropertyKey> getPropertyKeys() {
        return Stream.of(ColumnKey.values());
    }

    @Override
    public ComponentState2 getEditState(PropertyKey key, Object value) {
        return ComponentState2.READ_ONLY;
    }

    @Override
    public Object getPropertyValue(PropertyKey column) {
        ColumnKey key = column.unwrap(ColumnKey.class);
        if (key == null) {
            return super.getPropertyValue(column);
        }
        switch (key) {
            case NUM_CAMPAIGNS: {
                return this.items.size();
            }
            case CAMPAIGN_LIST: {
                return this.items;
            }
        }
        Log.LOGGER.error(strings[0] + this.getClass().getSimpleName() + strings[10] + column + "");
        return null;
    }

    @Override
    public boolean setPropertyValue(@Nullable2 PropertyKey column, @Nullable2 Object value, boolean clear) {
        return false;
    }
}
