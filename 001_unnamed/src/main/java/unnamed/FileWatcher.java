package unnamed;

import annotations.NonNull;
import annotations.Nullable;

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

/**
 * An object that watches the contents of a changing subdirectory (or set of
 * subdirectories) and calls a callback whenever the contents of the directory
 * (or any of the directories) change.
 */
public abstract class FileWatcher {
  
  private final ThreadFactory threadFactory = runnable -> {
    Thread thread = new Thread(runnable);
    thread.setName(threadName());
    return thread;
  };
  
  /** The executor service running the watcher */
  @NonNull protected final 
      ScheduledExecutorService executor = 
          Executors.newSingleThreadScheduledExecutor(threadFactory);
  
  /** Watcher directory scan delay in seconds */
  protected final int getPeriod() {
    return 1; // seconds
  }
  
  /** @return the name to give to the polling thread */
  protected abstract String threadName();
  
  /** The context */
  @NonNull protected final AppContext3 context;
  
  /** The directories currently being watched */
  @NonNull protected final List<WatchKey> keys;
  
  /** The files currently being watched in their containing directories */
  @NonNull protected final List<WatchedPath> pathKeys;
  
  /**
   * The underlying {@link java.nio.file.WatchService} object that allows 
   * registrations of other objects.
   */
  @NonNull protected final WatchService watchService;
  
  /** The events polled from each key in the current scan */
  @NonNull private final Map<WatchKey, List<WatchEvent<?>>> polled = new HashMap<>();
  
  /** Log messages, decoded when the class is loaded */
  private static final String[] STRINGS;
  
