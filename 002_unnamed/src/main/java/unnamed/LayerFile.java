package unnamed;

import java.io.File;

public class LayerFile extends ProfileLoader {
    private String name;
    private File file;
    private ByteOrderConfig index;
    private static final String PREFIX_SEPARATOR;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        int key = 118;

        do {
            int mask;
            switch(i % 7) {
                case 0:
                    mask = 88;
                    break;
                case 1:
                    mask = 123;
                    break;
                case 2:
                    mask = 95;
                    break;
                case 3:
                    mask = 82;
                    break;
                case 4:
                    mask = 79;
                    break;
                case 5:
                    mask = 63;
                    break;
                default:
                    mask = 55;
            }

            chars[i] = (char)(chars[i] ^ (key ^ mask));
            ++i;
        } while(i < chars.length);

        PREFIX_SEPARATOR = (new String(chars)).intern();
    }

    public LayerFile(DownloadTable table, File file, String name, String label, int number, boolean flag) {
        super(table, file, FileValue.E57RGBBW, label, number, -1, "");
        this.name = name;
        this.file = file;
        this.index = ByteOrderConfig.load(this.file, flag);
    }

    public Panel getMetadata() {
        return this.index.getInfo(this.name);
    }

    public String buildFileName(int position, boolean includeBase, boolean includePath, boolean includeSuffix, boolean includeIndex, int trimMode, String marker) {
        Counter2[] counters = ProfileLoader.getCounters();
        String baseName = "";
        String pathPart = "_";
        Counter2[] counterRef = counters;
        String suffixPart = "_";
        String indexPart = "_";
        if (FileFormats.FILE_FORMAT_U.name().equals(this.getUnit())) {
            Panel metadata = this.getMetadata();
            if (includePath) {
                pathPart = (new StringBuilder(String.valueOf(pathPart))).append(metadata.getBasePath()).toString();
            }

            if (includeSuffix) {
                suffixPart = (new StringBuilder(String.valueOf(suffixPart))).append(metadata.getName()).toString();
            }
        }

        if (includeBase) {
            baseName = this.getBaseName();
        }

        if (includeIndex) {
            indexPart = (new StringBuilder(String.valueOf(indexPart))).append(this.formatIndex(position)).toString();
        }

        if (baseName.equals("_")) {
            baseName = "";
        }

        if (pathPart.equals("_")) {
            pathPart = "";
        }

        if (suffixPart.equals("_")) {
            suffixPart = "";
        }

        if (indexPart.equals("_")) {
            indexPart = "";
        }

        String result = (new StringBuilder(String.valueOf(baseName))).append(pathPart).append(suffixPart).append(indexPart).toString();
        if (result.startsWith("_")) {
            result = result.substring(1);
        }

        if (trimMode != 0) {
            int markerPos = result.indexOf(marker);
            if (markerPos > -1) {
                if (trimMode < 0) {
                    result = result.substring(markerPos + marker.length());
                    if (counterRef != null) {
                        return result;
                    }
                }

                result = result.substring(0, markerPos - 1);
            }
        }

        return result;
    }

    public String formatIndex(int index) {
        String digits = String.valueOf(index);
        String padding = new String(new char[3 - digits.length()]);
        String padded = padding.replace('\u0000', '0') + digits;
        return PREFIX_SEPARATOR + padded;
    }
}
