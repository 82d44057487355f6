package unnamed;

import cadex.Base_Reader;
import cadex.Base_UTF16String;
import cadex.ModelData_Model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.util.Pair;

import org.apache.commons.io.FilenameUtils;

/**
 * Imports a CAD file through the CAD exchange library: the reader registered for the file's extension reads the file
 * into the model, and the model's scene is written by a {@link SceneWriter} into two cache files, the scene data
 * (read back by the scene loader) and the shapes' data. The texture files the scene refers to are kept as path
 * mappings (file to its path in a package). A file no reader takes, or that its reader reads nothing from, is
 * reported as failed.
 */
public class ModelImporter {

    /** The reader class of each extension (lower case, without dot). */
    private static final Map<String, Class<? extends Base_Reader>> READERS = new ConcurrentHashMap<>();

    private final String fileName;
    private final DocumentSession session;
    private final ModelData_Model model;
    private final Material3 material;
    /**
     * Insertion order follows the scene writer's textures. Each import adds to this map and never
     * clears it.
     */
    private final Map<Path, Path> pathMapping = new LinkedHashMap<>();
    private File cacheFile;
    private Path shapeFile;
    private boolean textures;
    private int partCount;
    private int partTotal;
    private DataSource2 progress;

    /** Registers the reader class for the extension (with or without its dot, any case). */
    public static void registerReader(String extension, Class<? extends Base_Reader> readerClass) {
        if (extension != null && readerClass != null) {
            // Keys are normalized, so ".STEP" and "step" share one entry, and a later registration
            // replaces an earlier one.
            READERS.put(normalize(extension), readerClass);
        }
    }

    private static String normalize(String extension) {
        String e = extension.trim().toLowerCase(Locale.ROOT);
        // Only one leading dot is stripped. For example, " .STP " becomes "stp".
        return e.startsWith(".") ? e.substring(1) : e;
    }

    public ModelImporter(String fileName, DocumentSession session, ModelData_Model model, Material3 material) {
        this.fileName = fileName;
        this.session = session;
        this.model = model;
        this.material = material;
    }

    /**
     * Reads the file into the model with the reader registered for its extension; false (and the failure logged)
     * when no reader takes the extension, the reader can't be made, or it reads or transfers nothing.
     */
    private boolean read(ModelData_Model target) {
        String extension = normalize(FilenameUtils.getExtension(fileName));
        Class<? extends Base_Reader> readerClass = READERS.get(extension);
        if (readerClass == null) {
            Log.LOGGER.error("No CAD reader for ." + extension + " files: " + fileName);
            return false;
        }
        Base_Reader reader;
        try {
            // The reader class needs an accessible no-argument constructor, and a new reader is
            // made for each file.
            reader = readerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.LOGGER.error("Could not make the CAD reader " + readerClass.getName() + ": " + e);
            return false;
        }
        // Transfer runs only if ReadFile succeeded.
        if (!reader.ReadFile(new Base_UTF16String(fileName)) || !reader.Transfer(target)) {
            Log.LOGGER.error("The CAD reader read no model from " + fileName);
            return false;
        }
        return true;
    }

    /**
     * Imports the file: reads it into the model, then writes the model's scene into the cache files, the shapes'
     * data apart. False when the file could not be read or the scene not written.
     *
     * @param name the name of the model (the file's name)
     * @param useOpenCascade whether the parts are meshed by the library's own mesher (kept with the scene)
     * @param keepCache whether the shapes' cache file is kept after the import (see {@link #getCacheLocation()})
     */
    public boolean importModel(String name, ModelData_Model target, boolean useOpenCascade, boolean keepCache,
            DocumentSession documentSession) {
        // When the arguments are null, this falls back to the constructor's model and to the last
        // listener, else to a NullLogger.
        return importInto(name, target != null ? target : model, keepCache,
                progress != null ? progress : new NullLogger());
    }

