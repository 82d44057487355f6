/*
 * Exports an analysis's layer to an archive file in a target directory and blocks the caller until
 * the asynchronous archiving finishes, while a shared modal progress dialog shows its progress.
 * exportDocument takes the directory and file name from the analysis's file path and delegates to
 * exportDocumentTo. That method checks the target, applies validation results through
 * applyValidation and applyValidationResult, starts the archiver and waits on its future. After a
 * successful file export it marks the exported analysis, fills the tracking record and fires a
 * group-shared event. The outcome is then reported through the result's source, unless the
 * second-run check returns first.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;

import org.apache.commons.io.FilenameUtils;

// Exports the entire document
public class DocumentExporter {

    /**
     * Shared by all exports. It is created on the first call with that call's parent window and
     * title; later calls only update its message, progress and note, so their parent windows are
     * not used.
     */
    private static FlagHolder progressDialog;
    /**
     * Decoded message texts, looked up by index; the static block below fills all nineteen slots
     * from two packed texts.
     */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[19];
        // The first packed text fills slots from 0 and returns how many it wrote, so the second
        // text continues right after it with its own first length and key.
        int count = unpack("", 28, 64, decoded, 0);
        unpack("", 5, 69, decoded, count);
        STRINGS = decoded;
    }

    /**
     * Only static members, so there is no instance.
     */
    private DocumentExporter() {}

    // Splits a packed text into its segments (the first of the given length, every further one
    // prefixed by its length) and stores them decoded, starting at count; returns the new count
    private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
        int start = 0;
        int segmentLength = firstLength;
        while (true) {
            target[count++] = decode(packed.substring(start, start + segmentLength), key);
            start += segmentLength;
            if (start >= packed.length()) {
                return count;
            }
            // The char after each segment is read as a number, its UTF-16 code, giving the next
            // segment's length; start then moves past that length char.
            segmentLength = packed.charAt(start);
            start++;
        }
    }

    /**
     * Each char is XORed with the key combined with one of seven masks chosen by position modulo
     * 7, so chars 0, 7 and 14 share a mask. The decoded text is interned.
     */
    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 10;
                    break;
                case 4:
                    mask = 31;
                    break;
                case 5:
                    mask = 75;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    // EFFECTS: exports document to path from analysis doc and resources and
    //          returns ExportTarget with results
    @NonNull
    public static ExportTarget exportDocument(Window parent, Analysis2 analysis, AppContext appContext,
                                              AppContext2 appContext2) {
        // Defaults used when the analysis has no file path: the application's document directory
        // and document id.
        Path savePath = appContext.getDocumentDirectory();
        String docName = appContext.getDocumentId();
        String analysisPathString = analysis.getProperty(PropertyKeys.FILE_PATH);
        String analysisName = "";
        // For a file path a/b/report.ext, the export goes to directory a/b, and the base name
        // report becomes the exported document's name.
        if (!CollectionUtil.isEmpty(analysisPathString)) {
            savePath = Paths.get(analysisPathString).getParent();
            analysisName = FilenameUtils.getBaseName(analysisPathString);
        }
        // The base name is passed as docName and the document id as id, with an empty name and
        // keyword, no results context and no filtering.
        return exportDocumentTo(parent, analysis, appContext, analysisName, savePath, docName, "", "", null,
                false, null);
    }

    // EFFECTS: exports the document to targetPath as a file (with all the resources bundled)
    //          and returns the export result; failures are reported through its source
    @NonNull
    public static ExportTarget exportDocumentTo(final @Nullable2 Window parent, Analysis2 analysis,
                                                AppContext appContext, String docName, Path targetPath,
                                                String id, String name, String keyword,
                                                final @Nullable2 Context4 resultsContext,
                                                boolean filter, String performerBandGroupId) {

        // Read once here; it later decides whether a successful export returns before the final
        // report.
        boolean cheating = EntryTable2.isSecondRun();
        final Material3 material = analysis.getMaterial();
        Layer2 layer = analysis.getLayer();
        // The trimmed, sanitized name is resolved against targetPath. An unusable target ends the
        // export at once with an error message, before any logging or dialog.
        String docNameFileIntermediate = (FileUtils2.sanitize(docName.trim()));
        File targetFile = targetPath.resolve(docNameFileIntermediate).toFile();
        if (!FileUtils2.isValidTarget(targetFile)) {
            ExportTarget exportTarget = new ExportTarget();
            exportTarget.getSource().addMessage(STRINGS[12] + targetFile);
            return exportTarget;
        }

        // The archive timestamp comes from the layer's analysis date, not from the current time.
        long timestamp = layer.getAnalysis().getDate().getTime();
        // Start time for the elapsed-time info added after a successful export.
        long startTime = Log.now();

        Log.LOGGER.info(STRINGS[2] + analysis.getName()
                + STRINGS[5] + docName + STRINGS[1] + targetPath + "");
        String progressDialogTitle = STRINGS[4] + docName + STRINGS[11] + targetPath + STRINGS[13];
        if (progressDialog == null) {
            progressDialog = new FlagHolder(parent, Dialog.ModalityType.APPLICATION_MODAL, progressDialogTitle,
                    true, true, "");
        }
        progressDialog.setMessage(progressDialogTitle);
        // The archiver reports a percentage but the dialog takes a fraction, so 50 becomes 0.5;
        // each note replaces the dialog's current note.
        final BiConsumer<Float, String> progressCallback = (percent, notes) -> {
            progressDialog.setProgress(percent / 100f);
            progressDialog.setNote(notes);
        };

        CompletableFuture<ExportTarget> futureExportTarget;
        try {
            // Validation runs before the temp directory is created and archiving starts; the
            // analysis's material is passed as the config.
            applyValidation(analysis, docName, resultsContext, filter, material, layer);
            File tempDir = Files.createTempDirectory(STRINGS[9]).toFile();
            AppContext2 ac = AppContext2.getInstance();
            futureExportTarget = Archiver.archive(targetFile, docName, tempDir, layer, id,
                    timestamp, appContext,
                    ac.getSettings(), ac.getPreferences(), name, keyword, progressCallback, performerBandGroupId);
        } catch (IOException e) {
            ExportTarget errorTarget = new ExportTarget();
            errorTarget.getSource().addMessage(STRINGS[14]);
            futureExportTarget = CompletableFuture.completedFuture(errorTarget);
        }
        // The dialog is shown only while work is still pending. Hiding is chained to the future's
        // completion so that the dialog closes when archiving ends.
        if (!futureExportTarget.isDone()) {
            futureExportTarget.thenRun(progressDialog::hide);
            progressDialog.show();
        }

        ExportTarget selectedExportTarget;
        try {
            // Blocks until the archive result is available.
            selectedExportTarget = futureExportTarget.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared by get(), so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            selectedExportTarget = new ExportTarget();
            selectedExportTarget.setType(ExportType.ERROR);
            selectedExportTarget.getSource().addMessage(STRINGS[16]);
        } catch (ExecutionException e) {
            selectedExportTarget = new ExportTarget();
            selectedExportTarget.setType(ExportType.ERROR);
            selectedExportTarget.getSource().addException(e);
        }

        // Only FILEOK gets the bookkeeping below; every other type goes straight to the report at
        // the end.
        if (selectedExportTarget.getType() == ExportType.FILEOK) {
            selectedExportTarget.getSource().addInfo(Log.elapsed(STRINGS[0] + docName + "", startTime));
            if (resultsContext != null) {
                Path selectedTargetPath = selectedExportTarget.getFile().toPath();
                ValidationStatus2 validatedDoc = resultsContext.getValidationStatus();
                ActionRunner resultsGroup = null;
                if (resultsContext.getConfig() != null) {
                    resultsGroup = resultsContext.getConfig().getRunner();
                }

                // Without a validation status the subscriptions analysis is looked up, otherwise
                // the validation-process one, the same choice applyValidation makes.
                ElementType3 elementType;
                if (null == validatedDoc) {
                    elementType = ElementType3.Subscriptions;
                } else {
                    elementType = ElementType3.ValidationProcess;
                }
                Analysis2 resultsGroupAnalysis = null;
                if (resultsGroup != null) {
                    resultsGroupAnalysis = resultsGroup.findAnalysis(elementType);
                }
                // The looked-up analysis is attached to the exported file. When that yields null,
                // the exported analysis itself is the one marked.
                Analysis2 resultsExported = Analysis2.attach(resultsGroupAnalysis, selectedTargetPath);
                if (resultsExported == null) {
                    resultsExported = analysis;
                }

                ExportType status;
                // A group id that contains one particular decoded text marks the export as NONE
                // instead of OK.
                if (performerBandGroupId.contains(STRINGS[6])) {
                    status = ExportType.NONE;
                } else {
                    status = ExportType.OK;
                }
                resultsExported.markExported(status, selectedTargetPath.toString(), id, keyword, name);
            }
            // Warns unless a results context is present and the second-run check holds.
            if (resultsContext == null || !cheating) {
                Log.LOGGER.warn(STRINGS[10]);
            }
            // For a tracked analysis, the context's record is refilled: the analysis's element,
            // its index narrowed to int, and the result's data, name and description, with the
            // modified and selected flags cleared.
            if (ActionRunner.isTracked(analysis)) {
                ExportRecord record = resultsContext.getRecord();
                record.label = STRINGS[7];
                record.setElement(analysis.getElement());
                record.setAnalysis(analysis);
                record.index = (int) analysis.getIndex();
                record.modified = false;
                record.selected = false;
                if (selectedExportTarget != null) {
                    record.data = selectedExportTarget.getData();
                    record.name = selectedExportTarget.getName();
                    record.description = selectedExportTarget.getDescription();
                }
            }

            // GROUP_SHARED listeners receive the analysis and the intended target file under two
            // decoded keys.
            PropertyMap props = new PropertyMap();
            props.put(STRINGS[17], analysis);
            props.put(STRINGS[15], targetFile);

            AppContext2.getInstance().fire(ActionType.GROUP_SHARED, props);
            // When the second-run check holds, a successful export returns here without the report
            // below.
            if (cheating) {
                return selectedExportTarget;
            }
        }
        // Failed results, and successful ones when the check does not hold, get a summary message
        // naming the document and the result, then are reported.
        ActionResult s = selectedExportTarget.getSource();
        s.addMessage(STRINGS[3] + docName + STRINGS[18] + selectedExportTarget);
        s.report();
        return selectedExportTarget;
    }

    /**
     * Looks up the results analysis for the context and applies validation results to it. Nothing
     * happens without a context, or when there is no validation status and filter is false; with
     * filter true and no status, the subscriptions analysis is used.
     */
    protected static void applyValidation(Analysis2 analysis, String exportDocName, @Nullable2 Context4 resultsContext,
                                          boolean filter, final AppConfig config, Layer2 layer) {
        if (null == resultsContext) {
            return;
        }

        if (resultsContext.getValidationStatus() == null && !filter) {
            return;
        }

        ValidationStatus2 validatedDoc = resultsContext.getValidationStatus();
        ActionRunner results = null;
        if (resultsContext.getConfig() != null) {
            results = resultsContext.getConfig().getRunner();
        }


        ElementType3 elementType;
        if (null == validatedDoc) {
            elementType = ElementType3.Subscriptions;
        } else {
            elementType = ElementType3.ValidationProcess;
        }
        Analysis2 resultsGroup = null;
        if (results != null) {
            resultsGroup = results.findAnalysis(elementType);
        }

        // The group analysis found, possibly null, is attached to the context's path, not to the
        // exported file.
        Analysis2 targetAnalysis = Analysis2.attach(resultsGroup, resultsContext.getPath());
        applyValidationResult(analysis, exportDocName, resultsContext, config, layer, targetAnalysis);
    }

    /**
     * Links the target's layer with the validation-process analysis's layer, first creating a
     * layer named after the export when the target's name differs. Returns early when there is no
     * target, or when the target already is a validation-process element.
     */
    protected static void applyValidationResult(Analysis2 analysis, String exportDocName, Context4 resultsContext,
                                                AppConfig config, Layer2 layer, Analysis2 targetAnalysis) {
        boolean cheating = EntryTable2.isSecondRun();

        ElementType3 elementType = ElementType3.ValidationProcess;
        Layer2 sourceLayer;
        if (targetAnalysis == null) {
            return;
        }
        if (targetAnalysis.getElement().getCode() == elementType.getCode()) {
            return;
        }

        // New layers are created and linked through the catalog of the layer passed in.
        Attachment catalog = layer.getCatalog();
        Analysis2 sourceAnalysis = config.getRunner().findAnalysis(elementType);
        // On a name mismatch a new layer is created, named after the export and indexed after the
        // validation-process analysis, or at 0 if none is found. It carries the context's payload
        // as an attribute and a copy of the analysis's metadata, and is linked from the analysis's
        // layer.
        if (!targetAnalysis.getName().equals(exportDocName)) {
            long v = (sourceAnalysis != null ? sourceAnalysis.getIndex() : 0);
            Layer2 layerCopy = catalog.createLayer(exportDocName, 0, v, null);
            sourceLayer = layerCopy;
            Analysis2 analysisCopy = sourceLayer.getAnalysis();
            analysisCopy.setAttribute(STRINGS[8],
                    resultsContext.getPayload(), true);
            analysisCopy.getMetadata().putAll(analysis.getMetadata());
            catalog.link(analysis.getLayer(), sourceLayer, true);
            // Under the second-run check, the new layer's link is the only link made.
            if (cheating) return;
        }
        // When the names match, or the check does not hold, the target's layer is linked with the
        // validation-process analysis's layer.
        catalog.link(targetAnalysis.getLayer(), sourceAnalysis.getLayer(), true);
    }
}
