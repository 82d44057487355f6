/*
 * Wraps a native CAD library so a document session's file can be converted into an in-app analysis
 * or exported to another file, after a one-time license activation. Text used for logging, library
 * names and lookups comes from a static table built at class load. convertModel and exportModel
 * both run checkLicense first, then hand the session's file to a ModelImporter. convertModel reads
 * the importer's cached output back through a SceneLoader and returns the resulting analysis.
 * exportModel writes the importer's result and its attached files next to the target.
 * loadNativeLibraries is separate and must succeed before any CAD call can work.
 */
package unnamed;

import cadex.Base_Settings;
import cadex.LicenseManager;
import cadex.ModelData_Model;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.util.Pair;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

public class ModelConverter extends AbstractSceneLoader {
    /**
     * Set once activation succeeds and never cleared, so later calls skip LicenseManager.Activate.
     */
    private static boolean activated;
    /**
     * Holds 49 entries, filled once in the static block and read by index everywhere else.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // Each segment is a length char followed by that many encoded chars; a segment's chars are
        // XORed with key ^ mask, where the mask cycles through seven values by position (index 8
        // uses 8 % 7 = 1, mask 91). Two passes run with different keys and lengths, each filling
        // the next slots of the table.
        String[] decoded = new String[49];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u001b';
        int position = -1;
        int key = 107;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 43;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 53;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 86;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes equal entries share one String instance.
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // The second pass ends the loop; the first pass resets data, key and start length for
            // it.
            if (lastPart)
                break;
            lastPart = true;
            data = "";
            dataLength = data.length();
            segmentLength = '\b';
            position = -1;
            key = 17;
        }
        strings = decoded;
    }

    /**
     * Activation is attempted on every call until it succeeds once, because only success sets the
     * flag. The method is not synchronized, so concurrent first calls may each activate.
     */
    public static boolean checkLicense() {
        if (activated) return true;

        final String licenseKey = strings[20];
        if (!LicenseManager.Activate(licenseKey)) {
            // Falls back to standard error when no logger has been set up yet.
            if (AppLogger.logger != null)
                AppLogger.logger.error(strings[22]);
            else
                System.err.println(strings[38]);

            return false;
        }
        activated = true;

        return true;
    }

    /**
     * Loads the native libraries.
     *
     * @return whether the libraries were loaded
     */
    public static synchronized boolean loadNativeLibraries() {
        // Requires AppLogger.logger to be set, since it is used here without a null check.
        final String propertyValue = System.getProperty(strings[48]);
        final int[] probes = Probe.sample();
        AppLogger.logger.debug(String.format(strings[31], propertyValue));
        AtomicBoolean loaded = new AtomicBoolean(false);
        // Debug mode loads one list of libraries and the normal mode another. In both, loading
        // stops at the first library that fails, the error is logged and the result stays false.
        if (DebugMode.isActive()) {
            try {
                System.loadLibrary(strings[24]);
                System.loadLibrary(strings[37]);
                System.loadLibrary(strings[23]);
                System.loadLibrary(strings[9]);
                System.loadLibrary(strings[33]);
                System.loadLibrary(strings[28]);
                System.loadLibrary(strings[4]);
                System.loadLibrary(strings[34]);
                System.loadLibrary(strings[41]);
                System.loadLibrary(strings[32]);
                System.loadLibrary(strings[2]);
                System.loadLibrary(strings[26]);
                System.loadLibrary(strings[45]);
                System.loadLibrary(strings[7]);
                System.loadLibrary(strings[30]);
                // Only reached when every library in the list loaded.
                loaded.set(true);
            } catch (final UnsatisfiedLinkError ex) {
                for (final String path : propertyValue.split("")) {
                    Path p = Paths.get(path).resolve(strings[13]);
                    AppLogger.logger.error(String.format(strings[21], p, p.toFile().exists()));
                }
                AppLogger.logger.error(strings[27] + ex);
                AppLogger.logger.error(AppLogger.stackTraceOf(ex));
                AppLogger.logger.error("");
            }
        } else {
            try {
                System.loadLibrary(strings[46]);
                System.loadLibrary(strings[16]);
                System.loadLibrary(strings[35]);
                System.loadLibrary(strings[29]);
                System.loadLibrary(strings[3]);
                System.loadLibrary(strings[8]);
                System.loadLibrary(strings[42]);
                System.loadLibrary(strings[12]);
                System.loadLibrary(strings[11]);
                System.loadLibrary(strings[47]);
                loaded.set(true);
            } catch (final UnsatisfiedLinkError ex) {
                AppLogger.logger.error(strings[40] + AppLogger.stackTraceOf(ex));
            }
        }
        return loaded.get();
    }

