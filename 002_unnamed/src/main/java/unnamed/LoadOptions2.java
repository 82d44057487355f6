/*
 * Discovers, loads and registers plugin JARs, each yielding one PluginLoader kept in a map keyed
 * by its name. Paths given to the constructor are scanned and each match is installed. Hot-swap
 * directories are also watched, and files created in them are installed when processWatchEvents
 * runs. Installing goes through loadPluginJar (manifest class name, a fresh URLClassLoader,
 * instantiatePlugin), then a visibility and duplicate check, extraction of matching entries into
 * the plugin directory, and registerPlugin, which calls the plugin's load. Log texts, file
 * suffixes and paths all come from the shared strings table, which the static initializer fills
 * before it builds the shared instance.
 */
package unnamed;

import geometry.EnabledFlag;

import annotations.Nullable2;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * This class loads external JAR files to extend the application's functionality.
 */
public class LoadOptions2 {
    /**
     * Built in the static initializer with no host and no paths, so it starts with an empty
     * registry.
     */
    public static final LoadOptions2 instance;
    
    /**
     * Handed to every registered plugin's load call; may be null, as it is for the shared instance
     * and for main.
     */
    @Nullable2
    private AppContext2 host;
    /**
     * Registry keyed by PluginLoader.getName(); a later put under the same name replaces the
     * earlier entry.
     */
    private final Map<String, PluginLoader> pluginsByName;
    /**
     * Keys of the hot-swap directories that registered successfully, with empty slots removed;
     * processWatchEvents polls them.
     */
    private final WatchKey[] watchKeys;
    /**
     * Table of 57 texts read by fixed index throughout the class; it must be filled before any
     * method or the shared instance uses it.
     */
    private static final String[] strings;
    
