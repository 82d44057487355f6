package unnamed;

import java.io.File;

/**
 * A release of a content package: the folder its previous files are backed up to, whether it is locked, and its
 * version, hash and signature.
 */
public class Release {

    private final File backupDirectory;
    private final boolean locked;
    private final String version;
    private final String hash;
    private final String signature;

    /**
     * Values are kept as given, with no checks, so any may be null. Every field is final and of an
     * immutable type, so a release never changes after it is built.
     */
    public Release(File backupDirectory, boolean locked, String version, String hash, String signature) {
        this.backupDirectory = backupDirectory;
        this.locked = locked;
        this.version = version;
        this.hash = hash;
        this.signature = signature;
    }

    public File getBackupDirectory() {
        return backupDirectory;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getVersion() {
        return version;
    }

    public String getHash() {
        return hash;
    }

    public String getSignature() {
        return signature;
    }
}
