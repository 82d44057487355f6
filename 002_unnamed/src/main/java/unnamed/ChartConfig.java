/*
 * Holds chart and view settings in static fields. The static initializer builds a table of strings
 * and sets the defaults, and applyConfig later overwrites fields from a PropertyMap. applyConfig
 * also parses text values into sorted threshold/scale lists, per-key scales and bounds, tag
 * groups, and three nested PropertyMaps. The accessors, the *ForKey dispatchers and the formatting
 * helpers read those results. Separately, a lazily rebuilt index pairs ContourData items from the
 * registered NodeTab lists by a shared property value. Call applyConfig before relying on
 * offsetBox, lookupScale or the nested maps, because until then they are null or empty.
 */
package unnamed;

import geometry.Color3f2;
import geometry.Point22;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All members are static and shared by every caller in the process. A value set by applyConfig
 * stays until a later applyConfig call overwrites it. The loops below read RouteName.getCache()
 * and branch on whether it is null; the worked examples follow the non-null path.
 */
public class ChartConfig {

    public static final double smallTolerance = 0.03;
    public static final double tinyTolerance = 0.01;
    public static final double mediumStep = 0.05;
    public static final double mediumStepAlt = 0.05;
    public static final double unitScale = 1.0;
    /**
     * These weights have no initializer here. The static block gives them their starting values,
     * and applyConfig can replace each one from its own config key.
     */
    public static double frontWeight;
    public static double sideWeight;
    public static double topWeight;
    public static double backWeight;
    public static double bottomWeight;

    /** Whether picked points snap to geometry. */
    public static boolean snapEnabled = true;
    /** Whether solids draw their base surface. */
    public static boolean showBaseSurface = true;
    /** Whether shaded solids are lit. */
    public static boolean shadingEnabled = true;
    /** Colour and opacity of the front and back faces of drawn surfaces. */
    public static Color frontColor = new Color(200, 200, 200);
    public static Color backColor = new Color(120, 120, 120);
    public static float frontOpacity = 1f;
    public static float backOpacity = 1f;
    /** Lighting coefficients of shaded surfaces. */
    public static float ambient = 0.3f;
    public static float diffuse = 0.7f;
    public static float specular = 0.2f;
    public static final double defaultScale = 1.0;
    public static final double halfScale = 0.5;
    public static final double maxRange = 20.0;
    public static final boolean enabledFlag = true;
    public static final int retryCount = 3;
    public static final double millisPerSecond = 1000.0;
    public static final double degToRad = 0.017453292519943295;
    public static final double epsilon = 0.05;
    /**
     * Final but assigned in the static block. There it becomes the cosine of degToRad, which is
     * one degree, about 0.99985.
     */
    public static final double cosMinAngle;
    /**
     * Stays null until the first applyConfig call. Every later call rebuilds it from the current
     * nudgeStep, whether or not any config key changed.
     */
    public static ColorScale offsetBox;
    /**
     * These key names are final but get their text from stringTable in the static block. Their
     * values exist only at run time and depend on fixed table positions.
     */
    public static final String keyTitle;
    public static final String keyLabel;
    public static final String keyColor;
    public static final String keyName;
    public static final String keyUnit;
    public static final String keyOrigin;
    public static final String keyAxis;
    public static final String keyGrid;
    public static final String keyLegend;
    public static final String keyScale;
    public static final String keyOffset;
    public static final String keyFont;
    public static final String keyMarker;
    public static final String keyStyle;
    public static final String keyWidth;
    public static final String keyHeight;
    public static final String keyDepth;
    public static final String keyPrefix;
    public static final String keySuffix;
    public static final String keyHeader;
    public static final String keyFooter;
    public static final String keyBorder;
    public static final String keyMargin;
    public static final String keyPadding;
    public static final String keyAnchor;
    public static final String keyTheme;
    public static final String keyLayer;
    public static final String keySeries;
    public static final String keyGroup;
    public static final String keyRegion;
    public static final String keyCaption;
    public static final String keyNote;
    public static final String keyTag;
    public static final String keyShape;
    public static final String keyRatio;
    /**
     * thresholdList and scaleList are parallel lists filled by applyConfig. scaleList holds the
     * thresholds in ascending order. thresholdList holds, at the same index, the value lookupScale
     * returns for that threshold. Both must be changed together, or lookupScale pairs the wrong
     * entries.
     */
    public static List<Double> thresholdList;
    public static List<Double> scaleList;
    public static double minWeight;
    public static double maxWeight;
    public static boolean smoothingEnabled;
    public static final String keyStart;
    public static final String keyEnd;
    public static final String keyStep;
    public static final String keyCount;
    public static final String keyLimit;
    public static final String keyFilter;
    public static final String keyMode;
    public static final String keyOrder;
    public static final String keyTrack;
    public static final String keyPath;
    public static final String keyRoute;
    public static final String keyTarget;
    public static final String keySource;
    public static final String keyInput;
    public static final String keyOutput;
    public static final String keyAlias;
    public static final String keyIcon;
    public static final String keyImage;
    public static final String keyBadge;
    public static final String keyFlag;
    public static final int defaultSpacing = 18;
    public static final String keyVersion;
    public static final String keyLocale;
    public static final String keyEncoding;
    public static final String keyHint;
    public static final String keyDetail;
    public static final String keyLevel;
    public static final String keyKind;
    public static final String keyCategory;
    /**
     * These hold absolute cosines, not angles. applyConfig reads each angle in degrees, converts
     * it to radians and stores |cos|, so for example 50 degrees becomes about 0.643.
     */
    public static double cosLimitA;
    public static double cosLimitB;
    public static double cosLimitC;
    public static double heightStep;
    public static double widthStep;
    public static int bufferSize;
    public static boolean showGrid;
    public static boolean showAxis;
    public static boolean showLabels;
    public static boolean showTicks;
    public static boolean showLegend;
    public static int gridCountX;
    public static int gridCountY;
    public static int gridCountZ;
    public static int gridCountW;
    public static double fadeA;
    public static double fadeB;
    public static double fadeC;
    public static double fadeD;
    public static int sampleA;
    public static int sampleB;
    public static int sampleC;
    public static int sampleD;
    /**
     * A null map means tag grouping is switched off. In that state matchesTag accepts every tag
     * and tagsFor returns null instead of a list. applyConfig replaces the map whenever its key is
     * present.
     */
    public static Map<String, List<String>> tagGroups;
    /**
     * Both maps are keyed by lowercased names. applyConfig lowercases when storing, and scaleFor
     * and boundsForKey lowercase when reading, so lookups ignore case.
     */
    public static Map<String, Double> keyScales;
    public static Map<String, Point22> keyRanges;
    public static double snapStep;
    public static double snapTolerance;
    /**
     * These fallbacks are returned when a key is null or missing from keyScales or keyRanges.
     * fallbackBounds is one shared Point22: applyConfig may mutate it in place or replace it, and
     * boundsForKey hands out this same instance.
     */
    private static double fallbackRange;
    private static Point22 fallbackBounds;
    public static double rangeMargin;
    public static double lineWidth;
    public static double labelOffset;
    public static double tickSpacing;
    public static double minorTickSpacing;
    public static double majorFactor;
    public static double minorFactor;
    public static double innerRatio;
    public static double outerRatio;
    public static double startRatio;
    public static double endRatio;
    public static double leftRatio;
    public static double rightRatio;
    public static double topRatio;
    public static double bottomRatio;
    public static double upRatio;
    public static double downRatio;
    public static double frontLimit;
    public static double backLimit;
    public static double leftLimit;
    public static double rightLimit;
    public static double topLimit;
    public static double bottomLimit;
    public static double nearLimit;
    public static double farLimit;
    public static double unitFactor;
    /**
     * applyConfig stores yawStep, pitchStep and rollStep in radians after converting them from
     * degrees. panStep, zoomStep, moveStep and nudgeStep are stored exactly as read.
     */
    public static double yawStep;
    public static double pitchStep;
    public static double panStep;
    public static double zoomStep;
    public static double rollStep;
    public static double moveStep;
    public static double nudgeStep;
    public static int frameRate;
    public static String fontName;
    public static String colorName;
    public static String styleName;
    public static String themeName;
    public static String localeName;
    public static String modeName;
    public static int precisionDigits;
    public static boolean animateFlag;
    public static double noiseAmount;
    public static boolean clipFlag;
    public static double minLength;
    public static double maxLength;
    public static double lengthScale;
    public static int maxFrames;
    public static double gapRatio;
    public static double spanLength;
    public static double edgeRatio;
    public static int cellCountA;
    public static int cellCountB;
    public static int cellCountC;
    public static int cellCountD;
    public static double jitterAmount;
    public static double dampingAmount;
    public static int historyLimit;
    public static Color backgroundColor;
    public static String[] keyListA;
    /**
     * Each of these three maps is created by applyConfig only when one of its keys first appears,
     * and later calls add to it instead of resetting it. Until then the accessors return null, or
     * 18 for counts and true for flags.
     */
    public static PropertyMap primaryConfig;
    public static String[] keyListB;
    public static PropertyMap secondaryConfig;
    public static String[] keyListC;
    public static PropertyMap tertiaryConfig;
    public static boolean enabledA;
    public static boolean enabledB;
    public static double tolerance;
    /**
     * Starts as an empty map so that rawForKey can run before any configuration arrives.
     * applyConfig replaces it with the map passed in, keeping that reference.
     */
    public static PropertyMap loadedConfig;
    public static String[] keyNamesList;
    public static final String keyRootName;
    public static final String keyHomeName;
    public static final String keyBaseName;
    public static final String keyDataName;
    public static String[] keyValueList;
    public static boolean strictFlag;
    public static boolean debugFlag;
    public static boolean verboseFlag;
    /**
     * The NodeTabs whose item lists rebuildIndex and itemsByKey scan. After changing this list or
     * an item's properties, call markIndexDirty, because findOtherItem rebuilds only when the
     * index is flagged dirty.
     */
    public static List<NodeTab> registeredItems;
    /**
     * Maps a role value to a two-slot array. Slot 0 keeps the first item found with that role;
     * slot 1 keeps the latest one after it.
     */
    private static Map<String, ContourData[]> itemIndex;
    private static boolean indexDirty;
    /**
     * Built once in the static block. Every key name and text marker in the class is read from a
     * fixed index here, so the indices must line up with the order in which entries are produced.
     */
    private static final String[] stringTable;

