/*
 * Holds the application's display and navigation settings as static fields, sets their defaults in
 * the static initializer, and moves them to and from a key/value store. Constructing an instance
 * fills its store from the current fields. loadSettings then reads up to three config files into
 * that store and parses the entries back into these fields and into mirrored static fields of
 * other classes. saveSettings writes a few preference values to the cache-directory file. Scale,
 * zoom and exposure are persisted as integers in -100..100 through paired converter methods, and a
 * snapshot of them lets restoreBackup return to the loaded values.
 */
package unnamed;

import annotations.NonNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * All settings are static so any class can read them without an instance; an instance only owns
 * the store used while building defaults and loading files.
 */
public class ActionFlags
{
    /**
     * Chooses between the normal and alternate width/height pairs in getPrimaryWidth and
     * getPrimaryHeight; the static initializer sets it to false.
     */
    public static boolean alternateMode;
    public static boolean logEnabled;
    public static boolean lockCamera;
    public static boolean debugMode;
    public static boolean showHints;

    /**
     * These flags, through showLegend, mirror same-named static fields of AppContext2: the static
     * initializer copies them from there, and loadSettings writes both copies in one chained
     * assignment.
     */
    public static boolean mirrorX;
    public static boolean mirrorY;
    public static boolean invertAxis;
    public static boolean flipNormals;

    public static boolean smoothShading;
    public static boolean wireframe;
    public static boolean showEdges;
    public static boolean showFaces;
    public static boolean showNormals;

    public static boolean showGrid;
    public static boolean showAxes;
    public static boolean showLabels;
    public static boolean showOrigin;
    public static boolean snapToGrid;

    public static boolean cullBackfaces;
    public static boolean showHidden;
    public static boolean showShadows;
    public static boolean showTexture;
    public static boolean showBounds;

    public static boolean showMarkers;
    public static boolean showLegend;

    public static boolean autoFit;
    public static boolean autoFocus;
    public static boolean orthoMode;

    /**
     * Private and changed only through setQuality, which rejects null. The static initializer sets
     * HIGH, so getQuality has a level once the class is loaded.
     */
    @NonNull
    private static MemoryLevel quality;

    public static boolean antialias;
    public static boolean vsync;
    public static boolean cacheEnabled;
    public static boolean animate;

    public static boolean invertZoom;
    public static boolean snapEnabled;
    public static boolean panEnabled;
    public static boolean rotateEnabled;

    public static boolean showPreview;
    public static boolean lowPower;
    public static boolean reverseZoom;

    /**
     * Two width/height pairs with defaults of 50x12 (normal) and 100x20 (alternate). loadSettings
     * keeps the current value when a key for them is missing.
     */
    public static int normalWidth;
    public static int normalHeight;
    public static int altWidth;
    public static int altHeight;

    public static boolean useGrid;
    public static boolean linkZoom;
    public static boolean showRulers;
    public static boolean showStatus;
    public static boolean dragEnabled;
    public static float rotationOffset;

    /**
     * Measurement system, METRE by default; loadSettings also hands the loaded value to
     * Preference.PIPE_DIAM.select.
     */
    @NonNull
    public static UnitSystem units;

    /**
     * These are kept in backupInts together with the scale, zoom and exposure floats in the other
     * snapshot arrays, and restoreBackup copies them back.
     */
    public static int sizeA;
    public static int sizeB;
    public static int offsetA;
    public static int offsetB;

    /**
     * Channels A and B each have a scale and a zoom. They are persisted as integers through
     * scaleToInt and zoomToInt and are stepped by adjustLevel.
     */
    public static float scaleA;
    public static float scaleB;
    public static float zoomA;
    public static float zoomB;
    /**
     * Factor in the scale converters: integer 100 maps to 1.0 and integer 200 maps to this value.
     * adjustLevel clamps the integer to -100..100, so the scale it sets stays within -1.0..1.0.
     */
    public static final float MAX_SCALE = 2.0f;
    /**
     * Brightness multiplier where 1.0 is neutral; the converters keep it within 0.0..MAX_EXPOSURE.
     */
    public static float exposure;
    public static final float MAX_EXPOSURE = 5.0f;

    public static CameraMode cameraMode;

    /**
     * backupInts holds sizeA, sizeB, offsetA and offsetB; backupFloats holds scaleA, zoomA and
     * exposure; backupFloatsAlt holds scaleB and zoomB. The arrays are final, but their contents
     * are rewritten after loadSettings parses its values.
     */
    private static final int[] backupInts;
    private static final float[] backupFloats;
    private static final float[] backupFloatsAlt;

    private static final int STEP_SMALL = 1;
    /**
     * adjustBrightness moves exposure by this many integer units per call, so one increase from
     * 1.0 gives 1.12.
     */
    private static final int STEP_LARGE = 3;

    public static final boolean ENABLE_LEGACY = false;
    public static boolean useLegacy;

    public static int delayMs;
    public static float defaultFov;
    public static float defaultDistance;
    public static boolean verbose;

    /**
     * Returns altWidth in alternate mode and normalWidth otherwise; with the defaults that is 100
     * versus 50.
     */
    public static int getPrimaryWidth()
    {
        if (alternateMode)
        {
            return altWidth;
        }
        return normalWidth;
    }

