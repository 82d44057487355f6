/*
 * Watches directories and single files for create, modify and delete events through the default
 * file system's WatchService, and passes each matching event to the subclass's onFileChanged. A
 * single-thread scheduler named by getThreadName runs poll every second, starting one second after
 * construction. A directory's key goes into watchKeys and all its events are dispatched. A file is
 * watched through its parent folder's key, paired with its path in fileKeys, so only events on
 * that exact path reach it. Each scan polls a key once into the shared polled map.
 */
package unnamed;

import annotations.Nullable2;
import annotations.NonNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.Watchable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public abstract class DirectoryWatcher {

    /**
     * Keys of directories registered as a whole.
     */
    @Nullable2
    protected final List<WatchKey> watchKeys;

    /**
     * Parent-folder keys paired with one watched file each.
     */
    @Nullable2
    protected final List<WatchedDirectory> fileKeys;

    @Nullable2
    protected final ScheduledExecutorService scheduler;

    /**
     * Never null once built, since the constructor applies requireNonNull.
     */
    @Nullable2
    protected final AppContext2 config;

    @Nullable2
    protected final WatchService watchService;

    /** The events polled from each key in the current scan */
    private final Map<WatchKey, List<WatchEvent<?>>> polled = new HashMap<>();

    /**
     * Log texts read by index: 0 per dispatched event, 1 when a file is registered, 2 when the
     * watch service refuses a folder, 3 when no key could be made.
     */
    private static final String[] MESSAGES;

    static {
        // log texts are stored XOR-encoded in two blocks and decoded once at class load
        String[] texts = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '.';
        int pos = -1;
        // Each char is XORed with key ^ mask, where the mask comes from the switch below and
        // repeats every seven positions.
        int key = 79;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 46;
                        break;
                    case 3:
                        mask = 38;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 98;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            texts[count++] = new String(chars).intern();
            // The char after a part gives the next part's length; once the first block runs out,
            // the second is read with its own first length and key.
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            dataLength = data.length();
            partLength = ';';
            pos = -1;
            key = 62;
        }
        MESSAGES = texts;
    }

    protected abstract String getThreadName();

    /**
     * A field initializer runs before the constructor body, so tf is already set when the
     * scheduler is created.
     */
    private final ThreadFactory tf = this::newThread;

    /**
     * Seconds, used as both the first delay and the period.
     */
    protected final int getPollPeriod() {
        return 1;
    }

    public DirectoryWatcher(@Nullable2 AppContext2 ctx) throws IOException {
        config = Objects.requireNonNull(ctx);
        watchKeys = new ArrayList<>();
        fileKeys = new ArrayList<>();

        scheduler = Executors.newSingleThreadScheduledExecutor(tf);
        watchService = FileSystems.getDefault().newWatchService();

        // Scheduled last, so poll can't start before watchService and both lists exist.
        scheduler.scheduleAtFixedRate(this::poll, getPollPeriod(), getPollPeriod(), TimeUnit.SECONDS);
    }

    /**
     * Catching everything matters: scheduleAtFixedRate drops all later runs of a task that throws,
     * so one failed scan would end all polling.
     */
    protected CopyResult poll() {
        try {
            processPendingKeys();
        } catch (Exception ex) {
            Log.logger.error(Log.describe(ex));
            return CopyResult.FAIL;
        }
        return CopyResult.SUCCESS;
    }

    protected void processPendingKeys() {
        // Cleared first so each scan polls every key afresh instead of replaying the last scan's
        // events.
        polled.clear();
        for (WatchKey key : watchKeys) {
            processKey(key, null);
        }

        for (WatchedDirectory wd : fileKeys) {
            // a registered directory already reports every file in it
            if (!watchKeys.contains(wd.getKey())) {
                // Passing the file's path keeps only events on that exact file.
                processKey(wd.getKey(), wd.getDirectory());
            }
        }
    }

    /** The events of the key in the current scan, polled once and then handed to every file watched in its directory. */
    protected List<WatchEvent<?>> pollEvents(WatchKey key) {
        // WatchKey.pollEvents removes what it returns, so a second direct call in the same scan
        // would see nothing; computeIfAbsent makes later files on the same key read the stored
        // list.
        return polled.computeIfAbsent(key, WatchKey::pollEvents);
    }

    /**
     * With pth null every event passes. Example: key on /data, event context a.txt resolves to
     * /data/a.txt; for pth /data/a.txt it is dispatched, while b.txt is skipped.
     */
    protected void processKey(WatchKey key, @NonNull Path pth) {
        List<WatchEvent<?>> events = pollEvents(key);

        for (WatchEvent<?> e : events) {
            Path relPath;
            Object context = e.context();

            // Overflow events have no Path context and are dropped here.
            if (context instanceof Path) {
                relPath = (Path) context;
            } else {
                continue;
            }

            Path absPath = ((Path) key.watchable()).resolve(relPath);
            if (pth != null && !absPath.equals(pth)) {
                continue;
            }

            dispatchEvent(e, absPath);
        }
    }

    /**
     * The cast holds because processKey only passes events whose context is a Path.
     */
    protected final void dispatchEvent(@Nullable2 WatchEvent<?> e, @Nullable2 Path absPath) {
        Log.logger.debug(MESSAGES[0], absPath, e.kind());
        onFileChanged(absPath.toFile(), (WatchEvent.Kind<Path>) e.kind());
    }

    /**
     * Registering a folder again with the same watch service returns its existing key, so a second
     * call for the same folder finds it in watchKeys and gives SKIP.
     */
    protected CopyResult registerDirectory(@NonNull File directory) {
        WatchKey watchKey = getDirectoryKey(directory);
        if (watchKey == null) {
            return CopyResult.FAIL;
        }

        if (watchKeys.contains(watchKey)) {
            return CopyResult.SKIP;
        } else {
            watchKeys.add(watchKey);
            return CopyResult.SUCCESS;
        }
    }

    /**
     * Null for a null or non-directory argument, and for a failed registration, which is also
     * logged with the folder.
     */
    public WatchKey getDirectoryKey(@NonNull File dir) {
        if (dir == null) {
            return null;
        }

        if (!dir.isDirectory()) {
            return null;
        }

        WatchKey newKey = registerWithWatchService(dir);
        if (newKey == null) {
            Log.logger.error(MESSAGES[3] + dir);
            return null;
        }

        return newKey;
    }

    /**
     * Sends folders and everything else (including paths that don't exist) down separate routes.
     */
    public final CopyResult register2(@NonNull File file) {
        if (file == null) {
            return CopyResult.FAIL;
        }

        if (file.isDirectory()) {
            return registerDirectory(file);
        } else {
            return registerFile(file);
        }
    }

    protected CopyResult registerFile(@Nullable2 File file) {
        Log.logger.debug(MESSAGES[1], file);

        // A bare name has no parent folder, so getParentFile gives null and the result is FAIL.
        WatchKey key = getDirectoryKey(file.getParentFile());
        if (key == null) {
            return CopyResult.FAIL;
        }

        WatchedDirectory dir = new WatchedDirectory(key, file.toPath());
        // An equal pair already listed gives SKIP instead of a second entry.
        if (fileKeys.contains(dir)) {
            return CopyResult.SKIP;
        }

        fileKeys.add(dir);
        return CopyResult.SUCCESS;
    }

    /**
     * Only directory keys are cancelled and dropped; fileKeys entries stay.
     */
    public void clearKeys() {
        for (WatchKey watchKey : watchKeys) {
            cancelKey(watchKey);
        }
        watchKeys.clear();
    }

    /**
     * Only fileKeys is not searched. Returning right after remove keeps the loop from stepping
     * over the altered list.
     */
    public boolean unregister(@Nullable2 Path absolutePath) {
        for (WatchKey key : watchKeys) {
            Watchable watchable = key.watchable();
            if (!(watchable instanceof Path)) {
                continue;
            }

            Path pth = (Path) watchable;
            if (pth.equals(absolutePath)) {
                cancelKey(key);
                watchKeys.remove(key);
                return true;
            }
        }
        return false;
    }

    @NonNull
    protected WatchKey registerWithWatchService(@Nullable2 File directory) {
        WatchKey key;

        try {
            // An IOException is logged with the folder and the exception text and becomes a null
            // key.
            key = directory.toPath().register(
                    watchService,
                    StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_MODIFY,
                    StandardWatchEventKinds.ENTRY_DELETE);

        } catch (IOException ex) {
            Log.logger.error(MESSAGES[2], directory);
            Log.logger.error(ex.toString());
            return null;
        }

        return key;
    }

    /**
     * A null key is ignored.
     */
    protected void cancelKey(@NonNull WatchKey key) {
        if (key != null) {
            key.cancel();
        }
    }

    protected abstract CopyResult onFileChanged(@Nullable2 File file, WatchEvent.Kind<Path> kind);

    /**
     * Gives the scheduler's worker thread the subclass's name.
     */
    private Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.setName(getThreadName());
        return thread;
    }

    /** The first folder watched, or null while none is. */
    public File getLocation() {
        // Order follows registration, so this is the earliest folder still listed.
        for (WatchKey key : watchKeys) {
            if (key.watchable() instanceof Path) {
                return ((Path) key.watchable()).toFile();
            }
        }
        return null;
    }
}
