/*
 * Builds a 33-entry string table in a static initializer by XOR-ing fixed-length chunks of two
 * string blocks, then derives directory names, a tag, a config path and default build date and
 * version label from fixed table positions. The readManifest and readBuildProperties methods later
 * overwrite the shared static buildDate and versionLabel, from manifest attributes or from
 * property sets, so whichever runs last decides what the getters return.
 */
package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class BuildInfo {
    public static final boolean enabled = true;
    public static final String buildTag;
    public static final String homeDirName;
    public static final Path configPath;

    private static final String dataDirName;
    private static final String empty = "";
    /**
     * Mutable, unlike the final fields: the reader methods replace these after class
     * initialization.
     */
    private static String buildDate;
    private static String versionLabel;
    /**
     * Stays null until readManifest finds its manifest section.
     */
    private static String manifestSummary;
    /**
     * Every text value is fetched from this table by fixed index.
     */
    private static final String[] classFileSound;

    static {
        // decode the encoded string table, read in two blocks of length-prefixed chunks
        String[] strings = new String[33];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 12;
        // Starts at -1 because each pass increments pos first, so the first chunk is read from
        // index 0 with the preset length of 12.
        int pos = -1;
        int key = 39;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask repeats every 7 characters by index within the chunk, and each
                // character is XOR-ed with key ^ mask.
                switch (i % 7) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Entries are stored in read order, so a table index is the chunk's position across
            // both blocks.
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                // After a chunk, the next character holds the following chunk's length; the
                // pre-increment then skips it. With length 12, the chunk covers 0–11, the length
                // sits at 12 and the next chunk starts at 13.
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // The second block uses its own starting length and key; running out of it ends the
            // loop. Both blocks together must yield at most 33 chunks.
            data = "";
            dataLength = data.length();
            chunkLength = 14;
            pos = -1;
            key = 109;
            secondBlock = true;
        }
        classFileSound = strings;

        homeDirName = classFileSound[21];
        dataDirName = classFileSound[26];
        // The tag gets the FILE_FORMAT_G suffix, and configPath resolves that tag under the
        // directory in entry 14.
        buildTag = classFileSound[23] + FileExporter2.FILE_FORMAT_G.getSuffix();
        configPath = Paths.get(classFileSound[14], buildTag);
        buildDate = classFileSound[2];
        versionLabel = classFileSound[29];
    }
    public static String getManifestSummary() { return manifestSummary; }
    public static String getLabel() { return classFileSound[27]; }
    public static String getNone() { return empty; }
    public static String getBuildDate() { return buildDate; }
    public static String getVersionLabel() { return versionLabel; }

    private BuildInfo() {}

    public static void readManifest(Manifest manifest) {
        System.out.println(classFileSound[5]);
        Attributes manifestAttributes = manifest.getEntries().get(classFileSound[8]);
        String buildNumber = classFileSound[15];
        // A non-zero state makes a matched key also fill the fields checked after it, so one
        // attribute can supply revision, build number and release.
        int altState = LicenseManager2.getAltState();
        String revision = empty;
        String release = null;
        if (manifestAttributes != null) {
            List<String> lines = new ArrayList<>(manifestAttributes.size());
            // Later matching attributes overwrite earlier ones, so entry order can change the
            // result.
            for (Map.Entry<Object, Object> entry : manifestAttributes.entrySet()) {
                String k = entry.getKey().toString();
                String v = entry.getValue().toString();
                lines.add(k + classFileSound[28] + v); // gets sorted after loop

                // other attributes are only listed
                if (k.equals(classFileSound[20])) {
                    buildDate = v;
                    if (altState != 0) {
                        revision = v;
                        buildNumber = v;
                        release = v;
                    }
                } else if (k.equals(classFileSound[10])) {
                    revision = v;
                    if (altState != 0) {
                        buildNumber = v;
                        release = v;
                    }
                } else if (k.equals(classFileSound[7])) {
                    buildNumber = v;
                    if (altState != 0) {
                        release = v;
                    }
                } else if (k.equals(classFileSound[19])) {
                    release = v;
                }
            }

            // Sorting makes the summary independent of the attribute map's iteration order.
            lines.sort((a, b) -> a.compareTo(b));
            manifestSummary = String.join("\n", lines);

            // Build number defaults to entry 15 and revision to the empty string when no attribute
            // sets them.
            versionLabel = String.format(classFileSound[18], buildNumber, revision);
        }


        // Release is appended only when an attribute supplied a non-empty value.
        if ((release != null) && (!release.equals(empty)) ) {
            versionLabel = String.format(classFileSound[13], versionLabel, release);
        }
    }

    public static void readBuildProperties(Properties build, Properties game, Properties revision) {
        // A missing key yields the empty default, which Integer.parseInt rejects with
        // NumberFormatException.
        int build1 = Integer.parseInt(game.getProperty(classFileSound[4], empty));
        int build2 = Integer.parseInt(game.getProperty(classFileSound[31], empty));
        int build3 = Integer.parseInt(game.getProperty(classFileSound[0], empty));

        int rev = Integer.parseInt(revision.getProperty(classFileSound[3], empty));
        String release = game.getProperty(classFileSound[12], empty);

        versionLabel = String.format(classFileSound[30], build1, build2, build3, rev);
        if ((release != null) && (!release.equals(empty)) ) {
            versionLabel = String.format(classFileSound[32], versionLabel, release);
        }

        // The date is the current time, not a stored build time.
        buildDate = new SimpleDateFormat(classFileSound[6]).format(new Date());
        // Appended after any release suffix.
        versionLabel += classFileSound[11];
    }
}