    @Override
    public SceneNode2 createContext() {
        // Unsupported here; convertModel is the entry point for loading instead.
        throw new UnsupportedException();
    }

    /**
     * Returns null when the license check or the import fails, or when no analysis is found in the
     * cached data; other failures inside the try block are logged and the current analysis is
     * returned.
     */
    public static Analysis2 convertModel(DocumentSession mySession) {
        File myFile = mySession.getFile();
        String myName = myFile.getName();
        // Start time for the elapsed-time log lines, e.g. a start at 1000 ms and license done at
        // 1250 ms logs 250.
        long mytime = System.currentTimeMillis();

        if (!checkLicense()) {
            AppLogger.logger.info(strings[19]);
            return null;
        }

        long myt1 = System.currentTimeMillis();
        AppLogger.logger.info(strings[1] + (myt1 - mytime));
        AppLogger.logger.info(String.format(strings[0], myFile));

        boolean useOpenCascade = true;

        ModelData_Model model = new ModelData_Model();
        Layer2 myLayer = mySession.getSelection();
        Material3 myMat = myLayer != null? myLayer.getMaterial(): null;
        ModelImporter modelImporter = new ModelImporter(myFile.toString(), mySession, model, myMat);

        // let the CAD library report errors as exceptions
        Base_Settings.Default().SetValue(cadex.Base_Settings.Id.UseExceptions, true);

        boolean retour = true;
        String myFileName = myName;
        // Importing writes the converted model to the importer's cache file read below; returning
        // here skips the cache cleanup further down.
        if (!modelImporter.importModel(myFileName, model, useOpenCascade, retour, mySession))
            return null;

        Analysis2 myAnsys = null;
        byte[] myCadexBuff = null;
        // Derived from the paused state and passed to the loader options as enabled.
        boolean changeHairline = !mySession.isPaused();
        try (FileInputStream fis = new FileInputStream(modelImporter.getCacheDir())) {
            // read the cached model data and build the analysis from it
            byte[] bounty = fis.readAllBytes();
            myCadexBuff = bounty;
            CountingDataInputStream audioStream = new CountingDataInputStream(new ByteArrayInputStream(bounty));
            SceneLoader loader = new SceneLoader(AppContext2.getDefault(), myLayer.getMaterial());
            Settings3 pSets = new Settings3();
            pSets.visible = mySession.isPaused();
            pSets.style = myLayer;
            pSets.enabled = changeHairline;
            loader.setOptions(pSets);
            loader.parseBinary(audioStream);
            // The analysis is looked up by a fixed registry name after parsing.
            myAnsys = loader.getRegistry().getAs(strings[14], Analysis2.class);

            // With textures, a context carrying the raw bytes is attached only for serialization,
            // so the archived buffer includes it, and is detached again before the job runs.
            if (myAnsys != null && modelImporter.hasTextures()) {
                ElementType3 myEType = ElementType3.forName(myLayer.getTypeName());
                ModelContext myModelContext = ModelRequestFactory.create(myFile.toPath(), myEType, myMat);
                myModelContext.label = strings[43];
                myModelContext.data = bounty;
                myModelContext.systemName = modelImporter.getSystemName();
                myModelContext.defaultName = modelImporter.getDefaultName();

                myAnsys.setContext(myModelContext);
                myCadexBuff = Archiver.serialize(myAnsys, true, true, false,
                        modelImporter.getSystemName(), modelImporter.getDefaultName());
                myAnsys.setContext(null);
            }

            // The job runs even when no analysis was found, using whichever buffer is current: the
            // raw cache bytes, or the archive built above.
            ExportJob myRequest = new ExportJob(myAnsys, null, FileType.MSZ, true,
                    mySession.isPaused(), true, mySession.isWrapping(), false,
                    myLayer, null, mySession.isBusy(), mySession.isModified(), myCadexBuff, true,
                    loader.getHeader(), loader.getContent(), null);
            myRequest.setMappings(modelImporter.getPathMapping());

            myRequest.execute();

            if (myAnsys == null)
                return null;

            ModelContext myModelContext = myAnsys.getContext();
            myModelContext.data = bounty;
            myModelContext.withTextures = modelImporter.hasTextures();
        } catch (Exception me) {
            AppLogger.logger.error(strings[36]);
            AppLogger.logger.error(AppLogger.stackTraceOf(me));
        }

        // remove the cached data
        SwingUtilities.invokeLater(() -> FileUtils2.removeFile(modelImporter.getCacheDir()));

        Pair<Path, Boolean> entryFound = modelImporter.getCacheLocation();
        // The Boolean in the pair decides whether the cached entry at that path is deleted.
        if (entryFound != null && entryFound.getValue()) {
            FileUtils2.removeFile(entryFound.getKey().toFile());
        }
        long initialTime = System.currentTimeMillis();
        String myExt = FilenameUtils.getExtension(myFile.toString());
        AppLogger.logger.info(String.format(strings[6], myExt.toUpperCase(), myFile));
        AppLogger.logger.info(strings[25] + myExt.toUpperCase() + strings[39] + (initialTime - mytime));

        return myAnsys;
    }

