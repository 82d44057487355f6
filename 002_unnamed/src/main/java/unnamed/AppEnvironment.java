package unnamed;

import annotations.NonNull;
import geometry.Vector3dExt;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;

// The application's environment helper: a singleton extending AppContext
// that resolves a few paths, holds the settings and the entry store, and
// builds the summary text.
public class AppEnvironment extends AppContext {
    @NonNull
    private static AppEnvironment instance = null;

    @NonNull
    public static AppEnvironment getInstance() {
        return instance;
    }

    protected AppEnvironment() {
        instance = this;
    }

    private LicenseManager3 settings;

    public LicenseManager3 getSettings() {
        return this.settings;
    }

    public String getSettingsName() {
        return this.getSettings().getName();
    }

    public void setSettings(LicenseManager3 r2) {
        this.settings = r2;
    }

    private EntryStore fileSelector = null;

    public String getBaseDir() {
        return this.getHomeDirectory();
    }

    // In debug mode the directory sits next to the location path, otherwise
    // below the directory path.
    public String getSubdirectoryPath() {
        if (DebugMode.isEnabled()) {
            final String p0 = new File(this.getLocationPath()).getParent();
            return p0 + File.separator + AppEnvironment.strings[1] + File.separator;
        }
        return this.getDirectoryPath() + AppEnvironment.strings[4] + File.separator;
    }

    public Path getChildPath() {
        return getRootPath().resolve(AppEnvironment.strings[6]);
    }

    private static final String secondaryKeyName;
    private static final String keyName;

    @Deprecated
    private static String legacyFullName = null;
    private static String fullName = null;

    public static String getLegacyBaseName() {
        return AppEnvironment.strings[17];
    }

    public static String getBaseName() {
        return AppEnvironment.strings[18];
    }

    @Deprecated
    public static String getLegacyFullName() {
        return legacyFullName;
    }

    public static String getFullName() {
        return fullName;
    }

    public static ExtensionKey getDefaultTheme() {
        return ReportExporter.DEFAULT_THEME;
    }

    public EntryStore getFileSelector() {
        return this.fileSelector;
    }

    public void setFileSelector(EntryStore js) {
        this.fileSelector = js;
    }

    // Returns the summary string: a localised header (chosen by the alternate
    // mode flag), the current config and detail text, and, when `detailed`
    // is set, the license label and a localised note while safe mode is on.
    public String getSummary(boolean detailed) {
        final AppConfig config = AppContext4.getInstance().getConfig();
        String licensestr = "";
        if (this.getSettings() != null && this.getSettings().getLicenseType() != null) {
            if (detailed) {
                licensestr = AppEnvironment.strings[8] + this.getSettings().getLicenseType().getLabel() + AppEnvironment.strings[9];
            }
        }
        String s;
        if (AppContext2.getInstance().isAlternateMode()) {
            s = LocalizedMessage.format(AppEnvironment.strings[3], new Object[0]);
        } else {
            s = LocalizedMessage.format(AppEnvironment.strings[0], new Object[0]);
        }
        s = s + AppEnvironment.strings[11] + this.getConfigLabel(config) + AppEnvironment.strings[16] + this.getDetailText() + licensestr;
        if (detailed && Feature.SafeMode.isEnabled()) {
            s = s + AppEnvironment.strings[2] + LocalizedMessage.format(AppEnvironment.strings[7], new Object[0]) + "";
        }
        return s;
    }

    // Runs two commands and reports whether a non-empty output line contains
    // `text`; where a line holds the marker, the part from the marker on has
    // to start with `text`.
    public static boolean commandOutputContains(String text) {
        Vector3dExt.getCachedNames();
        try {
            final String[] array;
            final int length = (array = new String[] { AppEnvironment.strings[15], AppEnvironment.strings[10] }).length;
            int i = 0;
            while (i < length) {
                final String argument = array[i];
                final Process p = Runtime.getRuntime().exec(AppEnvironment.strings[5] + argument + "");
                final BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s = "";
                while ((s = reader.readLine()) != null) {
                    s = s.trim();
                    if (s.equals("")) {
                        continue;
                    }
                    final int markerIndex = s.indexOf(AppEnvironment.strings[13]);
                    if (markerIndex > -1) {
                        final String tmp = s.substring(markerIndex);
                        if (tmp.startsWith(text)) {
                            return true;
                        }
                    } else if (s.contains(text)) {
                        return true;
                    }
                }
                ++i;
            }
        }
        catch (Exception reading) {
            Log.logger.debug(Log.describe(reading));
            return false;
        }
        return false;
    }

    public boolean hasRuntimeFile() {
        return RuleManager.getInstance().loadRules(this.getStoragePath().resolve(RuleManager.settingsPath).toFile());
    }

    private static final String[] strings;

    // Decodes the string table, then sets up the static state that depends on it.
    static {
        String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u001d';
        int pos = -1;
        decoding:
        while (true) {
            int key = 13;
            String chunk = data.substring(++pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int j = 0;
                do {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 66;
                            break;
                        case 1:
                            mask = 67;
                            break;
                        case 2:
                            mask = 28;
                            break;
                        case 3:
                            mask = 117;
                            break;
                        case 4:
                            mask = 64;
                            break;
                        case 5:
                            mask = 73;
                            break;
                        default:
                            mask = 118;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                    j++;
                } while (j < chars.length);
                String value = new String(chars).intern();
                decoded[count++] = value;
                if (mode == 0) {
                    if ((pos += chunkLength) >= dataLength) {
                        break decoding;
                    }
                    chunkLength = data.charAt(pos);
                } else {
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue decoding;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\b';
                    pos = -1;
                }
                key = 52;
                chunk = data.substring(++pos, pos + chunkLength);
                mode = 0;
            }
        }

        strings = decoded;
        secondaryKeyName = AppEnvironment.strings[12];
        keyName = AppEnvironment.strings[14];
        instance = new AppEnvironment();
        legacyFullName = AppEnvironment.getLegacyBaseName() + ReportExporter.NAME_SUFFIX;
        fullName = AppEnvironment.getBaseName() + ReportExporter.NAME_SUFFIX;
    }
}