    /**
     * Same choice as getPrimaryWidth for the height; with the defaults that is 20 versus 12.
     */
    public static int getPrimaryHeight()
    {
        if (alternateMode)
        {
            return altHeight;
        }
        return normalHeight;
    }

    /**
     * Linear map from the stored integer to a scale, value * 2.0 / 200, so 50 gives 0.5 and -100
     * gives -1.0. scaleToInt is its inverse.
     */
    public static float intToScale(int value)
    {
        return value * MAX_SCALE / 200.0f;
    }

    /**
     * Inverse of intToScale: 0.51 * 200 / 2.0 = 51. Rounding absorbs float error, so a converted
     * value maps back to the same integer.
     */
    public static int scaleToInt(float value)
    {
        return Math.round(value * 200.0f / MAX_SCALE);
    }

    /**
     * Maps an integer to zoom = value / 100 + 1, so 0 gives 1.0 and 50 gives 1.5. At -100 the
     * result would be 0, and it is replaced by 0.001 so that zoom never becomes zero.
     */
    public static float intToZoom(int value)
    {
        float val = 1 * ((float) value / 100.0f) + 1;
        return val == 0.0f ? 0.001f : val;
    }

    /**
     * Inverse of intToZoom, so 1.5 gives 50. The 0.001 floor maps to round(-99.9) = -100, so the
     * clamped bottom value converts back to the same integer.
     */
    public static int zoomToInt(float value)
    {
        return Math.round(100 * (value - 1) / 1);
    }

    /**
     * Piecewise map with two slopes. Negative inputs fall linearly to 0.0, so -50 gives 0.5.
     * Positive inputs rise four times faster to 5.0, so 50 gives 3.0. Inputs outside -100..100 are
     * clamped.
     */
    public static float intToExposure(int value)
    {
        // range: -100 to 100
        // mapped to 0.0 to 5.0
        // 0 = 1.0 (normal)
        if (value >= 100)
            return MAX_EXPOSURE;
        if (value <= -100)
            return 0.0f;
        if (value == 0)
            return 1.0f;
        if (value < 0)
            return 1.0f + (float) value / 100.0f;
        return 1.0f + 4.0f * ((float) value / 100.0f);
    }

    /**
     * Inverse of intToExposure with the same two slopes: 0.5 gives round(-50) = -50 and 3.0 gives
     * round(200 / 4) = 50. Values at or below 0.0 return -100, and values at or above 5.0 return
     * 100.
     */
    public static int exposureToInt(float value)
    {
        if (value >= MAX_EXPOSURE)
            return 100;
        if (value <= 0.0f)
            return -100;
        if (value < 1.0f)
            return Math.round(100 * (value - 1));
        return Math.round(100 * (value - 1) / 4);
    }

    /**
     * True when the current level matches MemoryLevel.NONE, which is the level that
     * setHighQuality(false) selects.
     */
    public static boolean isLowQuality()
    {
        return getQuality().matches(MemoryLevel.NONE);
    }

    /**
     * Maps true to HIGH and false to NONE. loadSettings calls this right after setMediumQuality,
     * so the level set here is the one that remains.
     */
    @Deprecated
    public static void setHighQuality(boolean high)
    {
        if (high)
        {
            setQuality(MemoryLevel.HIGH);
        }
        else
        {
            setQuality(MemoryLevel.NONE);
        }
    }

    /**
     * Maps true to MEDIUM and false to HIGH.
     */
    @Deprecated
    public static void setMediumQuality(boolean medium)
    {
        if (medium)
        {
            setQuality(MemoryLevel.MEDIUM);
        }
        else
        {
            setQuality(MemoryLevel.HIGH);
        }
    }

    @NonNull
    public static MemoryLevel getQuality()
    {
        return quality;
    }

    /**
     * Throws NullPointerException with a message from the string table when given null; otherwise
     * it stores the level and returns true.
     */
    public static boolean setQuality(@NonNull MemoryLevel quality)
    {
        ActionFlags.quality = Objects.requireNonNull(quality, strings[62]);
        return true;
    }

    /**
     * True when the current level's read spec is ResizeSpec.ORIG.
     */
    public static boolean isOriginalSpec()
    {
        if (getQuality().getReadSpec() == ResizeSpec.ORIG)
            return true;
        return false;
    }

    /**
     * True when the current level's resize spec is ResizeSpec.Z.
     */
    public static boolean isZResize()
    {
        if (getQuality().getResizeSpec() == ResizeSpec.Z)
            return true;
        return false;
    }

    /**
     * Key/value store shared by populateStore, readFile and the parsing in loadSettings. It holds
     * the defaults from populateStore before any file entries are read into it.
     */
    private PropertyMap store = new PropertyMap();
    /**
     * Set to true by loadSettings when any of the three config locations has a file.
     */
    private boolean fileFound = false;
    private boolean settingsLoaded = false;

    /**
     * File name looked up in the profile config directory and in the cache directory, and written
     * by saveSettings. The static initializer takes it from the string table.
     */
    public static final String configFileName;
    /**
     * Table of keys and messages that the rest of the class reads by index; the static initializer
     * fills it before configFileName and the defaults are assigned.
     */
    private static final String[] strings;

