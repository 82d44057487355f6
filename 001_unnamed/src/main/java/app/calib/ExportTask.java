package app.calib;

import app.convert.OutputMode;
import java.io.StringWriter;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import annotations.NonNull;
import annotations.Nullable;
import app.effect.AppState;
import unnamed.ConsoleProcessRunner;
import unnamed.DebugFlags;
import unnamed.DefaultLogger;
import unnamed.Entity;
import unnamed.EventRecord;
import unnamed.FileUtils2;
import unnamed.ImageFormat;
import unnamed.ImportResult;
import unnamed.LocalizedString;
import unnamed.Settings;
import unnamed.TextureFormat;

public class ExportTask {
    @NonNull public final Path inputPath;
    @NonNull public final Path outputPath;
    @NonNull public final OutputMode outputType;

    public boolean blendEnabled = true;
    public int blockSize = 16;
    public int bandWidth = 8;
    public int cropMargin = 0;
    public int gridWidth = 1;
    public int gridHeight = 2;
    public float scaleFactor = .5f;
    public boolean cacheEnabled = true;
    public int sampleRate = 1;
    public int passCount = 1;
    @NonNull public String customOptions = "";

    @NonNull
    public final EventRecord progress;

    public static Path getExecutableDir() {
        boolean fallback = FeatureUtils.isFallbackEnabled();
        Path dir;
        if (DebugFlags.isDebug()) {
            Path relative = isPortable()
                    ? Paths.get(strings[11], strings[10], strings[24], strings[4], strings[27])
                    : Paths.get(strings[1], strings[31], strings[18], strings[16], strings[6]);
            dir = baseDir.resolve(isPortable() ? (fallback ? Paths.get(strings[1], strings[31], strings[18],
                    strings[16], strings[6]) : relative) : relative);
        } else {
            dir = Paths.get(Settings.getInstance().getExecutablePath());
        }
        return dir;
    }


    private static final Boolean portableMode;

    private static boolean isPortable() {
        return portableMode;
    }

    public ExportTask(@NonNull Path inputPath, @NonNull Path outputPath, @Nullable OutputMode 放映, @Nullable EventRecord messages) {
        this.inputPath = Objects.requireNonNull(inputPath);
        this.outputPath = Objects.requireNonNull(outputPath);
        this.outputType = 放映 == null ? OutputMode.FOLDER : 放映;
        this.progress = messages == null ? DefaultLogger.INSTANCE : messages;
    }

    public ExportTask(@NonNull Path inputPath, @NonNull Path outputPath, @Nullable OutputMode 放映) {
        this(inputPath, outputPath, 放映, null);
    }

    public ExportTask(@NonNull Path inputPath, @NonNull Path outputPath) {
        this(inputPath, outputPath, null);
    }

    public int run() {
        if (!validate()) {
            progress.error(strings[26]);
            return -1;
        }

        List<String> cmdline = new ArrayList<>();
        cmdline.add(getExecutableDir().toString());
        cmdline.add(inputPath.toString());
        cmdline.add(outputPath.toString());
        cmdline.add(outputType.name().toLowerCase());
        if (!isPortable()) {
            cmdline.add(strings[33]);
            cmdline.add(Boolean.toString(blendEnabled));
            cmdline.add(strings[17]);
            cmdline.add(Integer.toString(blockSize));
            cmdline.add(strings[32]);
            cmdline.add(Integer.toString(bandWidth));
            cmdline.add(strings[8]);
            cmdline.add(Integer.toString(cropMargin));
            cmdline.add(strings[19]);
            cmdline.add(Integer.toString(gridWidth));
            cmdline.add(strings[3]);
            cmdline.add(Integer.toString(gridHeight));
            cmdline.add(strings[7]);
            cmdline.add(Float.toString(scaleFactor));
            cmdline.add(strings[34]);
            cmdline.add(Boolean.toString(cacheEnabled));
            if (sampleRate != 1) {
                cmdline.add(strings[25]);
                cmdline.add(Integer.toString(sampleRate));
            }
            if (passCount != 1) {
                cmdline.add(strings[2]);
                cmdline.add(Integer.toString(passCount));
            }
            if (!customOptions.isEmpty()) {
                cmdline.add(strings[30]);
                cmdline.add(customOptions);
            }
        }

        StringWriter diaglog = new StringWriter(1000);
        int returnCode = ConsoleProcessRunner.runProcess(diaglog, getExecutableDir().getParent().toFile(), cmdline.toArray(new String[0]));
        progress.info(diaglog.toString());
        progress.info(new StringBuilder(strings[5]).append(returnCode).toString());
        progress.finish();
        return returnCode;
    }

    public boolean validate() {
        Path exe = getExecutableDir();
        if (!exe.toFile().exists()) {
            progress.error(new StringBuilder().append(exe).append(strings[20]).toString());
            return false;
        }
        if (!inputPath.toFile().exists()) {
            progress.error(new StringBuilder().append(inputPath).append(strings[13]).toString());
            return false;
        }
        if (!outputPath.toFile().exists()) {
            progress.error(new StringBuilder().append(outputPath).append(strings[13]).toString());
            return false;
        }

        if (outputType == null)
            return false;
        if (blockSize < 1)
            return false;
        if (bandWidth < 1)
            return false;
        if (cropMargin < 0)
            return false;
        if (gridHeight < 1)
            return false;
        if (scaleFactor < .05f)
            return false;
        if (gridWidth < 1)
            return false;
        return true;
    }

    public static boolean exportItem(@NonNull Entity file) {
        ImportResult progress = AppState.getInstance().beginTask(LocalizedString.format(strings[0], new Object[0]) + strings[14] + file.getName());
        progress.setStatus(LocalizedString.format(strings[23], new Object[0]));
        boolean fine = exportItemTo(file, progress);
        progress.finish();
        return fine;
    }

    public static boolean exportItemTo(@NonNull Entity file, @Nullable ImportResult progress) {
        Path destination;
        if (file.isLocked()) {
            progress.error( strings[12]);
            return false;
        }
        try {
            destination = FileUtils2.createUniqueDirectory(file.getDirectory(), 100.0F);
        } catch (FileAlreadyExistsException e) {
            progress.logException(e);
            return false;
        }
        Path inputFile = file.getDirectory();
        if (!file.isStitched()) {
            String diffuse = file.getCacheOwner().getNamingScheme().fileNameFor(TextureFormat.COLOR_ORIG);
            inputFile = inputFile.resolve(ImageFormat.JPG.withExtension( diffuse, false));
        }

        ExportTask exode = new ExportTask(inputFile, destination, file.isStitched()
                ? OutputMode.STITCHED_UHD_FOLDER
                : OutputMode.SINGLE_IMAGE, progress);
        exode.blendEnabled = true;

        int respCode = exode.run();
        if (respCode != 0) {
            progress.error(strings[28]);
            return false;
        }
        return true;
    }

    // Decodes the string table: chunks are length-prefixed and XOR-masked with a per-part key.
    static {
        final String[] decoded = new String[35];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '#';
        int offset = -1;
        int key = 24;
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 106;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 38;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0002';
            offset = -1;
            key = 85;
            lastPart = true;
        }
        strings = decoded;
        portableMode = true;
        baseDir = Paths.get(decoded[21], decoded[9], decoded[15], decoded[29], decoded[22]);
    }
    private static final String[] strings;
    private static final Path baseDir;
}