    static {
        // Decodes the string table chunk by chunk before the fields are set up
        String[] decoded = new String[349];
        int decodedCount = 0;
        String text = "";
        int textLength = "".length();
        char step = '\u0010';
        int pos = -1;
        l1:
        while (true) {
            // mode is the XOR key for the current pass. It starts at 103, and once the first text
            // runs out the second pass switches it to 124.
            int mode = 103;
            pos++;
            String chunk = text.substring(pos, pos + step);
            int state = -1;
            while (true) {
                int branch = state;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int key = mode;
                boolean checkEnd = charCount > 1;
                while (true) {
                    if (checkEnd) {
                        if (charCount <= charIndex) {
                            // Each string is interned once its characters are done, so later
                            // equality checks against the table compare the same instances.
                            String decodedString = new String(chars).intern();
                            switch (branch) {
                                case 0:
                                    decoded[decodedCount++] = decodedString;
                                    // The stored string advances decodedCount. pos then jumps past
                                    // the chunk, and if text remains, the character there becomes
                                    // the next chunk length.
                                    if ((pos += step) < textLength) {
                                        step = text.charAt(pos);
                                        break;
                                    }
                                    break l1;
                                default:
                                    decoded[decodedCount++] = decodedString;
                                    if ((pos += step) < textLength) {
                                        step = text.charAt(pos);
                                        continue l1;
                                    }
                                    // When the first text runs out, the state is reset for a
                                    // second pass: length 26, position before the start, and
                                    // branch 0, which ends the whole loop once that pass is
                                    // exhausted.
                                    text = "";
                                    textLength = "".length();
                                    step = '\u001a';
                                    pos = -1;
                                    break;
                            }
                            mode = 124;
                            pos++;
                            chunk = text.substring(pos, pos + step);
                            state = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int xorKey = key;
                    char[] target = chars;
                    int targetIndex = charIndex;
                    while (true) {
                        char original = target[targetIndex];
                        int salt;
                        // The salt cycles through seven constants by position within the chunk, so
                        // characters 0, 7, 14 and so on share one salt.
                        switch (charIndex % 7) {
                            case 0:
                                salt = 104;
                                break;
                            case 1:
                                salt = 72;
                                break;
                            case 2:
                                salt = 23;
                                break;
                            case 3:
                                salt = 15;
                                break;
                            case 4:
                                salt = 56;
                                break;
                            case 5:
                                salt = 82;
                                break;
                            default:
                                salt = 45;
                                break;
                        }
                        // Each character is XORed with the pass key combined with its positional
                        // salt. The result overwrites the character in place.
                        target[targetIndex] = (char) (original ^ (xorKey ^ salt));
                        charIndex++;
                        if (key != 0) {
                            checkEnd = true;
                            break;
                        }
                        xorKey = key;
                        target = chars;
                        targetIndex = key;
                    }
                }
            }
        }
        // The table must be assigned before the key constants below, since each of them indexes
        // into it.
        stringTable = decoded;
        keyDepth = stringTable[128];
        keyShape = stringTable[130];
        keyEncoding = stringTable[32];
        keyLevel = stringTable[237];
        keyWidth = stringTable[337];
        keySeries = stringTable[300];
        keyImage = stringTable[155];
        keyBadge = stringTable[78];
        keyFont = stringTable[263];
        keyLimit = stringTable[325];
        keyLabel = stringTable[265];
        keyCaption = stringTable[285];
        keyStyle = stringTable[153];
        keyAxis = stringTable[175];
        keyRegion = stringTable[220];
        keyCount = stringTable[324];
        keyOrigin = stringTable[278];
        keyBorder = stringTable[270];
        keyMargin = stringTable[139];
        keyFilter = stringTable[104];
        keyHomeName = stringTable[226];
        keyRatio = stringTable[266];
        keyHeight = stringTable[256];
        keyEnd = stringTable[36];
        keySource = stringTable[231];
        keyLegend = stringTable[195];
        keyTrack = stringTable[126];
        keyFooter = stringTable[222];
        keyRoute = stringTable[223];
        keyTarget = stringTable[9];
        keyCategory = stringTable[343];
        keyPrefix = stringTable[44];
        keyUnit = stringTable[26];
        keyScale = stringTable[60];
        keyAlias = stringTable[135];
        keyTag = stringTable[160];
        keyAnchor = stringTable[189];
        keySuffix = stringTable[248];
        keyBaseName = stringTable[258];
        keyHeader = stringTable[16];
        keyInput = stringTable[225];
        keyIcon = stringTable[191];
        keyVersion = stringTable[54];
        keyPath = stringTable[291];
        keyRootName = stringTable[316];
        keyMode = stringTable[19];
        keyTheme = stringTable[271];
        keyMarker = stringTable[11];
        keyNote = stringTable[121];
        keyOffset = stringTable[286];
        keyGroup = stringTable[303];
        keyStep = stringTable[202];
        keyHint = stringTable[229];
        keyDataName = stringTable[234];
        keyPadding = stringTable[114];
        keyColor = stringTable[131];
        keyDetail = stringTable[102];
        keyOrder = stringTable[68];
        keyLayer = stringTable[305];
        keyOutput = stringTable[55];
        keyLocale = stringTable[83];
        keyGrid = stringTable[228];
        keyTitle = stringTable[272];
        keyStart = stringTable[43];
        keyName = stringTable[348];
        keyFlag = stringTable[65];
        keyKind = stringTable[198];
        // Default values follow. Several mutable fields get their starting values here instead of
        // in their declarations, and applyConfig may overwrite any of them later.
        frontWeight = 0.03;
        sideWeight = 0.01;
        topWeight = 0.05;
        backWeight = 1.0;
        bottomWeight = 0.05;
        // degToRad equals π/180, so this is the cosine of one degree.
        cosMinAngle = Math.cos(0.017453292519943295);
        thresholdList = new ArrayList<>();
        scaleList = new ArrayList<>();
        minWeight = 0.01;
        maxWeight = 0.01;
        smoothingEnabled = true;
        // These defaults use the same |cos| form that applyConfig produces, so a field has the
        // same meaning whether it came from here or from config.
        cosLimitA = Math.abs(Math.cos(0.8726646259971648));
        cosLimitB = Math.abs(Math.cos(0.8726646259971648));
        cosLimitC = Math.abs(Math.cos(0.3490658503988659));
        heightStep = 5.0;
        widthStep = 10.0;
        // Default buffer length. applyConfig can replace it only with a value stored as an
        // Integer.
        bufferSize = 8192;
        showGrid = false;
        showAxis = true;
        showLabels = true;
        showTicks = true;
        showLegend = true;
        gridCountX = 1;
        gridCountY = 1;
        gridCountZ = 1;
        gridCountW = 1;
        fadeA = 0.65;
        fadeB = 0.65;
        fadeC = 0.65;
        fadeD = 0.65;
        sampleA = 5;
        sampleB = 5;
        sampleC = 5;
        sampleD = 5;
        // tagGroups starts null, which turns tag grouping off until applyConfig sees its key.
        tagGroups = null;
        keyScales = new HashMap<>();
        keyRanges = new HashMap<>();
        snapStep = 0.01;
        snapTolerance = 0.01;
        fallbackRange = 0.02;
        // Symmetric bounds of ±0.05. applyConfig can overwrite them in place through a half-width
        // key, or replace the whole object through the special name in the bounds list.
        fallbackBounds = new Point22(-0.05, 0.05);
        rangeMargin = 0.05;
        lineWidth = 0.02;
        labelOffset = 0.02;
        tickSpacing = 0.02;
        minorTickSpacing = 0.02;
        majorFactor = 1.5;
        minorFactor = 1.5;
        innerRatio = 0.8;
        outerRatio = 0.8;
        startRatio = 1.5;
        endRatio = 2.5;
        leftRatio = 0.8;
        rightRatio = 2.0;
        topRatio = 1.5;
        bottomRatio = 1.5;
        upRatio = 0.8;
        downRatio = 0.8;
        frontLimit = 1.5;
        backLimit = 1.5;
        leftLimit = 1.5;
        rightLimit = 1.5;
        topLimit = 1.5;
        bottomLimit = 1.5;
        nearLimit = 1.5;
        farLimit = 1.5;
        unitFactor = 1.0;
        // In radians: 0.010000736613927507 × 180 / π is about 0.573 degrees. primaryAngleText
        // shows it as "0.573".
        yawStep = 0.010000736613927507;
        // This is exactly degToRad, one degree in radians. secondaryAngleText shows it as "1.0".
        pitchStep = 0.017453292519943295;
        panStep = 0.05;
        zoomStep = 0.005;
        rollStep = 0.010000736613927507;
        moveStep = 0.01;
        nudgeStep = 0.001;
        frameRate = 100;
        fontName = stringTable[30];
        colorName = stringTable[178];
        styleName = stringTable[57];
        themeName = stringTable[147];
        localeName = stringTable[69];
        modeName = stringTable[171];
        precisionDigits = 3;
        animateFlag = true;
        noiseAmount = 0.003;
        clipFlag = false;
        minLength = 5.0;
        maxLength = 20.0;
        lengthScale = 0.1;
        maxFrames = 60;
        gapRatio = 0.1;
        spanLength = 4.0;
        edgeRatio = 0.5;
        cellCountA = 5;
        cellCountB = 2;
        cellCountC = 5;
        cellCountD = 2;
        jitterAmount = 0.05;
        dampingAmount = 0.1;
        historyLimit = 100;
        // Float components, so green is at half strength and red and blue are zero. applyConfig
        // replaces it only when its colour key is present.
        backgroundColor = new Color(0.0F, 0.5F, 0.0F);
        keyListA = null;
        primaryConfig = null;
        keyListB = null;
        secondaryConfig = null;
        keyListC = null;
        tertiaryConfig = null;
        enabledA = true;
        enabledB = true;
        tolerance = 0.002;
        loadedConfig = new PropertyMap();
        keyNamesList = null;
        keyValueList = null;
        strictFlag = true;
        // Read once when the class loads. Nothing in this class reads the feature flag again, so
        // later changes to it are not seen here.
        debugFlag = FeatureFlags2.DebugMode.isEnabled();
        verboseFlag = false;
        registeredItems = new ArrayList<>();
        itemIndex = new HashMap<>();
        // Starts dirty, so the first findOtherItem call builds the index before using it.
        indexDirty = true;
    }

    /**
     * Returns the entry of thresholdList that sits at the first index where value <= the scaleList
     * threshold. If no threshold is large enough, it returns the last entry. Example: with
     * scaleList [1, 5] and thresholdList [0.1, 0.4], value 3 fails at index 0, passes at index 1
     * and gives 0.4, while value 9 passes nowhere and also gives 0.4. thresholdList must not be
     * empty when no threshold matches, or get(size - 1) throws.
     */
    public static double lookupScale(double value) {
        int[] cache = RouteName.getCache();
        int index = 0;
        Iterator iterator = scaleList.iterator();
        boolean checkNext = cache != null;
        while (true) {
            if (checkNext) {
                if (!iterator.hasNext()) {
                    return thresholdList.get(thresholdList.size() - 1).doubleValue();
                }
                checkNext = false;
                continue;
            }
            if (value <= (Double) iterator.next()) {
                return thresholdList.get(index).doubleValue();
            }
            index++;
            checkNext = true;
        }
    }

    /**
     * Builds a range centred on zero from lookupScale. Using the lists from the lookupScale
     * example, value 3 gives (-0.4, 0.4). A new Point22 is created on each call.
     */
    public static Point22 rangeFor(double value) {
        double scale = lookupScale(value);
        return new Point22(-scale, scale);
    }

    /**
     * Removes every occurrence of two marker strings from the table, in that order. Passing null
     * throws NullPointerException.
     */
    public static String stripMarkers(String s) {
        return s.replace(stringTable[100], "").replace(stringTable[304], "");
    }

    /**
     * Each hasMarker method checks one fixed table string with contains, so the match is
     * case-sensitive and null input throws.
     */
    public static boolean hasMarkerB(String s) {
        return s.contains(stringTable[334]);
    }

    public static boolean hasMarkerC(String s) {
        return s.contains(stringTable[176]);
    }

    public static boolean hasMarkerD(String s) {
        return s.contains(stringTable[89]);
    }

    public static boolean hasMarkerE(String s) {
        return s.contains(stringTable[320]);
    }

    public static boolean hasMarkerF(String s) {
        return s.contains(stringTable[338]);
    }

    public static boolean hasMarkerG(String s) {
        return s.contains(stringTable[236]);
    }

    public static boolean hasMarkerH(String s) {
        return s.contains(stringTable[15]);
    }

    public static boolean hasMarkerI(String s) {
        return s.contains(stringTable[206]);
    }

    /**
     * Decides whether tag belongs to the group named key. With grouping off (tagGroups null)
     * everything matches. A missing or empty group matches nothing. Otherwise the tag is compared
     * with each member ignoring case, and the first equal member returns true. The group name
     * itself is looked up with exact case.
     */
    private static boolean matchesTag(String key, String tag) {
        int[] cache = RouteName.getCache();
        if (tagGroups == null) {
            return true;
        }
        List list = tagGroups.get(key);
        if (CollectionUtil.isEmpty((Collection) list)) {
            return false;
        }
        Iterator iterator = list.iterator();
        boolean checkNext = cache != null;
        while (true) {
            if (checkNext) {
                if (!iterator.hasNext()) {
                    return false;
                }
                checkNext = false;
                continue;
            }
            if (((String) iterator.next()).equalsIgnoreCase(tag)) {
                return true;
            }
            checkNext = true;
        }
    }

    /**
     * A null item never matches, even when grouping is off. Otherwise the item's own tag is tested
     * with matchesTag.
     */
    public static boolean matchesItemTag(String key, ContourData item) {
        return item == null ? false : matchesTag(key, item.getTag());
    }

    /**
     * Collects the names of every group whose list contains tag. The comparison uses List.contains
     * and therefore exact case, unlike matchesTag. The order follows HashMap iteration, which is
     * unspecified. Returns null when grouping is off and an empty list when nothing matches.
     */
    public static List<String> tagsFor(String tag) {
        int[] cache = RouteName.getCache();
        if (tagGroups == null) {
            return null;
        }
        List list = new ArrayList<>();
        Iterator iterator = tagGroups.entrySet().iterator();
        boolean checkNext = cache != null;
        while (true) {
            if (checkNext) {
                if (!iterator.hasNext()) {
                    return list;
                }
                checkNext = false;
                continue;
            }
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            List value = (List) entry.getValue();
            // Empty groups are skipped, and so are groups that do not hold the tag.
            if (CollectionUtil.isEmpty((Collection) value) && cache != null || !value.contains(tag)) {
                checkNext = true;
                continue;
            }
            list.add(key);
            checkNext = true;
        }
    }

    /**
     * Only sets the flag; the next findOtherItem call does the rebuild work.
     */
    public static void markIndexDirty() {
        indexDirty = true;
    }

    /**
     * Rebuilds itemIndex from every item in every registered NodeTab, and does nothing if the
     * index is already current. Each item's role comes from one property, or from a second
     * property when the first is absent; a role equal to the item's own name counts as no role.
     * Items without a role are left out, and the flag is cleared only once every tab has been
     * scanned.
     */
    public static void rebuildIndex() {
        int[] cache = RouteName.getCache();
        if (!indexDirty) {
            return;
        }
        // The map is cleared first, so roles that no longer appear among the items do not survive
        // the rebuild.
        itemIndex.clear();
        Iterator iterTabs = registeredItems.iterator();
        boolean checkNext = cache != null;
        while (true) {
            if (checkNext) {
                if (!iterTabs.hasNext()) {
                    indexDirty = false;
                    return;
                }
                checkNext = false;
                continue;
            }
            NodeTab tab = (NodeTab) iterTabs.next();
            if (tab == null && cache != null) {
                checkNext = true;
                continue;
            }
            List shapes = tab.getItems();
            if (CollectionUtil.isEmpty((Collection) shapes) && cache != null) {
                checkNext = true;
                continue;
            }
            Iterator iterItems = shapes.iterator();
            boolean checkNextItem = cache != null;
            while (true) {
                if (checkNextItem) {
                    if (!iterItems.hasNext()) {
                        checkNext = true;
                        break;
                    }
                    checkNextItem = false;
                    continue;
                }
                ContourData item = (ContourData) iterItems.next();
                String role = (String) item.getProperty(stringTable[22]);
                if (role == null) {
                    role = (String) item.getProperty(stringTable[294]);
                    if (role != null && role.equals(item.getName())) {
                        role = null;
                    }
                }
                if (role == null && cache != null) {
                    checkNextItem = true;
                    continue;
                }
                // The two-slot array is created the first time a role is seen. Example: items A,
                // B, C sharing one role end as [A, C], because B fills slot 1 and C then
                // overwrites it.
                ContourData[] pair = itemIndex.get(role);
                if (pair == null) {
                    pair = new ContourData[]{null, null};
                    itemIndex.put(role, pair);
                }
                // Slot 0 is written only once per rebuild. Every later item with the same role
                // lands in slot 1.
                if (pair[0] == null) {
                    pair[0] = item;
                    if (cache != null) {
                        checkNextItem = true;
                        continue;
                    }
                }
                pair[1] = item;
                checkNextItem = true;
            }
        }
    }

    /**
     * Returns the partner of item in its role pair, rebuilding the index first if it is dirty. The
     * join key follows the same rule as rebuildIndex: a primary property, then a fallback that is
     * ignored when it equals the item's name. Returns null for a null item, a missing key or an
     * unknown key.
     */
    public static ContourData findOtherItem(ContourData item) {
        if (item == null) {
            return null;
        } else {
            if (indexDirty) {
                rebuildIndex();
            }

            String joinKey = (String) item.getProperty(stringTable[346]);
            if (joinKey == null) {
                joinKey = (String) item.getProperty(stringTable[129]);
                if (joinKey != null && joinKey.equals(item.getName())) {
                    joinKey = null;
                }
            }

            if (joinKey == null) {
                return null;
            } else {
                ContourData[] pair = itemIndex.get(joinKey);
                if (pair == null) {
                    return null;
                } else {
                    // Whichever slot does not hold item is returned. With pair [A, C], A gives C
                    // and C gives A. B, overwritten during the rebuild, is in neither slot, so it
                    // gets A from slot 0.
                    return pair[0] != item ? pair[0] : (pair[1] != item ? pair[1] : null);
                }
            }
        }
    }

    /**
     * Scans all registered items directly instead of using itemIndex, so it works even when the
     * index is stale. Keys must be equal with exact case, and there is no fallback property.
     * Returns null, not an empty list, when nothing matches.
     */
    public static List<ContourData> itemsByKey(String joinKey) {
        int[] cache = RouteName.getCache();
        List result = null;
        for (NodeTab tab : registeredItems) {
            if (tab == null && cache != null) {
                continue;
            }
            List items = tab.getItems();
            if (CollectionUtil.isEmpty((Collection) items) && cache != null) {
                continue;
            }
            Iterator iterItems = items.iterator();
            boolean checkNext = cache != null;
            while (true) {
                if (checkNext) {
                    if (!iterItems.hasNext()) {
                        break;
                    }
                    checkNext = false;
                    continue;
                }
                ContourData item = (ContourData) iterItems.next();
                String itemKey = (String) item.getProperty(stringTable[346]);
                if (itemKey != null && itemKey.equals(joinKey)) {
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(item);
                }
                checkNext = true;
            }
        }
        return result;
    }

    /**
     * Stores config as loadedConfig, then updates each field whose key is present and leaves
     * absent keys at their current values. The casts must match how values are stored: a Double
     * key holding an Integer throws ClassCastException, and a present key holding null throws on
     * unboxing. Any exception stops the method there, so keys handled later in the method are not
     * applied.
     */
    public static void applyConfig(PropertyMap config) {
        int[] cache = RouteName.getCache();
        loadedConfig = config;

        if (loadedConfig.containsKey(stringTable[344])) {
            dampingAmount = (Double) loadedConfig.get(stringTable[64]);
        }

        if (loadedConfig.containsKey(stringTable[243])) {
            // The value is in degrees and is stored as the absolute cosine of its radian value.
            // For example, 20 degrees is about 0.349 radians, which gives about 0.940.
            cosLimitB = Math.abs(Math.cos((Double) loadedConfig.get(stringTable[14]) * Math.PI / 180.0));
        }

        if (loadedConfig.containsKey(stringTable[163])) {
            cosLimitC = Math.abs(Math.cos((Double) loadedConfig.get(stringTable[217]) * Math.PI / 180.0));
        }

        if (loadedConfig.containsKey(stringTable[149])) {
            cosLimitA = Math.abs(Math.cos((Double) loadedConfig.get(stringTable[252]) * Math.PI / 180.0));
        }

        if (loadedConfig.containsKey(stringTable[12])) {
            widthStep = (Double) loadedConfig.get(stringTable[168]);
        }

        if (loadedConfig.containsKey(stringTable[317])) {
            heightStep = (Double) loadedConfig.get(stringTable[50]);
        }

        if (loadedConfig.containsKey(stringTable[292])) {
            showGrid = (Boolean) loadedConfig.get(stringTable[98]);
        }

        if (loadedConfig.containsKey(stringTable[177])) {
            // Integer fields need Integer values; a Double such as 8192.0 fails the cast.
            bufferSize = (Integer) loadedConfig.get(stringTable[213]);
        }

        if (loadedConfig.containsKey(stringTable[329])) {
            fallbackRange = (Double) loadedConfig.get(stringTable[86]);
        }

        // Writes into the existing fallbackBounds object instead of making a new one, so any
        // Point22 already returned by boundsForKey for a missing key changes as well. Example:
        // half-width 0.1 gives (-0.1, 0.1).
        if (loadedConfig.containsKey(stringTable[312])) {
            double halfWidth = (Double) loadedConfig.get(stringTable[315]);
            fallbackBounds.x = -halfWidth;
            fallbackBounds.y = halfWidth;
        }

        if (loadedConfig.containsKey(stringTable[18])) {
            // Degrees become radians here, so a value of 1 is stored as about 0.01745.
            yawStep = (Double) loadedConfig.get(stringTable[164]) * Math.PI / 180.0;
        }

        if (loadedConfig.containsKey(stringTable[299])) {
            pitchStep = (Double) loadedConfig.get(stringTable[287]) * Math.PI / 180.0;
        }

        if (loadedConfig.containsKey(stringTable[20])) {
            rangeMargin = (Double) loadedConfig.get(stringTable[215]);
        }

        if (loadedConfig.containsKey(stringTable[235])) {
            panStep = (Double) loadedConfig.get(stringTable[33]);
        }

        if (loadedConfig.containsKey(stringTable[245])) {
            zoomStep = (Double) loadedConfig.get(stringTable[111]);
        }

        if (loadedConfig.containsKey(stringTable[308])) {
            rollStep = (Double) loadedConfig.get(stringTable[96]) * Math.PI / 180.0;
        }

        if (loadedConfig.containsKey(stringTable[207])) {
            moveStep = (Double) loadedConfig.get(stringTable[79]);
        }

        if (loadedConfig.containsKey(stringTable[297])) {
            snapStep = (Double) loadedConfig.get(stringTable[3]);
        }

        if (loadedConfig.containsKey(stringTable[165])) {
            snapTolerance = (Double) loadedConfig.get(stringTable[148]);
        }

        if (loadedConfig.containsKey(stringTable[251])) {
            nudgeStep = (Double) loadedConfig.get(stringTable[70]);
        }

        if (loadedConfig.containsKey(stringTable[133])) {
            lineWidth = (Double) loadedConfig.get(stringTable[73]);
        }

        if (loadedConfig.containsKey(stringTable[150])) {
            labelOffset = (Double) loadedConfig.get(stringTable[196]);
        }

        if (loadedConfig.containsKey(stringTable[6])) {
            tickSpacing = (Double) loadedConfig.get(stringTable[301]);
        }

        if (loadedConfig.containsKey(stringTable[115])) {
            minorTickSpacing = (Double) loadedConfig.get(stringTable[31]);
        }

        if (loadedConfig.containsKey(stringTable[246])) {
            fontName = (String) loadedConfig.get(stringTable[288]);
        }

        if (loadedConfig.containsKey(stringTable[124])) {
            precisionDigits = (Integer) loadedConfig.get(stringTable[275]);
        }

        if (loadedConfig.containsKey(stringTable[112])) {
            noiseAmount = (Double) loadedConfig.get(stringTable[117]);
        }

        if (loadedConfig.containsKey(stringTable[88])) {
            lengthScale = (Double) loadedConfig.get(stringTable[156]);
        }

        if (loadedConfig.containsKey(stringTable[66])) {
            // Unlike the cast-based reads, these boolean and double reads go through PropertyMap
            // helpers and pass a default argument. clipFlag uses false; minLength and maxLength
            // pass their current values.
            clipFlag = loadedConfig.getBoolean(stringTable[21], false);
        }

        if (loadedConfig.containsKey(stringTable[90])) {
            minLength = loadedConfig.getDouble(stringTable[264], minLength);
        }

        if (loadedConfig.containsKey(stringTable[103])) {
            maxLength = loadedConfig.getDouble(stringTable[136], maxLength);
        }

        if (loadedConfig.containsKey(stringTable[242])) {
            maxFrames = (Integer) loadedConfig.get(stringTable[134]);
        }

        if (loadedConfig.containsKey(stringTable[200])) {
            gapRatio = (Double) loadedConfig.get(stringTable[17]);
        }

        if (loadedConfig.containsKey(stringTable[328])) {
            spanLength = (Double) loadedConfig.get(stringTable[322]);
        }

        if (loadedConfig.containsKey(stringTable[280])) {
            edgeRatio = (Double) loadedConfig.get(stringTable[24]);
        }

        if (loadedConfig.containsKey(stringTable[91])) {
            cellCountA = (Integer) loadedConfig.get(stringTable[331]);
        }

        if (loadedConfig.containsKey(stringTable[173])) {
            cellCountB = (Integer) loadedConfig.get(stringTable[269]);
        }

        if (loadedConfig.containsKey(stringTable[255])) {
            cellCountC = (Integer) loadedConfig.get(stringTable[58]);
        }

        if (loadedConfig.containsKey(stringTable[289])) {
            cellCountD = (Integer) loadedConfig.get(stringTable[142]);
        }

        if (loadedConfig.containsKey(stringTable[107])) {
            jitterAmount = (Double) loadedConfig.get(stringTable[259]);
        }

        if (loadedConfig.containsKey(stringTable[341])) {
            // The colour is read as a Color3f2 with a fallback argument, and its three float
            // components build an AWT Color. The Color constructor requires each component to be
            // within 0 to 1.
            Color3f2 c = loadedConfig.getAsOrDefault(
                    stringTable[166], Color3f2.class, new Color3f2(0.0F, 0.5882353F, 0.0F));
            backgroundColor = new Color(c.getX(), c.getY(), c.getZ());
        }

        if (loadedConfig.containsKey(stringTable[182])) {
            historyLimit = (Integer) loadedConfig.get(stringTable[283]);
        }

        if (loadedConfig.containsKey(stringTable[309])) {
            animateFlag = (Boolean) loadedConfig.get(stringTable[302]);
        }

        if (loadedConfig.containsKey(stringTable[199])) {
            majorFactor = (Double) loadedConfig.get(stringTable[159]);
        }

        if (loadedConfig.containsKey(stringTable[277])) {
            minorFactor = (Double) loadedConfig.get(stringTable[211]);
        }

        if (loadedConfig.containsKey(stringTable[239])) {
            innerRatio = (Double) loadedConfig.get(stringTable[122]);
        }

        if (loadedConfig.containsKey(stringTable[186])) {
            outerRatio = (Double) loadedConfig.get(stringTable[261]);
        }

        if (loadedConfig.containsKey(stringTable[306])) {
            startRatio = (Double) loadedConfig.get(stringTable[345]);
        }

        if (loadedConfig.containsKey(stringTable[262])) {
            endRatio = (Double) loadedConfig.get(stringTable[145]);
        }

        if (loadedConfig.containsKey(stringTable[123])) {
            leftRatio = (Double) loadedConfig.get(stringTable[193]);
        }

        if (loadedConfig.containsKey(stringTable[118])) {
            rightRatio = (Double) loadedConfig.get(stringTable[209]);
        }

        if (loadedConfig.containsKey(stringTable[307])) {
            topRatio = (Double) loadedConfig.get(stringTable[137]);
        }

        if (loadedConfig.containsKey(stringTable[208])) {
            bottomRatio = (Double) loadedConfig.get(stringTable[340]);
        }

        if (loadedConfig.containsKey(stringTable[127])) {
            upRatio = (Double) loadedConfig.get(stringTable[108]);
        }

        if (loadedConfig.containsKey(stringTable[290])) {
            downRatio = (Double) loadedConfig.get(stringTable[342]);
        }

        if (loadedConfig.containsKey(stringTable[190])) {
            frontLimit = (Double) loadedConfig.get(stringTable[347]);
        }

        if (loadedConfig.containsKey(stringTable[257])) {
            backLimit = (Double) loadedConfig.get(stringTable[330]);
        }

        if (loadedConfig.containsKey(stringTable[63])) {
            leftLimit = (Double) loadedConfig.get(stringTable[81]);
        }

        if (loadedConfig.containsKey(stringTable[40])) {
            rightLimit = (Double) loadedConfig.get(stringTable[197]);
        }

        if (loadedConfig.containsKey(stringTable[47])) {
            topLimit = (Double) loadedConfig.get(stringTable[59]);
        }

        if (loadedConfig.containsKey(stringTable[293])) {
            bottomLimit = (Double) loadedConfig.get(stringTable[62]);
        }

        if (loadedConfig.containsKey(stringTable[1])) {
            nearLimit = (Double) loadedConfig.get(stringTable[61]);
        }

        if (loadedConfig.containsKey(stringTable[85])) {
            farLimit = (Double) loadedConfig.get(stringTable[276]);
        }

        if (loadedConfig.containsKey(stringTable[240])) {
            unitFactor = (Double) loadedConfig.get(stringTable[274]);
        }

        if (loadedConfig.containsKey(stringTable[335])) {
            strictFlag = (Boolean) loadedConfig.get(stringTable[201]);
        }

        if (loadedConfig.containsKey(stringTable[140])) {
            frontWeight = (Double) loadedConfig.get(stringTable[46]);
        }

        if (loadedConfig.containsKey(stringTable[253])) {
            sideWeight = (Double) loadedConfig.get(stringTable[110]);
        }

        if (loadedConfig.containsKey(stringTable[314])) {
            topWeight = (Double) loadedConfig.get(stringTable[216]);
        }

        if (loadedConfig.containsKey(stringTable[105])) {
            backWeight = (Double) loadedConfig.get(stringTable[332]);
        }

        if (loadedConfig.containsKey(stringTable[323])) {
            minWeight = (Double) loadedConfig.get(stringTable[152]);
        }

        if (loadedConfig.containsKey(stringTable[97])) {
            maxWeight = (Double) loadedConfig.get(stringTable[29]);
        }

        if (loadedConfig.containsKey(stringTable[284])) {
            showAxis = loadedConfig.getBoolean(stringTable[48], true);
        }

        if (loadedConfig.containsKey(stringTable[188])) {
            showLabels = loadedConfig.getBoolean(stringTable[71], true);
        }

        if (loadedConfig.containsKey(stringTable[109])) {
            showTicks = loadedConfig.getBoolean(stringTable[172], true);
        }

        if (loadedConfig.containsKey(stringTable[279])) {
            showLegend = loadedConfig.getBoolean(stringTable[250], true);
        }

        if (loadedConfig.containsKey(stringTable[53])) {
            gridCountX = (Integer) loadedConfig.get(stringTable[298]);
        }

        if (loadedConfig.containsKey(stringTable[27])) {
            gridCountY = (Integer) loadedConfig.get(stringTable[241]);
        }

        if (loadedConfig.containsKey(stringTable[8])) {
            gridCountZ = (Integer) loadedConfig.get(stringTable[233]);
        }

        if (loadedConfig.containsKey(stringTable[116])) {
            gridCountW = (Integer) loadedConfig.get(stringTable[2]);
        }

        if (loadedConfig.containsKey(stringTable[7])) {
            fadeA = (Double) loadedConfig.get(stringTable[99]);
        }

        if (loadedConfig.containsKey(stringTable[106])) {
            fadeB = (Double) loadedConfig.get(stringTable[49]);
        }

        if (loadedConfig.containsKey(stringTable[313])) {
            fadeC = (Double) loadedConfig.get(stringTable[321]);
        }

        if (loadedConfig.containsKey(stringTable[125])) {
            fadeD = (Double) loadedConfig.get(stringTable[37]);
        }

        if (loadedConfig.containsKey(stringTable[167])) {
            sampleA = (Integer) loadedConfig.get(stringTable[143]);
        }

        if (loadedConfig.containsKey(stringTable[336])) {
            sampleB = (Integer) loadedConfig.get(stringTable[180]);
        }

        if (loadedConfig.containsKey(stringTable[77])) {
            sampleC = (Integer) loadedConfig.get(stringTable[267]);
        }

        if (loadedConfig.containsKey(stringTable[203])) {
            sampleD = (Integer) loadedConfig.get(stringTable[204]);
        }

        if (loadedConfig.containsKey(stringTable[210])) {
            enabledB = loadedConfig.getBoolean(stringTable[94], false);
        }

        if (loadedConfig.containsKey(stringTable[295])) {
            tolerance = (Double) loadedConfig.get(stringTable[212]);
        }

        if (loadedConfig.containsKey(stringTable[174])) {
            verboseFlag = loadedConfig.getBoolean(stringTable[23], false);
        }

        // Tag groups are rebuilt from scratch whenever this key is present, so groups from an
        // earlier call are dropped. Each entry must give exactly two parts: one labelled line
        // supplies the group name (hint) and the other supplies a list of tags. An entry missing
        // either part adds nothing.
        if (loadedConfig.containsKey(stringTable[281])) {
            tagGroups = new HashMap<>();
            String[] items = ((String) loadedConfig.get(stringTable[56])).split("");
            if (items != null) {
                int length = items.length;
                int i = 0;
                boolean checkBound;
                if (cache == null) {
                    int count = Counter2.getCount();
                    count++;
                    Counter2.setCount(count);
                    checkBound = false;
                } else {
                    checkBound = true;
                }
                while (true) {
                    if (checkBound) {
                        if (i >= length) {
                            break;
                        }
                        checkBound = false;
                    } else {
                        String part = items[i];
                        if (!CollectionUtil.isNullOrEmpty(part) || cache == null) {
                            String[] parts = part.split("");
                            if (parts != null && (parts.length == 2 || cache == null)) {
                                String hint = null;
                                String keys = null;
                                for (int j = 0; j < 2; j++) {
                                    String line = parts[j].trim();
                                    if (line.contains("") || cache == null) {
                                        if (line.toLowerCase().startsWith(stringTable[221])) {
                                            String[] kv = line.split("");
                                            // A part whose label does not match is skipped without
                                            // setting hint. The tags line is looked for in the
                                            // other part.
                                            if (kv.length != 2 || !kv[0].trim().equalsIgnoreCase(stringTable[45])) {
                                                continue;
                                            }
                                            hint = kv[1].trim();
                                            if (cache != null) {
                                                continue;
                                            }
                                        }
                                        if (line.toLowerCase().startsWith(stringTable[82])) {
                                            String[] kv = line.split("");
                                            if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(stringTable[51])) {
                                                keys = kv[1].trim();
                                            }
                                        }
                                    }
                                }
                                // A group is stored only when both the name and the tag list are
                                // non-empty. If the tag text lacks the separator, one is appended
                                // before splitting.
                                if (!CollectionUtil.isNullOrEmpty(hint) && (!CollectionUtil.isNullOrEmpty(keys) || cache == null)) {
                                    if (!keys.contains("")) {
                                        keys = keys + "";
                                    }
                                    String[] keyParts = keys.split("");
                                    if (keyParts != null && (keyParts.length != 0 || cache == null)) {
                                        List tagList = new ArrayList<>();
                                        int tagsLength = keyParts.length;
                                        int k = 0;
                                        boolean checkTag = cache != null;
                                        while (true) {
                                            if (checkTag) {
                                                if (k >= tagsLength) {
                                                    // The trimmed tags are stored under the group name.
                                                    // A later entry with the same name replaces the
                                                    // earlier list.
                                                    if (!CollectionUtil.isEmpty((Collection) tagList)) {
                                                        tagGroups.put(hint, tagList);
                                                    }
                                                    break;
                                                }
                                                checkTag = false;
                                            } else {
                                                tagList.add(keyParts[k].trim());
                                                k++;
                                                checkTag = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        i++;
                        checkBound = true;
                    }
                }
            }
        }

        // Parses a list of key names with optional values. Every value starts as a default string
        // from the table. An item containing the marker is split into a trimmed name, and a value
        // is taken when the second half starts with a prefix; the value is the text after that
        // prefix, trimmed. Items without the marker become the name unchanged.
        if (loadedConfig.containsKey(stringTable[161])) {
            String[] items = ((String) loadedConfig.get(stringTable[214])).split("");
            keyNamesList = new String[items.length];
            keyValueList = new String[items.length];
            int i = 0;
            boolean checkBound = cache != null;
            while (true) {
                if (checkBound) {
                    if (i >= keyValueList.length) {
                        int n = 0;
                        boolean checkName = cache != null;
                        while (true) {
                            if (checkName) {
                                if (n >= keyNamesList.length) {
                                    ContourData.keyNames = keyNamesList;
                                    ContourData.keyValues = keyValueList;
                                    // The parsed arrays are published to ContourData's static
                                    // fields, and the first name becomes the default key name. The
                                    // arrays are shared, not copied.
                                    ContourData.defaultKeyName = keyNamesList[0];
                                    break;
                                }
                                checkName = false;
                            } else {
                                String key = items[n].trim();
                                if (key.contains(stringTable[183])) {
                                    String[] parts = key.split(stringTable[72]);
                                    keyNamesList[n] = parts[0].trim();
                                    if (parts[1].trim().startsWith(stringTable[92])) {
                                        keyValueList[n] = parts[1].substring(stringTable[238].length()).trim();
                                        if (cache == null) {
                                            keyNamesList[n] = key;
                                        }
                                    }
                                } else {
                                    keyNamesList[n] = key;
                                }
                                n++;
                                checkName = true;
                            }
                        }
                        break;
                    }
                    checkBound = false;
                } else {
                    keyValueList[i] = stringTable[162];
                    i++;
                    checkBound = true;
                }
            }
        }

        // The three nested maps are each filled by the same four kinds of key: a split values
        // array, text handed to parse2, a list parsed by TextParser, and a single parsed node.
        // Each map is created on first use and is not cleared between calls.
        if (loadedConfig.containsKey(stringTable[101])) {
            if (primaryConfig == null) {
                primaryConfig = new PropertyMap();
            }
            primaryConfig.put(stringTable[119], ((String) loadedConfig.get(stringTable[42])).split(""));
        }

        if (loadedConfig.containsKey(stringTable[25])) {
            if (primaryConfig == null) {
                primaryConfig = new PropertyMap();
            }
            primaryConfig.parse2((String) loadedConfig.get(stringTable[205]));
        }

        if (loadedConfig.containsKey(stringTable[310])) {
            if (primaryConfig == null) {
                primaryConfig = new PropertyMap();
            }
            String configList = (String) loadedConfig.get(stringTable[34]);
            if (configList != null) {
                // TextParser turns the text into a list of PropertyMaps, stored under a shared
                // table key. primaryList and its siblings read it from there. A null text leaves
                // the previous list in place.
                ArrayList configurationList = TextParser.parseConfigList(configList);
                primaryConfig.put(stringTable[244], configurationList);
            }
        }

        if (loadedConfig.containsKey(stringTable[218])) {
            // The node is parsed before the map is created, so a parsing exception leaves
            // primaryConfig as it was.
            PropertyMap node = TextParser.parseConfigNode((String) loadedConfig.get(stringTable[41]));
            if (primaryConfig == null) {
                primaryConfig = new PropertyMap();
            }
            primaryConfig.put(stringTable[0], node);
        }

        if (loadedConfig.containsKey(stringTable[169])) {
            // The key list replaces any earlier array outright.
            keyListA = ((String) loadedConfig.get(stringTable[268])).split("");
        }

        if (loadedConfig.containsKey(stringTable[35])) {
            if (secondaryConfig == null) {
                secondaryConfig = new PropertyMap();
            }
            secondaryConfig.put(stringTable[119], ((String) loadedConfig.get(stringTable[311])).split(""));
        }

        if (loadedConfig.containsKey(stringTable[227])) {
            if (secondaryConfig == null) {
                secondaryConfig = new PropertyMap();
            }
            secondaryConfig.parse2((String) loadedConfig.get(stringTable[247]));
        }

        if (loadedConfig.containsKey(stringTable[326])) {
            if (secondaryConfig == null) {
                secondaryConfig = new PropertyMap();
            }
            String configList = (String) loadedConfig.get(stringTable[296]);
            if (configList != null) {
                ArrayList configurationList = TextParser.parseConfigList(configList);
                secondaryConfig.put(stringTable[244], configurationList);
            }
        }

        if (loadedConfig.containsKey(stringTable[194])) {
            PropertyMap node = TextParser.parseConfigNode((String) loadedConfig.get(stringTable[249]));
            if (secondaryConfig == null) {
                secondaryConfig = new PropertyMap();
            }
            secondaryConfig.put(stringTable[0], node);
        }

        if (loadedConfig.containsKey(stringTable[282])) {
            keyListB = ((String) loadedConfig.get(stringTable[76])).split("");
        }

        if (loadedConfig.containsKey(stringTable[93])) {
            if (tertiaryConfig == null) {
                tertiaryConfig = new PropertyMap();
            }
            tertiaryConfig.put(stringTable[119], ((String) loadedConfig.get(stringTable[95])).split(""));
        }

        if (loadedConfig.containsKey(stringTable[230])) {
            if (tertiaryConfig == null) {
                tertiaryConfig = new PropertyMap();
            }
            tertiaryConfig.parse2((String) loadedConfig.get(stringTable[318]));
        }

        if (loadedConfig.containsKey(stringTable[185])) {
            if (tertiaryConfig == null) {
                tertiaryConfig = new PropertyMap();
            }
            String configList = (String) loadedConfig.get(stringTable[5]);
            if (configList != null) {
                ArrayList configurationList = TextParser.parseConfigList(configList);
                tertiaryConfig.put(stringTable[244], configurationList);
            }
        }

        if (loadedConfig.containsKey(stringTable[158])) {
            PropertyMap node = TextParser.parseConfigNode((String) loadedConfig.get(stringTable[192]));
            if (tertiaryConfig == null) {
                tertiaryConfig = new PropertyMap();
            }
            tertiaryConfig.put(stringTable[0], node);
        }

        if (loadedConfig.containsKey(stringTable[113])) {
            keyListC = ((String) loadedConfig.get(stringTable[74])).split("");
        }

        // Seven offsets symmetric about zero, scaled by nudgeStep: -30, -10, -1, 0, 1, 10 and 30
        // steps. With the default 0.001 they are -0.03, -0.01, -0.001, 0, 0.001, 0.01 and 0.03.
        // This runs after nudgeStep has been updated above.
        offsetBox = new ColorScale(
                -30.0F * (float) nudgeStep, -10.0F * (float) nudgeStep, -(float) nudgeStep,
                0.0F, (float) nudgeStep, 10.0F * (float) nudgeStep, 30.0F * (float) nudgeStep
        );

        // Both lists are cleared together and rebuilt from threshold/scale pairs. Each pair needs
        // both labelled parts; a pair missing either keeps its infinite placeholder and is
        // dropped. Insertion keeps scaleList ascending so lookupScale can stop at the first
        // threshold that is not exceeded.
        if (loadedConfig.containsKey(stringTable[219])) {
            scaleList.clear();
            thresholdList.clear();
            String[] pairs = ((String) loadedConfig.get(stringTable[224])).split("");
            if (pairs != null) {
                int numPairs = pairs.length;
                int i = 0;
                boolean checkBound = cache != null;
                while (true) {
                    if (checkBound) {
                        if (i >= numPairs) {
                            break;
                        }
                        checkBound = false;
                    } else {
                        String pair = pairs[i];
                        if (!CollectionUtil.isNullOrEmpty(pair) || cache == null) {
                            String[] kv = pair.split("");
                            if (kv != null && (kv.length == 2 || cache == null)) {
                                double threshold = Double.POSITIVE_INFINITY;
                                double scale = Double.POSITIVE_INFINITY;
                                int j = 0;
                                boolean checkPart = cache != null;
                                while (true) {
                                    if (checkPart) {
                                        if (j >= 2) {
                                            if (threshold != Double.POSITIVE_INFINITY
                                                    && (scale != Double.POSITIVE_INFINITY || cache == null)) {
                                                int insertIndex = -1;
                                                int k = 0;
                                                boolean checkInsert = cache != null;
                                                while (true) {
                                                    if (!checkInsert) {
                                                        // Finds the first stored threshold larger than the
                                                        // new one. Equal thresholds therefore go after
                                                        // existing ones. Example: inserting 3 into [1, 5]
                                                        // gives index 1 and [1, 3, 5]; inserting 5 appends
                                                        // after the existing 5.
                                                        if (!(threshold < scaleList.get(k).doubleValue())) {
                                                            k++;
                                                            checkInsert = true;
                                                            continue;
                                                        }
                                                        insertIndex = k;
                                                        if (cache == null) {
                                                            k++;
                                                            checkInsert = true;
                                                            continue;
                                                        }
                                                    } else if (k < scaleList.size()) {
                                                        checkInsert = false;
                                                        continue;
                                                    }
                                                    if (insertIndex != -1) {
                                                        // The threshold and its scale are inserted at the
                                                        // same index to keep the two lists parallel. When no
                                                        // larger threshold exists, both are appended at the
                                                        // end instead.
                                                        scaleList.add(insertIndex, Double.valueOf(threshold));
                                                        thresholdList.add(insertIndex, Double.valueOf(scale));
                                                        if (cache != null) {
                                                            break;
                                                        }
                                                    }
                                                    scaleList.add(Double.valueOf(threshold));
                                                    thresholdList.add(Double.valueOf(scale));
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                        checkPart = false;
                                    } else {
                                        String part = kv[j].trim();
                                        parsePart:
                                        {
                                            if (part.contains("") || cache == null) {
                                                if (part.toLowerCase().startsWith(stringTable[39])) {
                                                    String[] tokens = part.split("");
                                                    if (tokens.length != 2 || !tokens[0].trim().equalsIgnoreCase(stringTable[144])) {
                                                        break parsePart;
                                                    }
                                                    // Double.parseDouble throws NumberFormatException on
                                                    // non-numeric text, which aborts the rest of
                                                    // applyConfig.
                                                    threshold = Double.parseDouble(tokens[1].trim());
                                                    if (cache != null) {
                                                        break parsePart;
                                                    }
                                                }
                                                if (part.toLowerCase().startsWith(stringTable[146])) {
                                                    String[] tokens = part.split("");
                                                    if (tokens.length == 2 && tokens[0].trim().equalsIgnoreCase(stringTable[187])) {
                                                        scale = Double.parseDouble(tokens[1].trim());
                                                    }
                                                }
                                            }
                                        }
                                        j++;
                                        checkPart = true;
                                    }
                                }
                            }
                        }
                        i++;
                        checkBound = true;
                    }
                }
            }
        }

        // Replaces keyScales with name/distance pairs. The names are lowercased for
        // case-insensitive lookup in scaleFor, and a pair needs both a name and a finite distance
        // to be kept.
        if (loadedConfig.containsKey(stringTable[151])) {
            keyScales.clear();
            String[] entries = ((String) loadedConfig.get(stringTable[154])).split("");
            if (entries != null) {
                int entriesLength = entries.length;
                int i = 0;
                boolean checkBound = cache != null;
                while (true) {
                    if (checkBound) {
                        if (i >= entriesLength) {
                            break;
                        }
                        checkBound = false;
                    } else {
                        String entry = entries[i];
                        if (!CollectionUtil.isNullOrEmpty(entry) || cache == null) {
                            String[] parts = entry.split("");
                            if (parts != null && (parts.length == 2 || cache == null)) {
                                String item = null;
                                double distance = Double.POSITIVE_INFINITY;
                                for (int j = 0; j < 2; j++) {
                                    String part = parts[j].trim();
                                    if (part.contains("") || cache == null) {
                                        if (part.toLowerCase().startsWith(stringTable[13])) {
                                            String[] entryParts = part.split("");
                                            if (entryParts.length != 2 || !entryParts[0].trim().equalsIgnoreCase(stringTable[28])) {
                                                continue;
                                            }
                                            item = entryParts[1].trim();
                                            if (cache != null) {
                                                continue;
                                            }
                                        }
                                        if (part.toLowerCase().startsWith(stringTable[187])) {
                                            String[] entryParts = part.split("");
                                            if (entryParts.length == 2 && entryParts[0].trim().equalsIgnoreCase(stringTable[187])) {
                                                distance = Double.parseDouble(entryParts[1].trim());
                                            }
                                        }
                                    }
                                }
                                if (!CollectionUtil.isNullOrEmpty(item) && (distance != Double.POSITIVE_INFINITY || cache == null)) {
                                    keyScales.put(item.toLowerCase(), distance);
                                }
                            }
                        }
                        i++;
                        checkBound = true;
                    }
                }
            }
        }

        // Replaces keyRanges with name/bounds pairs. The bounds text holds two numbers separated
        // by a space, which become the x and y of a Point22. This is the last block, so returning
        // at the end of its loop ends applyConfig.
        if (loadedConfig.containsKey(stringTable[157])) {
            keyRanges.clear();
            String[] entries = ((String) loadedConfig.get(stringTable[260])).split("");
            if (entries != null) {
                int entriesLength = entries.length;
                int i = 0;
                boolean checkBound = cache != null;
                while (true) {
                    if (checkBound) {
                        if (i >= entriesLength) {
                            return;
                        }
                        checkBound = false;
                    } else {
                        String entry = entries[i];
                        if (!CollectionUtil.isNullOrEmpty(entry) || cache == null) {
                            String[] parts = entry.split("");
                            if (parts != null && (parts.length == 2 || cache == null)) {
                                String name = null;
                                Point22 bounds = null;
                                for (int j = 0; j < 2; j++) {
                                    String part = parts[j].trim();
                                    if (part.contains("") || cache == null) {
                                        if (part.toLowerCase().startsWith(stringTable[28])) {
                                            String[] labelParts = part.split("");
                                            if (labelParts.length != 2 || !labelParts[0].trim().equalsIgnoreCase(stringTable[28])) {
                                                continue;
                                            }
                                            name = labelParts[1].trim();
                                            if (cache != null) {
                                                continue;
                                            }
                                        }
                                        if (part.toLowerCase().startsWith(stringTable[187])) {
                                            String[] valueParts = part.split("");
                                            if (valueParts.length == 2 && valueParts[0].trim().equalsIgnoreCase(stringTable[187])) {
                                                // Fewer than two space-separated numbers throws
                                                // ArrayIndexOutOfBoundsException, and extra numbers
                                                // are ignored.
                                                String[] numbers = valueParts[1].trim().split(" ");
                                                bounds = new Point22(
                                                        Double.parseDouble(numbers[0].trim()),
                                                        Double.parseDouble(numbers[1].trim())
                                                );
                                            }
                                        }
                                    }
                                }
                                if (!CollectionUtil.isNullOrEmpty(name) && (bounds != null || cache == null)) {
                                    // One special name sets fallbackBounds instead of adding a map
                                    // entry. The new object replaces the old one, so Point22
                                    // references handed out earlier no longer follow later
                                    // changes.
                                    if (stringTable[184].equalsIgnoreCase(name)) {
                                        fallbackBounds = bounds;
                                        if (cache == null) {
                                            keyRanges.put(name.toLowerCase(), bounds);
                                        }
                                    } else {
                                        keyRanges.put(name.toLowerCase(), bounds);
                                    }
                                }
                            }
                        }
                        i++;
                        checkBound = true;
                    }
                }
            }
        }
    }

    /**
     * Returns the distance configured for key, ignoring case, or fallbackRange (default 0.02) when
     * key is null or unknown.
     */
    public static double scaleFor(String key) {
        if (key == null) {
            return fallbackRange;
        } else {
            String normalized = key.toLowerCase();
            return keyScales.containsKey(normalized) ? keyScales.get(normalized).doubleValue() : fallbackRange;
        }
    }

    /**
     * Builds a range centred on zero from scaleFor. With no entries configured this gives (-0.02,
     * 0.02).
     */
    public static Point22 rangeForKey(String key) {
        double scale = scaleFor(key);
        return new Point22(-scale, scale);
    }

    /**
     * Returns the stored Point22 itself, not a copy, so a caller that changes it alters the stored
     * bounds or the shared fallback.
     */
    public static Point22 boundsForKey(String key) {
        if (key == null) {
            return fallbackBounds;
        } else {
            String normalized = key.toLowerCase();
            return !keyRanges.containsKey(normalized) ? fallbackBounds : keyRanges.get(normalized);
        }
    }

    /**
     * The primary accessors read primaryConfig and return null, 18 or true while it has not been
     * created.
     */
    public static String[] primaryValues() {
        return primaryConfig == null ? null : (String[]) primaryConfig.get(stringTable[119]);
    }

    /**
     * The count text goes through Integer.parseInt, so non-numeric text throws
     * NumberFormatException. A missing map or key gives 18.
     */
    public static int primaryCount() {
        if (primaryConfig == null) {
            return 18;
        } else if (primaryConfig.containsKey(stringTable[232])) {
            return Integer.parseInt((String) primaryConfig.get(stringTable[10]));
        } else {
            return 18;
        }
    }

    /**
     * True unless the stored text equals one table string, ignoring case. A missing map or key
     * also gives true.
     */
    public static boolean primaryFlag() {
        if (primaryConfig == null) {
            return true;
        } else {
            return primaryConfig.containsKey(stringTable[170]) ? !((String) primaryConfig
                    .get(stringTable[170])).equalsIgnoreCase(stringTable[75]) : true;
        }
    }

    public static String primaryName() {
        return primaryConfig == null ? null : (String) primaryConfig.get(stringTable[181]);
    }

    public static ArrayList<PropertyMap> primaryList() {
        return primaryConfig == null ? null : (ArrayList) primaryConfig.get(stringTable[244]);
    }

    public static PropertyMap primaryConfigGet() {
        return primaryConfig == null ? null : (PropertyMap) primaryConfig.get(stringTable[0]);
    }

    /**
     * The secondary accessors read tertiaryConfig, which applyConfig fills from the third group of
     * config keys.
     */
    public static String[] secondaryValues() {
        return tertiaryConfig == null ? null : (String[]) tertiaryConfig.get(stringTable[84]);
    }

    /**
     * Same rules as primaryCount: 18 when the map or key is missing, otherwise the parsed integer.
     */
    public static int secondaryCount() {
        if (tertiaryConfig == null) {
            return 18;
        } else if (tertiaryConfig.containsKey(stringTable[10])) {
            return Integer.parseInt((String) tertiaryConfig.get(stringTable[10]));
        } else {
            return 18;
        }
    }

    public static boolean secondaryFlag() {
        if (tertiaryConfig == null) {
            return true;
        } else {
            return tertiaryConfig.containsKey(stringTable[87]) ? !((String) tertiaryConfig
                    .get(stringTable[170])).equalsIgnoreCase(stringTable[4]) : true;
        }
    }

    public static String secondaryName() {
        return tertiaryConfig == null ? null : (String) tertiaryConfig.get(stringTable[181]);
    }

    public static ArrayList<PropertyMap> secondaryList() {
        return tertiaryConfig == null ? null : (ArrayList) tertiaryConfig.get(stringTable[244]);
    }

    public static PropertyMap secondaryConfigGet() {
        return tertiaryConfig == null ? null : (PropertyMap) tertiaryConfig.get(stringTable[0]);
    }

    /**
     * The tertiary accessors read secondaryConfig, which applyConfig fills from the second group
     * of config keys.
     */
    public static String[] tertiaryValues() {
        return secondaryConfig == null ? null : (String[]) secondaryConfig.get(stringTable[119]);
    }

    public static int tertiaryCount() {
        if (secondaryConfig == null) {
            return 18;
        } else if (secondaryConfig.containsKey(stringTable[10])) {
            return Integer.parseInt((String) secondaryConfig.get(stringTable[10]));
        } else {
            return 18;
        }
    }

    public static boolean tertiaryFlag() {
        if (secondaryConfig == null) {
            return true;
        } else {
            return secondaryConfig.containsKey(stringTable[170]) ? !((String) secondaryConfig
                    .get(stringTable[170])).equalsIgnoreCase(stringTable[75]) : true;
        }
    }

    public static String tertiaryName() {
        return secondaryConfig == null ? null : (String) secondaryConfig.get(stringTable[120]);
    }

    public static ArrayList<PropertyMap> tertiaryList() {
        return secondaryConfig == null ? null : (ArrayList) secondaryConfig.get(stringTable[254]);
    }

    public static PropertyMap tertiaryConfigGet() {
        return secondaryConfig == null ? null : (PropertyMap) secondaryConfig.get(stringTable[327]);
    }

    /**
     * Converts yawStep to degrees rounded to three decimals. The 1000L factor and the two
     * divisions by 1000 cancel, leaving round(degrees × 1000) / 1000. The default gives "0.573".
     */
    public static String primaryAngleText() {
        double degrees = 1000L * Math.round(yawStep * 180.0 / Math.PI * 1000.0) / 1000.0 / 1000.0;
        return degrees + "";
    }

    public static String secondaryAngleText() {
        double degrees = 1000L * Math.round(pitchStep * 180.0 / Math.PI * 1000.0) / 1000.0 / 1000.0;
        return degrees + "";
    }

    public static String rangeTextForKey(String key) {
        return formatRange(rangeForKey(key));
    }

    public static String boundsTextForKey(String key) {
        return formatRange(boundsForKey(key));
    }

    /**
     * Returns empty text for null. A range centred on zero is shown once, as its magnitude between
     * a prefix and suffix. Other ranges show y, a separator, then x. Values are printed in
     * thousandths as whole numbers, so (-0.02, 0.02) shows 20, and (-0.05, 0.1) shows 100, then
     * -50.
     */
    public static String formatRange(Point22 range) {
        int[] cache = RouteName.getCache();
        String result = "";

        if (range == null) {
            return result;
        }
        // Uses exact floating-point equality, so bounds that are only nearly symmetric take the
        // two-value form.
        if (range.x == -range.y) {
            result = stringTable[138]
                    + (int) (1000L * Math.round(Math.abs(range.x) * 1000.0) / 1000.0F)
                    + stringTable[52];
            if (cache != null) {
                return result;
            }
        }

        // y is printed before x, so a range such as (-0.05, 0.1) reads as 100 followed by -50.
        result = (int) (1000L * Math.round(range.y * 1000.0) / 1000.0F) + stringTable[141]
                + (int) (1000L * Math.round(range.x * 1000.0) / 1000.0F) + stringTable[52];
        return result;
    }

    public static String rangeMarginText() {
        return formatNumber(rangeMargin);
    }

    public static String lineWidthText() {
        // Despite its name this method formats panStep, and tickSpacingText below formats
        // zoomStep. With the defaults they give 50 and 5.
        return formatNumber(panStep);
    }

    public static String tickSpacingText() {
        return formatNumber(zoomStep);
    }

    /**
     * The input goes through lookupScale's threshold table first, so the text shows the matching
     * scale, not the angle itself.
     */
    public static String formatAngle(double radians) {
        return formatRange(rangeFor(radians));
    }

    public static String moveStepText() {
        return formatNumber(moveStep);
    }

    /**
     * item must be non-null; its scale factor is shown in thousandths like the other numbers.
     */
    public static String formatItemFactor(ContourData item) {
        return formatNumber(item.getScaleFactor());
    }

    public static String snapToleranceText() {
        return formatNumber(snapTolerance);
    }

    public static String nudgeStepText() {
        return formatNumber(nudgeStep);
    }

    /**
     * Infinite values give empty text. Other values become whole thousandths plus a suffix from
     * the table, so 0.05 becomes 50 and 0.0004 rounds to 0. NaN rounds to 0 through Math.round.
     */
    public static String formatNumber(double value) {
        if (value != Double.POSITIVE_INFINITY && value != Double.NEGATIVE_INFINITY) {
            int rounded = (int) (1000L * Math.round(value * 1000.0) / 1000.0);
            return rounded + stringTable[319];
        } else {
            return "";
        }
    }

    /**
     * Same degree rounding as primaryAngleText, applied to rollStep. The default is the same value
     * as yawStep and also shows "0.573".
     */
    public static String rollStepText() {
        double degrees = 1000L * Math.round(rollStep * 180.0 / Math.PI * 1000.0) / 1000.0 / 1000.0;
        return degrees + "";
    }

    /**
     * Picks one of the three value sets by name. The hash code narrows the candidates and equals
     * confirms the match, so a colliding hash alone cannot select a branch. An unmatched name
     * falls to the default and returns the primary values. A null name throws NullPointerException
     * when hashCode is called.
     */
    public static String[] valuesForKey(String configKey) {
        byte choice = -1;
        switch(configKey.hashCode()) {
        case 1117485280:
            if (configKey.equals(stringTable[67])) {
                choice = 1;
            }
            break;
        case 2048542086:
            if (configKey.equals(stringTable[132])) {
                choice = 2;
            }
        }

        switch(choice) {
        case 0:
        default:
            return primaryValues();
        case 1:
            return secondaryValues();
        case 2:
            return tertiaryValues();
        }
    }

    /**
     * Same dispatch pattern: an unmatched name gives primaryFlag, and the other two names choose
     * the secondary or tertiary flag.
     */
    public static boolean flagForKey(String configKey) {
        byte choice = -1;
        switch(configKey.hashCode()) {
        case 1117485280:
            if (configKey.equals(stringTable[179])) {
                choice = 1;
            }
            break;
        case 2048542086:
            if (configKey.equals(stringTable[273])) {
                choice = 2;
            }
        }

        switch(choice) {
        case 0:
        default:
            return primaryFlag();
        case 1:
            return secondaryFlag();
        case 2:
            return tertiaryFlag();
        }
    }

    /**
     * Dispatches like the others, but its first case checks a different hash and table string. An
     * unmatched name gives primaryCount, which is 18 by default.
     */
    public static int countForKey(String configKey) {
        byte choice = -1;
        switch(configKey.hashCode()) {
        case 1708914125:
            if (configKey.equals(stringTable[339])) {
                choice = 1;
            }
            break;
        case 2048542086:
            if (configKey.equals(stringTable[132])) {
                choice = 2;
            }
        }

        switch(choice) {
        case 0:
        default:
            return primaryCount();
        case 1:
            return secondaryCount();
        case 2:
            return tertiaryCount();
        }
    }

    /**
     * nameForKey, listForKey and configForKey use the same two names and the same primary
     * fallback, so adding a fourth name means changing every dispatcher.
     */
    public static String nameForKey(String configKey) {
        byte choice = -1;
        switch(configKey.hashCode()) {
        case 1117485280:
            if (configKey.equals(stringTable[67])) {
                choice = 1;
            }
            break;
        case 2048542086:
            if (configKey.equals(stringTable[132])) {
                choice = 2;
            }
        }

        switch(choice) {
        case 0:
        default:
            return primaryName();
        case 1:
            return secondaryName();
        case 2:
            return tertiaryName();
        }
    }

    public static ArrayList<PropertyMap> listForKey(String configKey) {
        byte choice = -1;
        switch(configKey.hashCode()) {
        case 1117485280:
            if (configKey.equals(stringTable[67])) {
                choice = 1;
            }
            break;
        case 2048542086:
            if (configKey.equals(stringTable[132])) {
                choice = 2;
            }
        }

        switch(choice) {
        case 0:
        default:
            return primaryList();
        case 1:
            return secondaryList();
        case 2:
            return tertiaryList();
        }
    }

    public static PropertyMap configForKey(String configKey) {
        byte choice = -1;
        switch(configKey.hashCode()) {
        case 1117485280:
            if (configKey.equals(stringTable[67])) {
                choice = 1;
            }
            break;
        case 2048542086:
            if (configKey.equals(stringTable[132])) {
                choice = 2;
            }
        }

        switch(choice) {
        case 0:
        default:
            return primaryConfigGet();
        case 1:
            return secondaryConfigGet();
        case 2:
            return tertiaryConfigGet();
        }
    }

    /**
     * Returns the raw text stored in loadedConfig under one of three table keys. It is null when
     * that key was never supplied, and the cast throws if the stored value is not a String.
     */
    public static String rawForKey(String configKey) {
        byte choice = -1;
        switch(configKey.hashCode()) {
        case 1117485280:
            if (configKey.equals(stringTable[67])) {
                choice = 1;
            }
            break;
        case 2048542086:
            if (configKey.equals(stringTable[132])) {
                choice = 2;
            }
        }

        switch(choice) {
        case 0:
        default:
            return (String) loadedConfig.get(stringTable[80]);
        case 1:
            return (String) loadedConfig.get(stringTable[333]);
        case 2:
            return (String) loadedConfig.get(stringTable[38]);
        }
    }
}
