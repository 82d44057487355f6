package unnamed;

/**
 * The flags of a shortcut's header: which parts the shortcut holds and how its target is to be found. Each flag is
 * one bit of the header's flag word.
 */
public enum HeaderFlag {
    /**
     * The constants' order is the bit order, because getMask uses the ordinal. Moving, inserting
     * or removing a constant (the UNUSED ones included) shifts the bit of every later flag.
     */
    HAS_LINK_TARGET_ID_LIST,
    HAS_LINK_INFO,
    HAS_NAME,
    HAS_RELATIVE_PATH,
    HAS_WORKING_DIR,
    HAS_ARGUMENTS,
    HAS_ICON_LOCATION,
    IS_UNICODE,
    FORCE_NO_LINK_INFO,
    HAS_EXP_STRING,
    RUN_IN_SEPARATE_PROCESS,
    UNUSED_1,
    HAS_DARWIN_ID,
    RUN_AS_USER,
    HAS_EXP_ICON,
    NO_PIDL_ALIAS,
    UNUSED_2,
    RUN_WITH_SHIM_LAYER,
    FORCE_NO_LINK_TRACK,
    ENABLE_TARGET_METADATA,
    DISABLE_LINK_PATH_TRACKING,
    DISABLE_KNOWN_FOLDER_TRACKING,
    DISABLE_KNOWN_FOLDER_ALIAS,
    ALLOW_LINK_TO_LINK,
    UNALIAS_ON_SAVE,
    PREFER_ENVIRONMENT_PATH,
    KEEP_LOCAL_ID_LIST_FOR_UNC_TARGET;

    /** The bit of the flag in the flag word. */
    public int getMask() {
        // For example, HAS_NAME has ordinal 2 and so mask 4.
        return 1 << ordinal();
    }

    /** True if the flag's bit is set in the flag word. */
    public boolean isSet(int flags) {
        return (flags & getMask()) != 0;
    }
}