    private boolean importInto(String name, ModelData_Model target, boolean keepCache, DataSource2 listener) {
        if (!read(target)) {
            return false;
        }
        // The model is walked once just to count parts, so progress percentages have a total
        // before writing starts.
        CountVisitor counter = new CountVisitor(this);
        target.Accept(counter);
        partTotal = counter.partCount;
        // The count restarts with each import.
        partCount = 0;
        progress = listener;
        try {
            Path cacheDir = Paths.get(System.getProperty("java.io.tmpdir"));
            // createTempFile puts a random part between the prefix and the suffix. For example,
            // "gear.step" gives "gear_<random>.dat".
            cacheFile = Files.createTempFile(cacheDir, FilenameUtils.getBaseName(name) + "_", "."
                    + FileFormat.MSZ.getExtension()).toFile();
            shapeFile = Files.createTempFile(cacheDir, FilenameUtils.getBaseName(name) + "_", ".dat");
            layerFile = Files.createTempFile(cacheDir, FilenameUtils.getBaseName(name) + "_", ".layers");
        } catch (IOException e) {
            Log.LOGGER.error("Could not make the cache files of " + name + ": " + e);
            return false;
        }
        // This decides the delete flag that getCacheLocation reports.
        shapeKept = keepCache;
        SceneWriter sceneWriter = new SceneWriter(name, false, true, AppContext2.getDefault(), this,
                layerFile.toFile(), shapeFile.toFile(), listener, partTotal);
        // Mesh callbacks reach the writer only during the traversal. Outside it, writer is null,
        // so they do nothing.
        writer = sceneWriter;
        try {
            target.Accept(sceneWriter);
        } finally {
            // The streams are closed even on failure, so writeScene copies complete files.
            sceneWriter.closeStreams();
            writer = null;
        }
        // The writer's node counter is written as the number of layer records.
        if (!writeScene(name, sceneWriter.nodeCounter)) {
            return false;
        }
        for (Map.Entry<cadex.ModelData_Appearance, Path> texture : sceneWriter.getTexturePaths().entrySet()) {
            Path file = texture.getValue();
            if (file != null && Files.isRegularFile(file)) {
                pathMapping.put(file, Paths.get("textures").resolve(file.getFileName().toString()));
            }
        }
        textures = !pathMapping.isEmpty();
        return true;
    }

    private boolean shapeKept;
    /** The layer records the scene writer wrote, joined into the scene file (see writeScene). */
    private Path layerFile;