    static {
        String[] decoded = new String[57];
        int count = 0;
        String blob = "";
        int key = 63;
        int segmentLength = '\u0014';
        // Starting at -1 lets the pre-increment land on index 0 for the first segment.
        int pos = -1;
        boolean lastBlob = false;
        int[] mask = {31, 37, 71, 123, 19, 104, 64};
        // each blob is a run of segments, each one prefixed by its length
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
            int i = 0;
            do {
                // Each char is XORed with the key combined with a seven-entry mask cycled by
                // position; for example, position 9 uses mask[2] = 71, and with key 63 that gives
                // 63 ^ 71 = 120.
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            // The char just after a segment holds the next segment's length; the next
            // pre-increment of pos skips past it.
            if (pos < blob.length()) {
                segmentLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            // When the first blob runs out, one more pass runs with a new key and starting length;
            // lastBlob then ends the loop after that pass.
            blob = "";
            key = 53;
            segmentLength = '*';
            pos = -1;
            lastBlob = true;
        }
        strings = decoded;
        // Runs only after strings is assigned, so anything the constructor logs can index the
        // table; empty path arrays mean no scan and no watch service.
        instance = new LoadOptions2(null, new File[0], new File[0]);
    }
    
    /**
     * Debug mode accepts two extensions (strings[54] and strings[12]); otherwise only strings[47]
     * passes. Each check compares the exact extension text.
     */
    private FilenameFilter createFileFilter () {
        
        if ( FeatureFlags2.DebugMode.isEnabled() ) {
            return (dir, name) -> {
                if (strings[54].equals(FilenameUtils.getExtension(name))) {
                    return true;
                }
                if (strings[12].equals(FilenameUtils.getExtension(name))) {
                    return true;
                }
                return false;
            };
        }
        
        return (dir,name) -> strings[47].equals(FilenameUtils.getExtension(name));
    }
    
    private LoadOptions2 () {
        // Always throws, so instances can only come from the public constructor.
        throw new IllegalAccessError(strings[15]);
    }
    
    /**
     * Order matters: source paths are scanned and installed first, then each hot-swap path is
     * scanned, registered with one shared WatchService, and has processWatchEvents scheduled with
     * 500 as the argument, once per path.
     */
    public LoadOptions2 (@Nullable2 AppContext2 host, File[] sourcePaths, File[] hotSwapPaths) {
        pluginsByName = new HashMap<>();
        
        this.host = host;
        
        // Find existing Plugins
        for (File path : sourcePaths) {
            Log.logger.debug(strings[35]+path);
            scanPath(path);
        }
        
        WatchKey[] keys = new WatchKey[hotSwapPaths.length];
        try {
            if (hotSwapPaths.length > 0) {
                WatchService watchService = FileSystems.getDefault().newWatchService();
                for (int i = 0; i < hotSwapPaths.length; i++) {
                    File hotSwapPath = hotSwapPaths[i];
                    Log.logger.debug(strings[26]+hotSwapPath);
                    scanPath(hotSwapPath);
                    keys[i] = hotSwapPath.toPath().register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
                    EventScheduler.schedule(this::processWatchEvents, 500L);
                }
    
            }
        } catch (NoSuchFileException e) {
            // A missing directory stops the loop here, but keys already registered for earlier
            // paths are kept.
            Log.logger.warn(strings[23]);
        } catch (Exception e) {
            Log.logger.error(Log.stackTrace(e));
            // Any other failure drops every key, so no hot-swap directory is polled.
            keys = new WatchKey[0];
        }
        // Removes the slots of paths that were never reached, so processWatchEvents never meets a
        // null key.
        this.watchKeys = Arrays.stream(keys).filter(Objects::nonNull).toArray(WatchKey[]::new);
    
        if ( DebugMode.isActive() ) {
            for (String rawEntry : new String[0]) {
                String[] entry = rawEntry.split(strings[32]);
                String mainClass = entry[0];
                String altAid = entry[1];
                Path dir = Paths.get(strings[11]+mainClass);
                String libPath = null;
                if (entry.length == 3) {
                    libPath = entry[2];
                }
                loadPluginFromPath(dir,altAid,libPath);
            }
        }
    }
    
    /**
     * pollEvents takes each key's pending events without blocking; each event's context is a path
     * relative to the watched directory, so it is resolved against watchable() before use.
     */
    private void processWatchEvents () {
        if (watchKeys == null) return;
        for ( int i = 0; i < watchKeys.length; i++ ) {
            WatchKey watchKey = watchKeys[i];
            Iterator<WatchEvent<?>> events = watchKey.pollEvents().iterator();
            while (events.hasNext()) {
                WatchEvent<?> event = events.next();
                Path eventPath = ((Path)watchKey.watchable()).resolve((Path) event.context());
                // Only creation events lead to an install here.
                if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                    installPlugin(eventPath.toAbsolutePath().toFile());
                }
                if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
                    noOp(loadPluginId(eventPath.toAbsolutePath().toFile()));
                }
            }
        }
    }
    
    /**
     * Checks if the given plugin name exists in the registry.
     * If the plugin is not found in the registry, the method attempts to
     * load it with this class's class loader and register it.
     *
     * @param pluginId the name of the plugin for which to check registration status
     * @return true if the plugin is already registered, or was loaded, registered under this name and is ready, false otherwise
     */
    
    public boolean containsPlugin(String pluginId) {
        // Registered names return at once without loading anything.
        if (isPluginRegistered(pluginId)) return true;
        
        // unregistered, attempt to load it
        ClassLoader classLoader = this.getClass().getClassLoader();
    
        try {
            Class<?> pluginClass = classLoader.loadClass(NameMapper.remapTypeName(pluginId));
            if (pluginClass == null) {
                return false;
            }
            // A null result from instantiatePlugin makes registerPlugin return null, so the equals
            // check below fails and the method returns false.
            PluginLoader item = instantiatePlugin(pluginClass, classLoader);
            // If the plugin reports a different name, it has still been registered under that name
            // and load has already run; only the return value is false.
            if (!pluginId.equals(registerPlugin(item, classLoader))) return false;
    
            return item.isReady();
        } catch ( ClassNotFoundException e ) {
            Log.logger.debug(strings[9]+pluginId);
            return false;
        } catch ( InstantiationException e ) {
            Log.logger.debug(strings[1]+pluginId);
            return false;
        } catch ( IllegalAccessException e ) {
            Log.logger.debug(strings[25]+pluginId);
            return false;
        } catch ( SecurityException e ) {
            Log.logger.debug(strings[2]+pluginId);
            return false;
        } catch ( IllegalArgumentException | InvocationTargetException e ) {
            Log.logger.debug(strings[14]+pluginId);
            return false;
        }
        
        
    }
    
    /**
     * Reads the plugin class name from a manifest attribute, loads it in a new URLClassLoader
     * whose parent is the thread's context loader, and instantiates it. The instance is not
     * registered here. A JAR without a manifest gets a null manifest, and the resulting exception
     * reaches the general catch. Every path except a successful instantiation ends in the final
     * log and returns null.
     */
    private PluginLoader loadPluginJar(File file) {
    
        try (JarFile jar = new JarFile(file)) {
            Manifest manifest = jar.getManifest();
            String pluginClassName = manifest.getMainAttributes().getValue(strings[38]);
            
            if (pluginClassName == null) {return null;}
            
            URL[] jars = {
                new URL(strings[37] + file.getAbsolutePath() + strings[31])
            };
            
            ClassLoader parentLoader = Thread.currentThread().getContextClassLoader();

            // The loader is not closed; the returned instance and any classes it loads later still
            // resolve through it after the JarFile is closed.
            URLClassLoader classLoader = URLClassLoader.newInstance(jars, parentLoader);
            
            
            if (pluginClassName != null) {
                Class<?> pluginClass = classLoader.loadClass(NameMapper.remapTypeName(pluginClassName));
                Log.logger.debug(strings[49]+ describeClass(pluginClass));
                PluginLoader item = instantiatePlugin(pluginClass, classLoader);
                return item;
            }
    
            Log.logger.error(String.format(strings[29]));
        }
        catch ( ClassNotFoundException e ) {
            Log.logger.error(String.format(strings[33]));
        }
        catch ( IOException e ) {
            Log.logger.error(String.format(strings[13]));
        }
        catch ( InstantiationException e ) {
            Log.logger.error(String.format(strings[40]));
            Log.logger.error(Log.stackTrace(e));
        }
        catch ( IllegalAccessException e ) {
            Log.logger.error(String.format(strings[50]));
            Log.logger.error(Log.stackTrace(e));
        }
        catch ( Exception e ) {
            Log.logger.error(String.format(strings[24]));
            Log.logger.error(Log.stackTrace(e));
        }
        
        // The plugin file could not be loaded.
        Log.logger.error(String.format(strings[45]));
        return null;
        
    }
    
    /**
     * Builds a class path from the directory's strings[22] entry plus the JARs each library
     * location yields, then loads, instantiates and registers the named main class. Every listed
     * exception is printed to standard error and gives null.
     */
    private PluginLoader loadPluginFromPath(Path dir, String mainClassName, String libPath) {
        
        URLClassLoader classLoader = null;
    
        try {
            List<URL> urlset = new ArrayList<>();
            URL urlJar = dir.resolve(strings[22]).toUri().toURL();
            urlset.add(urlJar);
            
            // add library jars
            
            if (libPath != null) {
                String[] libPaths = libPath.split("");
                for (String lib : libPaths) {
                    Path libJarLocation = dir.resolve(lib);
                    File localLibJar = dir.resolve(strings[51]).toFile();
                    // localLibJar is passed as the target directory, which collectJarUrls only
                    // converts to a path; copies always go to getPluginDirectory().
                    Collection<? extends URL> jars = collectJarUrls(libJarLocation.toFile(), localLibJar);
                    urlset.addAll(jars);
                }
            }
            
            // Turns the URL list into the array form that URLClassLoader.newInstance takes,
            // keeping the list order.
            URL[] urlarr = new URL[urlset.size()];
            for (int i = 0; i < urlset.size(); i++) {
                urlarr[i] = urlset.get(i);
            }
            ClassLoader parentLoader = Thread.currentThread().getContextClassLoader();
            classLoader = URLClassLoader.newInstance(urlarr, parentLoader);
    
            Class<?> javaClass = classLoader.loadClass(NameMapper.remapTypeName(mainClassName));
    
            PluginLoader item = instantiatePlugin(javaClass, classLoader);
    
            registerPlugin(item, classLoader);
    
            return item;
        } catch ( MalformedURLException e ) {
            e.printStackTrace(System.err);
        } catch ( ClassNotFoundException e ) {
            e.printStackTrace(System.err);
        } catch ( InstantiationException e ) {
            e.printStackTrace(System.err);
        } catch ( IllegalAccessException e ) {
            e.printStackTrace(System.err);
        } catch ( IOException e ) {
            e.printStackTrace(System.err);
        } catch ( SecurityException e ) {
            e.printStackTrace(System.err);
        } catch ( IllegalArgumentException e ) {
            e.printStackTrace(System.err);
        } catch ( InvocationTargetException e ) {
            e.printStackTrace(System.err);
        }
    
        return null;
    
    }
    