    /**
     * Order matters here: the table must be filled first because configFileName reads from it, and
     * the backup arrays are built last so they capture the default size, offset, scale, zoom and
     * exposure values.
     */
    static
    {
        // Builds the string table from its encoded chunks
        String[] table = new String[197];
        // Both passes below write into one table. count carries over, so the second pass appends
        // after the first, and each pass uses its own key (127, then 20).
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 88;
        // position starts at -1 because each iteration first skips one character. The first
        // chunk's length is given here, and each later length is read from the character that
        // follows the previous chunk.
        int position = -1;
        while (true)
        {
            position++;
            table[count++] = decode(data.substring(position, position + chunkLength), 127);
            position += chunkLength;
            // The loop stops once the read position reaches the end of the data, so the last chunk
            // has no length character after it.
            if (position >= dataLength)
                break;
            chunkLength = data.charAt(position);
        }
        data = "";
        dataLength = "".length();
        chunkLength = 23;
        position = -1;
        while (true)
        {
            position++;
            table[count++] = decode(data.substring(position, position + chunkLength), 20);
            position += chunkLength;
            if (position >= dataLength)
                break;
            chunkLength = data.charAt(position);
        }
        strings = table;
        configFileName = strings[75];
        alternateMode = false;
        logEnabled = false;
        lockCamera = false;
        debugMode = false;
        showHints = true;
        // Mirrored flags start from AppContext2's values so both classes agree before any file is
        // read.
        mirrorX = AppContext2.mirrorX;
        mirrorY = AppContext2.mirrorY;
        invertAxis = AppContext2.invertAxis;
        flipNormals = AppContext2.flipNormals;
        smoothShading = AppContext2.smoothShading;
        wireframe = AppContext2.wireframe;
        showEdges = AppContext2.showEdges;
        showFaces = AppContext2.showFaces;
        showNormals = AppContext2.showNormals;
        showGrid = AppContext2.showGrid;
        showAxes = AppContext2.showAxes;
        showLabels = AppContext2.showLabels;
        showOrigin = AppContext2.showOrigin;
        snapToGrid = AppContext2.snapToGrid;
        cullBackfaces = AppContext2.cullBackfaces;
        showHidden = AppContext2.showHidden;
        showShadows = AppContext2.showShadows;
        showTexture = AppContext2.showTexture;
        showBounds = AppContext2.showBounds;
        showMarkers = AppContext2.showMarkers;
        showLegend = AppContext2.showLegend;
        autoFit = true;
        autoFocus = true;
        orthoMode = true;
        quality = MemoryLevel.HIGH;
        antialias = true;
        vsync = true;
        cacheEnabled = CacheOptions.enabled;
        animate = true;
        invertZoom = false;
        snapEnabled = true;
        panEnabled = true;
        rotateEnabled = true;
        showPreview = false;
        lowPower = false;
        reverseZoom = true;
        normalWidth = 50;
        normalHeight = 12;
        altWidth = 100;
        altHeight = 20;
        useGrid = false;
        linkZoom = false;
        showRulers = true;
        showStatus = true;
        dragEnabled = false;
        rotationOffset = 0.0f;
        units = UnitSystem.METRE;
        sizeA = 0;
        sizeB = 255;
        offsetA = 0;
        offsetB = 255;
        scaleA = 0.0f;
        scaleB = 0.0f;
        zoomA = 1.0f;
        zoomB = 1.0f;
        exposure = 1.0f;
        cameraMode = CameraMode.LOOKAT;
        // Snapshot of the defaults, which restoreBackup can use even if loadSettings never
        // finishes parsing.
        backupInts = new int[] { sizeA, sizeB, offsetA, offsetB };
        backupFloats = new float[] { scaleA, zoomA, exposure };
        backupFloatsAlt = new float[] { scaleB, zoomB };
        useLegacy = false;
        delayMs = 500;
        defaultFov = 1.6f;
        defaultDistance = 25.0f;
        verbose = false;
    }

