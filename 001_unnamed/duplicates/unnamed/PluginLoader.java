/*
 * Finds plugin jars, gives each jar its own class loader built around the main class named in its
 * manifest, creates that class as a Plugin, and keeps each accepted plugin in a map keyed by its
 * name. The constructor scans plain directories once. It also scans hot directories and registers
 * them with a WatchService, whose events processWatchEvents later sends back into installFile.
 * installFile loads a jar to check that it is enabled and not yet loaded, copies matching resource
 * entries into the plugin directory, then hands the plugin to register2, which stores it and gives
 * it the context. collect and collectInto ask every stored plugin to add menu entries for a
 * target.
 */
package unnamed;

import annotations.Nullable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystems;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Loads and manages the plugins.
 */
public class PluginLoader {
  /**
   * Built at the end of the static block with a null context and no directories, so it starts with
   * an empty plugin map.
   */
  public final static PluginLoader instance;
  @Nullable
  private AppContext context;
  /**
   * Keyed by Plugin.getName(). register2 overwrites an entry with the same name, but installFile
   * refuses names that are already present.
   */
  private final Map<String, Plugin> plugins;
  /**
   * Holds only non-null keys. It is empty when there are no hot directories or when registration
   * failed with an exception other than NoSuchFileException.
   */
  private final WatchKey[] watchKeys;
  /**
   * Filled once by the static block. Every log message, extension and path fragment below is
   * looked up here by index.
   */
  private static final String[] STRINGS;