/**
 * Copies the files of the source directory that have one extension into the plugin directory,
 * unless they are already there, and returns URLs of the source directory's files that have another extension.
 *
 * @param sourceDir the source directory to search
 * @param targetDir only converted to a path
 * @return a collection of URLs pointing to the matching files in the source directory
 * @throws IOException if an I/O error occurs during file operations
 */

    
    
    public Collection<? extends URL> collectJarUrls (File sourceDir, File targetDir) throws IOException {
        // A source that is not a directory, including one that does not exist, yields an empty
        // list and copies nothing.
        List<URL> jarfiles = new ArrayList<URL>();

        if (sourceDir.isDirectory()) {
            // Only the file name is lowercased, so the suffix in strings[46] matches only if it is
            // lowercase itself.
            String[] inJars = sourceDir.list((dir, name) -> name.toLowerCase().endsWith(strings[46]));
            Path pluginDir = getPluginDirectory();
            if (!pluginDir.toFile().exists()) pluginDir.toFile().mkdirs();
            Path localizedLibLocation = sourceDir.toPath();
            for (String jar : inJars) {
                File libJarFrom = localizedLibLocation.resolve(jar).toFile();
                File libJarTo = pluginDir.resolve(jar).toFile();
                try {
                    // An existing file of the same name is left as it is, even if its content
                    // differs; the first failed copy stops the method, and earlier copies stay in
                    // place.
                    if (!libJarTo.exists())
                        FileUtils.copyFile(libJarFrom, libJarTo);
                } catch ( IOException e ) {
                    throw e;
                }
            }
    
            // These files are returned as URLs that point into the source directory, not into the
            // plugin directory.
            String[] jars = sourceDir.list((dir, name) -> name.toLowerCase().endsWith(strings[16]));
            targetDir.toPath();
            for (String jar : jars) {
                URL jarUrl = localizedLibLocation.resolve(jar).toUri().toURL();
                jarfiles.add(jarUrl);
            }
        }

        return jarfiles;
    }

    /**
     * Creates the plugin instance with the supplied loader as the thread's context loader, so its
     * static initializer and constructor see that loader. The previous loader is restored on both
     * the success path and the failure path. The result is null when the created object is not a
     * PluginLoader.
     */
    private PluginLoader instantiatePlugin (Class<?> pluginClass, ClassLoader classLoader) throws InstantiationException, IllegalAccessException, SecurityException, IllegalArgumentException, InvocationTargetException {

        PluginLoader item = null;

        // Set the context classloader to the supplied loader,
        // then instantiate the item from the supplied class.
        ClassLoader previousClassLoader = Thread.currentThread().getContextClassLoader();
        try {
    
            // In debug mode, an ExtensionInfo annotation lists package directories whose matching
            // JARs are copied into the plugin directory before the class is instantiated; a failed
            // copy is only logged, and the loop goes on.
            if (DebugMode.isActive() && pluginClass.isAnnotationPresent(ExtensionInfo.class)) {
    
                File pluginDir = getPluginDirectory().toFile();
    
                for ( String dirName : pluginClass.getAnnotation(ExtensionInfo.class).packageNames() ) {
    
                    String packageName = strings[3]+dirName;
                    
    
                    Path sourceFile = Paths.get(packageName);
                    File source = sourceFile.toFile();
                    try {
                        collectJarUrls(
                            source,
                            pluginDir
                        );
                    } catch ( IOException e ) {
                        Log.logger.debug(String.format(strings[53],source,pluginDir));
                    }
                }
                
            }
            
            Class pluginClassReloaded = PluginLoader.class;
            
            // A class that is not assignable is only logged; instantiation still goes ahead, and
            // the isInstance check below decides the result.
            if (!PluginLoader.class.isAssignableFrom(pluginClass)) {
                Log.logger.error(String.format(strings[28],describeClass(pluginClass)));
            }
            
            Thread.currentThread().setContextClassLoader(classLoader);
            
            Object maybePlugin = pluginClass.newInstance();
    
            if (PluginLoader.class.isInstance(maybePlugin)) {
                item = (PluginLoader) pluginClassReloaded.cast(maybePlugin);
            } else {
                Log.logger.warn(String.format(strings[48], describeClass(pluginClass)));
            }
            
        } catch ( Throwable t ) {
            Thread.currentThread().setContextClassLoader(previousClassLoader);
            
            // Logs declared methods, interfaces and the superclass chain to help find why
            // instantiation failed. For A extends B, the loop logs B and then Object and stops.
            if (item == null) {
                Log.logger.debug(strings[8]);
                for ( Method method : pluginClass.getDeclaredMethods() ) {
                    Log.logger.debug(strings[43]+describeMethod(method));
                }
                Log.logger.debug(strings[27]);
                for (Class<?> iface : pluginClass.getInterfaces()) {
                    Log.logger.debug(strings[41]+describeClass(iface));
                }
    
                Class<?> superclass = pluginClass;
                while (superclass != null && !superclass.equals(Object.class)) {
                    superclass = superclass.getSuperclass();
                    Log.logger.debug(strings[30]+describeClass(superclass));
                }
            } else {
                Log.logger.debug(strings[55]);
            }
            
            // Rethrowing the Throwable compiles because precise rethrow limits it to the checked
            // types the try block can throw.
            throw t;
        }
        
        Thread.currentThread().setContextClassLoader(previousClassLoader);
    
        // On the success path, a null item means the created object was not a PluginLoader; the
        // same details as above are logged.
        if (item == null) {
            Log.logger.debug(strings[5]);
            for ( Method method : pluginClass.getDeclaredMethods() ) {
                Log.logger.debug(strings[41]+describeMethod(method));
            }
            Log.logger.debug(strings[7]);
            for (Class<?> iface : pluginClass.getInterfaces()) {
                Log.logger.debug(strings[41]+describeClass(iface));
            }
            
            Class<?> superclass = pluginClass;
            while (superclass != null && !superclass.equals(Object.class)) {
                superclass = superclass.getSuperclass();
                Log.logger.debug(strings[52]+describeClass(superclass));
            }
        } else {
            Log.logger.debug(strings[39]);
        }
        
        return item;
    }
    
    private static String describeMethod(Method method) {
        return MessageFormat.format(strings[21], method.toGenericString());
    }
    
    private static String describeClass(Class<?> clazz) {
        // Fills the template with {0} as the simple name, {1} as the canonical name and {2} as the
        // class itself; the canonical name is null for anonymous and local classes.
        return MessageFormat.format(strings[44], clazz.getSimpleName(), clazz.getCanonicalName(), clazz);
    }
    
    /**
     * Each call loads the JAR again with a fresh class loader and instance only to read its name;
     * nothing is registered.
     */
    private String loadPluginId(File file) {
        PluginLoader item = loadPluginJar(file);
        if (item != null) {
            return item.getName();
        } else {
            return null;
        }
    }
    
    /**
     * Debug mode uses a path relative to the working directory; otherwise the path is strings[34]
     * under the application's data directory. Neither branch creates the directory.
     */
    private Path getPluginDirectory() {
        Path destinationDir;
        if (DebugMode.isActive()) {
            destinationDir = new File(strings[17]).toPath();
        } else {
            destinationDir = Paths.get(AppContext.getInstance().getDataDirectory()).resolve(strings[34]);
        }
        return destinationDir;
    }
    
    /**
     * Called with the id of a plugin whose file was deleted; does nothing.
     */
    public void noOp(String pluginId) {
        
    }
    
    /**
     * The plugin is put into the map before load runs, so during load the registry already holds
     * it under its name. A null item returns null and changes nothing.
     */
    private String registerPlugin(PluginLoader item, ClassLoader classLoader) {
        if (item == null) return null;
        
        pluginsByName.put(item.getName(), item);
    
        item.setClassLoader(classLoader);
    
        item.load(host, this);
    
        Log.logger.debug(strings[10] + item.getClass().getSimpleName());
    
        return item.getName();
    }
    
    
    /**
     * Returns the plugin's name when it is registered, or when that name was already registered;
     * returns null when the file gives no visible plugin or its entries can't be extracted.
     * Loading happens first, so a rejected plugin's constructor has still run.
     */
    public String installPlugin(File file) {
        
        Log.logger.debug(strings[36]+file);
        
        PluginLoader item = loadPluginJar(file);
        
        if ( !isValidPlugin(item) ) {
            Log.logger.error(String.format(strings[19], file.toString()));
            return null;
        }
    
        if ( isPluginRegistered(item.getName()) ) {
            Log.logger.error(String.format(strings[4], item.getName()));
            // The existing entry is kept; the instance just loaded is dropped.
            return item.getName();
        }
    
        if (!extractJarEntries(file)) {
            Log.logger.error(String.format(strings[20], item.getName()));
            return null;
        }
    
        // Registers with the loader that defined the plugin class, which is the URLClassLoader
        // created in loadPluginJar unless a parent loader already held the class.
        return registerPlugin(item, item.getClass().getClassLoader());
    }
    
    private boolean isPluginRegistered(String pluginId) {
        // Same as a get followed by a null check; a name mapped to nothing and an absent name both
        // count as unregistered.
        return pluginsByName.getOrDefault(pluginId, null) != null;
    }
    
    /**
     * Copies each entry whose name ends with strings[6] into the plugin directory. The copy is
     * flattened to its base name, so when two entries share a base name the first one written is
     * kept. A failure on one entry is logged and the loop continues; false comes only from an
     * IOException while opening or reading the JAR.
     */
    private boolean extractJarEntries(File destinationFile) {
        try (JarFile jarFile = new JarFile(destinationFile)) {
    
            Enumeration<JarEntry> enumEntries = jarFile.entries();
    
            java.nio.file.Path installDir = getPluginDirectory();
    
            File destinationFolder = installDir.toFile();
            if ( !destinationFolder.exists() ) {
                // mkdir creates only the last directory level, unlike the mkdirs used in
                // collectJarUrls.
                destinationFolder.mkdir();
            }
    
            sread: while ( enumEntries.hasMoreElements() ) {
                JarEntry fileEntry = enumEntries.nextElement();
                if ( fileEntry == null ) { break sread; }
        
                String fileEntryName = fileEntry.getName();
        
                if ( fileEntryName.endsWith(strings[6]) ) {
            
                    String destinationFilename = FilenameUtils.getName(fileEntryName);
            
                    File destinationFile2 = installDir.resolve(destinationFilename).toFile();
    
                    if (!destinationFile2.exists())
                        try ( InputStream fis = jarFile.getInputStream(fileEntry)) {
                            destinationFile2.createNewFile();
                            OutputStream output = new BufferedOutputStream(new FileOutputStream(destinationFile2), 4096);
                            IOUtils.copy(fis, output);
                            output.close();
                        } catch ( Exception e ) {
                            Log.logger.debug(Log.stackTrace(e));
                        }
                }
            }
    
    
            System.out.println(strings[0] + System.getProperty(strings[56]));
        }
        catch ( IOException e ) {
            Log.logger.debug(Log.stackTrace(e));
            return false;
        }
        
        return true;
    }
    
    private boolean isValidPlugin(PluginLoader plugin) {
        if ( plugin == null ) return false;
        if ( !plugin.isVisible()) return false;
        return true;
    }
    
    public void scanPath(File path) {
        
        // A missing path is ignored without logging.
        if (!path.exists()) return;
        
        if ( path.isDirectory() ) {
    
            // The filter applies only to directory contents; a single file path below is installed
            // whatever its extension.
            File[] files = path.listFiles(createFileFilter());
            for ( File file : files ) {
                installPlugin(file);
            }
            
        } else {
            installPlugin(path);
        }
    }
    
    /**
     * Reads the disabled flag before construction, then builds an instance with empty path arrays,
     * so nothing is scanned or watched. A disabled flag raises Counter2 by one.
     */
    static LoadOptions2 create(AppContext2 host) {
    	boolean disabled = EnabledFlag.isDisabled();
    	File[] premountedPlugins = new File[0];
        File[] cliPlugins = new File[0];
    
        LoadOptions2 instance = new LoadOptions2(host, cliPlugins, premountedPlugins);
        
        if (disabled) Counter2.setValue(Counter2.getValue()+1);
    
        return instance;
    
    }
    
    /**
     * Installs the plugin file at a fixed path.
     */
    public static void main(String[] args) {
        // Installs one plugin file from a path taken from the table, using an instance that has no
        // host.
        System.out.println(strings[42]);
        
        boolean disabled = EnabledFlag.isDisabled();
        LoadOptions2 pluginTools = create(null);
        
        pluginTools.installPlugin(new File(strings[18]));
        // When the flag was disabled, create raised Counter2, so a counter that started at zero
        // makes main return here before the flag is changed.
        if (Counter2.getValue() != 0) return;
    
        EnabledFlag.setEnabled(!disabled);
    }
    
    /**
     * Returns a new list filled by collectPluginsInto.
     */
    public List<MenuItem> collectPlugins (Object blockbarOrMenubar) {
        List<MenuItem> plugins = new ArrayList<>();
        this.collectPluginsInto(blockbarOrMenubar, plugins);
        return plugins;
    }
    
    /**
     * Each registered plugin's collect appends its own items to the shared list, in HashMap
     * iteration order rather than registration order.
     */
    public void collectPluginsInto (Object blockbarOrMenubar, List<MenuItem> items) {
    	final boolean disabled = EnabledFlag.isDisabled();
        Iterator<Map.Entry<String, PluginLoader>> entries = pluginsByName.entrySet().iterator();
        // while the flag is set the first entry is taken without checking for one
        boolean checked = !disabled;
        // With the flag enabled, checked starts true and this is a plain hasNext loop.
        while ( !checked || entries.hasNext() ) {
            checked = true;
            final PluginLoader plugin = entries.next().getValue();
            
            plugin.collect(blockbarOrMenubar, items);
        }
    }
    /**
     * Copies matching JARs from the folder into the plugin directory; the returned URLs are
     * discarded, and the empty target file is only converted to a path.
     */
    public void loadPluginDirectory(String destinationFolderString) throws IOException {
        collectJarUrls(new File(destinationFolderString), new File(""));
    }
}
