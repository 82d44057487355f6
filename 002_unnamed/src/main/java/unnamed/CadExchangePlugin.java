/*
 * Loads the native CAD conversion libraries, checks the licence and registers one reader plugin
 * per CAD format with the file group and the model importer. load must run first: it sets the
 * shared availability flag and then calls registerReaders. registerReaders creates each reader at
 * most once, using the static reader fields as guards. Log text and reader names come from the
 * messages table, which the static initializer fills before any method runs. loadModel converts a
 * document's model while a caller-chosen context class loader is temporarily installed.
 */
package unnamed;

import cadex.Collada_Reader;
import cadex.DXF_Reader;
import cadex.FBX_Reader;
import cadex.IFC_Reader;
import cadex.Para_Reader;
import cadex.SLD_Reader;
import cadex.STEP_Reader;
import cadex.STL_Reader;
import cadex.VRML_Reader;

import annotations.Bindable;
import annotations.Nullable2;

import geometry.ToggleFlag;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * CAD Exchange Plugin
 *
 */
@Bindable
@PluginPaths(libraryPath = "lib/CADExchange/", nativePath = "Plugin_STEP/lib_64bits/CADExchange")
public class CadExchangePlugin implements PluginLoader {

    /**
     * Groups of ReportExporter extension keys, assigned once in the static initializer after the
     * messages table is built.
     */
    public static final ExtensionKey[] formatTypesA;
    public static final ExtensionKey[] formatTypesB;
    public static final ExtensionKey[] formatTypesC;
    public static final ExtensionKey[] formatTypesD;
    public static final ExtensionKey[] formatTypesE;
    public static final ExtensionKey[] formatTypesF;
    public static final ExtensionKey[] formatTypesG;
    public static final ExtensionKey[] formatTypesH;
    public static final ExtensionKey[] formatTypesI;

    /**
     * Each reader stays null until registerReaders creates and registers it, so later calls skip
     * formats that are already registered.
     */
    private static StepPlugin stepReader = null;
    private static IfcPlugin ifcReader = null;
    private static FbxPlugin fbxReader = null;
    private static DxfPlugin dxfReader = null;
    private static StlPlugin stlReader = null;
    private static VrmlPlugin vrmlReader = null;
    private static ColladaPlugin colladaReader = null;
    private static ParaPlugin paraReader = null;
    private static SldPlugin sldReader = null;

    /**
     * Set only by load; it stays false if loading the libraries or checking the licence fails or
     * throws.
     */
    static boolean available = false;
    static ClassLoader pluginClassLoader;

    @Bindable
    public CadExchangePlugin() {
    }

    /**
     * Any Throwable from library loading is logged and leaves available unchanged, so the check
     * below still decides the result. Any Throwable from registration turns into a false return.
     */
    @Override
    public boolean load(@Nullable2 AppContext2 context, @Nullable2 LoadOptions2 loader) {
        try {
            // The && means the licence is checked only after the native libraries loaded
            // successfully.
            available = ModelConverter.loadNativeLibraries() && ModelConverter.checkLicense();
            Log.logger.info(messages[16]);
        } catch (Throwable t) {
            Log.logger.error(messages[1]);
            Log.logger.error(Log.describe(t));
        }
        // This check sits outside the try, so a thrown failure and a false result both end here.
        if (!available) {
            Log.logger.error(messages[3]);
            return false;
        }
        try {
            return registerReaders();
        } catch (Throwable t) {
            Log.logger.error(messages[30]);
            return false;
        }
    }

