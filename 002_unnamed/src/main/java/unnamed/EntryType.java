/*
 * Entry kinds whose numeric code is simply their ordinal.
 */
package unnamed;

public enum EntryType {
    UNDEFINED,
    USER_DEFINED,
    DEFAULT,
    STRUCTURE;

    public int getCode() {
        return ordinal();
    }

    /**
     * Codes outside 0 to 3, for example 9 or -1, give UNDEFINED.
     */
    public static EntryType fromCode(short i) {
        EntryType[] all = values();
        return i >= 0 && i < all.length ? all[(int) i] : all[0];
    }
}