  static {
    // Decodes the string table from two blocks of length-prefixed, XOR-masked chunks.
    String[] table = new String[57];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // The first chunk's length is fixed. Each later length is read from the character that follows
    // the previous chunk, so offset is incremented at the top of the loop to step past that length
    // character.
    int chunkLength = 4;
    int offset = -1;
    int key = 126;
    boolean lastBlock = false;
    while (true) {
      offset++;
      char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask repeats every 7 positions within a chunk and is XORed with the block key before
        // it is applied to each character.
        switch (index % 7) {
          case 0:
            mask = 34;
            break;
          case 1:
            mask = 124;
            break;
          case 2:
            mask = 56;
            break;
          case 3:
            mask = 61;
            break;
          case 4:
            mask = 92;
            break;
          case 5:
            mask = 74;
            break;
          default:
            mask = 4;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      table[count++] = new String(chars).intern();
      // While data remains, the character at the new offset gives the next chunk's length.
      if ((offset += chunkLength) < dataLength) {
        chunkLength = data.charAt(offset);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // The second block restarts with its own key and its own first chunk length, and lastBlock
      // makes the following exhaustion end the loop.
      data = "";
      dataLength = data.length();
      chunkLength = '2';
      offset = -1;
      key = 103;
      lastBlock = true;
    }
    STRINGS = table;
    // Must come after STRINGS is assigned, because the constructor and the methods it calls index
    // into the table.
    instance = new PluginLoader(null, new File[0], new File[0]);
  }

  /**
   * Extensions are compared as exact strings, so case matters. With debug mode off one extension
   * is accepted; with it on, either of two others is accepted.
   */
  private FilenameFilter createFilter() {
    if (!FeatureFlags.DebugMode.isEnabled()) {
      return (file, name) -> STRINGS[47].equals(FilenameUtils.getExtension(name));
    } else {
      return (file, name) -> {
        if (STRINGS[23].equals(FilenameUtils.getExtension(name))) {
          return true;
        }
        if (STRINGS[41].equals(FilenameUtils.getExtension(name))) {
          return true;
        }
        return false;
      };
    }
  }

  private PluginLoader() {
    throw new IllegalAccessError(STRINGS[31]);
  }

  /**
   * Directories are scanned in the given order, and each accepted file goes through installFile
   * before watching is set up.
   */
  public PluginLoader(@Nullable AppContext context, File[] directories, File[] hotDirectories) {
    this.plugins = new HashMap<>();
    this.context = context;
    for (final File dir : directories) {
      Log.logger.debug(STRINGS[52] + dir);
      scan(dir);
    }
    // Slots stay null for directories not reached when a NoSuchFileException ends the loop early.
    WatchKey[] keysTemp = new WatchKey[hotDirectories.length];
    try {
      if (hotDirectories.length > 0) {
        // All hot directories share this one watch service.
        WatchService watchService = FileSystems.getDefault().newWatchService();
        for (int i = 0; i < hotDirectories.length; ++i) {
          File dir = hotDirectories[i];
          Log.logger.debug(STRINGS[42] + dir);
          scan(dir);
          WatchKey key = dir.toPath().register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
          // A one-shot drain of events is scheduled for each registered directory, not once
          // overall.
          PickDispatcher.scheduleOnce(this::processWatchEvents, 500);
          keysTemp[i] = key;
        }
      }
    } catch (NoSuchFileException nsfe) {
      Log.logger.warn(STRINGS[19]);
    } catch (Exception e) {
      Log.logger.error(Log.stackTraceOf(e));
      keysTemp = new WatchKey[0];
    }
    // Drops the null slots. For example, with three hot directories where the second is missing,
    // keysTemp is [k0, null, null] and watchKeys becomes [k0].
    watchKeys = Arrays.stream(keysTemp).filter(Objects::nonNull).toArray(WatchKey[]::new);

    if (DebugFlags.isEnabled()) {
      for (String p : new String[0]) {
        // Each entry needs at least a file part and a class part; an optional third part is the
        // library path passed to loadPlugin.
        String[] parts = p.split(STRINGS[15]);
        String file = parts[0];
        String classStr = parts[1];
        Path jarFile = Paths.get(STRINGS[38] + file);
        String libs = null;
        if (parts.length == 3) {
          libs = parts[2];
        }
        loadPlugin(jarFile, classStr, libs);
      }
    }
  }

  /**
   * pollEvents does not block, so this handles only events already queued. Each event's relative
   * path is resolved against the directory that its key watches.
   */
  private void processWatchEvents() {
    if (watchKeys == null) {
      return;
    }
    for (WatchKey key : watchKeys) {
      for (WatchEvent<?> e : key.pollEvents()) {
        Path dir = (Path) key.watchable();
        Path p = dir.resolve((Path) e.context());
        if (e.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
          installFile(p.toAbsolutePath().toFile());
        } else if (e.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
          // The name comes from loading the jar again and is null when no plugin can be built from
          // it.
          String name = loadPluginName(p.toAbsolutePath().toFile());
          handleMessage(name);
        }
      }
    }
  }

  /**
   * An already registered name returns true. Otherwise the class is loaded from this class's own
   * loader and registered. isReady decides the result only when the registered name equals the
   * requested one; a null plugin makes register2 return null, and equals gives false. Every
   * failure is logged at debug level and gives false.
   */
  public boolean isPlugin(String name) {
    if (isLoaded(name))
      return true;
    ClassLoader loader = getClass().getClassLoader();
    try {
      Class<?> klass = loader.loadClass(NameResolver.remapName(name));
      if (klass != null) {
        Plugin p = instantiatePlugin(klass, loader);
        if (name.equals(register2(p, loader))) {
          return p.isReady();
        }
      }
    } catch (ClassNotFoundException e) {
      Log.logger.debug(STRINGS[25] + name);
    } catch (InstantiationException e) {
      Log.logger.debug(STRINGS[34] + name);
    } catch (IllegalAccessException e) {
      Log.logger.debug(STRINGS[46] + name);
    } catch (SecurityException e) {
      Log.logger.debug(STRINGS[12] + name);
    } catch (IllegalArgumentException | InvocationTargetException e) {
      Log.logger.debug(STRINGS[29] + name);
    }
    return false;
  }

  private Plugin loadJar(File file) {
    // A jar without the main-class attribute returns null without logging. A missing manifest
    // makes getManifest return null, and the resulting NullPointerException is caught by the
    // generic catch.
    try (JarFile jarFile = new JarFile(file)) {
      String className = jarFile.getManifest()
          .getMainAttributes().getValue(STRINGS[45]);
      URLClassLoader loader;
      if (className != null) {
        // Each jar gets its own loader whose parent is the thread's context loader, so classes
        // from different plugin jars are kept apart.
        loader = URLClassLoader.newInstance(
          new URL[] { new URL(STRINGS[30] + file.getAbsolutePath() + STRINGS[11]) },
          Thread.currentThread().getContextClassLoader());
        if (className != null) {
          Class<?> klass = loader.loadClass(NameResolver.remapName(className));
          Log.logger.debug(STRINGS[44] + describeClass(klass));
          Plugin plugin = instantiatePlugin(klass, loader);
          return plugin;
        } else {
          Log.logger.error(String.format(STRINGS[3]));
        }
      } else {
        return null;
      }
    } catch (ClassNotFoundException ex) {
      Log.logger.error(String.format(STRINGS[17]));
    } catch (IOException e) {
      Log.logger.error(String.format(STRINGS[43]));
    } catch (InstantiationException e) {
      Log.logger.error(String.format(STRINGS[39]));
      Log.logger.error(Log.stackTraceOf(e));
    } catch (IllegalAccessException e) {
      Log.logger.error(String.format(STRINGS[53]));
      Log.logger.error(Log.stackTraceOf(e));
    } catch (Exception e) {
      Log.logger.error(String.format(STRINGS[50]));
      Log.logger.error(Log.stackTraceOf(e));
    }
    // Reached on every caught failure, each of which first logs its own message.
    Log.logger.error(String.format(STRINGS[26]));
    return null;
  }

  /**
   * Unlike loadJar, this registers the plugin directly. Its class path is a fixed entry under
   * jarPath followed by the library jars, and any failure prints a stack trace to stderr and
   * returns null.
   */
  private Plugin loadPlugin(Path jarPath, String className, String libPath) {
    try {
      List<URL> urls = new ArrayList<URL>();
      urls.add(jarPath.resolve(STRINGS[20]).toUri().toURL());
      if (libPath != null) {
        String[] classPaths = libPath.split("");
        for (String jarLibPath : classPaths) {
          urls.addAll(collectJarUrls(jarPath.resolve(jarLibPath).toFile(), jarPath.resolve(STRINGS[28]).toFile()));
        }
      }
      URL[] l = new URL[urls.size()];
      for (int i = 0; i < urls.size(); ++i) {
        URL url = urls.get(i);
        l[i] = url;
      }
      URLClassLoader loader = URLClassLoader.newInstance(
          l,
          Thread.currentThread().getContextClassLoader());

      Class<?> klass = loader.loadClass(NameResolver.remapName(className));
      Plugin plugin = instantiatePlugin(klass, loader);
      register2(plugin, loader);
      return plugin;
    } catch (MalformedURLException e) {
      e.printStackTrace(System.err);
    } catch (ClassNotFoundException e) {
      e.printStackTrace(System.err);
    } catch (InstantiationException e) {
      e.printStackTrace(System.err);
    } catch (IllegalAccessException e) {
      e.printStackTrace(System.err);
    } catch (IOException e) {
      e.printStackTrace(System.err);
    } catch (SecurityException e) {
      e.printStackTrace(System.err);
    } catch (IllegalArgumentException e) {
      e.printStackTrace(System.err);
    } catch (InvocationTargetException e) {
      e.printStackTrace(System.err);
    }
    return null;
  }

  /**
   * A path that is not a directory gives an empty list. Matching jars are copied into the plugin
   * directory only when no file with that name exists there yet, so a changed jar is not copied
   * again. The returned URLs point at the jars in jarDir.
   */
  public Collection<? extends URL> collectJarUrls(File jarDir, File targetDir) throws IOException {
    List<URL> jarUrls = new ArrayList<>();
    if (jarDir.isDirectory()) {
      String[] jars = jarDir.list((dir, fName) -> {
        return fName.toLowerCase().endsWith(STRINGS[0]);
      });
      Path targetPath = getPluginDir();
      // mkdirs also creates any missing parent directories.
      if (!targetPath.toFile().exists()) targetPath.toFile().mkdirs();
      Path jarDirPath = jarDir.toPath();
      for (String jar: jars) {
        File source = jarDirPath.resolve(jar).toFile();
        File target = targetPath.resolve(jar).toFile();
        if (!target.exists())
          FileUtils.copyFile(source, target);
      }
      String[] targetJars = jarDir.list((dir, fName) -> {
        return fName.toLowerCase().endsWith(STRINGS[14]);
      });
      targetDir.toPath();
      for (String targetJar: targetJars) {
        jarUrls.add(jarDirPath.resolve(targetJar).toUri().toURL());
      }
    }
    return jarUrls;
  }

  /**
   * The context class loader is switched to the plugin's loader while the constructor runs and is
   * restored on both the normal and the throwing path. A class that is not a Plugin is only logged
   * before instantiation; the method then returns null instead of throwing. On any throwable it
   * logs methods, interfaces and the superclass chain, then rethrows.
   */
  private Plugin instantiatePlugin(Class<?> mainClass, ClassLoader loader)
      throws InstantiationException, IllegalAccessException, SecurityException,
      IllegalArgumentException, InvocationTargetException {
    Plugin plugin = null;
    ClassLoader current = Thread.currentThread().getContextClassLoader();
    try {
      if (DebugFlags.isEnabled()) {
        // Only in debug mode, each alias copies jars from a prefixed path into the plugin
        // directory; an IOException there is logged and does not stop instantiation.
        if (mainClass.isAnnotationPresent(PluginScan.class)) {
          File defDir = getPluginDir().toFile();
          for (String p : mainClass.getAnnotation(PluginScan.class).aliases()) {
            File pDir = Paths.get(STRINGS[36] + p).toFile();
            try {
              collectJarUrls(pDir, defDir);
            } catch(IOException ioe) {
              Log.logger.debug(String.format(STRINGS[54], pDir, defDir));
            }
          }
        }
      }
      Class plugKlass = (Class<? extends Plugin>)Plugin.class;
      if (!plugKlass.isAssignableFrom(mainClass)) {
        Log.logger.error(String.format(STRINGS[55], describeClass(mainClass)));
      }
      Thread.currentThread().setContextClassLoader(loader);
      // Class.newInstance needs an accessible no-argument constructor, and it passes on checked
      // exceptions thrown by that constructor.
      Object obj = mainClass.newInstance();
      if (plugKlass.isInstance(obj)) {
        plugin = (Plugin) plugKlass.cast(obj);
      } else {
        Log.logger.warn(String.format(STRINGS[5], describeClass(mainClass)));
      }
    } catch (Throwable t) {
      Thread.currentThread().setContextClassLoader(current);
      if (plugin == null) {
        Log.logger.debug(STRINGS[16]);
        for (Method m : mainClass.getDeclaredMethods()) {
          Log.logger.debug(STRINGS[2] + describeMethod(m));
        }
        Log.logger.debug(STRINGS[49]);
        for (Class<?> iface : mainClass.getInterfaces()) {
          Log.logger.debug(STRINGS[32] + describeClass(iface));
        }
        Class<?> upperClass = mainClass;
        while (upperClass != null && !upperClass.equals(Object.class)) {
          upperClass = upperClass.getSuperclass();
          Log.logger.debug(STRINGS[24] + describeClass(upperClass));
        }
      } else {
        Log.logger.debug(STRINGS[6]);
      }
      throw t;
    }
    Thread.currentThread().setContextClassLoader(current);
    if (plugin == null) {
      Log.logger.debug(STRINGS[22]);
      for (Method m : mainClass.getDeclaredMethods()) {
        Log.logger.debug(STRINGS[32] + describeMethod(m));
      }
      Log.logger.debug(STRINGS[51]);
      for (Class<?> iface : mainClass.getInterfaces()) {
        Log.logger.debug(STRINGS[32] + describeClass(iface));
      }
      // Walks the chain one superclass at a time, logging each ancestor until Object has been
      // logged.
      Class<?> upperClass = mainClass;
      while (upperClass != null && !upperClass.equals(Object.class)) {
        upperClass = upperClass.getSuperclass();
        Log.logger.debug(STRINGS[13] + describeClass(upperClass));
      }
      return plugin;
    }
    Log.logger.debug(STRINGS[9]);
    return plugin;
  }

  /**
   * Fills placeholder {0} of the table pattern with the method's generic signature.
   */
  private static String describeMethod(Method m) {
    return MessageFormat.format(STRINGS[7],
        m.toGenericString()
    );
  }

  /**
   * Placeholders {0}, {1} and {2} receive the simple name, the canonical name and the class's
   * toString.
   */
  private static String describeClass(Class<?> cl) {
    return MessageFormat.format(STRINGS[21],
        cl.getSimpleName(),
        cl.getCanonicalName(),
        cl
    );
  }
  private String loadPluginName(File file) {
    Plugin plugin = loadJar(file);
    if (plugin != null)
      return plugin.getName();
    return null;
  }

  /**
   * In debug mode this is a relative path resolved against the working directory; otherwise it is
   * a subdirectory of the settings data directory.
   */
  private Path getPluginDir() {
    if (DebugFlags.isEnabled()) {
      return new File(STRINGS[35]).toPath();
    }
    return Paths.get(Settings.getInstance().getDataDir())
      .resolve(STRINGS[4]);
  }

  public void handleMessage(String name) {
  }

  /**
   * A null plugin stores nothing and returns null. The plugin is put in the map before
   * setClassLoader and accepts, so it is already visible by name while accepts runs.
   */
  private String register2(Plugin plugin, ClassLoader loader) {
    if (plugin == null)
      return null;
    this.plugins.put(plugin.getName(), plugin);
    plugin.setClassLoader(loader);
    plugin.accepts(context, this);
    Log.logger.debug(STRINGS[40] + plugin
      .getClass().getSimpleName());
    return plugin.getName();
  }

  /**
   * Checks run in this order: valid, not yet loaded, resources extracted, then registered. For a
   * duplicate, the existing name is returned and the newly loaded instance is dropped, so
   * reinstalling the same jar leaves the map unchanged. The loader given is the one that defined
   * the plugin class, which is the parent when the parent already supplies it.
   */
  public String installFile(File file) {
    Log.logger.debug(STRINGS[37] + file);
    Plugin plugin = loadJar(file);
    if (!isValid(plugin)) {
      Log.logger.error(String.format(STRINGS[56], file.toString()));
      return null;
    }
    if (isLoaded(plugin.getName())) {
      Log.logger.error(String.format(STRINGS[48], plugin.getName()));
      return plugin.getName();
    }
    if (!extractResources(file)) {
      Log.logger.error(String.format(STRINGS[1], plugin.getName()));
      return null;
    }
    return register2(plugin,
        plugin.getClass().getClassLoader());
  }

  /**
   * getOrDefault with null behaves like get, so a key mapped to null counts as not loaded.
   */
  private boolean isLoaded(String name) {
    return plugins.getOrDefault(name, null) != null;
  }

  /**
   * Matching entries are flattened to their base name, so among entries sharing a base name in
   * different folders the first one written wins, and existing files are never overwritten. A
   * failure on a single entry is logged and skipped; only failing to open the jar returns false.
   * mkdir does not create missing parents.
   */
  private boolean extractResources(File file) {
    try (JarFile jar = new JarFile(file)) {
      Enumeration<?> enumEntries = jar.entries();
      Path pluginDir = getPluginDir();
      File rootPlugin = pluginDir.toFile();
      if (!rootPlugin.exists()) {
        rootPlugin.mkdir();
      }
      while (enumEntries.hasMoreElements()) {
        JarEntry entry = (JarEntry) enumEntries.nextElement();
        String name = entry.getName();
        if (name.endsWith(STRINGS[8])) {
          name = FilenameUtils.getName(name);
          File dest = pluginDir.resolve(name).toFile();
          if (!dest.exists()) {
            try (InputStream is = jar.getInputStream(entry)) {
              dest.createNewFile();
              OutputStream os = new BufferedOutputStream(new FileOutputStream(dest), 4096);
              IOUtils.copy(is, os);
              os.close();
            } catch (Exception ioe) {
              Log.logger.debug(Log.stackTraceOf(ioe));
            }
          }
        }
      }
      System.out.println(STRINGS[33] + System.getProperty(STRINGS[10]));
      return true;
    } catch (IOException e) {
      Log.logger.debug(Log.stackTraceOf(e));
      return false;
    }
  }

  private boolean isValid(Plugin plugin) {
    // A plugin counts as valid only when it exists and reports itself enabled.
    if (plugin == null || !plugin.isEnabled())
      return false;
    return true;
  }

  /**
   * A missing path is ignored. A directory's files go through the extension filter, while a path
   * that is a plain file is installed whatever its extension.
   */
  public void scan(File dir) {
    if (!dir.exists())
      return;
    if (dir.isDirectory()) {
      for (File path : dir.listFiles(createFilter())) {
        installFile(path);
      }
    } else {
      File path = dir;
      installFile(path);
    }
  }

  /**
   * The session state is read before the loader is built; a loader with no directories starts with
   * no plugins.
   */
  static PluginLoader create(AppContext context) {
    String state = Session.current.get();
    PluginLoader menu = new PluginLoader(context, new File[0], new File[0]);
    if (state == null)
      Diagnostics.report(new String[3]);
    return menu;
  }

  /**
   * Installs one fixed file, then sets the session to an empty string only when diagnostics has no
   * state.
   */
  public static void main(String[] args) {
    System.out.println(STRINGS[18]);
    PluginLoader menu = create(null);
    menu.installFile(new File(STRINGS[27]));
    if (Diagnostics.getState() == null)
      Session.current.set("");
  }

  /**
   * The order follows HashMap iteration, not the order of installation.
   */
  public List<MenuEntry2> collect(Object target) {
    List<MenuEntry2> list = new ArrayList<>();
    collectInto(target, list);
    return list;
  }

  public void collectInto(Object target, List<MenuEntry2> list) {
    for (Map.Entry<String, Plugin> e : plugins.entrySet()) {
      e.getValue().collect(target, list);
    }
  }

  /**
   * The returned URLs are discarded; the effect that remains is copying the directory's jars into
   * the plugin directory.
   */
  public void loadPath(String path) throws IOException {
    File file = new File(path);
    File libs = new File("");
    collectJarUrls(file, libs);
  }
}