    /**
     * XORs each character with the key combined with a mask that cycles over seven values by
     * position, then interns the result. The do-while reads index 0 before checking the length, so
     * an empty chunk would throw ArrayIndexOutOfBoundsException.
     */
    private static String decode(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do
        {
            int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 11;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 120;
                    break;
                case 4:
                    mask = 120;
                    break;
                case 5:
                    mask = 127;
                    break;
                default:
                    mask = 114;
                    break;
            }
            // XOR is its own inverse, so applying the same key and mask again gives back the
            // input.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        }
        while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Fills the store from the current static values; call loadSettings afterwards to overlay the
     * file contents.
     */
    public ActionFlags(AppContext2 context)
    {
        populateStore(context);
    }

    /**
     * Writes each current setting into the store under its table key. Booleans and ints are stored
     * as text through String.valueOf, while scale, zoom and exposure are converted to their
     * -100..100 integers first. Some entries go in as typed objects through set instead of put.
     * The step and angle entries come from the context preferences.
     */
    public void populateStore(AppContext2 context)
    {
        store.put(strings[101], "");
        store.put(strings[149], String.valueOf(logEnabled));
        store.put(strings[140], String.valueOf(autoFit));
        store.put(strings[184], String.valueOf(antialias));
        store.put(strings[91], String.valueOf(orthoMode));
        store.put(strings[152], String.valueOf(mirrorX));
        int[] guard = Constants2.getGuard();
        store.put(strings[29], String.valueOf(mirrorY));
        store.put(strings[1], String.valueOf(invertAxis));
        store.put(strings[176], String.valueOf(flipNormals));
        store.put(strings[180], String.valueOf(smoothShading));
        store.put(strings[173], String.valueOf(wireframe));
        store.put(strings[79], String.valueOf(showEdges));
        store.put(strings[70], String.valueOf(showFaces));
        store.put(strings[136], String.valueOf(vsync));
        store.put(strings[43], String.valueOf(showNormals));
        store.put(strings[25], String.valueOf(showGrid));
        store.put(strings[98], String.valueOf(showAxes));
        store.put(strings[2], String.valueOf(showLabels));
        store.put(strings[15], String.valueOf(showOrigin));
        store.put(strings[105], String.valueOf(snapToGrid));
        store.put(strings[128], String.valueOf(cullBackfaces));
        store.put(strings[132], String.valueOf(showHidden));
        store.put(strings[182], String.valueOf(showShadows));
        store.put(strings[18], String.valueOf(showMarkers));
        store.put(strings[110], String.valueOf(showLegend));
        store.put(strings[175], String.valueOf(showTexture));
        store.put(strings[13], String.valueOf(showBounds));
        store.put(strings[35], String.valueOf(cacheEnabled));
        store.put(strings[34], String.valueOf(invertZoom));
        store.put(strings[196], String.valueOf(showPreview));
        store.put(strings[130], String.valueOf(lowPower));
        store.put(strings[55], String.valueOf(reverseZoom));
        store.put(strings[120], String.valueOf(autoFocus));
        // The level is stored by its enum name so loadSettings can parse it back with parseEnum.
        store.put(strings[47], String.valueOf(getQuality().name()));
        store.put(strings[163], String.valueOf(snapEnabled));
        store.put(strings[112], String.valueOf(panEnabled));
        store.put(strings[103], String.valueOf(rotateEnabled));
        store.put(strings[3], String.valueOf(CacheOptions.size));
        store.put(strings[116], String.valueOf(LevelSettings.get(false)));
        store.put(strings[77], String.valueOf(LevelSettings.get(true)));
        store.put(strings[186], String.valueOf(normalWidth));
        store.put(strings[81], String.valueOf(normalHeight));
        store.put(strings[69], String.valueOf(altWidth));
        store.put(strings[125], String.valueOf(altHeight));
        store.put(strings[194], String.valueOf(sizeA));
        store.put(strings[129], String.valueOf(sizeB));
        // Floats are stored in integer form: for example, scaleB 0.5 is written as 50 and zoomB
        // 1.0 as 0.
        store.put(strings[159], String.valueOf(scaleToInt(scaleB)));
        store.put(strings[183], String.valueOf(zoomToInt(zoomB)));
        store.put(strings[40], String.valueOf(offsetA));
        store.put(strings[111], String.valueOf(offsetB));
        store.put(strings[9], String.valueOf(scaleToInt(scaleA)));
        store.put(strings[20], String.valueOf(zoomToInt(zoomA)));
        store.put(strings[67], String.valueOf(exposureToInt(exposure)));
        store.set(strings[171], Boolean.valueOf(useGrid));
        store.set(strings[80], Boolean.valueOf(linkZoom));
        store.put(strings[99], TextSettings.value);
        store.put(strings[96], String.valueOf(showStatus));
        // The fine entries default to 0.1 and the coarse entries to 10.0 when the preferences hold
        // no value.
        store.set(strings[135], Double.valueOf(context.getPreferences().getDouble(strings[155], 0.1)));
        store.set(strings[193], Double.valueOf(context.getPreferences().getDouble(strings[160], 0.1)));
        store.set(strings[38], Double.valueOf(context.getPreferences().getDouble(strings[188], 10.0)));
        store.set(strings[51], Double.valueOf(context.getPreferences().getDouble(strings[82], 10.0)));
        store.set(strings[174], Integer.valueOf(Model.limit));
        store.set(strings[37], Float.valueOf(Attachment.scale));
        store.set(strings[189], Integer.valueOf(Attachment.width));
        store.set(strings[58], Integer.valueOf(Attachment.height));
        store.set(strings[161], Integer.valueOf(Node4.depth));
        store.set(strings[92], Integer.valueOf(SceneBuilder.maxItems));
        store.set(strings[52], Boolean.valueOf(Item5.enabled));
        store.put(strings[107], String.valueOf(showRulers));
        store.put(strings[16], String.valueOf(dragEnabled));
        store.put(strings[89], String.valueOf(rotationOffset));
        store.put(strings[97], units.name());
        // When a guard array is present, each call raises Counter2's count by one.
        if (guard != null)
        {
            int count = Counter2.getCount();
            Counter2.setCount(count + 1);
        }
    }

    /**
     * Reads up to three config files into the shared store, then parses the store into the static
     * settings. The files are read in this order: base directory, profile config directory, cache
     * directory; the cache-directory file, which saveSettings writes, comes last. An exception
     * stops the remaining parsing and shows an error dialog, and fields assigned before it keep
     * their new values.
     */
    public void loadSettings(AppContext2 context)
    {
        int[] guard = Constants2.getGuard();
        int lineNumber = 0;
        String part2 = null;
        // First location: a file resolved against the application base directory.
        Path configPath = Paths.get(AppContext.getInstance().getBaseDir()).resolve(strings[153]);
        try
        {
            // Reset so the flag reflects only this call.
            fileFound = false;
            File configFile = configPath.toFile();
            boolean exists = configFile.exists();
            if (exists)
            {
                fileFound = true;
                if (Log.logger != null)
                {
                    Log.logger.info(strings[68] + configPath);
                    if (guard != null)
                    {
                        System.out.println(strings[192] + configPath);
                    }
                }
                else
                {
                    System.out.println(strings[192] + configPath);
                }
                // Entries from this file are read into the same store that already holds the
                // defaults.
                readFile(configFile);
            }
            // A missing file at this first location is logged as an error; the two later locations
            // log it as a warning.
            if (!exists || guard != null)
            {
                if (Log.logger != null)
                {
                    Log.logger.error(strings[177] + configPath);
                    if (guard != null)
                    {
                        System.out.println(strings[5] + configPath);
                    }
                }
                else
                {
                    System.out.println(strings[5] + configPath);
                }
            }
            // Second location: configFileName inside the profile's config directory.
            Path userCfgDir = Application.getInstance().getProfile().getConfigDir();
            configPath = userCfgDir.resolve(configFileName);
            Log.logger.info(strings[6] + configPath);
            File configFile2 = configPath.toFile();
            boolean exists2 = configFile2.exists();
            if (exists2)
            {
                fileFound = true;
                if (Log.logger != null)
                {
                    Log.logger.info(strings[78] + configPath);
                    if (guard != null)
                    {
                        System.out.println(strings[158] + configPath);
                    }
                }
                else
                {
                    System.out.println(strings[158] + configPath);
                }
                readFile(configFile2);
            }
            if (!exists2 || guard != null)
            {
                if (Log.logger != null)
                {
                    Log.logger.warn(strings[117] + configPath);
                    if (guard != null)
                    {
                        System.out.println(strings[156] + configPath);
                    }
                }
                else
                {
                    System.out.println(strings[156] + configPath);
                }
            }
            // Third location: the cache directory, the same file that saveSettings writes.
            Path cacheDir = AppContext.getInstance().getCacheDir();
            configPath = cacheDir.resolve(configFileName);
            Log.logger.info(strings[167] + configPath);
            File configFile3 = configPath.toFile();
            boolean exists3 = configFile3.exists();
            if (exists3)
            {
                fileFound = true;
                if (Log.logger != null)
                {
                    Log.logger.info(strings[190] + configPath);
                    if (guard != null)
                    {
                        System.out.println(strings[65] + configPath);
                    }
                }
                else
                {
                    System.out.println(strings[65] + configPath);
                }
                readFile(configFile3);
            }
            if (!exists3 || guard != null)
            {
                if (Log.logger != null)
                {
                    Log.logger.warn(strings[60] + configPath);
                    if (guard != null)
                    {
                        System.out.println(strings[113] + configPath);
                    }
                }
                else
                {
                    System.out.println(strings[113] + configPath);
                }
            }
            // Preferred form of the quality setting: an enum name, parsed with MEDIUM passed as
            // the fallback.
            String strDepth = CollectionUtil.cast(store.get(strings[122]), String.class, false);
            if (strDepth != null)
            {
                MemoryLevel qualityEnum = CollectionUtil.parseEnum(MemoryLevel.class, strDepth, MemoryLevel.MEDIUM);
                setQuality(qualityEnum);
            }
            // Without that name, two older boolean keys decide the level. setHighQuality runs
            // second, so high=true gives HIGH and high=false gives NONE, whatever the medium flag
            // was.
            if (strDepth == null || guard != null)
            {
                Log.logger.warn(strings[85]);
                boolean medium = Boolean.parseBoolean((String) store.get(strings[100]));
                setMediumQuality(medium);
                boolean high = Boolean.parseBoolean((String) store.get(strings[26]));
                setHighQuality(high);
                // A third older entry is only logged, not applied.
                Object oldVal = store.get(strings[76]);
                if (oldVal instanceof String)
                {
                    String text = (String) oldVal;
                    Log.logger.error(strings[162] + text);
                }
            }
            // Boolean.parseBoolean returns false for a missing key, so absent flags turn off
            // instead of keeping their defaults.
            logEnabled = Boolean.parseBoolean((String) store.get(strings[139]));
            autoFit = Boolean.parseBoolean((String) store.get(strings[33]));
            antialias = Boolean.parseBoolean((String) store.get(strings[74]));
            orthoMode = Boolean.parseBoolean((String) store.get(strings[31]));
            vsync = Boolean.parseBoolean((String) store.get(strings[170]));
            logEnabled = Boolean.parseBoolean((String) store.get(strings[149]));
            // The chained assignment keeps this field and AppContext2's copy equal.
            mirrorX = AppContext2.mirrorX = Boolean.parseBoolean((String) store.get(strings[148]));
            mirrorY = AppContext2.mirrorY = Boolean.parseBoolean((String) store.get(strings[169]));
            invertAxis = AppContext2.invertAxis = Boolean.parseBoolean((String) store.get(strings[48]));
            flipNormals = AppContext2.flipNormals = Boolean.parseBoolean((String) store.get(strings[19]));
            smoothShading = AppContext2.smoothShading = Boolean.parseBoolean((String) store.get(strings[12]));
            wireframe = AppContext2.wireframe = Boolean.parseBoolean((String) store.get(strings[168]));
            showEdges = AppContext2.showEdges = Boolean.parseBoolean((String) store.get(strings[121]));
            // Faces are forced on regardless of the stored value.
            AppContext2.showFaces = true;
            showFaces = true;
            showNormals = AppContext2.showNormals = Boolean.parseBoolean((String) store.get(strings[66]));
            showGrid = AppContext2.showGrid = Boolean.parseBoolean((String) store.get(strings[63]));
            showAxes = AppContext2.showAxes = Boolean.parseBoolean((String) store.get(strings[154]));
            showLabels = AppContext2.showLabels = Boolean.parseBoolean((String) store.get(strings[49]));
            showOrigin = AppContext2.showOrigin = Boolean.parseBoolean((String) store.get(strings[150]));
            snapToGrid = AppContext2.snapToGrid = Boolean.parseBoolean((String) store.get(strings[27]));
            cullBackfaces = AppContext2.cullBackfaces = Boolean.parseBoolean((String) store.get(strings[131]));
            showHidden = AppContext2.showHidden = Boolean.parseBoolean((String) store.get(strings[133]));
            showShadows = AppContext2.showShadows = Boolean.parseBoolean((String) store.get(strings[83]));
            showMarkers = AppContext2.showMarkers = Boolean.parseBoolean((String) store.get(strings[42]));
            showLegend = AppContext2.showLegend = Boolean.parseBoolean((String) store.get(strings[106]));
            showTexture = AppContext2.showTexture = Boolean.parseBoolean((String) store.get(strings[84]));
            showBounds = AppContext2.showBounds = Boolean.parseBoolean((String) store.get(strings[24]));
            cacheEnabled = CacheOptions.enabled = Boolean.parseBoolean((String) store.get(strings[126]));
            invertZoom = Boolean.parseBoolean((String) store.get(strings[157]));
            showPreview = Boolean.parseBoolean((String) store.get(strings[119]));
            lowPower = Boolean.parseBoolean((String) store.get(strings[10]));
            reverseZoom = Boolean.parseBoolean((String) store.get(strings[137]));
            useGrid = Boolean.parseBoolean((String) store.get(strings[185]));
            // linkZoom is assigned only when the store contains the checked key; otherwise it
            // keeps its current value.
            if (store.containsKey(strings[94]))
                linkZoom = Boolean.parseBoolean((String) store.get(strings[80]));
            autoFocus = Boolean.parseBoolean((String) store.get(strings[59]));
            // getProperty supplies a string from the table when the key is absent, unlike the
            // plain get calls above.
            snapEnabled = Boolean.parseBoolean(store.getProperty(strings[179], strings[86]));
            panEnabled = Boolean.parseBoolean(store.getProperty(strings[114], strings[146]));
            rotateEnabled = Boolean.parseBoolean(store.getProperty(strings[30], strings[146]));
            // Sizes fall back to their current values when a key is missing. A non-numeric value
            // throws NumberFormatException, which ends parsing in the catch block.
            normalWidth = Integer.parseInt(store.getProperty(strings[143], String.valueOf(normalWidth)));
            normalHeight = Integer.parseInt(store.getProperty(strings[151], String.valueOf(normalHeight)));
            altWidth = Integer.parseInt(store.getProperty(strings[28], String.valueOf(altWidth)));
            altHeight = Integer.parseInt(store.getProperty(strings[127], String.valueOf(altHeight)));
            // A plain get followed by Integer.parseInt: a missing key makes this parseInt(null),
            // which throws NumberFormatException. That jumps to the catch block and skips every
            // later setting and the snapshot refresh.
            CacheOptions.size = Integer.parseInt((String) store.get(strings[73]));
            LevelSettings.set(false, Integer.parseInt((String) store.get(strings[50])));
            LevelSettings.set(true, Integer.parseInt((String) store.get(strings[104])));
            // The camera mode is only touched when a value is stored, and CameraMode.valueOf
            // throws for an unknown name. The stored mode is kept only with DebugMode enabled and
            // a mode other than NOP; the other branches set LOOKAT.
            String cameraString = store.getProperty(strings[115], (String) null);
            if (cameraString != null)
            {
                CameraMode camMode = CameraMode.valueOf(cameraString);
                Log.logger.warn(CollectionUtil.format(strings[0], new Object[] { cameraString }));
                if (DebugMode.isEnabled())
                {
                    if (camMode != CameraMode.NOP)
                    {
                        Log.logger.info(strings[142]);
                        cameraMode = camMode;
                        if (guard != null)
                        {
                            Log.logger.info(strings[118]);
                            cameraMode = CameraMode.LOOKAT;
                        }
                    }
                    else
                    {
                        Log.logger.info(strings[118]);
                        cameraMode = CameraMode.LOOKAT;
                    }
                }
                else
                {
                    Log.logger.info(strings[118]);
                    cameraMode = CameraMode.LOOKAT;
                }
            }
            // Falls back to the current TextSettings.value when the key is absent.
            TextSettings.value = store.getString(strings[56], TextSettings.value);
            showStatus = Boolean.parseBoolean((String) store.get(strings[46]));
            sizeA = Integer.parseInt((String) store.get(strings[195]));
            sizeB = Integer.parseInt((String) store.get(strings[54]));
            // Stored integers are converted back: for example, 50 becomes scale 0.5 or zoom 1.5,
            // and a stored exposure of 50 becomes 3.0.
            int scaleBInt = Integer.parseInt((String) store.get(strings[53]));
            int zoomBInt = Integer.parseInt((String) store.get(strings[93]));
            scaleB = intToScale(scaleBInt);
            zoomB = intToZoom(zoomBInt);
            offsetA = Integer.parseInt((String) store.get(strings[22]));
            offsetB = Integer.parseInt((String) store.get(strings[124]));
            int scaleAInt = Integer.parseInt((String) store.get(strings[90]));
            int zoomAInt = Integer.parseInt((String) store.get(strings[191]));
            int storedExposure = Integer.parseInt((String) store.get(strings[109]));
            scaleA = intToScale(scaleAInt);
            zoomA = intToZoom(zoomAInt);
            exposure = intToExposure(storedExposure);
            // Refreshes the snapshot so restoreBackup returns to the values just loaded rather
            // than the defaults.
            backupInts[0] = sizeA;
            backupInts[1] = sizeB;
            backupInts[2] = offsetA;
            backupInts[3] = offsetB;
            backupFloats[0] = scaleA;
            backupFloats[1] = zoomA;
            backupFloats[2] = exposure;
            backupFloatsAlt[0] = scaleB;
            backupFloatsAlt[1] = zoomB;
            // Fine and coarse step and angle values go to the context, with defaults of 0.1 and
            // 10.0 when absent.
            context.setCoarseStep(store.getDouble(strings[164], 10.0), false);
            context.setCoarseAngle(store.getDouble(strings[134], 10.0), false);
            context.setFineStep(store.getDouble(strings[7], 0.1), false);
            context.setFineAngle(store.getDouble(strings[44], 0.1), false);
            // These typed getters default to each field's current value, so absent keys leave the
            // fields unchanged.
            Model.limit = store.getInt(strings[72], Model.limit);
            Attachment.scale = store.getFloat(strings[88], Attachment.scale);
            Attachment.width = store.getInt(strings[87], Attachment.width);
            Attachment.height = store.getInt(strings[17], Attachment.height);
            Node4.depth = store.getInt(strings[36], Node4.depth);
            SceneBuilder.maxItems = store.getInt(strings[95], SceneBuilder.maxItems);
            Item5.enabled = store.getBoolean(strings[187], Item5.enabled);
            showRulers = store.getBoolean(strings[4], showRulers);
            dragEnabled = Boolean.parseBoolean((String) store.get(strings[145]));
            // The rotation offset text is turned into a number by ColorParser.parseNumber and
            // narrowed to float.
            rotationOffset = ColorParser.parseNumber(store.getProperty(strings[8], "")).floatValue();
            // parseEnum is given METRE as the fallback; the pipe-diameter preference is then
            // switched to the resulting system.
            units = CollectionUtil.parseEnum(UnitSystem.class, store.getProperty(strings[138], strings[108]), UnitSystem.METRE);
            Preference.PIPE_DIAM.select(units, false);
            delayMs = store.getInt(strings[144], delayMs);
            defaultFov = store.getFloat(strings[21], defaultFov);
            defaultDistance = store.getFloat(strings[64], defaultDistance);
            // verbose defaults to false here, not to its current value.
            verbose = store.getBoolean(strings[102], false);
        }
        catch (Exception err)
        {
            // The dialog is parented to the main frame when a main view exists; with a null
            // parent, JOptionPane shows it without an owner window.
            String message = LocalizedMessage.format(strings[181], new Object[0]) + configPath + "\n" + strings[61] +
                    lineNumber + strings[172] + part2;
            String title = LocalizedMessage.format(strings[71], new Object[0]);
            JFrame mainWindow = null;
            if (AppContext2.getMainView() != null)
            {
                mainWindow = AppContext2.getMainView().getFrame();
            }
            JOptionPane.showMessageDialog(mainWindow, message, title, JOptionPane.ERROR_MESSAGE);
            if (Log.logger != null)
            {
                Log.logger.error(strings[123] + configPath + strings[57] +
                        lineNumber + strings[23] + part2);
                Log.logger.error(Log.stackTrace(err));
            }
        }
        // Runs whether or not parsing succeeded, logging every store entry as a key and value.
        Log.logger.info(strings[39]);
        Log.logger.info(strings[41]);
        for (Object key : store.getKeys())
        {
            Log.logger.info(String.format(strings[166], key, store.get(key)));
            // One key gets an extra log line when its value equals a particular string from the
            // table.
            if (key.equals(strings[11]))
            {
                if (store.get(key).equals(strings[146]))
                {
                    Log.logger.info(strings[45]);
                }
            }
        }
        if (Counter2.getRemaining() == 0)
        {
            Constants2.setGuard(new int[] { 0, 0, 0 });
        }
    }

    /**
     * Writes five entries to the cache-directory config file, one per line as key, separator and
     * value: four step and angle doubles and one boolean, all taken from the context preferences.
     * FileWriter replaces any existing contents of the file. try-with-resources closes both
     * writers, and an IOException is only logged.
     */
    public void saveSettings(AppContext2 context)
    {
        Constants2.getGuard();
        Path cacheDir = AppContext.getInstance().getCacheDir();
        Path configPath = cacheDir.resolve(configFileName);
        try (
                FileWriter writer = new FileWriter(configPath.toFile());
                PrintWriter out = new PrintWriter(writer))
        {
            String SEP = strings[178];
            // These keys are the same table entries that populateStore uses for these values, so a
            // later loadSettings reads them back into the store under those keys.
            out.println(strings[38] + SEP + context.getPreferences().getDouble(strings[147], 10.0));
            out.println(strings[51] + SEP + context.getPreferences().getDouble(strings[32], 10.0));
            out.println(strings[193] + SEP + context.getPreferences().getDouble(strings[165], 0.1));
            out.println(strings[135] + SEP + context.getPreferences().getDouble(strings[141], 0.1));
            out.println(strings[107] + SEP + context.getPreferences().getBoolean(strings[107], true));
        }
        catch (IOException err)
        {
            Log.logger.error(strings[14] + Log.stackTrace(err));
        }
    }

    /**
     * Copies the snapshot back into the nine size, offset, scale, zoom and exposure fields. The
     * snapshot holds the defaults until a loadSettings run finishes parsing.
     */
    public static void restoreBackup()
    {
        sizeA = backupInts[0];
        sizeB = backupInts[1];
        offsetA = backupInts[2];
        offsetB = backupInts[3];
        scaleA = backupFloats[0];
        zoomA = backupFloats[1];
        exposure = backupFloats[2];
        scaleB = backupFloatsAlt[0];
        zoomB = backupFloatsAlt[1];
    }

    /**
     * Passes the file and the shared store to ColorParser.read; callers ignore the returned
     * string.
     */
    private String readFile(File configFile)
    {
        return ColorParser.read(configFile, store);
    }

    /**
     * When Constants2.getGuard() returns null, increase picks the channel (true for A, false for
     * B) and base picks the direction (true adds one integer unit, false subtracts one). The
     * result is clamped to -100..100, and the amount the scale actually moved is added to that
     * channel's zoom, also clamped. Example: scaleA 0.5 and zoomA 1.0 with base true turn 50 into
     * 51, so scaleA becomes 0.51; diff is 1, zoom goes from 0 to 1, and zoomA becomes 1.01.
     */
    public static void adjustLevel(boolean base, boolean increase)
    {
        int[] guard = Constants2.getGuard();
        int intValue;
        if (increase)
        {
            intValue = scaleToInt(scaleA);
            if (guard != null)
            {
                intValue = scaleToInt(scaleB);
            }
        }
        else
        {
            intValue = scaleToInt(scaleB);
        }
        int prevVal = intValue;
        if (base)
        {
            intValue++;
            if (guard != null)
            {
                intValue--;
            }
        }
        else
        {
            intValue--;
        }
        // Clamping makes diff zero at the ends: at 100, a further increase leaves both scale and
        // zoom unchanged.
        if (intValue < -100)
            intValue = -100;
        if (intValue > 100)
            intValue = 100;
        if (increase)
        {
            scaleA = intToScale(intValue);
            if (guard != null)
            {
                scaleB = intToScale(intValue);
            }
        }
        else
        {
            scaleB = intToScale(intValue);
        }
        int diff = intValue - prevVal;
        if (diff != 0)
        {
            int currentZoom = increase ? zoomToInt(zoomA) : zoomToInt(zoomB);
            currentZoom += diff;
            if (currentZoom < -100)
                currentZoom = -100;
            if (currentZoom > 100)
                currentZoom = 100;
            // The zoom integer is kept off 0 by using diff instead: from -1, one step up would
            // reach 0, so it becomes 1 (zoom 1.01).
            if (currentZoom == 0)
                currentZoom = diff;
            if (increase)
            {
                zoomA = intToZoom(currentZoom);
                if (guard != null)
                {
                    zoomB = intToZoom(currentZoom);
                }
            }
            else
            {
                zoomB = intToZoom(currentZoom);
            }
        }
    }

    /**
     * When no guard array is present, this converts exposure to its integer form, moves it by
     * STEP_LARGE in the chosen direction, clamps it to -100..100 and converts it back. From 1.0,
     * an increase gives 3 (1.12) and a decrease gives -3 (0.97). Rounding in exposureToInt keeps
     * repeated steps from drifting.
     */
    public static void adjustBrightness(boolean increase)
    {
        int[] guard = Constants2.getGuard();
        int intBright = exposureToInt(exposure);
        if (increase)
        {
            intBright += STEP_LARGE;
            if (guard != null)
            {
                intBright -= STEP_LARGE;
            }
        }
        else
        {
            intBright -= STEP_LARGE;
        }
        if (intBright > 100)
            intBright = 100;
        if (intBright < -100)
            intBright = -100;
        exposure = intToExposure(intBright);
    }
}