  static {
    String[] decoded = new String[4];
    int index = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    char chunkLength = '.';
    int position = -1;
    outer:
    while (true) {
      int seed = 121;
      position++;
      String chunk = encoded.substring(position, position + chunkLength);
      int nextMode = -1;
      while (true) {
        int mode = nextMode;
        char[] buffer = chunk.toCharArray();
        int limit = buffer.length;
        int charIndex = 0;
        int currentSeed = seed;
        int finished;
        if (limit <= 1) {
          finished = 0;
        } else {
          finished = 1;
        }
        while (true) {
          if (finished != 0) {
            if (limit <= charIndex) {
              String value = new String(buffer).intern();
              switch (mode) {
                case 0:
                  decoded[index++] = value;
                  if ((position += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(position);
                    break;
                  }
                  STRINGS = decoded;
                  break outer;
                default:
                  decoded[index++] = value;
                  if ((position += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(position);
                    continue outer;
                  }
                  encoded = "";
                  encodedLength = ""
                      .length();
                  chunkLength = '!';
                  position = -1;
                  break;
              }
              seed = 34;
              position++;
              chunk = encoded.substring(position, position + chunkLength);
              nextMode = 0;
              break;
            }
            finished = 0;
            continue;
          }
          int seedValue = currentSeed;
          char[] target = buffer;
          int targetIndex = charIndex;
          while (true) {
            char original = target[targetIndex];
            int mask;
            switch (charIndex % 7) {
              case 0:
                mask = 106;
                break;
              case 1:
                mask = 21;
                break;
              case 2:
                mask = 102;
                break;
              case 3:
                mask = 104;
                break;
              case 4:
                mask = 9;
                break;
              case 5:
                mask = 34;
                break;
              default:
                mask = 21;
                break;
            }
            target[targetIndex] = (char) (original ^ (seedValue ^ mask));
            charIndex++;
            if (currentSeed != 0) {
              finished = 1;
              break;
            }
            seedValue = currentSeed;
            target = buffer;
            targetIndex = currentSeed;
          }
        }
      }
    }
  }
  
  /**
   * Creates a new {@link FileWatcher} using the given context.
   * 
   * @param appContext the application context to use
   * @throws IOException upon failure to instantiate
   */
  public FileWatcher(@NonNull final AppContext3 appContext) throws IOException {
    this.context = Objects.requireNonNull(appContext);
    this.keys = new ArrayList<>();
    this.pathKeys = new ArrayList<>();
    this.watchService = FileSystems.getDefault().newWatchService();
    executor.scheduleAtFixedRate(this::runScan,
        getPeriod(), getPeriod(), TimeUnit.SECONDS);
  }
  
  /** Scans the files again for an update */
  protected AddResult runScan() {
    try {
      pollAll();
    } catch (final Exception e1) {
      Log.Logs.error(Log.getStackTrace(e1));
      return AddResult.FAIL;
    }
    return AddResult.SUCCESS;
  }
  
  /** Polls each registered directory for changes */
  protected void pollAll() {
    polled.clear();
    for (final WatchKey key : keys) {
      processKey(key, null);
    }
    for (final WatchedPath h: pathKeys) {
      // a registered directory already reports every file in it
      if (!keys.contains(h.key())) {
        processKey(h.key(), h.path());
      }
    }
  }
  
  /**
   * The events of the given key in the current scan, polled once and then
   * handed to every file watched in the same directory.
   * 
   * @param key the key whose events are wanted
   * @return the events of the key
   */
  protected List<WatchEvent<?>> pollEvents(final WatchKey key) {
    return polled.computeIfAbsent(key, WatchKey::pollEvents);
  }
  
  /**
   * Processes the events occurring to the given {@link WatchKey}.
   * 
   * @param key the key whose events are inspected
   * @param watchPath the path that needs to have activity on it
   */
  protected void processKey(final WatchKey key, final @Nullable Path watchPath) {
    for (final WatchEvent<?> event : pollEvents(key)) {
      final Object context = event.context();
      if (context instanceof final Path filepath) {
        final Path resolvedPath = ((Path) key.watchable()).resolve(filepath);
        if (watchPath == null || resolvedPath.equals(watchPath)) {
          handleEvent(event, resolvedPath);
        }
      }
    }
  }
  
  /**
   * Handles the given event for the given resolved path.
   * 
   * @param event the event that happened
   * @param resolvedPath the path in which the event occurred
   */
  protected final void handleEvent(@NonNull final WatchEvent<?> event, 
      @NonNull final Path resolvedPath) {
    Log.Logs.debug(STRINGS[0], 
                   resolvedPath, event.kind());
    onChange(resolvedPath.toFile(),
        (WatchEvent.Kind<Path>) event.kind());
  }
  
  
  /**
   * A method to be run whenever an event occurs in the directory.
   * 
   * @param filepath the file changed
   * @param event the event type
   */
  protected abstract AddResult onChange(@NonNull File filepath, 
      WatchEvent.Kind<Path> event);
  
  /**
   * Tries to register the given directory with the watcher.
   * 
   * @param directory the directory to add, if it exists
   * @return whether the add was successful or not
   */
  protected AddResult registerDirectory(final @Nullable File directory) {
    final WatchKey key = registerKey(directory);
    if (key == null) {
      return AddResult.FAIL;
    } else if (keys.contains(key)) {
      return AddResult.SKIP;
    } else {
      keys.add(key);
      return AddResult.SUCCESS; 
    }
  }
  
  /**
   * Gets a new {@link WatchKey} for the given directory.<br>
   * Helper to {@link #registerDirectory(File)}
   * @param directory = directory to watch
   * @return the new key to the directory, or {@code null} on failure
   */
  public WatchKey registerKey(final @Nullable File directory) {
    if (directory == null) {
      return null;
    }
    if (!directory.isDirectory()) {
      return null;
    }
    final WatchKey key = registerWatch(directory);
    if (key == null) {
      Log.Logs.error(STRINGS[1] + directory);
      return null;
    }
    return key;
  }
  
  /**
   * Registers the given file in the filepath watcher.
   * 
   * @param file the file to watch
   * @return whether the registration was successful
   */
  public final AddResult register3(final @Nullable File file) {
    if (file == null) {
      return AddResult.FAIL;
    }
    if (file.isDirectory()) {
      return registerDirectory(file);
    }
    return registerFile(file);
  }
  
  /**
   * Registers the given {@link File} for watching.
   * 
   * @param filepath the filepath to register
   * @return an {@link AddResult}
   */
  protected AddResult registerFile(@NonNull final File filepath) {
    Log.Logs.debug(STRINGS[2], filepath);
    final WatchKey key = registerKey(filepath.getParentFile());
    if (key == null) {
      return AddResult.FAIL;
    }
    final WatchedPath h = new WatchedPath(key, filepath.toPath());
    if (pathKeys.contains(h)) {
      return AddResult.SKIP;
    }
    pathKeys.add(h);
    return AddResult.SUCCESS;
  }
  
  /** The file watched first; null while no file is watched. */
  public WatchedPath getPrimary() {
    return pathKeys.isEmpty() ? null : pathKeys.get(0);
  }

  /**
   * Unregisters all subdirectories from the directory watcher.
   */
  public void cancelAll() {
    for (final WatchKey key : keys) {
      cancelKey(key);
    }
    keys.clear();
  }
  
  /**
   * Stops watching the directory with the given path.
   * 
   * @param filepath the filepath to cancel
   * @return {@code true} if and only if the filepath was removed
   */
  public boolean cancelPath(final @NonNull Path filepath) {
    for (final WatchKey key : keys) {
      final Watchable watchedObject = key.watchable();
      if (watchedObject instanceof final Path watchedPath
          && watchedPath.equals(filepath)) {
        cancelKey(key);
        keys.remove(key);
        return true;
      }
    }
    return false;
  }
  
  /**
   * Register the given directory with the watch service.
   * 
   * @param directory the directory to register
   * @return the new key, or {@code null} if registration failed
   */
  protected @Nullable WatchKey registerWatch(final @NonNull File directory) {
    try {
      return directory.toPath().register(this.watchService,
                                   StandardWatchEventKinds.ENTRY_CREATE,
                                   StandardWatchEventKinds.ENTRY_MODIFY,
                                   StandardWatchEventKinds.ENTRY_DELETE);
    } catch (final IOException e1) {
      Log.Logs.error(STRINGS[3], directory);
      Log.Logs.error(e1.toString());
    }
    return null;
  }
  
  /**
   * Cancels the given key.
   * 
   * @param key the {@link WatchKey}
   */
  protected void cancelKey(final @Nullable WatchKey key) {
    if (key != null) {
      key.cancel();
    }
  }
}
