package unnamed;

public class Settings2 {

    
    public boolean smoothEdges = false;
    public boolean clampValues = false;
    public boolean invertMask = false;
    public boolean trackChanges = false;
    public boolean debugEnabled = false;
    public boolean useCache = true;
    public boolean useFilter = true;
    public double threshold = 0.0;
    public String lookupKey = LOOKUP_KEY;
    public boolean enableOutput = true;
     public boolean enableInput = true;
    public boolean enableSmoothing = true;
    public boolean preserveAlpha = false;
    public boolean fastMode = true;
    public boolean forceRebuild = false;
    public boolean skipEmpty = false;
    public boolean verbose = false;
    public boolean strictMode = false;
    public int tileSize = 1024;
    public int maxValue = 255;
    public int cacheSize = 4096;
    public boolean autoScale = true;
    public boolean showGrid = false;
    public int bufferSize = 4096;
    public boolean useGamma = false;
    public boolean useDithering = false;
    public int frameCount = 0;

private static int limit = 10000;

public static int getLimit()  {
    return limit;
}

public static void setLimit(final int n) {
    limit = n;
}
 private static final String LOOKUP_KEY = "".intern();
}
