package unnamed;

import annotations.Nullable;
import annotations.NonNull;
import geometry.Matrix4;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class BackupJob {
    public static final Path baseDir;
    public Settings config;
    public @NonNull File targetFile;
    public @Nullable File outputDir;
    public ActiveModel source;
    public Projector3 projector;
    @Deprecated
    public BiConsumer<Float, String> progressListener;
    public boolean overwrite;
    public @Nullable String title;
    public String comment;
    public String userAgent = StringTable.getSeparator();
    public String location;
    public Date createdDate;
    public String machineName;
    private boolean keepOriginals;
    public @Nullable Matrix4 extraInfo;
    private String header;
    public boolean verbose = false;
    public @NonNull
    ImportResult listener;

    private byte[] content;

    private boolean includeMappings;
    private boolean deepCopy;

    private Map<Path, Path> pathMappings = new HashMap<>();

    private static final String[] strings;

    static {
        String[] decoded = new String[38];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '\u000e';
        int xorKey = 30;
        boolean secondPass = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // each chunk is xor-decoded with a rotating seven-value key
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 13;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 66;
                        break;
                    case 5:
                        mask = 32;
                        break;
                    default:
                        mask = 77;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                // the character after each chunk holds the length of the next one
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPass) {
                break;
            }
            secondPass = true;
            data = "";
            dataLength = data.length();
            chunkLength = '9';
            xorKey = 45;
            position = -1;
        }
        strings = decoded;
        baseDir = Paths.get(strings[20]);
    }

    public void setListener(ImportResult listener) {
        this.listener = listener;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void addPathMapping(@NonNull Path key, Path value) {
        pathMappings.put(key, value);
    }

    public BackupJob() {
        listener = new ProgressReporter(false, strings[31]);
        includeMappings = true;
        deepCopy = true;
    }

    public BackupJob(ActiveModel current, Settings config, File target, File outputDir, Projector3 projector,
                     BiConsumer<Float, String> progressListener, boolean overwrite, String title,
                     String userAgent, String comment, String location, Date createdDate, String machineName,
                     boolean keepOriginals, Matrix4 extras) {
        this();
        this.source = current;
        this.config = config;
        this.targetFile = Objects.requireNonNull(target);
        this.outputDir = outputDir;
        this.projector = projector;
        this.progressListener = progressListener;
        this.overwrite = overwrite;
        this.title = title;
        this.userAgent = userAgent;
        this.comment = comment;
        this.location = location;
        this.createdDate = createdDate;
        this.machineName = machineName;
        this.setKeepOriginals(keepOriginals);
        this.extraInfo = extras;
    }

    public BackupJob(ActiveModel current, byte[] content, Settings config, File target, File outputDir, Projector3 projector,
                     BiConsumer<Float, String> progressListener, boolean overwrite, String title,
                     String userAgent, String location, Date createdDate, String machineName,
                     Matrix4 extras) {
        this();
        this.source = current;
        this.content = content;
        this.config = config;
        this.targetFile = Objects.requireNonNull(target);
        this.outputDir = outputDir;
        this.projector = projector;
        this.progressListener = progressListener;
        this.overwrite = overwrite;
        this.title = title;
        this.userAgent = userAgent;
        this.location = location;
        this.createdDate = createdDate;
        this.machineName = machineName;
        this.extraInfo = extras;
    }

    public boolean runBackup() {

        if (source instanceof FileNode) {
            var tree = (FileNode) source;
            tree.assignIndices(new AtomicLong(0L), 1);
        }

        initHeader();
        CompletableFuture backup = startAsync();
        boolean s = false;
        try {
            s = (Boolean) backup.get();
            if (this.listener != null) {
                if (s) {
                    this.listener.info(strings[30]);
                } else {
                    this.listener.info(strings[7]);
                }
            }
        } catch (InterruptedException s2) {
            String stack = Arrays.toString(s2.getStackTrace());
            if (this.listener != null) {
                this.listener.error(stack);
            }
            Thread.currentThread().interrupt();
        } catch (ExecutionException i) {
            if (this.listener != null) {
                this.listener.error(Log.getStackTrace(i));
            }
        }
        return s;
    }

    private void initHeader() {
        int n = ByteOrderConfig.getFlag();
        if (header == null) {
            header = buildReport();
            appendLogInfo();
            if (n != 0) return;
        }
        header = buildSignedHeader(header, source);
    }

    public static String buildSignedHeader(@NonNull String header, ActiveModel currentModel) {
        var isEntry = new BoolFlag(false);
        if (currentModel instanceof FileNode) {
            var mesh = (FileNode) currentModel;
            mesh.forEachEntity(q -> {
                        if (isEntry.get()) return;
                        if (q instanceof BaseOverlay) {
                            isEntry.set(true);
                        }
                    }
            );
        } else if (currentModel instanceof BaseOverlay) {
            isEntry.set(true);
        }

        return replaceEntry(header, strings[32],
                isEntry.get() ?
                        "" :
                        "");
    }

    public void appendLogInfo() {
        var r1 = this.projector != null ? this.projector.getTransform(false) : null;
        if (r1 != null) {
            appendHeader(new StringBuilder(strings[33]).append(ArrayUtil.format(r1)).append(strings[26]).toString());
        }

        if (this.extraInfo != null) {
            appendHeader(new StringBuilder(strings[4]).append(ArrayUtil.format(this.extraInfo)).append(strings[26]).toString());
        }
    }

    @NonNull
    private String buildReport() {
        if (this.config == null) {
            this.config = Settings.getInstance();
        }
        return buildSignedHeader(buildMetadataText(), this.source);
    }

    protected String buildMetadataText() {

        int n = ByteOrderConfig.getFlag();
        final String s1 = this.config.getUserName();
        final String s2 = DebugFlags.isEnabled() ?
                s1 :
                this.config.getDisplayName();
        Date creationDate = createdDate != null ?
                createdDate :
                new Date();
        final String dateStr = DateUtils.formatDateWith(creationDate, strings[15]);
        var header = new StringBuilder();

        header.append(strings[17]).append(DebugFlags.isEnabled() ? getHostInfo() : machineName).append(strings[11]).append(StringTable.getVersion()).append(strings[26]);
        header.append(strings[16]).append(FeatureFlags.getLicenseType().getName()).append(strings[26]);
        header.append(strings[25]).append(s1).append(strings[26]);
        header.append(strings[13]).append(DebugFlags.isEnabled() ? s1 : this.location).append(strings[26]);
        header.append(strings[1]).append(s2).append(strings[26]);
        header.append(strings[23]).append(dateStr).append(strings[26]);

        if (this.projector != null) {
            header.append(strings[0]).append(this.projector.getName()).append(strings[26]);
            header.append(strings[8]).append(this.projector.describe(true)).append(strings[26]);
        }

        header.append(strings[2]).append(this.source.getName()).append(strings[26]);
        header.append(strings[19]).append(this.source.getTypeName()).append(strings[26]);

        Date creationDate2 = new Date();
        Date creationDate3 = this.source.getCreatedDate();
        Date finalCreationDate = creationDate3 != null ? creationDate3 : creationDate2;
        header.append(strings[28]).append(finalCreationDate.getTime()).append(strings[26]);
        Date creationDate4 = this.source.getModifiedDate() != null ? this.source.getModifiedDate() : creationDate2;
        header.append(strings[35]).append(creationDate4.getTime()).append(strings[26]);
        header.append(strings[29]).append(SharingMode.Sharing2All.getCode()).append(strings[26]);
        header.append(strings[24]).append(this.title != null ?
                this.title :
                strings[5]).append(strings[26]);

        header.append(strings[22]).append(this.userAgent).append(strings[26]);
        String meta = header.toString();
        if (Diagnostics.getCurrent() == null) {
            ByteOrderConfig.setFlag(++n);
        }

        return meta;
    }

    private String getHostInfo() {
        String hostName = DebugFlags.getHostName();
        return strings[3].concat(hostName);
    }

    private CompletableFuture<Boolean> startAsync() {
        return CompletableFuture.supplyAsync(this::saveFiles);
    }

    private boolean saveFiles() {
        if (this.source == null) {
            return false;
        } else {
            Session session = Session.getCurrent();
            if (this.progressListener == null) {
                this.progressListener = (progress, message) -> {
                    this.listener.setProgress(progress);
                    this.listener.setStatus(message);
                };
            }

            var exportFormat = FileExporter2.DEFAULT_FORMAT;
            String fileName = FilenameUtils.getBaseName(this.targetFile.getName());
            String extension = FilenameUtils.getExtension(this.targetFile.getName());
            if (CollectionUtil.isBlank(extension)) {
                FileExporter2.DEFAULT_EXTENSION.getExtension();
            }
            File outDir = this.targetFile.getParentFile();
            if (this.outputDir != null &&
                    !this.outputDir.getAbsolutePath().equals("")) {
                outDir = this.outputDir;
            }

            var content = new File(outDir, fileName);
            FileUtils2.createDirectory(content.toPath(), false);
            if (this.content == null) {
                boolean hasColonne = this.source instanceof Entity2;
                this.content = FileDetector.export(this.source, true, hasColonne
                        , session != null ? session.getName() : "", content.toPath(), fileName, exportFormat, this.userAgent, this.comment, session, this.overwrite, this.progressListener, this.verbose, this.isKeepOriginals(), false);
                if (this.content == null) {
                    if (this.listener != null) {
                        this.listener.error(strings[21]);
                    }
                    Log.LOGGER.error(strings[36]);
                    return false;
                }
            } else {
                File outFile = new File(content, exportFormat.appendExtension(fileName, false));
                try (FileOutputStream outPutStream = new FileOutputStream(outFile)) {
                    outPutStream.write(this.content);
                } catch (FileNotFoundException e) {
                    if (this.listener != null) {
                        this.listener.error(strings[18]);
                    }
                    Log.LOGGER.error(Log.getStackTrace(e));
                } catch (IOException e) {
                    if (this.listener != null) {
                        this.listener.error(strings[9]);
                    }
                    Log.LOGGER.error(Log.getStackTrace(e));
                }
            }

            try {
                if (this.includeMappings) {
                    if (this.pathMappings.size() > 0) {
                        for (var set = this.pathMappings.entrySet().iterator(); set.hasNext(); ) {
                            var ent = set.next();
                            Path map = ent.getKey();
                            Path map2 = ent.getValue().getParent();
                            copyFileToDir(map, content.toPath(), map2);
                        }
                    } else {
                        collectPathMappings(this.source, this.targetFile, content, this.deepCopy);
                    }
                }
                FileDetector.exportAssets(this.source, content);
            } catch (Exception e) {
                if (this.listener != null) {
                    this.listener.error(strings[37]);
                }

                Log.LOGGER.error(Log.getStackTrace(e));
                return false;
            }

            boolean success = moveSignedFile(this.targetFile, this.getHeader(), content, this.listener);
            return success;
        }
    }

    public static Path copyFileToDir(@NonNull Path filePath, @NonNull Path outputPath, Path extPackToDir) {
        Path res = null;
        var contentFile = filePath.toFile();
        if (!contentFile.exists()) {
            return res;
        }
        String fn = contentFile.getName();
        res = extPackToDir != null ? extPackToDir.resolve(fn) : Paths.get(fn);
        Path parentPath = extPackToDir != null ? outputPath.resolve(extPackToDir) : outputPath;
        Path destFilePath = outputPath.resolve(res);

        try {
            FileUtils2.createDirectories(parentPath);
            FileUtils.copyFile(contentFile, destFilePath.toFile());
        } catch (Exception e) {
            Log.LOGGER.error(new StringBuilder(strings[12]).append(filePath).append(strings[27]).append(destFilePath).toString());
        }

        return res;
    }

    private static Map<Path, Path> collectPathMappings(
            @NonNull ActiveModel source, @NonNull File input, @NonNull File outputDir, boolean deepCopy) {
        Map<Path, Path> relPathsMap = new HashMap<>();

        if (source instanceof Entity2) {
            ((Entity2) source).collectPaths(relPathsMap, input, outputDir.toPath(), baseDir, deepCopy);
            return relPathsMap;
        }

        if (source instanceof FileNode) {
            var mesh = (FileNode) source;
            mesh.forEachChild(q -> {
                q.collectPaths(relPathsMap, input, outputDir.toPath(), baseDir, deepCopy);
            });
        }

        return relPathsMap;
    }

    public static boolean moveSignedFile(@NonNull File sourceFile, String header, @NonNull File content, ImportResult s2) {
        boolean moved = true;
        FileExtension packageExt = new FileExtension(FilenameUtils.getExtension(sourceFile.getName()));
        packageExt = CollectionUtil.isEmpty(packageExt) ?
                FileExporter2.DEFAULT_EXTENSION :
                packageExt;
        File parentDir = sourceFile.getParentFile();
        boolean success = ZipUtils.zipWithResolver(content.toPath().toAbsolutePath(), header, packageExt, s2 != null);

        if (content.exists()) {
            FileUtils2.delete(content.toPath(), true);
        }

        if (!success) {
            if (s2 != null) {
                s2.error(new StringBuilder(strings[14]).append(content).toString());
            }
            return false;
        } else {
            File finalFile = new File(new StringBuilder(String.valueOf(content.getAbsolutePath())).append(packageExt).toString());
            if (finalFile.exists()) {
                File newFinalFile = new File(parentDir, finalFile.getName());

                try {
                    Files.move(finalFile.toPath(), newFinalFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    moved = false;
                    if (s2 != null) {
                        s2.error(new StringBuilder(strings[34]).append(newFinalFile.toPath()).toString());
                    }
                    Log.LOGGER.error(Log.getStackTrace(e));
                }
            }

            return moved;
        }
    }

    public boolean isKeepOriginals() {
        return this.keepOriginals;
    }

    public void setKeepOriginals(boolean keepOriginals) {
        this.keepOriginals = keepOriginals;
    }

    public String getHeader() {
        return this.header;
    }

    public void setHeader(String header) {
        this.header = header;
        if (this.source != null) {
            this.header = buildSignedHeader(this.header, this.source);
        }
    }

    public static String replaceEntry(String mesh, @NonNull String key, @NonNull String val) {
        String newLine = strings[26];
        String header = key + strings[11] + " " + val + newLine;

        if (CollectionUtil.isBlank(mesh)) {
            return header;
        } else {
            String[] lines = mesh.split(newLine);
            if (lines != null && lines.length != 0) {
                String newHeader = "";
                boolean newItem = true;

                for (String line : lines) {
                    String[] parts = line.split(strings[11]);
                    String k = null;
                    if (parts != null && parts.length == 2) {
                        k = parts[0].trim();
                    }

                    if (key.equals(k)) {
                        newHeader = newHeader + header;
                        newItem = false;
                    } else {
                        newHeader = newHeader + line + newLine;
                    }
                }

                if (newItem) {
                    newHeader = newHeader + header;
                }

                return newHeader;
            } else {
                return mesh + header;
            }
        }
    }

    public static String parseHeaderValue(String fullHeader, String key) {
        if (fullHeader != null && key != null) {
            String[] lines = fullHeader.split(strings[6]);
            if (lines != null && lines.length != 0) {
                String line = lines[0];
                lines = line.split(strings[10]);
                String val;
                if (lines != null && lines.length > 1) {
                    String k1 = lines[0];
                    if (!key.equals(k1.trim())) {
                        return null;
                    } else {
                        val = lines[1];

                        for (int i = 2; i < lines.length; ++i) {
                            String l = lines[i];
                            val = val + strings[11] + l;
                        }

                        return val;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public void appendHeader(String header) {
        this.setHeader(this.getHeader() + header);
    }
}