    /**
     * Writes the scene file that the scene loader reads back: the header (the source file, the model's name as
     * group), the number of layer records and the records the writer wrote, then no object count (the objects are
     * read up to the end) and the objects' records. The layer records' file is removed afterwards.
     */
    private boolean writeScene(String name, int layerCount) {
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.BufferedOutputStream(
                Files.newOutputStream(cacheFile.toPath())))) {
            Map<String, Object> header = new LinkedHashMap<>();
            // LinkedHashMap keeps the header in insertion order, and a null name is written as an
            // empty group.
            header.put(SceneLoader.sourcePathKey(), fileName);
            header.put(SceneLoader.groupKey(), name != null ? name : "");
            Archiver.writeProperties(out, header);
            // The count comes first, so the loader knows how many layer records follow.
            out.writeInt(layerCount);
            Files.copy(layerFile, out);
            // The false flag stands where an object count would otherwise go.
            out.writeBoolean(false);
            Files.copy(shapeFile, out);
        } catch (IOException e) {
            Log.LOGGER.error("Could not write the scene file of " + name + ": " + e);
            return false;
        } finally {
            try {
                // The layer file is removed whether or not writing succeeded. If deleting fails,
                // it is removed at JVM exit instead.
                Files.deleteIfExists(layerFile);
            } catch (IOException e) {
                layerFile.toFile().deleteOnExit();
            }
        }
        return true;
    }
    /** The writer of the scene being imported; null outside an import. */
    private SceneWriter writer;

    /**
     * Converts the file into a model package: the file is imported, its scene read back by the scene loader into an
     * analysis, which is answered; null when the file could not be imported or read back. Progress goes to the
     * given listener.
     */
    public Analysis2 exportModel(File targetFile, ModelData_Model target, boolean useOpenCascade, boolean keepCache,
            DocumentSession documentSession, DataSource2 listener) {
        // The target file's name, when given, is used as the model's name.
        if (!importInto(targetFile != null ? targetFile.getName() : fileName, target != null ? target : model,
                keepCache, listener != null ? listener : new NullLogger())) {
            return null;
        }
        // The scene file is read back as written and is not removed here.
        try (java.io.FileInputStream in = new java.io.FileInputStream(cacheFile)) {
            SceneLoader loader = new SceneLoader(AppContext2.getDefault(), material);
            return loader.parseBinary(new CountingDataInputStream(in));
        } catch (Exception e) {
            Log.LOGGER.error("Could not read back the scene of " + fileName + ": " + e);
            return null;
        }
    }

    /** The cache file holding the written scene data; null before an import wrote it. */
    public File getCacheDir() {
        // This returns the scene file itself, not a folder.
        return cacheFile;
    }

    /** Whether the imported scene refers to texture files. */
    public boolean hasTextures() {
        return textures;
    }

    /** The name of the system the model comes from: the material's name, else the session file's folder name. */
    public String getSystemName() {
        if (material != null && material.getName() != null) {
            return material.getName();
        }
        File file = session != null ? session.getFile() : null;
        // Without a session file or a parent folder, the name is empty.
        return file != null && file.getParentFile() != null ? file.getParentFile().getName() : "";
    }

    /** The name the model's parts are given when they have none: the file's base name. */
    public String getDefaultName() {
        return FilenameUtils.getBaseName(fileName);
    }

    /** The texture files of the scene, each mapped to its path in a package. */
    public Map<Path, Path> getPathMapping() {
        // This is the live map, so changes made by the caller show up here.
        return pathMapping;
    }

    /** The shapes' cache file and whether it is to be removed (it is unless the import was told to keep it). */
    public Pair<Path, Boolean> getCacheLocation() {
        // The Boolean is true when the file is to be removed. The pair is null before any import
        // created the file.
        return shapeFile == null ? null : new Pair<>(shapeFile, !shapeKept);
    }

    /** A part was written: the progress goes to the listener, in percent of the parts counted. */
    public void reportProgress(int part) {
        partCount = part;
        // A total of zero reports nothing, which avoids dividing by zero. For example, part 3 of
        // 12 gives 25%, and the value is capped at 100.
        if (progress != null && partTotal > 0) {
            progress.accept(Math.min(100f, 100f * part / partTotal), fileName);
        }
    }

    /**
     * Writes the mesh of a part that has a polygonal representation: its triangles, placed by the transformation, in
     * the appearance's colour (when it has one), as a shape of the current part.
     */
    public void meshPolyRepresentation(cadex.ModelData_PolyRepresentation poly, cadex.ModelData_Transformation t,
            cadex.ModelData_Appearance appearance) {
        if (writer == null || poly == null) {
            return;
        }
        java.awt.Color color = null;
        // The colour is used only when ToColor fills c and returns true.
        cadex.ModelData_Color c = new cadex.ModelData_Color();
        if (appearance != null && appearance.ToColor(c)) {
            color = new java.awt.Color(c.R(), c.G(), c.B());
        }
        writer.writeShape(new PartMesh(poly, t), color, 0);
    }

    /** Writes a part that has both representations: the polygonal one is the boundary one's mesh. */
    public void meshBRepWithColors(cadex.ModelData_BRepRepresentation brep, cadex.ModelData_PolyRepresentation poly,
            cadex.ModelData_Transformation t) {
        // The polygonal representation is written with no colour.
        meshPolyRepresentation(poly, t, null);
    }

    /**
     * A part with only a boundary representation is meshed by the CAD library's mesher, which the library stand-in
     * does not have: the part is logged as not written.
     */
    public void meshBRep(cadex.ModelData_BRepRepresentation brep, cadex.ModelData_Transformation t) {
        // Only the body count is logged, and nothing is written or reported for the part.
        Log.LOGGER.warn("A part of " + fileName + " has no mesh (" + (brep != null ? brep.Bodies().size() : 0)
                + " bodies): the CAD library's mesher is not available, the part is not written");
    }
}
