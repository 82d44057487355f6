/*
 * Produces a report package for an Item or Analysis target. The package is built from a line-based
 * report text, an archive of the target, and attached files. generate() runs any analysis, fills
 * reportText through refreshReportText, then runs saveReport on the common ForkJoin pool and
 * blocks on its result, reporting the outcome to statusListener. saveReport builds or writes the
 * archive into a working folder named after the source file and copies attachments there.
 * moveReportFile then zips that folder with the report text and moves the archive next to the
 * source file. Report text is a series of id-separator-value lines edited by upsertEntry and read
 * by extractValue, and every append goes through setReportText, which re-applies the entry note
 * for the current target.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;
import geometry.Matrix4dExt;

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
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ReportGenerator2 {
    // =========================================================================================================
    // fields
    // =========================================================================================================

    public static final Path basePath;

    public AppContext context;                  // used to get project name and path
    @NonNull public File sourceFile;            // required
    @Nullable public File outputDir;            // overrides the source file's directory as the report location
    public ActiveTarget target;                 // source target for the report (may be an Item or Analysis)
    public AppConfig options;
    /**
     * saveReport replaces a null value with statusListener before archiving, so the object passed
     * to Archiver can still end up null if statusListener is null.
     */
    @Deprecated public BiConsumer<Float, String> progressListener; // falls back to the status listener when null
    public boolean replaceExisting;
    @Nullable public String title;
    public String tag = null;
    /**
     * Both argument constructors overwrite this default with whatever value is passed, null
     * included.
     */
    public String machineId = ConfigTable.getSuffix(); // default value (may override);
    public String username;
    public Date date;
    public String hostName;
    @Nullable public Matrix4dExt diagnosticInfo;
    public boolean compress = false;

    /**
     * Passed to Archiver.archive through isSilent(); only the first argument constructor sets it,
     * so the archive-bytes constructor leaves it false.
     */
    private boolean silent;

    /**
     * Null until refreshReportText or setReportText runs; refreshReportText treats null as the
     * signal to build the header from scratch.
     */
    private String reportText;

    /**
     * Created through ElementFactory and cast; it can still be replaced with null through
     * setStatusListener, which is why each use below checks it first.
     */
    @NonNull public DataSource2 statusListener = (DataSource2) ElementFactory.buildElement(null, strings[11], -1f);
    /**
     * When non-null, saveReport writes these bytes as the archive file; when null, saveReport
     * stores the archive it produces here, so a second save of the same generator reuses it.
     */
    private byte[] archiveBytes;
    /**
     * No setter in this class, so saveReport runs its attachment step unless a subclass or
     * reflection changes it.
     */
    private boolean copyAttachments = true;    // default setting = true (otherwise set explicitly)
    private boolean includeLogs = true;        // default setting = true

    /* Collection for any attachments to be included with the Report package; new items may be managed by append method */
    private Map<Path, Path> attachments = new HashMap<>();  // Map(<attachment path>, <relative target path whose parent is the target folder>)

    /**
     * Read by fixed index throughout the class; filled once by the static block, which must assign
     * it before basePath because basePath reads entry 0.
     */
    private static final String[] strings;

    static {
        // encoded string table: two blobs of length-prefixed chunks, each blob with its own key
        String[] decoded = new String[38];
        // Next free slot in decoded; chunks are stored in the order they are read, so chunk order
        // fixes what each index holds.
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // Length of the first chunk of the first blob; each later chunk length is read from the
        // character that follows the previous chunk.
        int chunkLength = 8;
        // Starts one before the blob so the increment at the top of the loop lands on the first
        // chunk, and after each chunk it lands just past the length character.
        int position = -1;
        int key = 17;
        boolean lastBlob = false;
        // Each pass decodes one chunk, then either reads the next length or, at the end of a blob,
        // moves on; finishing the second blob ends the loop.
        while (true) {
            position++;
            decoded[count++] = decode(blob.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            // Switch to the second blob, restarting the position and using its own first-chunk
            // length 15 and key 36.
            lastBlob = true;
            blob = "";
            blobLength = "".length();
            chunkLength = 15;
            position = -1;
            key = 36;
        }
        strings = decoded;
        basePath = Paths.get(strings[0]);
    }

    /**
     * XORs each character with key XOR a mask picked by its index modulo 7, so the pattern repeats
     * every seven characters. For key 17, indexes 1 and 8 use mask 17, and 17 ^ 17 is 0, so those
     * characters stay unchanged. The do-while reads index 0 before testing the length, so the
     * chunk must be non-empty. The result is interned so equal decoded strings share one instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            // Index positions 5 and 6 both use mask 61, through case 5 and the default.
            switch (index % 7) {
                case 0: mask = 31; break;
                case 1: mask = 17; break;
                case 2: mask = 52; break;
                case 3: mask = 85; break;
                case 4: mask = 15; break;
                case 5: mask = 61; break;
                default: mask = 61; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    // =========================================================================================================
    // constructor(s)
    // =========================================================================================================

    public void setStatusListener(DataSource2 statusListener) {
        // Accepts null; every read of statusListener in this class checks for null first.
        this.statusListener = statusListener;
    }

    /**
     * Leaves sourceFile null, and saveReport and moveReportFile dereference it, so the field must
     * be set before generate is called.
     */
    public ReportGenerator2() { }

    /**
     * Sets tag and silent as well as the common fields; archiveBytes stays null, so saveReport
     * will produce the archive itself.
     */
    public ReportGenerator2(ActiveTarget target, AppContext context, File sourceFile, File outputDir, AppConfig options, BiConsumer<Float, String> progressListener,
                            boolean replaceExisting, String title, String machineId, String tag, String username, Date date, String hostName, boolean silent, Matrix4dExt diagnosticInfo) {
        this.target = target;
        this.context = context;
        // Fails with NullPointerException at construction rather than later inside the background
        // save.
        this.sourceFile = Objects.requireNonNull(sourceFile);
        this.outputDir = outputDir;
        this.options = options;
        this.progressListener = progressListener;
        this.replaceExisting = replaceExisting;
        this.title = title;
        this.machineId = machineId;
        this.tag = tag;
        this.username = username;
        this.date = date;
        this.hostName = hostName;
        this.setSilent(silent);
        this.diagnosticInfo = diagnosticInfo;
    }

    public byte[] getArchiveBytes() {
        return archiveBytes;
    }

    public void setArchiveBytes(byte[] archiveBytes) {
        this.archiveBytes = archiveBytes;
    }

    public void appendAttachment(@NonNull Path attachment, Path targetPath) {
        attachments.put(attachment, targetPath);
    }

    /**
     * Takes prebuilt archive bytes so saveReport writes them instead of calling Archiver.archive;
     * tag and silent keep their defaults of null and false.
     */
    public ReportGenerator2(ActiveTarget target, byte[] archiveBytes, AppContext context, File sourceFile, File outputDir, AppConfig options, BiConsumer<Float, String> progressListener,
                            boolean replaceExisting, String title, String machineId, String username, Date date, String hostName, Matrix4dExt diagnosticInfo) {
        this.target = target;
        this.archiveBytes = archiveBytes;
        this.context = context;
        this.sourceFile = Objects.requireNonNull(sourceFile);
        this.outputDir = outputDir;
        this.options = options;
        this.progressListener = progressListener;
        this.replaceExisting = replaceExisting;
        this.title = title;
        this.machineId = machineId;
        this.username = username;
        this.date = date;
        this.hostName = hostName;
        this.diagnosticInfo = diagnosticInfo;
    }

    // =========================================================================================================
    // report generation
    // =========================================================================================================

    /**
     * Builds the report text, saves the report in the background and waits for the result.
     */
    public boolean generate() {
        final boolean DEBUG = ConfigFlags.isEnabled();
        // An Analysis target is analyzed synchronously before any text is built, so the header and
        // entry note see its results.
        if (target instanceof Analysis2) {
            ((Analysis2) target).analyze(new AtomicLong(0L), 1);
        }
        refreshReportText();

        // get() blocks the calling thread, so generate returns only after saveReport finishes or
        // throws.
        final CompletableFuture<Boolean> operation = runInBackground();
        boolean result = false;

        try {
            result = operation.get();

            // A success sends strings[22]; unless DEBUG returned early, strings[25] follows for
            // both success and failure.
            if (statusListener != null) {
                if (result) {
                    statusListener.notifyStep(strings[22]);

                    if (DEBUG) {
                        return result;
                    }
                }
                statusListener.notifyStep(strings[25]);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored after reporting so callers can still see the
            // interruption; the result stays false.
            final String stackTrace = Arrays.toString(e.getStackTrace());
            if (statusListener != null) {
                statusListener.notifyError(stackTrace);
            }
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // ExecutionException wraps anything thrown inside saveReport; the result stays false.
            if (statusListener != null) {
                statusListener.notifyError(Log.stackTraceOf(e));
            }
        }

        return result;
    }

    private void refreshReportText() {
        // TRACK is read before buildReport runs, so a change that buildReportHeader makes to the
        // active flag does not affect this call.
        final boolean TRACK = ConfigFlags.isActive();
        if (reportText == null) {
            // The first build already carries the entry note; unless TRACK is set, it is not
            // applied again here. appendExtraInfo re-applies it anyway through setReportText.
            reportText = buildReport();
            appendExtraInfo();
            if (!TRACK) {
                return;
            }
        }

        reportText = appendEntryNote(reportText, target);
    }

    /**
     * Marks whether the target is, or for an Analysis contains, a ContourData, and writes the
     * strings[37] entry through upsertEntry. With DEBUG enabled, the Analysis branch returns at
     * once. Otherwise the code falls through to the direct ContourData check.
     */
    public static String appendEntryNote(@NonNull String reportText, ActiveTarget target) {
        final boolean DEBUG = ConfigFlags.isEnabled();
        final BooleanHolder flag = new BooleanHolder(false);

        if (target instanceof Analysis2) {
            ((Analysis2) target).forEachItem(item -> {
                // forEachItem has no early exit, so this check skips the remaining items once a
                // ContourData is found.
                if (flag.get()) return;

                if (item instanceof ContourData)
                    flag.set(true);
            });

            if (DEBUG) {
                return upsertEntry(reportText, strings[37],
                        flag.get() ? "" : "");
            }
        }

        if (target instanceof ContourData)
            flag.set(true);

        return upsertEntry(reportText, strings[37],
                flag.get() ? "" : "");
    }

    /**
     * Each block is label, matrix text, then line end, appended through appendToReport; null
     * options, a null transform or null diagnosticInfo skips that block.
     */
    public void appendExtraInfo() {
        final Matrix4dExt transform = (options != null) ? options.getTransform(false) : null;

        if (transform != null) {
            appendToReport(strings[28] + CoordTransform.toText(transform) + strings[9]);
        }

        if (diagnosticInfo != null)
            appendToReport(strings[36] + CoordTransform.toText(diagnosticInfo) + strings[9]);
    }

    // =========================================================================================================
    // processing methods
    // =========================================================================================================

    @NonNull
    private String buildReport() {
        String reportText;

        // buildReportHeader reads the project name and path from context, so the singleton is used
        // when none was supplied.
        if (context == null)
            context = AppContext.getInstance();

        reportText = buildReportHeader();
        reportText = appendEntryNote(reportText, target);

        return reportText;
    }

    protected String buildReportHeader() {
        // Emits fixed-order label-value lines, each ending in strings[9]; in debug mode, local
        // host info and the project name stand in for host name, user name and project path.
        final boolean DEBUG = ConfigFlags.isEnabled();
        String projectName;
        projectName = context.getProjectName();

        String projectInfo = DebugMode.isDebug() ? projectName : context.getProjectPath();
        Date date = (this.date == null) ? new Date() : this.date;
        String datePortion = DateUtil.formatDateWith(date, strings[19]);

        StringBuilder sb = new StringBuilder();
        // strings[33] is the same separator that upsertEntry splits on.
        sb.append(strings[15]).append( (DebugMode.isDebug()) ? getHostInfo() : hostName ).append(strings[33]).append(ConfigTable.getPrefix()).append(strings[9]);
        sb.append(strings[34]).append(FeatureFlags.getLicenseType()).append(strings[9]);
        sb.append(strings[20]).append(projectName).append(strings[9]);
        sb.append(strings[29]).append( (DebugMode.isDebug()) ? projectName : username ).append(strings[9]);
        sb.append(strings[12]).append(projectInfo).append(strings[9]);
        sb.append(strings[30]).append(datePortion).append(strings[9]);

        if (options != null) {
            sb.append(strings[4]).append(options.getProfileName()).append(strings[9]);
            sb.append(strings[1]).append(options.getConfigText(true)).append(strings[9]);
        }

        // target is dereferenced without a check, so a header can only be built for a non-null
        // target.
        sb.append(strings[14]).append(target.getCreator()).append(strings[9]);
        sb.append(strings[17]).append(target.getVersion()).append(strings[9]);

        Date currentDate = new Date();
        Date createdDate = target.getCreatedDate();
        // Missing created and modified dates both fall back to the single currentDate, so they
        // print the same millisecond value.
        if (createdDate == null) {
            createdDate = currentDate;
        }
        // Dates are written as epoch milliseconds, not formatted like the report date.
        sb.append(strings[6]).append(createdDate.getTime()).append(strings[9]);

        Date modifiedDate = (target.getModifiedDate() != null) ? target.getModifiedDate() : currentDate;
        sb.append(strings[32]).append(modifiedDate.getTime()).append(strings[9]);
        sb.append(strings[23]).append(FeatureFlags2.Sharing2All.isEnabled()).append(strings[9]);
        // A null title is replaced by strings[18].
        sb.append(strings[3]).append((title != null) ? title : strings[18]).append(strings[9]);
        sb.append(strings[26]).append(machineId).append(strings[9]);

        String reportHeader = sb.toString();

        // When Counter2 reports zero, the active flag becomes the opposite of the enabled flag
        // read at the start; refreshReportText and collectAttachments read that flag later.
        if (Counter2.getCount() == 0) {
            ConfigFlags.setActive(!DEBUG);
        }

        return reportHeader;
    }

    private String getHostInfo() {
        // Prefixes the local host name with strings[2]; used only in debug mode.
        return strings[2].concat(DebugMode.getHostName());
    }

    private CompletableFuture<Boolean> runInBackground() {
        return CompletableFuture.supplyAsync(this::saveReport);
    }

    private boolean saveReport() {
        final boolean DEBUG = ConfigFlags.isEnabled();
        String sessionTag;
        boolean isItem;
        FileExtension format;
        AppContext2 session;

        // Returns false before any folder is created.
        if (target == null)    // insufficient data
            return false;

        // prepare data
        session = AppContext2.getSession();
        if (progressListener == null)
            progressListener = statusListener;

        format = ReportExporter.coordinateFormat;

        /* execute save report method */
        final String baseName = FilenameUtils.getBaseName(sourceFile.getName());
        if (CollectionUtil.isBlank(FilenameUtils.getExtension(sourceFile.getName()))) {
            ReportExporter.percentFormat.getExtension();   // extension-less file name: reset the format
        }
        // The working folder is parentDir/baseName, and outputDir wins unless it is null or its
        // absolute path is empty. For example, source /data/run.rpt with no outputDir gives folder
        // /data/run.
        File parentDir = sourceFile.getParentFile();
        if (outputDir != null && !outputDir.getAbsolutePath().equals(""))
            parentDir = outputDir;

        File folder = new File(parentDir, baseName);
        // Makes sure the working folder exists before the archive or attachments are written into
        // it.
        PathUtil.prepareDirectory(folder.toPath(), false);

        if (archiveBytes == null) {
            isItem = (target instanceof Item5);
            // Without a session, an empty session tag is passed.
            sessionTag = (session != null) ? session.getSessionTag() : "";

            archiveBytes = Archiver.archive( target, true,
                                             isItem, sessionTag, folder.toPath(), baseName,
                                             format, machineId, tag,
                                             session, replaceExisting, progressListener, compress, isSilent(), false );

            // A null archive is the only failure of this branch that stops the save.
            if (archiveBytes == null) {
                if (statusListener != null)
                    statusListener.notifyError(strings[5]);

                Log.logger.error(strings[21]);
                return false;
            }
        } else {
            // save the provided archive bytes into the destination folder
            final File targetFile = new File(folder, format.appendExtension(baseName, false));
            // Write failures are reported and logged but do not return false; the save goes on to
            // attachments and zipping.
            try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                fos.write(archiveBytes);
            } catch (FileNotFoundException e) {
                if (statusListener != null)
                    statusListener.notifyError(strings[24]);

                Log.logger.error(Log.stackTraceOf(e));
            } catch (IOException e) {
                if (statusListener != null)
                    statusListener.notifyError(strings[16]);

                Log.logger.error(Log.stackTraceOf(e));
            }
        }

        try {
            // With appended attachments, each is copied in, and target attachments are collected
            // only when DEBUG is off; with none appended, collection always runs. The map
            // collectAttachments returns is not used here.
            if (copyAttachments) {
                if (attachments.size() > 0) {
                    Map.Entry<Path, Path> entry;
                    for (Iterator<Map.Entry<Path, Path>> it = attachments.entrySet().iterator(); it.hasNext(); ) {
                        entry = it.next();
                        Path key = entry.getKey();
                        Path value = entry.getValue();
                        // Only the parent of the mapped path is used. For example, a value of
                        // logs/a.txt copies the file into folder/logs under its own source name,
                        // and a single-element value has a null parent, so the file lands at the
                        // folder root.
                        Path parentPath = value.getParent();
                        copyFileInto(key, folder.toPath(), parentPath);
                    }
                    if (!DEBUG) {
                        collectAttachments(target, sourceFile, folder, includeLogs);
                    }
                } else {
                    collectAttachments(target, sourceFile, folder, includeLogs);   // attachments
                }
            }
            Archiver.archiveTo(target, folder);
        } catch (Exception e) {
            if (statusListener != null)
                statusListener.notifyError(strings[31]);

            Log.logger.error(Log.stackTraceOf(e));

            return false;
        }

        // getReportText is null here if the text was never built or set, for example when
        // saveReport runs without generate.
        boolean result = moveReportFile(sourceFile, getReportText(), folder, statusListener);

        return result;
    }

    /**
     * Copies filePath into baseDir/subDir under its own name and returns that location relative to
     * baseDir, or null if the source file does not exist. For example, /tmp/x.log with base /out
     * and subDir logs goes to /out/logs/x.log and returns logs/x.log. A failed copy is only
     * logged, and the relative path is still returned.
     */
    public static Path copyFileInto(@NonNull Path filePath, @NonNull Path baseDir, Path subDir) {
        Path result = null;
        File f = filePath.toFile();

        if (f.exists()) {
            final String fileName = f.getName();

            result = (subDir != null) ? subDir.resolve(fileName) : Paths.get(fileName);
            Path targetDir = (subDir != null) ? baseDir.resolve(subDir) : baseDir;
            Path target = baseDir.resolve(result);

            /* create target folder and copy file */
            try {
                PathUtil.createDirectories(targetDir);
                FileUtils.copyFile(f, target.toFile());
            } catch (Exception e) {
                Log.logger.error(strings[13] + filePath + strings[10] + target);
            }
        }

        return result;
    }

    private static Map<Path, Path> collectAttachments(@NonNull ActiveTarget target, @NonNull File sourceFile, @NonNull File folder, boolean includeLogs) {
        // Item5 targets collect their own files, while an Analysis2 has each item collect. When
        // the active flag is set, a target that is both types goes through both branches.
        final boolean DEBUG = ConfigFlags.isActive();
        Path relativeRoot = basePath;
        Map<Path, Path> collector = new HashMap<>();

        if (target instanceof Item5) {
            ((Item5) target).collect(collector, sourceFile, folder.toPath(), relativeRoot, includeLogs);
            if (!DEBUG) {
                return collector;
            }
        }

        if (target instanceof Analysis2) {
            ((Analysis2) target).visitItems(item -> item.collect(collector, sourceFile, folder.toPath(), relativeRoot, includeLogs));
        }

        return collector;
    }

    /**
     * Zips the folder with the report text, deletes the folder whatever the zip result, then moves
     * the archive into the source file's directory, replacing any existing file. The archive path
     * is the folder path with the extension's string form appended. When the source name has no
     * extension, percentFormat is used.
     */
    public static boolean moveReportFile(@NonNull File sourceFile, String reportText, @NonNull File folder, DataSource2 listener) {
        boolean result = true;

        FileExtension extension = new FileExtension(FilenameUtils.getExtension(sourceFile.getName()));

        if (CollectionUtil.isEmpty(extension)) {
            extension = ReportExporter.percentFormat;
        }

        final File originalSourceDir = sourceFile.getParentFile();

        // The last argument tells the zipper whether a listener is present.
        Boolean zipResult = ZipUtil.zipDirectoryWithResolver(
                folder.toPath().toAbsolutePath(),
                reportText, extension, listener != null);    // produce archive

        // The folder is removed before the zip result is checked, so a failed zip leaves no
        // working folder behind.
        if (folder.exists()) {
            PathUtil.deletePath(folder.toPath(), true);
        }

        if (!zipResult) {
            if (listener != null) {
                listener.notifyError(strings[7] + folder);
            }
            return false;
        } else {
            File archiveFile = new File(folder.getAbsolutePath() + extension);

            // If the expected archive file is missing, nothing is moved and the result stays true;
            // only a failed move returns false.
            if (archiveFile.exists()) {
                final File targetFile = new File(originalSourceDir, archiveFile.getName());
                try {
                    Files.move(archiveFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    result = false;
                    if (listener != null)
                        listener.notifyError(strings[35] + targetFile.toPath());

                    Log.logger.error(Log.stackTraceOf(e));
                }
            }
        }

        return result;
    }

    // =========================================================================================================
    // support methods
    // =========================================================================================================

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public String getReportText() {
        return reportText;
    }

    public void setReportText(String reportText) {
        this.reportText = reportText;

        // Every write re-applies the entry note when a target is set; appendToReport and
        // appendExtraInfo depend on this.
        if (target != null) {
            this.reportText = appendEntryNote(this.reportText, target);
        }
    }

    /**
     * Builds the entry as id, separator, a space, value and line end, then rebuilds the text line
     * by line, replacing any line whose id matches. With DEBUG on, other lines are kept and the
     * entry is appended once at the end only if nothing matched. With DEBUG off, the entry is
     * added after every non-matching line, so lines A and B without the id become A, entry, B,
     * entry.
     */
    public static String upsertEntry(String reportText, @NonNull String dataId,
                                     @NonNull String entryValue) {
        final boolean DEBUG = ConfigFlags.isEnabled();
        final String lineEnd = strings[9];
        String result = new StringBuilder(String.valueOf(dataId)).append(strings[33])
                .append(" ").append(entryValue).append(lineEnd).toString();

        if (CollectionUtil.isBlank(reportText) && DEBUG)
            return result;

        // String.split takes a regular expression and drops trailing empty strings, so the final
        // line end adds no empty line.
        String[] lines = reportText.split(lineEnd);
        if ((lines == null || lines.length == 0) && DEBUG)
            return reportText + result;   // append

        String tempText = "";
        String[] temp;

        boolean appendReq = true;

        int index = 0;
        do {
            String line = lines[index];
            // A line counts as an entry only when the separator splits it into exactly two parts,
            // so a value containing the separator never matches and is never replaced.
            temp = line.split(strings[33]);
            String dataText;
            String lineId = null;
            if (temp != null && temp.length == 2) {
                lineId = temp[0].trim();
            }

            if (dataId.equals(lineId)) {
                dataText = result;
                appendReq = false;
            } else if (DEBUG) {
                dataText = line + lineEnd;
            } else {
                dataText = line + lineEnd + result;
                appendReq = false;
            }

            tempText += dataText;
            index++;
        } while (index < lines.length);

        if (appendReq) {
            tempText += result;
        }

        return tempText;
    }

    /**
     * Static utility method to obtain the entry value of the first line of the provided text, if that line carries the given id.
     */
    public static String extractValue(String reportText, String dataId) {
        // Examines only the first line, splitting lines on strings[8] and fields on strings[27],
        // and rejoins the parts after temp[1] with strings[33].
        final boolean DEBUG = ConfigFlags.isEnabled();
        String entryValue = null;

        if (reportText == null || dataId == null)
            return entryValue;

        String[] lines = reportText.split(strings[8]);
        if (lines == null || lines.length == 0)
            return entryValue;

        String[] temp = lines[0].split(strings[27]);
        if (temp == null || temp.length <= 1)
            return null;

        // The id is compared after trimming, but the returned value is not trimmed, so a leading
        // space after the separator stays in the result.
        if (!dataId.equals(temp[0].trim()))
            return null;

        entryValue = temp[1];

        int j = 2;
        if (!DEBUG) {
            entryValue += strings[33] + temp[j];
            j++;
        }
        for (; j < temp.length; j++) {
            entryValue += strings[33] + temp[j];
        }

        return entryValue;
    }

    public void appendToReport(String toAppend) {
        // If reportText is null, Java string concatenation turns it into the text "null" ahead of
        // toAppend.
        setReportText(getReportText() + toAppend);
    }
}