    /**
     * For each format the steps are: log, create the plugin, add it to FileGroup.GROUP, then map
     * one or two names to the reader class. STEP, Para and SLD each get two names. The method
     * always returns true, and exceptions pass to the caller.
     */
    public static boolean registerReaders() {
        // The flag is read once, before any registration, and only decides the counter step at the
        // end.
        boolean compatibilityMode = ToggleFlag.isEnabled();
        if (stepReader == null) {
            Log.logger.info(messages[27]);
            stepReader = new StepPlugin();
            FileGroup.GROUP.register(stepReader);
            ModelImporter.registerReader(messages[4], STEP_Reader.class);
            ModelImporter.registerReader(messages[9], STEP_Reader.class);
        }
        if (ifcReader == null) {
            Log.logger.info(messages[5]);
            ifcReader = new IfcPlugin();
            FileGroup.GROUP.register(ifcReader);
            ModelImporter.registerReader(messages[12], IFC_Reader.class);
        }
        if (stlReader == null) {
            Log.logger.info(messages[13]);
            stlReader = new StlPlugin();
            FileGroup.GROUP.register(stlReader);
            ModelImporter.registerReader(messages[21], STL_Reader.class);
        }
        if (vrmlReader == null) {
            Log.logger.info(messages[2]);
            vrmlReader = new VrmlPlugin();
            FileGroup.GROUP.register(vrmlReader);
            ModelImporter.registerReader(messages[19], VRML_Reader.class);
        }
        if (colladaReader == null) {
            Log.logger.info(messages[25]);
            colladaReader = new ColladaPlugin();
            FileGroup.GROUP.register(colladaReader);
            ModelImporter.registerReader(messages[22], Collada_Reader.class);
        }
        if (paraReader == null) {
            Log.logger.info(messages[10]);
            paraReader = new ParaPlugin();
            FileGroup.GROUP.register(paraReader);
            ModelImporter.registerReader(messages[26], Para_Reader.class);
            ModelImporter.registerReader(messages[11], Para_Reader.class);
        }
        if (sldReader == null) {
            Log.logger.info(messages[23]);
            sldReader = new SldPlugin();
            FileGroup.GROUP.register(sldReader);
            ModelImporter.registerReader(messages[28], SLD_Reader.class);
            ModelImporter.registerReader(messages[6], SLD_Reader.class);
        }
        if (fbxReader == null) {
            Log.logger.info(messages[0]);
            fbxReader = new FbxPlugin();
            FileGroup.GROUP.register(fbxReader);
            ModelImporter.registerReader(messages[17], FBX_Reader.class);
        }
        if (dxfReader == null) {
            Log.logger.info(messages[29]);
            dxfReader = new DxfPlugin();
            FileGroup.GROUP.register(dxfReader);
            ModelImporter.registerReader(messages[7], DXF_Reader.class);
        }
        Log.logger.info(messages[24]);
        // This runs on every call while the flag is off, even when nothing new was registered, so
        // two calls raise the count by 2.
        if (!compatibilityMode)
            Counter2.setCount(Counter2.getCount() + 1);
        return true;
    }

    @Override
    public void collect(Object owner, List<MenuItem> items) {
    }

    /**
     * The plugin claims no file through this check.
     */
    @Override
    public boolean accepts(File file) {
        return false;
    }

    /**
     * Returns null if conversion throws. A null class loader leaves the thread's current loader in
     * place.
     */
    private static Analysis2 loadModel(DocumentSession doc, ClassLoader classLoader) {
        File file = doc.getFile();
        String formatName = doc.getFormat().getName();
        Analysis2 model = null;
        Thread thread = Thread.currentThread();
        ClassLoader threadClassLoader = thread.getContextClassLoader();
        boolean bool = false;
        try {
            if (classLoader != null) {
                thread.setContextClassLoader(classLoader);
                // This records that a swap happened, so the finally block restores the loader only
                // in that case.
                bool = true;
            }
            model = ModelConverter.convertModel(doc);
            Log.logger.info(formatName + messages[14] + file);
            Log.logger.info(formatName + messages[15] + model);
        } catch (Throwable _ex) {
            Log.logger.error(formatName + messages[18] + file);
            Log.logger.error(Log.describe(_ex));
        } finally {
            // Restoring in finally resets the thread's loader even when conversion throws.
            if (bool) {
                thread.setContextClassLoader(threadClassLoader);
            }
        }
        return model;
    }

