package unnamed;

public enum EntryColumn {
    selectedColumn;

    public static EntryColumn fromIndex(int i) {
        EntryColumn[] all = values();
        return i >= 0 && i < all.length ? all[(int) i] : all[0];
    }

    public int getIndex() {
        return ordinal();
    }
}
