/*
 * Runs a file job for a document and blocks behind a modal progress dialog until the job's future
 * completes. runJob takes a directory and base name from the document's path metadata and
 * delegates to runJobWithProgress. That method checks that the file exists and syncs settings into
 * a validation document through applySettings and syncSettings. It then starts FileDetector with a
 * progress callback and waits for the result. On a FILEOK result it updates the matching node,
 * fills the file source's parameters and dispatches a GROUP_SHARED action. User-facing and log
 * text comes from the static string table, and the progress dialog is a single static instance
 * shared by all runs.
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

public class FileJobRunner {
   /**
    * Created lazily on the first run with that run's owner window, then reused and only retitled
    * by later runs.
    */
   private static Flags2 progressDialog;
   private static final String[] strings;

   static {
      // the string table is stored XOR-masked in two packed chunks
      String[] decoded = new String[19];
      // The count returned for the first chunk is the start index for the second, so both chunks
      // fill one 19-slot table in order.
      int count = decodeInto(decoded, 0, "", 11, 112);
      decodeInto(decoded, count, "", 25, 90);
      strings = decoded;
      progressDialog = null;
   }

   private FileJobRunner() {
   }

   // each chunk holds length-prefixed segments; the first segment's length is passed in
   private static int decodeInto(String[] out, int count, String packed, int firstLength, int key) {
      int pos = 0;
      int length = firstLength;
      while (true) {
         char[] chars = packed.substring(pos, pos + length).toCharArray();
         for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles with position mod 7 and restarts for each segment. For example, with
            // key 112 the char at i = 8 uses mask 33 and is XORed with 112 ^ 33 = 81.
            switch (i % 7) {
               case 0:
                  mask = 78;
                  break;
               case 1:
                  mask = 33;
                  break;
               case 2:
                  mask = 10;
                  break;
               case 3:
                  mask = 6;
                  break;
               case 4:
                  mask = 12;
                  break;
               case 5:
                  mask = 55;
                  break;
               default:
                  mask = 36;
                  break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
         }
         // Interning makes identical decoded strings share one instance.
         out[count++] = new String(chars).intern();
         pos += length;
         if (pos >= packed.length()) {
            return count;
         }
         length = packed.charAt(pos);
         pos++;
      }
   }

   @NonNull
   public static FileBackedResource runJob(Window owner, FileNode doc, Settings settings, AppContext3 context) {
      Path exportPath = settings.getDefaultDir();
      String format = settings.getDefaultName();
      Object pathValue = doc.get(new StringType(MetadataKeys.PATH));
      String path = pathValue != null ? pathValue.toString() : null;
      String originalName = "";
      // When path metadata is present, its parent directory and extension-less base name replace
      // the settings defaults, so "/data/in/report.csv" gives directory "/data/in" and name
      // "report".
      if (!CollectionUtil.isEmpty(path)) {
         exportPath = Paths.get(path).getParent();
         originalName = FilenameUtils.getBaseName(path);
      }

      // Runs with no table name, row filter, file source or directives, and with setConfig false.
      return runJobWithProgress(owner, doc, settings, originalName, exportPath, format, "", "", null, false, null);
   }

   @NonNull
   public static FileBackedResource runJobWithProgress(@Nullable2 Window owner, FileNode doc, Settings settings, String name, Path exportPath, String format, String tableName, String rowFilter, @Nullable2 FileRecord fileSource, boolean setConfig, String directives) {
      Geometry2 projector = doc.getDocument();
      Context3 state = doc.getContext();
      Diagnostics[] guard = Catalog.getGuard();
      // The trimmed, sanitized name is resolved under exportPath, and that file must already
      // exist.
      File docFile = exportPath.resolve(FileExporter2.FILE_FORMAT_V.sanitizeName(name.trim(), true)).toFile();
      if (!FileUtils2.exists(docFile)) {
         FileBackedResource result = new FileBackedResource();
         result.getMetadata().setMessage(strings[15] + docFile);
         return result;
      } else {
         FileNode model = state.getDocument();
         long docModDate = model.getLastModifiedDate().getTime();
         long startTime = Log.now();
         Log.Logs.info(strings[17] + doc.getName() + strings[0] + name + strings[1] + exportPath + "");
         String msg = strings[4] + name + strings[10] + exportPath + strings[8];
         // The owner is only used when the dialog is first built.
         if (progressDialog == null) {
            progressDialog = new Flags2(owner, Dialog.ModalityType.APPLICATION_MODAL, msg, true, true, "");
         }

         progressDialog.setTitle(msg);
         // Progress arrives as a percentage and the dialog takes a fraction, so 45 becomes 0.45.
         BiConsumer<Float, String> callback = (progress, message) -> {
            progressDialog.setProgress(progress / 100.0F);
            progressDialog.setMessage(message);
         };

         CompletableFuture future;
         try {
            // Settings are synced before the job starts. An IOException during setup becomes an
            // already-completed future carrying a message, so the dialog is skipped and the same
            // post-processing below runs.
            applySettings(doc, name, fileSource, setConfig, projector, state);
            File tempDir = Files.createTempDirectory(strings[2]).toFile();
            AppContext3 appCtx = AppContext3.getInstance();
            future = FileDetector.start(docFile, name, tempDir, state, format, docModDate, settings, appCtx.getProductName(), appCtx.getVersion(), tableName, rowFilter, callback, directives);
         } catch (IOException e) {
            FileBackedResource fileResource = new FileBackedResource();
            fileResource.getMetadata().setMessage(strings[18]);
            future = CompletableFuture.completedFuture(fileResource);
         }

         // The hide is registered before show so the dialog closes when the job finishes. A future
         // that is already done never shows the dialog.
         if (!future.isDone()) {
            future.thenRun(() -> {
               progressDialog.hide();
            });
            progressDialog.show();
         }

         FileBackedResource resource;
         try {
            // Waits for the result. An interrupt restores the thread's interrupt flag and yields
            // an ERROR result, and a failed job yields an ERROR result holding the exception.
            resource = (FileBackedResource)future.get();
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            resource = new FileBackedResource();
            resource.setStatus(ExportType.ERROR);
            resource.getMetadata().setMessage(strings[3]);
         } catch (ExecutionException e) {
            resource = new FileBackedResource();
            resource.setStatus(ExportType.ERROR);
            resource.getMetadata().setException(e);
         }

         // Only FILEOK results get timing, node updates and the dispatch. Other results, and
         // FILEOK ones when the guard is null, end with the message and flush below.
         if (resource.getStatus() == ExportType.FILEOK) {
            resource.getMetadata().setElapsed(Log.elapsed(strings[12] + name + "", startTime));
            if (fileSource != null) {
               Path path = resource.getFile().toPath();
               DownloadState process = fileSource.getState();
               CellRef fileRef = fileSource.getRef() != null ? fileSource.getRef().getCellRef() : null;
               // A download state selects the ValidationProcess category and no state selects
               // Subscriptions, the same choice applySettings makes.
               Category ct = process == null ? Category.Subscriptions : Category.ValidationProcess;
               FileNode cellDoc = fileRef != null ? fileRef.findDocument(ct) : null;
               // Falls back to the exported document when no node matches the output path.
               FileNode target = FileNode.forPath(cellDoc, path);
               if (target == null) {
                  target = doc;
               }

               // The status is NONE when directives contain the strings[6] entry and OK otherwise.
               ExportType status = !directives.contains(strings[6]) ? ExportType.OK : ExportType.NONE;
               target.update(status, path.toString(), format, rowFilter, tableName);
               if (guard == null) {
                  Log.Logs.warn(strings[5]);
               }
            } else {
               Log.Logs.warn(strings[5]);
            }

            // The file source's parameters are filled only when the document is a cell.
            if (fileSource != null && CellRef.isCell(doc)) {
               TrustedSource parms = fileSource.getFileSource();
               parms.type = strings[11];
               parms.setNodeType(doc.getType());
               parms.setDocument(doc);
               parms.size = (int)doc.getSize();
               parms.locked = false;
               parms.hidden = false;
               if (resource != null) {
                  parms.data = resource.getData();
                  parms.name = resource.getName();
                  parms.description = resource.getDescription();
               }
            }

            ConfigMap payload = new ConfigMap();
            payload.put(strings[9], doc);
            payload.put(strings[13], docFile);
            AppContext3.getInstance().dispatch(ActionTypes.GROUP_SHARED, payload);
            // With a guard present the result is returned without the final message and flush.
            if (guard != null) {
               return resource;
            }
         }

         EventRecord metadata = resource.getMetadata();
         metadata.setMessage(strings[7] + name + strings[14] + resource);
         metadata.flush();
         return resource;
      }
   }

   /** The code of the category of the catalog node the document lies in (see CellRef.findDocument); -1 outside one. */
   private static int typeCode(FileNode doc) {
      FileNode parent = doc.getParent();
      ChangeSource source = parent != null ? parent.getChangeSource() : ChangeSource.NULL;
      if (source == ChangeSource.ValidationProcess) {
         return Category.ValidationProcess.getCode();
      }
      // Any change source other than the two handled categories maps to -1.
      return source == ChangeSource.Subscriptions ? Category.Subscriptions.getCode() : -1;
   }

   protected static void applySettings(FileNode doc, String name, @Nullable2 FileRecord metadata, boolean setConfig, Geometry2 projector, Context3 context) {
      if (metadata != null) {
         // Sync runs only when a file record exists and it either has a download state or
         // setConfig is true.
         if (metadata.getState() != null || setConfig) {
            DownloadState process = metadata.getState();
            CellRef fileRef = metadata.getRef() != null ? metadata.getRef().getCellRef() : null;
            Category ct = process == null ? Category.Subscriptions : Category.ValidationProcess;
            FileNode cellDoc = fileRef != null ? fileRef.findDocument(ct) : null;
            FileNode sourceDoc = FileNode.forPath(cellDoc, metadata.getPath());
            syncSettings(doc, name, metadata, projector, context, sourceDoc);
         }
      }
   }

   protected static void syncSettings(FileNode doc, String name, FileRecord metadata, Geometry2 projector, Context3 context, FileNode sourceDoc) {
      Diagnostics[] guard = Catalog.getGuard();
      Category ct = Category.ValidationProcess;
      if (sourceDoc != null) {
         // Because typeCode returns -1 outside both categories, any source not already under
         // ValidationProcess is synced.
         if (typeCode(sourceDoc) != ct.getCode()) {
            FileIndex docMgr = context.getIndex();
            FileNode tgtDoc = projector.getCellRef().findDocument(ct);
            // When the requested name differs from the source's name, a new context is created
            // under that name, sized from the validation document or 0, labelled, and given a copy
            // of the document's configuration.
            if (!sourceDoc.getName().equals(name)) {
               Context3 validationContext = docMgr.create(name, 0, tgtDoc != null ? tgtDoc.getSize() : 0L, null);
               FileNode validationDoc = validationContext.getDocument();
               validationDoc.setValue(new StringType(strings[16]), (Object) metadata.getLabel(), true);
               validationDoc.getConfig().copyFrom(doc.getConfig());
               docMgr.store(doc.getState(), validationContext, true);
               if (guard != null) {
                  return;
               }
            }

            // Reached when the names match or no guard exists, and copies the source's state into
            // the validation document's state.
            docMgr.store(sourceDoc.getState(), tgtDoc.getState(), true);
         }
      }
   }
}