    /**
     * Exports the model of a session.
     *
     * @param mySession   the session to export
     * @param aTargetFile the file to export to
     */
    public static boolean exportModel(DocumentSession mySession, File aTargetFile) {
        // Returns false only when the license check fails or the importer produces no analysis;
        // I/O errors after that are logged and still return true.
        final int[] probes = Probe.sample();
        File sourceFile = mySession.getFile();
        long startTime = System.currentTimeMillis();

        if (!checkLicense()) {
            AppLogger.logger.info(strings[10]);
            return false;
        }

        long myEndTime = System.currentTimeMillis();
        AppLogger.logger.info(strings[17] + (myEndTime - startTime));
        AppLogger.logger.info(String.format(strings[15], sourceFile));

        boolean useOpenCascade = true;

        ModelData_Model model = new ModelData_Model();
        Layer2 myLayer = mySession.getSelection();
        Material3 myMat = myLayer != null? myLayer.getMaterial(): null;
        ModelImporter modelImporter = new ModelImporter(sourceFile.toString(), mySession, model, myMat);

        // let the CAD library report errors as exceptions
        Base_Settings.Default().SetValue(cadex.Base_Settings.Id.UseExceptions, true);

        boolean retour = true;
        // The progress element is passed to the importer and later completed with 1F once the
        // report file has been moved.
        DataSource2 myProgress = (DataSource2) ElementFactory.buildElement(null, strings[44], -1F);

        Analysis2 myAnsys = modelImporter.exportModel(aTargetFile, model, useOpenCascade, retour, mySession, myProgress);

        if (myAnsys == null)
            return false;

        try {
            String baseName = FilenameUtils.getBaseName(aTargetFile.getName());
            File fileToBeWritten;
            // The output sits beside the target under its base name, e.g. target /out/part.step
            // gives /out/part.
            fileToBeWritten = aTargetFile.getParentFile().toPath().resolve(baseName).toFile();

            if (modelImporter.getPathMapping().size() > 0) {
                // Each attachment is copied into the output location, keeping its path relative to
                // the parent of its mapped value.
                for (Map.Entry<Path, Path> attachment : modelImporter.getPathMapping().entrySet()) {
                    Path fileURI = attachment.getKey();
                    Path relativeTo = attachment.getValue().getParent();
                    ReportGenerator2.copyFileInto(fileURI, fileToBeWritten.toPath(), relativeTo);
                }
            }
            if (fileToBeWritten == null) {
                AppLogger.logger.error(strings[18]);
                return false;
            }
            Archiver.write(myAnsys, fileToBeWritten);

            ReportGenerator2.moveReportFile(aTargetFile, "", fileToBeWritten, myProgress);
            myProgress.accept(1F, "");
        } catch (IOException meh) {
            AppLogger.logger.error(strings[5] + meh.getMessage());
            meh.printStackTrace();
        }
        return true;
    }
}