    @Override
    public void setClassLoader(ClassLoader classLoader) {
        pluginClassLoader = classLoader;
    }

    @Override
    public QuadVersion getEditor() {
        return new QuadVersion(0, 1);
    }

    @Override
    public QuadVersion getRenderer() {
        return new QuadVersion(1, 4, 2, 0);
    }

    /**
     * Reflects only the library and licence outcome from load, not whether reader registration
     * succeeded.
     */
    @Override
    public boolean isReady() {
        return available;
    }

    /**
     * Prints two messages and then blocks until one byte arrives on standard input. A read error
     * is logged at debug level only.
     */
    public static void main(String args[]) {
        System.out.println(messages[8]);
        System.out.println(messages[20]);
        try {
            System.in.read();
        } catch (IOException ioException) {
            Log.logger.debug(Log.describe(ioException));
        }
    }

    /**
     * Holds 31 entries, filled in order by the static initializer and looked up by index
     * throughout the class.
     */
    private static final String[] messages;

    static {
        // Walks a source string in length-prefixed segments. k is the cursor and c is the length
        // of the next segment. Each decoded segment is stored at the next index of s.
        String[] s = new String[31];
        int i = 0;
        String s1 = "";
        int j = "".length();
        char c = '\031';
        int k = -1;
        outer:
        while (true) {
            int key = 19;
            String part = s1.substring(++k, k + c);
            int pass = -1;
            while (true) {
                char ac[] = part.toCharArray();
                int i1 = 0;
                do {
                    int j1 = i1 % 7;
                    // The position modulo 7 picks one of seven fixed values, so characters at
                    // positions 0 and 7 are combined with the same value.
                    int c2 = j1 != 0 ? j1 != 1 ? j1 != 2 ? j1 != 3 ? j1 != 4 ? j1 != 5 ? 63 : 93 : 107 : 78 : 41 : 89 : 120;
                    // Each character is XORed with the current key combined with the positional
                    // value.
                    ac[i1] = (char) (ac[i1] ^ (key ^ c2));
                    i1++;
                } while (i1 < ac.length);
                String s2 = new String(ac).intern();
                // Pass 0 means the second source is being read, and running out of it ends the
                // whole outer loop.
                if (pass == 0) {
                    s[i++] = s2;
                    if ((k += c) < j) {
                        c = s1.charAt(k);
                    } else {
                        break outer;
                    }
                } else {
                    s[i++] = s2;
                    if ((k += c) < j) {
                        c = s1.charAt(k);
                        continue outer;
                    }
                    // When the first source is used up, the cursor and length reset, and the steps
                    // below switch the key to 6 for the second source.
                    s1 = "";
                    j = "".length();
                    c = '\031';
                    k = -1;
                }
                key = 6;
                part = s1.substring(++k, k + c);
                pass = 0;
            }
        }

        messages = s;

        // Built after messages, so the whole table exists before any format group does.
        formatTypesA = new ExtensionKey[] { ReportExporter.voltageFormat, ReportExporter.currentFormat };
        formatTypesB = new ExtensionKey[] { ReportExporter.resistanceFormat };
        formatTypesC = new ExtensionKey[] { ReportExporter.conductanceFormat };
        formatTypesD = new ExtensionKey[] { ReportExporter.magneticFormat };
        formatTypesE = new ExtensionKey[] { ReportExporter.radianFormat };
        formatTypesF = new ExtensionKey[] { ReportExporter.gradeFormat, ReportExporter.velocityFormat };
        formatTypesG = new ExtensionKey[] { ReportExporter.accelerationFormat, ReportExporter.flowFormat };
        formatTypesH = new ExtensionKey[] { ReportExporter.pitchFormat };
        formatTypesI = new ExtensionKey[] { ReportExporter.rateFormat };

    }
}
