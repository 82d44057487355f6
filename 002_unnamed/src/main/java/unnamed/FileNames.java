package unnamed;

/**
 * Makes names usable as folder names.
 */
public final class FileNames {

    private FileNames() {
    }

    /** see {@link FileUtil#sanitizeName(String)}; null stays null */
    public static String sanitize(String name) {
        // The check is needed because sanitizeName reads name.length() and would throw on null.
        return name == null ? null : FileUtil.sanitizeName(name);
    }
}
