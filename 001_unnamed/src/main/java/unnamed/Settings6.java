package unnamed;

import geometry.Color3f2;
import geometry.Point22;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Settings6 {
    public static final double fineStep = 0.03;
    public static final double microStep = 0.01;

    public static final double coarseStep = 0.05;
    public static final double lineStep = 0.05;

    public static final double unitScale = 1.0 * 1.0;

    public static double gainFactorA = 0.03;
    public static double gainFactorB = 0.01;
    public static double gainFactorC = 0.05;
    public static double gainFactorD = 1.0;
    public static double gainFactorE = 0.05;

    public static final double unitValue = 1.0 * 1.0;
    public static final double halfValue = 0.5 * 1.0;
    public static final double maxRange = 20.0;
    public static final boolean enabledDefault = true;

    public static final int maxRetries = 3;
    public static final double timeoutMillis = 1000.0;

    // One degree in radians
    public static final double degreesToRadians = 0.017453292519943295;

    public static final double defaultTolerance = 0.05;
    public static final double minCosine = Math.cos(degreesToRadians * 1);

    public static ColorScale defaultTransform;

    public static final String titleKey;
    public static final String typeKey;
    public static final String labelKey;
    public static final String nameKey;
    public static final String sizeKey;
    public static final String colorKey;
    public static final String idKey;
    public static final String pathKey;
    public static final String valueKey;
    public static final String modeKey;
    public static final String formatKey;
    public static final String scaleKey;
    public static final String widthKey;

    public static final String heightKey;
    public static final String depthKey;
    public static final String lengthKey;
    public static final String offsetKey;
    public static final String rangeKey;
    public static final String styleKey;
    public static final String groupKey;
    public static final String sourceKey;
    public static final String targetKey;
    public static final String stateKey;
    public static final String captionKey;
    public static final String parentKey;

    public static final String channelKey;
    public static final String prefixKey;

    public static final String suffixKey;
    public static final String localeKey;
    public static final String regionKey;
    public static final String unitKey;
    public static final String profileKey;
    public static final String versionKey;
    public static final String categoryKey;
    public static final String extraKey;

    // Values returned for each distance threshold, in the same order as distanceBreaks
    public static List<Double> distanceValues = new ArrayList<Double>();

    // Ascending distance thresholds
    public static List<Double> distanceBreaks = new ArrayList<Double>();

    public static double valueForDistance(double distance) {
        int idx = 0;
        for (Double value : distanceBreaks)  {
            if(distance <= value) {
                return distanceValues.get(idx);
            }

            idx++;
        }

        // Beyond the last threshold the last value applies
        return distanceValues.get(distanceValues.size() - 1);
    }

    public static Point22 rangeForDistance(double distance) {
        double max = valueForDistance(distance);
        return new Point22(-max, max);
    }

    public static double minWeightA = 0.01;

    public static double minWeightB = 0.01;

    public static boolean ready = true;

    /** Whether shapes draw their construction guides in the views. */
    public static boolean showGuides = false;

    public static final String tagKey;
    public static final String markerKey;
    public static final String fieldKey;
    public static final String entryKey;
    public static final String itemKey;
    public static final String listKey;
    public static final String optionKey;
    public static final String filterKey;
    public static final String sortKey;
    public static final String orderKey;
    public static final String indexKey;
    public static final String countKey;
    public static final String limitKey;
    public static final String levelKey;
    public static final String layerKey;
    public static final String frameKey;
    public static final String shapeKey;
    public static final String borderKey;
    public static final String fontKey;
    public static final String textKey;
    public static final int defaultDigits = 18;

    // Texture fitting of planar quads: factors and spacing of the texture plane, its edge, limit and
    // iterations, for twin quads and for the others
    public static double twinWidthFactor = 1.0;
    public static double twinHeightFactor = 1.0;
    public static double twinSpacingX = 0.0;
    public static double twinSpacingY = 0.0;
    public static boolean twinAntialias = true;
    public static double twinEdgeWidth = 0.01;
    public static double twinLimit = 0.05;
    public static int twinMaxIterations = 20;
    public static double defaultWidthFactor = 1.0;
    public static double defaultHeightFactor = 1.0;
    public static double defaultSpacingX = 0.0;
    public static double defaultSpacingY = 0.0;
    public static boolean defaultAntialias = true;
    public static double defaultEdgeWidth = 0.01;
    public static double defaultLimit = 0.05;
    public static int defaultMaxIterations = 10;
    /** Largest angle (radians) between the planes of quads taken as aligned. */
    public static double angleTolerance = degreesToRadians * 1;
    /** Margins kept around a quad's face texture: around twin quads (plus their overlap), inside the others. */
    public static double twinMargin = 0.01;
    public static double twinOverlap = 0.005;
    public static double edgeMargin = 0.01;
    /** Pixels per unit of a quad's face texture. */
    public static int textureQuality = 1000;
    public static final String anchorKey;
    public static final String alignKey;
    public static final String marginKey;
    public static final String paddingKey;
    public static final String spacingKey;
    public static final String opacityKey;
    public static final String visibilityKey;
    public static final String tooltipKey;

    // Remove both marker strings from the value
    public static String stripMarkers(String value) {
        return value.replace(strings[89], "")
                .replace(strings[289], "");
    }

    public static boolean hasTokenB(String text) {
        return text.contains(strings[243]);
    }

    public static boolean hasTokenC(String text) {
        return text.contains(strings[114]);
    }

    public static boolean hasTokenD(String text) {
        return text.contains(strings[133]);
    }

    public static boolean hasTokenE(String text) {
        return text.contains(strings[222]);
    }

    public static boolean hasTokenF(String text) {
        return text.contains(strings[155]);
    }

    public static boolean hasTokenG(String text) {
        return text.contains(strings[290]);
    }

    public static boolean hasTokenH(String text) {
        return text.contains(strings[22]);
    }

    public static boolean hasTokenI(String text) {
        return text.contains(strings[62]);
    }

    // Without configured alias groups every type matches
    private static boolean matchesAlias(String alias, String typeName) {
        if (aliasGroups == null) return true;
        List<String> members = aliasGroups.get(alias);
        if (CollectionUtil.isEmpty(members)) return false;
        for (String member : members) {
            if (member.equalsIgnoreCase(typeName)) return true;
        }
        return false;
    }

    public static boolean matchesItem(String alias, BaseOverlay item) {
        if (item == null) return false;
        return matchesAlias(alias, item.getTypeName());
    }

    // Return which alias groups contain a given type name
    public static List<String> aliasesFor(String typeName) {
        if (aliasGroups == null) return null;
        List<String> result = new ArrayList<String>();
        for (Map.Entry<String, List<String>> entry : aliasGroups.entrySet()) {
            String alias = entry.getKey();
            List<String> members = entry.getValue();
            if (CollectionUtil.isEmpty(members) || !members.contains(typeName)) continue;
            result.add(alias);
        }
        return result;
    }

    public static List<ModelTracker> pendingItems = new ArrayList<ModelTracker>();

    // Items grouped in pairs by their shared key
    private static Map<String, BaseOverlay[]> itemIndex = new HashMap<String, BaseOverlay[]>();
    private static boolean indexDirty = true;

    public static void markDirty() {
        indexDirty = true;
    }

    public static void rebuildIndex() {
        if (!indexDirty) return;
        itemIndex.clear();
        for (ModelTracker tracked : pendingItems) {
            if (tracked == null) continue;
            List<BaseOverlay> items = tracked.getMatches();
            if (CollectionUtil.isEmpty(items)) continue;
            for (BaseOverlay item : items) {
                String pairKey = (String) item.getProperty(strings[230]);
                if (pairKey == null) {
                    pairKey = (String) item.getProperty(strings[227]);
                    if (pairKey != null && pairKey.equals(item.getId())) {
                        pairKey = null;
                    }
                }
                if (pairKey == null) continue;
                BaseOverlay[] pair = itemIndex.get(pairKey);
                if (pair == null) {
                    pair = new BaseOverlay[2];
                    itemIndex.put(pairKey, pair);
                }
                if (pair[0] == null) pair[0] = item;
                else pair[1] = item;
            }
        }
        indexDirty = false;
    }

    // Look up the other item sharing the given item's pair key
    public static BaseOverlay findOther(BaseOverlay item) {
        if (item == null) return null;
        if (indexDirty) rebuildIndex();
        String pairKey = (String) item.getProperty(strings[162]);
        if (pairKey == null) {
            pairKey = (String) item.getProperty(strings[282]);
            if (pairKey != null && pairKey.equals(item.getId())) {
                pairKey = null;
            }
        }
        if (pairKey == null) return null;
        BaseOverlay[] pair = itemIndex.get(pairKey);
        if (pair == null) return null;
        if (pair[0] != item) return pair[0];
        if (pair[1] != item) return pair[1];
        return null;
    }

    // Return every registered item sharing a given name, or null if there is none
    public static List<BaseOverlay> itemsNamed(String target) {
        List<BaseOverlay> result = null;
        for (ModelTracker tracked : pendingItems) {
            if (tracked == null) continue;
            List<BaseOverlay> instances = tracked.getMatches();
            if (CollectionUtil.isEmpty(instances)) continue;
            for (BaseOverlay item : instances) {
                String name = (String) item.getProperty(strings[230]);
                if (name != null && name.equals(target)) {
                    if (result == null){
                        result = new ArrayList();
                    }
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static ConfigMap primaryConfig = null;

    public static ConfigMap secondaryConfig = null;

    public static ConfigMap tertiaryConfig = null;

    public static boolean enabledA = true;

    public static boolean enabledB = true;

    public static double tolerance = 0.002;

    public static ConfigMap activeConfig = new ConfigMap();

    public static String[] labelsA = null;
    public static String[]labelsB = null;

    public static final String outputKey;
    public static final String inputKey;

    public static final String exportKey;
    public static final String importKey;

    public static boolean visibleA = true;
    private static final String[] strings;

    static {
        String[] decoded = new String[349];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        int key = 44;
        boolean lastBlock = false;
        while (true) {
            String chunk = data.substring(++offset, offset + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            // Each character is XORed with the block key and a mask cycling over seven values
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 24;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 123;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0018';
            offset = -1;
            key = 41;
            lastBlock = true;
        }
        strings = decoded;

        frameKey = strings[127];
        groupKey = strings[13];
        filterKey = strings[195];
        typeKey = strings[348];
        fontKey = strings[293];
        spacingKey = strings[11];
        colorKey = strings[43];
        channelKey = strings[324];
        suffixKey = strings[256];
        versionKey = strings[112];
        inputKey = strings[339];
        importKey = strings[38];
        paddingKey = strings[176];
        levelKey = strings[183];
        modeKey = strings[305];
        widthKey = strings[223];
        sourceKey = strings[272];
        lengthKey = strings[194];
        targetKey = strings[252];
        outputKey = strings[209];
        prefixKey = strings[4];
        depthKey = strings[119];
        valueKey = strings[297];
        visibilityKey = strings[185];
        pathKey = strings[229];
        tooltipKey = strings[196];
        styleKey = strings[216];
        alignKey = strings[54];
        exportKey = strings[346];
        parentKey = strings[296];
        sizeKey = strings[184];
        borderKey = strings[8];
        extraKey = strings[84];
        fieldKey = strings[302];
        textKey = strings[79];
        scaleKey = strings[156];
        marginKey = strings[219];
        labelKey = strings[236];
        offsetKey = strings[132];
        itemKey = strings[190];
        sortKey = strings[325];
        unitKey = strings[316];
        indexKey = strings[158];
        regionKey = strings[166];
        listKey = strings[67];
        heightKey = strings[281];
        limitKey = strings[344];
        captionKey = strings[143];
        countKey = strings[192];
        shapeKey = strings[10];
        titleKey = strings[250];
        layerKey = strings[240];
        idKey = strings[304];
        tagKey = strings[231];
        entryKey = strings[98];
        optionKey = strings[287];
        orderKey = strings[244];
        opacityKey = strings[257];
        rangeKey = strings[315];
        categoryKey = strings[50];
        localeKey = strings[153];
        anchorKey = strings[232];
        markerKey = strings[182];
        nameKey = strings[85];
        stateKey = strings[262];
        profileKey = strings[68];
        formatKey = strings[17];

        nameValue = strings[80];
        authorValue = strings[340];
        styleName = strings[147];
        themeName = strings[128];
        modelName = strings[259];
        defaultName = strings[0];
    }

    public static double cosLimitA = Math.abs(Math.cos(0.8726646259971648));

    public static double cosLimitB = Math.abs(Math.cos(0.8726646259971648));

    public static double cosLimitC = Math.abs(Math.cos(0.3490658503988659));

    public static double zoomMin = 5.0D;
    public static double zoomMax = 10.0D;

    public static int bufferSize = 8192;
    public static boolean autoSave = false;
    public static boolean snapEnabled = true;
    public static boolean gridEnabled = true;
    public static boolean wrapEnabled = true;
    public static boolean smoothEnabled = true;

    public static int columnsA = 1;
    public static int columnsB = 1;
    public static int columnsC = 1;
    public static int columnsD = 1;

    public static double alphaA = 0.65;
    public static double alphaB = 0.65;
    public static double alphaC = 0.65;
    public static double alphaD = 0.65;

    public static int levelA = 5;
    public static int levelB = 5;
    public static int levelC = 5;
    public static int levelD = 5;

    // Named group alias map populated at load time
    public static Map<String, List<String>> aliasGroups = null;

    // Named weight and range maps keyed by lower-case name
    public static Map<String, Double> namedWeights = new HashMap<String, Double>();
    public static Map<String, Point22> namedRanges = new HashMap<String, Point22>();

    public static double offsetTolerance = 0.01;
    public static double sizeTolerance = 0.01;
    // Default weight and range applied when no named entry matches
    private static double defaultWeight = 0.02;
    private static Point22 defaultRange = new Point22(-0.05, 0.05);

    public static double lineTolerance = 0.05;

    public static double pivotGain = 0.02;

    public static double bendLimit = 0.02;
    public static double bendLimitB = 0.02;

    public static double bendLimitC = 0.02;

    public static double stretchMin = 1.5;
    public static double stretchMax = 1.5;

    public static double tiltMin = 0.8;
    public static double tiltMax = 0.8;

    public static double turnRateA = 1.5;
    public static double turnRateB = 2.5;

    public static double pitchMin = 0.8;
    public static double pitchMax = 2.0;

    public static double rollMin = 1.5;
    public static double rollMax = 1.5;

    public static double yawMin = 0.8;
    public static double yawMax = 0.8;

    public static double ratioA = 1.5;
    public static double ratioB = 1.5;

    public static double ratioC = 1.5;
    public static double ratioD = 1.5;

    public static double ratioE = 1.5;
    public static double ratioF = 1.5;

    public static double ratioG = 1.5;
    public static double ratioH = 1.5;

    public static double ratioI = 1.0;

    // Angles in radians
    public static double spinAngle = 0.010000736613927507;
    public static double spinAngleB = 0.017453292519943295;

    public static double snapRadius = 0.05;

    public static double snapDistance = 5.0E-3;

    public static double rotationStep = 0.010000736613927507;

    public static double moveStep = 0.01;

    public static double epsilon = 0.001;

    public static int maxEntries = 100;

    public static String nameValue;
    public static String authorValue;
    public static String styleName;
    public static String themeName;
    public static String modelName;

    public static String defaultName;

    public static int decimalPlaces = 3;

    public static boolean showGrid = true;
    public static double jitter = 0.003;
    public static boolean invertAxis = false;
    public static double panSpeed = 5.0;
    public static double zoomSpeed = 20.0;

    public static double dampingFactor = 0.1;
    public static int refreshRate = 60;

    public static double lightIntensity = 0.1;
    public static double lightRange = 4.0;

    public static double shadowBias = 0.5;

    public static int sampleCount = 5;
    public static int subdivisions = 2;
    public static int iterationsA = 5;
    public static int iterationsB = 2;

    public static double thicknessA = 0.05;
    public static double thicknessB = 0.1;

    public static int historySize = 100;

    public static Color backgroundColor = new Color( 0.0f, 0.5f, 0.0f );
    public static String[] layerNamesA = null;
    public static String[] layerNamesB = null;
    public static String[] layerNamesC = null;

    public static boolean debugMode = FeatureFlags2.DebugMode.isEnabled();
    public static boolean cacheEnabled = false;

    // Convert an angle in radians to degrees rounded to three decimals
    public static String spinDegreesText() {
        double degrees = spinAngle * 180.0 / Math.PI;
        double rounded = 1000L * Math.round(degrees * 1000.0) / 1000.0;
        double displayValue = rounded / 1000.0;
        return displayValue + "";
    }

    public static String spinDegreesTextB() {
        double converted = spinAngleB * 180.0 / Math.PI;
        double scaled = 1000L * Math.round(converted * 1000.0);
        double rounded = scaled / 1000.0;
        double displayValue = rounded / 1000.0;
        return displayValue + "";
    }

    public static String weightText(String typeName) {
        Point22 asymRange = symmetricWeightRange(typeName);
        return rangeToText(asymRange);
    }

    public static String rangeText(String typeName) {
        Point22 asymRange = rangeFor(typeName);
        return rangeToText(asymRange);
    }

    // Values are shown in thousandths
    public static String rangeToText(Point22 range) {
        if (range == null) return "";
        if (range.x == -range.y) {
            return strings[178] + (int) (1000L * Math.round(Math.abs(range.x) * 1000.0) / 1000.0F) + strings[59];
        }
        return (int) (1000L * Math.round(range.y * 1000.0) / 1000.0F) + strings[254] + (int) (1000L * Math.round(range.x * 1000.0) / 1000.0F) + strings[144];
    }

    public static String lineToleranceText() {
        return formatNumber(lineTolerance);
    }

    public static String snapRadiusText() {
        return formatNumber(snapRadius);
    }

    public static String snapDistanceText() {
        return formatNumber(snapDistance);
    }

    public static String rangeTextForDistance(double distance) {
        Point22 asymRange = rangeForDistance(distance);
        return rangeToText(asymRange);
    }

    public static String moveStepText() {
        return formatNumber(moveStep);
    }

    public static String itemDistanceText(BaseOverlay item) {
        return formatNumber(item.getDistance());
    }

    public static String sizeToleranceText() {
        return formatNumber(sizeTolerance);
    }

    public static String epsilonText() {
        return formatNumber(epsilon);
    }

    // Value in thousandths followed by the unit suffix
    public static String formatNumber(double value) {
        if (value == Double.POSITIVE_INFINITY || value == Double.NEGATIVE_INFINITY) return "";
        String s = "";
        int n = (int) (1000L * Math.round(value * 1000.0) / 1000.0);
        return n + strings[144];
    }

    public static String rotationDegreesText() {
        double converted = rotationStep * 180.0 / Math.PI;
        double scaled = 1000L * Math.round(converted * 1000.0);
        double rounded = scaled / 1000.0;
        double displayValue = rounded / 1000.0;
        return displayValue + "";
    }

    // Applies all recognised keys from the given configuration
    public static void applyConfig(ConfigMap config) {
        activeConfig = config;

        if (activeConfig.containsKey(strings[169]))
            thicknessB = (double)activeConfig.get(strings[276]);

        // Limits are configured in degrees and stored as cosines
        if (activeConfig.containsKey(strings[181])) {
            cosLimitB = Math.abs(Math.cos((double)activeConfig.get(strings[120])*Math.PI/180.0));
        }

        if (activeConfig.containsKey(strings[212])) {
            cosLimitC = Math.abs(Math.cos((double)activeConfig.get(strings[203])*Math.PI/180.0));
        }

        if (activeConfig.containsKey(strings[122])) {
            cosLimitA = Math.abs(Math.cos((double)activeConfig.get(strings[286])*Math.PI/180.0));
        }

        if (activeConfig.containsKey(strings[57])) {
            zoomMax = (double)activeConfig.get(strings[69]);
        }

        if (activeConfig.containsKey(strings[306])) {
            zoomMin = (double)activeConfig.get(strings[131]);
        }

        if (activeConfig.containsKey(strings[333])) {
            autoSave = (boolean)activeConfig.get(strings[139]);
        }

        if (activeConfig.containsKey(strings[1])) {
            bufferSize = (int)activeConfig.get(strings[215]);
        }

        if (activeConfig.containsKey(strings[201]))
            defaultWeight = (double)activeConfig.get(strings[233]);

        // A single value sets the default range symmetrically
        if (activeConfig.containsKey(strings[241])) {
            double d = (double)activeConfig.get(strings[217]);
            defaultRange.x = -d;
            defaultRange.y = d;
        }

        if (activeConfig.containsKey(strings[90]))
            spinAngle = (double)activeConfig.get(strings[106]) * Math.PI / 180.0;

        if (activeConfig.containsKey(strings[44]))
            spinAngleB = (double)activeConfig.get(strings[154]) * Math.PI / 180.0;

        if (activeConfig.containsKey(strings[39]))
            lineTolerance = (double)activeConfig.get(strings[151]);

        if (activeConfig.containsKey(strings[198]))
            snapRadius = (double)activeConfig.get(strings[292]);

        if (activeConfig.containsKey(strings[136]))
            snapDistance = (double)activeConfig.get(strings[263]);

        if (activeConfig.containsKey(strings[299]))
            rotationStep = (double)activeConfig.get(strings[109]) * Math.PI / 180.0;

        if (activeConfig.containsKey(strings[326]))
            moveStep = (double)activeConfig.get(strings[266]);

        if (activeConfig.containsKey(strings[255]))
            offsetTolerance = (double)activeConfig.get(strings[311]);

        if (activeConfig.containsKey(strings[321]))
            sizeTolerance = (double)activeConfig.get(strings[32]);

        if (activeConfig.containsKey(strings[150]))
            epsilon = (double)activeConfig.get(strings[317]);

        if (activeConfig.containsKey(strings[309]))
            pivotGain = (double)activeConfig.get(strings[253]);

        if (activeConfig.containsKey(strings[23]))
            bendLimit = (double)activeConfig.get(strings[214]);

        if (activeConfig.containsKey(strings[187]))
            bendLimitB = (double)activeConfig.get(strings[180]);

        if (activeConfig.containsKey(strings[161]))
            bendLimitC = (double)activeConfig.get(strings[47]);

        if (activeConfig.containsKey(strings[149]))
            nameValue = (String)activeConfig.get(strings[173]);

        if (activeConfig.containsKey(strings[5]))
            decimalPlaces = (int)activeConfig.get(strings[177]);

        if (activeConfig.containsKey(strings[331]))
            jitter = (double)activeConfig.get(strings[249]);

        if (activeConfig.containsKey(strings[234]))
            dampingFactor = (double)activeConfig.get(strings[246]);

        if (activeConfig.containsKey(strings[115]))
            invertAxis = activeConfig.getBoolean(strings[55], false);

        if (activeConfig.containsKey(strings[335]))
            panSpeed = activeConfig.getDouble(strings[70], panSpeed);

        if (activeConfig.containsKey(strings[206]))
            zoomSpeed = activeConfig.getDouble(strings[322], zoomSpeed);

        if (activeConfig.containsKey(strings[345]))
            refreshRate = (int)activeConfig.get(strings[148]);

        if (activeConfig.containsKey(strings[307]))
            lightIntensity = (double)activeConfig.get(strings[160]);

        if (activeConfig.containsKey(strings[40]))
            lightRange = (double)activeConfig.get(strings[224]);

        if (activeConfig.containsKey(strings[82]))
            shadowBias = (double)activeConfig.get(strings[300]);

        if (activeConfig.containsKey(strings[91]))
            sampleCount = (int)activeConfig.get(strings[81]);

        if (activeConfig.containsKey(strings[205]))
            subdivisions = (int)activeConfig.get(strings[20]);

        if (activeConfig.containsKey(strings[197]))
            iterationsA = (int)activeConfig.get(strings[66]);

        if (activeConfig.containsKey(strings[258]))
            iterationsB = (int)activeConfig.get(strings[204]);

        if (activeConfig.containsKey(strings[125]))
            thicknessA = (double)activeConfig.get(strings[30]);

        if (activeConfig.containsKey(strings[341])) {
            Color3f2 c = activeConfig.getObjectOr(strings[6], Color3f2.class, new Color3f2( 0.0f, 0.5882353f, 0.0f ));
            backgroundColor = new Color(c.getX(), c.getY(), c.getZ());
        }

        if (activeConfig.containsKey(strings[163]))
            historySize = (int)activeConfig.get(strings[338]);

        if (activeConfig.containsKey(strings[310]))
            showGrid = (boolean)activeConfig.get(strings[210]);

        if (activeConfig.containsKey(strings[274]))
            stretchMin = (double)activeConfig.get(strings[108]);

        if (activeConfig.containsKey(strings[267]))
            stretchMax = (double)activeConfig.get(strings[105]);

        if (activeConfig.containsKey(strings[251]))
            tiltMin = (double)activeConfig.get(strings[87]);

        if (activeConfig.containsKey(strings[172]))
            tiltMax = (double)activeConfig.get(strings[313]);

        if (activeConfig.containsKey(strings[97]))
            turnRateA = (double)activeConfig.get(strings[347]);

        if (activeConfig.containsKey(strings[294]))
            turnRateB = (double)activeConfig.get(strings[25]);

        if (activeConfig.containsKey(strings[175]))
            pitchMin = (double)activeConfig.get(strings[129]);

        if (activeConfig.containsKey(strings[334]))
            pitchMax = (double)activeConfig.get(strings[75]);

        if (activeConfig.containsKey(strings[35]))
            rollMin = (double)activeConfig.get(strings[123]);

        if (activeConfig.containsKey(strings[45]))
            rollMax = (double)activeConfig.get(strings[121]);

        if (activeConfig.containsKey(strings[102]))
            yawMin = (double)activeConfig.get(strings[60]);

        if (activeConfig.containsKey(strings[58]))
            yawMax = (double)activeConfig.get(strings[193]);

        if (activeConfig.containsKey(strings[103]))
            ratioA = (double)activeConfig.get(strings[74]);

        if (activeConfig.containsKey(strings[188]))
            ratioB = (double)activeConfig.get(strings[15]);

        if (activeConfig.containsKey(strings[140]))
            ratioC = (double)activeConfig.get(strings[61]);

        if (activeConfig.containsKey(strings[71]))
            ratioD = (double)activeConfig.get(strings[18]);

        if (activeConfig.containsKey(strings[342]))
            ratioE = (double)activeConfig.get(strings[270]);

        if (activeConfig.containsKey(strings[159]))
            ratioF = (double)activeConfig.get(strings[207]);

        if (activeConfig.containsKey(strings[218]))
            ratioG = (double)activeConfig.get(strings[28]);

        if (activeConfig.containsKey(strings[237]))
            ratioH = (double)activeConfig.get(strings[110]);

        if (activeConfig.containsKey(strings[145]))
            ratioI = (double)activeConfig.get(strings[328]);

        if (activeConfig.containsKey(strings[332]))
            visibleA = (boolean)activeConfig.get(strings[245]);

        if (activeConfig.containsKey(strings[134]))
            gainFactorA = (double)activeConfig.get(strings[225]);

        if (activeConfig.containsKey(strings[284]))
            gainFactorB = (double)activeConfig.get(strings[312]);

        if (activeConfig.containsKey(strings[41]))
            gainFactorC = (double)activeConfig.get(strings[77]);

        if (activeConfig.containsKey(strings[63]))
            gainFactorD = (double)activeConfig.get(strings[83]);

        if (activeConfig.containsKey(strings[264]))
            minWeightA = (double)activeConfig.get(strings[27]);

        if (activeConfig.containsKey(strings[291]))
            minWeightB = (double)activeConfig.get(strings[301]);

        if (activeConfig.containsKey(strings[14]))
            snapEnabled = activeConfig.getBoolean(strings[273], true);

        if (activeConfig.containsKey(strings[308]))
            gridEnabled = activeConfig.getBoolean(strings[21], true);

        if (activeConfig.containsKey(strings[280]))
            wrapEnabled = activeConfig.getBoolean(strings[295], true);

        if (activeConfig.containsKey(strings[327]))
            smoothEnabled = activeConfig.getBoolean(strings[277], true);

        if (activeConfig.containsKey(strings[152]))
            columnsA = (int)activeConfig.get(strings[101]);

        if (activeConfig.containsKey(strings[269]))
            columnsB = (int)activeConfig.get(strings[226]);

        if (activeConfig.containsKey(strings[99]))
            columnsC = (int)activeConfig.get(strings[53]);

        if (activeConfig.containsKey(strings[330]))
            columnsD = (int)activeConfig.get(strings[49]);

        if (activeConfig.containsKey(strings[202]))
            alphaA = (double)activeConfig.get(strings[329]);

        if (activeConfig.containsKey(strings[126]))
            alphaB = (double)activeConfig.get(strings[265]);

        if (activeConfig.containsKey(strings[26]))
            alphaC = (double)activeConfig.get(strings[298]);

        if (activeConfig.containsKey(strings[336]))
            alphaD = (double)activeConfig.get(strings[111]);

        if (activeConfig.containsKey(strings[247]))
            levelA = (int)activeConfig.get(strings[220]);

        if (activeConfig.containsKey(strings[279]))
            levelB = (int)activeConfig.get(strings[72]);

        if (activeConfig.containsKey(strings[343]))
            levelC = (int)activeConfig.get(strings[33]);

        if (activeConfig.containsKey(strings[48]))
            levelD = (int)activeConfig.get(strings[92]);

        if (activeConfig.containsKey(strings[78]))
            enabledB = activeConfig.getBoolean(strings[189], false);

        if (activeConfig.containsKey(strings[141]))
            tolerance = (double)activeConfig.get(strings[19]);

        if (activeConfig.containsKey(strings[117]))
            cacheEnabled = activeConfig.getBoolean(strings[288], false);

        // Alias groups: each entry holds an alias part and a member list part
        if (activeConfig.containsKey(strings[37])) {
            aliasGroups = new HashMap<String, List<String>>();
            String aliasRaw = (String)activeConfig.get(strings[211]);
            for (String entry : aliasRaw.split("")) {
                if (CollectionUtil.isNullOrEmpty(entry)) continue;
                String[] halves = entry.split("");
                if (halves == null || halves.length != 2) continue;
                String alias = null;
                String membersRaw = null;
                for (String half : halves) {
                    half = half.trim();
                    if (!half.contains("")) continue;
                    if (half.toLowerCase().startsWith(strings[73])) {
                        String[] kv = half.split("");
                        if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(strings[319])) {
                            alias = kv[1].trim();
                        }
                    } else if (half.toLowerCase().startsWith(strings[238])) {
                        String[] kv = half.split("");
                        if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(strings[76])) {
                            membersRaw = kv[1].trim();
                        }
                    }
                }
                if (CollectionUtil.isNullOrEmpty(alias) || CollectionUtil.isNullOrEmpty(membersRaw)) continue;

                String n = membersRaw;
                if (!n.contains("")) n = n + "";
                String[] memberList = n.split("");
                if (memberList == null || memberList.length == 0) continue;
                List<String> members = new ArrayList<String>();
                for (String m : memberList) members.add(m.trim());
                if (!CollectionUtil.isEmpty(members)) {
                    aliasGroups.put(alias, members);
                }
            }
        }

        // Label list: each entry is a label, optionally followed by its own value
        if (activeConfig.containsKey(strings[3])) {
            String[] pts = ((String)activeConfig.get(strings[52])).split("");
            labelsA = new String[pts.length];
            labelsB = new String[pts.length];
            for (int i = 0; i < labelsB.length; i++)
                labelsB[i] = strings[29];
            for (int i = 0; i < labelsA.length; i++) {
                String entry = pts[i].trim();
                if (entry.contains(strings[94])) {
                    String[] halves = entry.split(strings[242]);
                    labelsA[i] = halves[0].trim();
                    String flag = halves[1].trim();
                    if (flag.startsWith(strings[12])) {
                        labelsB[i] = halves[1].substring(strings[248].length()).trim();
                    }
                }else{
                    labelsA[i] = entry;
                }
            }
            BaseOverlay.labelNames = labelsA;
            BaseOverlay.labelValues = labelsB;
            BaseOverlay.defaultLabel = labelsA[0];
        }

        if (activeConfig.containsKey(strings[170])) {
            if (primaryConfig == null) primaryConfig = new ConfigMap();
            primaryConfig.put(strings[86], ((String)activeConfig.get(strings[88])).split(""));
        }

        if (activeConfig.containsKey(strings[36])) {
            if (primaryConfig == null) primaryConfig = new ConfigMap();
            primaryConfig.parse2((String)activeConfig.get(strings[51]));
        }

        if (activeConfig.containsKey(strings[46])) {
            if (primaryConfig == null) primaryConfig = new ConfigMap();
            String raw = (String)activeConfig.get(strings[323]);
            if (raw != null) {
                ArrayList<ConfigMap> entries = ConfigParser.parseNested(raw);
                primaryConfig.put(strings[171], entries);
            }
        }

        if (activeConfig.containsKey(strings[130])) {
            ConfigMap extras = ConfigParser.parseTree((String)activeConfig.get(strings[186]));
            if (primaryConfig == null) primaryConfig = new ConfigMap();
            primaryConfig.put(strings[93], extras);
        }

        if (activeConfig.containsKey(strings[303])) {
            String[] parts = ((String)activeConfig.get(strings[283])).split("");
            layerNamesA = parts;
        }

        if (activeConfig.containsKey(strings[337])) {
            if (secondaryConfig == null) secondaryConfig = new ConfigMap();
            secondaryConfig.put(strings[86], ((String)activeConfig.get(strings[165])).split(""));
        }

        if (activeConfig.containsKey(strings[228])) {
            if (secondaryConfig == null) secondaryConfig = new ConfigMap();
            secondaryConfig.parse2((String)activeConfig.get(strings[9]));
        }

        if (activeConfig.containsKey(strings[2])) {
            if (secondaryConfig == null) secondaryConfig = new ConfigMap();
            String raw = (String)activeConfig.get(strings[104]);
            if (raw != null) {
                ArrayList<ConfigMap> entries = ConfigParser.parseNested(raw);
                secondaryConfig.put(strings[171], entries);
            }
        }

        if (activeConfig.containsKey(strings[191])) {
            ConfigMap extras = ConfigParser.parseTree((String)activeConfig.get(strings[34]));
            if (secondaryConfig == null) secondaryConfig = new ConfigMap();
            secondaryConfig.put(strings[93], extras);
        }

        if (activeConfig.containsKey(strings[320])) {
            String[] parts = ((String)activeConfig.get(strings[268])).split("");
            layerNamesB = parts;
        }

        if (activeConfig.containsKey(strings[278])) {
            if (tertiaryConfig == null) tertiaryConfig = new ConfigMap();
            tertiaryConfig.put(strings[86], ((String)activeConfig.get(strings[24])).split(""));
        }

        if (activeConfig.containsKey(strings[118])) {
            if (tertiaryConfig == null) tertiaryConfig = new ConfigMap();
            tertiaryConfig.parse2((String)activeConfig.get(strings[64]));
        }

        if (activeConfig.containsKey(strings[167])) {
            if (tertiaryConfig == null) tertiaryConfig = new ConfigMap();
            String raw = (String)activeConfig.get(strings[275]);
            if (raw != null) {
                ArrayList<ConfigMap> entries = ConfigParser.parseNested(raw);
                tertiaryConfig.put(strings[171], entries);
            }
        }

        if (activeConfig.containsKey(strings[168])) {
            ConfigMap extras = ConfigParser.parseTree((String)activeConfig.get(strings[318]));
            if (tertiaryConfig == null) tertiaryConfig = new ConfigMap();
            tertiaryConfig.put(strings[93], extras);
        }

        if (activeConfig.containsKey(strings[107])) {
            String[] parts = ((String)activeConfig.get(strings[314])).split("");
            layerNamesC = parts;
        }

        defaultTransform = new ColorScale(
                -((float) epsilon * 30.0f),
                -((float) epsilon * 10.0f),
                -((float) epsilon ),
                0,
                ((float) epsilon ),
            ((float) epsilon) * 10.0f,
                ((float) epsilon) * 30.0f);

        // Distance thresholds with their values, kept sorted by threshold
        if (activeConfig.containsKey(strings[96])) {
            distanceBreaks.clear();
            distanceValues.clear();

            String[] ranges = ((String) activeConfig.get(strings[137])).split("");

            if (ranges != null) {
                for (String r : ranges) {
                    if (CollectionUtil.isNullOrEmpty(r)) { continue; }

                    String[] parts = r.split("");
                    if (parts == null || parts.length != 2) { continue; }

                    double rangeMax = Double.POSITIVE_INFINITY;
                    double rangeValue = Double.POSITIVE_INFINITY;

                    for (int i = 0; i < 2; i++) {
                        String p = parts[i].trim();

                        if (!p.contains("")) {
                            continue;
                        }

                        if (p.toLowerCase().startsWith(strings[100])) {
                            String[] kv = p.split("");
                            if (kv.length != 2 || !kv[0].trim().equalsIgnoreCase(strings[260])) { continue; }

                            rangeMax = Double.parseDouble(kv[1].trim());
                        } else if (p.toLowerCase().startsWith(strings[42])) {
                            String[] kv = p.split("");
                            if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(strings[56])) {
                                rangeValue = Double.parseDouble(kv[1].trim());
                            }
                        }
                    }

                    if (rangeMax == Double.POSITIVE_INFINITY || rangeValue == Double.POSITIVE_INFINITY) { continue; }

                    // Insert before the first larger threshold
                    int makingPosition = - 1;
                    int pos = 0;

                    for (Double value : distanceBreaks) {
                        if (rangeMax < value) {
                            makingPosition = pos;
                            break;
                        }
                        pos++;
                    }

                    if (makingPosition != -1) {
                        distanceBreaks.add(makingPosition, rangeMax);
                        distanceValues.add(makingPosition, rangeValue);
                    } else {
                        distanceBreaks.add(rangeMax);
                        distanceValues.add(rangeValue);
                    }
                }
            }
        }

        if (activeConfig.containsKey(strings[221])) {
            namedWeights.clear();
            String[] entries = ((String)activeConfig.get(strings[146])).split("");
            if (entries != null) {
                for (String entry : entries) {
                    if (CollectionUtil.isNullOrEmpty(entry)) continue;
                    String[] halves = entry.split("");
                    if (halves == null || halves.length != 2) continue;
                    String name = null;
                    double value = Double.POSITIVE_INFINITY;
                    for (String half : halves) {
                        half = half.trim();
                        if (!half.contains("")) continue;
                        if (half.toLowerCase().startsWith(strings[261])) {
                            String[] kv = half.split("");
                            if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(strings[285])) {
                                name = kv[1].trim();
                            }
                        } else if (half.toLowerCase().startsWith(strings[56])) {
                            String[] kv = half.split("");
                            if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(strings[56])) {
                                value = Double.parseDouble(kv[1].trim());
                            }
                        }
                    }
                    if (CollectionUtil.isNullOrEmpty(name) || value == Double.POSITIVE_INFINITY) continue;
                    namedWeights.put(name.toLowerCase(), value);
                }
            }
        }

        // Named ranges; one reserved name replaces the default range instead
        if (activeConfig.containsKey(strings[95])) {
            namedRanges.clear();
            String[] entries = ((String)activeConfig.get(strings[31])).split("");
            if (entries == null) return;
            for (String entry : entries) {
                if (CollectionUtil.isNullOrEmpty(entry)) continue;
                String[] halves = entry.split("");
                if (halves == null || halves.length != 2) continue;
                String name = null;
                Point22 p = null;
                for (String half : halves) {
                    half = half.trim();
                    if (!half.contains("")) continue;
                    if (half.toLowerCase().startsWith(strings[285])) {
                        String[] kv = half.split("");
                        if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(strings[285])) {
                            name = kv[1].trim();
                        }
                    } else if (half.toLowerCase().startsWith(strings[56])) {
                        String[] kv = half.split("");
                        if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(strings[56])) {
                            String[] nums = kv[1].trim().split(" ");
                            p = new Point22(
                                Double.parseDouble(nums[0].trim()),
                                Double.parseDouble(nums[1].trim()));
                        }
                    }
                }
                if(CollectionUtil.isNullOrEmpty(name) || p == null) continue;
                if(strings[16].equalsIgnoreCase(name)) {
                    defaultRange = p;
                }else{
                    namedRanges.put(name.toLowerCase(), p);
                }
            }
        }
    }

    // Return the configured weight for the name or the default if absent
    public static double weightFor(String alias) {
        if (alias == null) return defaultWeight;
        String key = alias.toLowerCase();
        if (namedWeights.containsKey(key)) {
            return namedWeights.get(key);
        }
        return defaultWeight;
    }

    public static Point22 symmetricWeightRange(String alias) {
        double d = weightFor(alias);
        return new Point22(-d, d);
    }

    // Return the configured range for the name or the default if absent
    public static Point22 rangeFor(String alias) {
        if (alias == null) return defaultRange;
        String key = alias.toLowerCase();
        if (!namedRanges.containsKey(key)) return defaultRange;
        return namedRanges.get(key);
    }

    public static String[] primaryLabels() {
        if (primaryConfig == null) return null;
        return (String[])primaryConfig.get(strings[86]);
    }

    public static int primaryDigits() {
        if (primaryConfig == null) return 18;
        if(primaryConfig.containsKey(strings[7])) {
            return Integer.parseInt((String)primaryConfig.get(strings[7]));
        }
        return 18;
    }

    public static boolean primaryEnabled() {
        if (primaryConfig == null) return true;
        if(primaryConfig.containsKey(strings[208])) {
            String falsecase = (String)primaryConfig.get(strings[65]);
            return !falsecase.equalsIgnoreCase(strings[271]);
        }
        return true;
    }

    public static String primaryName() {
        if (primaryConfig == null) return null;
        return (String)primaryConfig.get(strings[135]);
    }

    public static ArrayList<ConfigMap> primaryEntries() {
        if (primaryConfig == null) return null;
        return (ArrayList<ConfigMap>)primaryConfig.get(strings[171]);
    }

    public static ConfigMap primaryExtras() {
        if (primaryConfig == null) return null;
        return (ConfigMap)primaryConfig.get(strings[93]);
    }

    public static String[] tertiaryLabels() {
        if (tertiaryConfig == null) return null;
        return (String[])tertiaryConfig.get(strings[86]);
    }

    public static int tertiaryDigits() {
        if (tertiaryConfig == null) return 18;
        if(tertiaryConfig.containsKey(strings[7])) {
            return Integer.parseInt((String)tertiaryConfig.get(strings[7]));
        }
        return 18;
    }

    public static boolean tertiaryEnabled() {
        if (tertiaryConfig == null) return true;
        if(tertiaryConfig.containsKey(strings[65])) {
            String falsecase = (String)tertiaryConfig.get(strings[65]);
            return falsecase.equalsIgnoreCase(strings[157]) != true;
        }
        return true;
    }

    public static String tertiaryName() {
        if (tertiaryConfig == null) return null;
        return (String)tertiaryConfig.get(strings[200]);
    }

    public static ArrayList<ConfigMap> tertiaryEntries() {
        if (tertiaryConfig == null) return null;
        return (ArrayList<ConfigMap>)tertiaryConfig.get(strings[239]);
    }

    public static ConfigMap tertiaryExtras() {
        if (tertiaryConfig == null) return null;
        return (ConfigMap)tertiaryConfig.get(strings[93]);
    }

    public static String[] secondaryLabels() {
        if (secondaryConfig == null) return null;
        return (String[])secondaryConfig.get(strings[179]);
    }

    public static int secondaryDigits() {
        if (secondaryConfig == null) return 18;
        if(secondaryConfig.containsKey(strings[174])) {
            return Integer.parseInt((String)secondaryConfig.get(strings[7]));
        }
        return 18;
    }

    public static boolean secondaryEnabled() {
        if (secondaryConfig == null) return true;
        if(secondaryConfig.containsKey(strings[65])) {
            String falsecase = (String)secondaryConfig.get(strings[65]);
            return falsecase.equalsIgnoreCase(strings[157]) != true;
        }
        return true;
    }

    public static String secondaryName() {
        if (secondaryConfig == null) return null;
        return (String)secondaryConfig.get(strings[200]);
    }

    public static ArrayList<ConfigMap> secondaryEntries() {
        if (secondaryConfig == null) return null;
        return (ArrayList<ConfigMap>)secondaryConfig.get(strings[171]);
    }

    public static ConfigMap secondaryExtras() {
        if (secondaryConfig == null) return null;
        return (ConfigMap)secondaryConfig.get(strings[142]);
    }

    // The group name is matched by its hash first, then by equality; anything else uses the primary group
    public static String[] labelsFor(String group) {
        switch (group.hashCode()) {
            case 1117485280:
                if (group.equals(strings[164])) return tertiaryLabels();
                break;
            case 2048542086:
                if (group.equals(strings[199])) return secondaryLabels();
                break;
            default:
                break;
        }
        return primaryLabels();
    }

    public static boolean enabledFor(String group) {
        switch (group.hashCode()) {
            case 1117485280:
                if (group.equals(strings[164])) return tertiaryEnabled();
                break;
            case 2048542086:
                if (group.equals(strings[199])) return secondaryEnabled();
                break;
            default:
                break;
        }
        return primaryEnabled();
    }

    public static int digitsFor(String group) {
        switch (group.hashCode()) {
            case 1708914125:
                if (group.equals(strings[113])) return tertiaryDigits();
                break;
            case 2048542086:
                if (group.equals(strings[116])) return secondaryDigits();
                break;
            default:
                break;
        }
        return primaryDigits();
    }

    public static String nameFor(String group) {
        switch (group.hashCode()) {
            case 1117485280:
                if (group.equals(strings[164])) return tertiaryName();
                break;
            case 2048542086:
                if (group.equals(strings[199])) return secondaryName();
                break;
            default:
                break;
        }
        return primaryName();
    }

    public static ArrayList<ConfigMap> entriesFor(String group) {
        switch (group.hashCode()) {
            case 1117485280:
                if (group.equals(strings[124])) return tertiaryEntries();
                break;
            case 2048542086:
                if (group.equals(strings[199])) return secondaryEntries();
                break;
            default:
                break;
        }
        return primaryEntries();
    }

    public static ConfigMap extrasFor(String group) {
        switch (group.hashCode()) {
            case 1117485280:
                if (group.equals(strings[164])) return tertiaryExtras();
                break;
            case 2048542086:
                if (group.equals(strings[199])) return secondaryExtras();
                break;
            default:
                break;
        }
        return primaryExtras();
    }

    public static String settingFor(String group) {
        switch (group.hashCode()) {
            case 1117485280:
                if (group.equals(strings[164])) return (String)activeConfig.get(strings[235]);
                break;
            case 2048542086:
                if (group.equals(strings[199])) return (String)activeConfig.get(strings[213]);
                break;
            default:
                break;
        }
        return (String)activeConfig.get(strings[138]);
    }

}
