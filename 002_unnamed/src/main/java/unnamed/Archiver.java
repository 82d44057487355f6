package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes documents as archive files: one zip file that bundles a manifest of the document, the settings and
 * preferences it was made with and the resource files of its folder.
 */
public final class Archiver {

    public static final String MANIFEST = "manifest.properties";
    public static final String SETTINGS = "settings.properties";
    public static final String PREFERENCES = "preferences.xml";
    public static final String RESOURCES = "resources/";

    private Archiver() {
    }

    /**
     * Writes the document of the layer to the target file in the background. The manifest names the document
     * (docName, id, name, keyword, group, time) and lists its layers with their objects; the resources are the
     * files of the application's document folder. The files are prepared in tempDir, which is deleted afterwards.
     * Progress goes to the callback in percent. The future holds the result: the written file (FILEOK, the
     * manifest as data) or the failure (ERROR, with its message).
     */
    public static CompletableFuture<ExportTarget> archive(File target, String docName, File tempDir, Layer2 layer,
            String id, long timestamp, AppContext appContext, ConfigMap settings, Preferences preferences,
            String name, String keyword, BiConsumer<Float, String> progress, String groupId) {
        // Runs on the common fork-join pool; failures end up in the result, so the future
        // completes normally in all cases.
        return CompletableFuture.supplyAsync(() -> {
            ExportTarget result = new ExportTarget();
            result.setName(name != null ? name : docName);
            result.setDescription(docName);
            try {
                progress.accept(0f, docName);
                Properties manifest = new Properties();
                // put skips nulls because Properties rejects null keys and values with a
                // NullPointerException.
                put(manifest, "docName", docName);
                put(manifest, "id", id);
                put(manifest, "name", name);
                put(manifest, "keyword", keyword);
                put(manifest, "group", groupId);
                manifest.setProperty("timestamp", Long.toString(timestamp));
                if (layer != null) {
                    listLayer(manifest, layer, layer.getName());
                }
                byte[] manifestBytes = store(manifest);
                // The manifest is written to tempDir first and zipped from there; its bytes are
                // also kept for the result.
                Files.write(tempDir.toPath().resolve(MANIFEST), manifestBytes);

                Properties settingsValues = new Properties();
                if (settings != null) {
                    for (Map.Entry<String, String> e : settings.asStringMap().entrySet()) {
                        put(settingsValues, e.getKey(), e.getValue());
                    }
                }
                Files.write(tempDir.toPath().resolve(SETTINGS), store(settingsValues));
                if (preferences != null) {
                    try (OutputStream out = Files.newOutputStream(tempDir.toPath().resolve(PREFERENCES))) {
                        preferences.exportSubtree(out);
                    }
                }
                // The first 10 percent covers the prepared files, the other 90 the resources.
                progress.accept(10f, docName);

                List<Path> resources = resources(appContext, target);
                try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(target.toPath()))) {
                    // Preferences.xml exists only when preferences were given; missing files are
                    // left out of the zip.
                    for (String entry : new String[] {MANIFEST, SETTINGS, PREFERENCES}) {
                        Path file = tempDir.toPath().resolve(entry);
                        if (Files.isRegularFile(file)) {
                            add(zip, entry, file);
                        }
                    }
                    // Resources are empty whenever there is no folder, so relativize below is only
                    // reached with a folder.
                    Path folder = appContext != null ? appContext.getDocumentDirectory() : null;
                    for (int i = 0; i < resources.size(); i++) {
                        Path file = resources.get(i);
                        String entry = RESOURCES + folder.relativize(file).toString().replace(File.separatorChar, '/');
                        add(zip, entry, file);
                        // Example: with 4 resources, progress after the first is 10 + 90 * 1 / 4 =
                        // 32.5.
                        progress.accept(10f + 90f * (i + 1) / resources.size(), entry);
                    }
                }
                progress.accept(100f, docName);
                result.setFile(target);
                result.setData(manifestBytes);
                result.setType(ExportType.FILEOK);
            } catch (IOException | BackingStoreException | RuntimeException e) {
                result.setType(ExportType.ERROR);
                result.getSource().addException(e);
            } finally {
                // Deletes tempDir itself as well, on success and failure.
                delete(tempDir.toPath());
            }
            return result;
        });
    }

    /** True when the file is an archive as {@link #archive} writes it: a zip file holding a {@link #MANIFEST}. */
    public static boolean isArchive(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
            // Only the manifest's presence is checked; the rest of the archive is not read.
            return zip.getEntry(MANIFEST) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the analysis tree to the file as properties: for each node, under node.PATH (the names from the root,
     * '/' between), its id, label, state, order, export state and dates (ms), and its properties as
     * node.PATH.property.KEY.
     */
    public static void write(Analysis2 analysis, File file) throws IOException {
        Properties tree = new Properties();
        if (analysis != null) {
            listNode(tree, analysis, analysis.getName());
        }
        Files.write(file.toPath(), store(tree));
    }

    private static void listNode(Properties tree, Analysis2 node, String path) {
        // Keys are node.PATH.NAME, with '/' between the names of the path, e.g.
        // node.root/child.id.
        String prefix = "node." + path + ".";
        tree.setProperty(prefix + "id", Long.toString(node.getId()));
        put(tree, prefix + "label", node.getLabel());
        tree.setProperty(prefix + "state", Integer.toString(node.getState()));
        tree.setProperty(prefix + "order", Long.toString(node.getOrder()));
        if (node.getExportState() != null) {
            tree.setProperty(prefix + "exportState", node.getExportState().name());
        }
        if (node.getCreated() != null) {
            tree.setProperty(prefix + "created", Long.toString(node.getCreated().getTime()));
        }
        if (node.getModificationDate() != null) {
            tree.setProperty(prefix + "modified", Long.toString(node.getModificationDate().getTime()));
        }
        // Null settings are skipped because Properties can't hold them.
        for (Map.Entry<Object, Object> e : node.getSettings().entrySet()) {
            if (e.getValue() != null) {
                tree.setProperty(prefix + "property." + e.getKey(), e.getValue().toString());
            }
        }
        // Recurses depth first; children follow their parent in the tree.
        for (Analysis2 child : node.getChildren()) {
            listNode(tree, child, path + "/" + child.getName());
        }
    }

    private static void put(Properties properties, String key, String value) {
        if (key != null && value != null) {
            properties.setProperty(key, value);
        }
    }

    /** Lists the layer as layer.PATH = its objects' names (';' between), then its sub layers. */
    private static void listLayer(Properties manifest, Layer2 layer, String path) {
        StringBuilder names = new StringBuilder();
        for (Item5 item : layer.getItems()) {
            if (names.length() > 0) {
                names.append(';');
            }
            names.append(item.getName());
        }
        manifest.setProperty("layer." + path, names.toString());
        for (Layer2 child : layer.getChildren()) {
            listLayer(manifest, child, path + "/" + child.getName());
        }
    }

    private static byte[] store(Properties properties) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // store escapes keys and values and adds a date comment line, so the bytes differ between
        // runs.
        properties.store(out, null);
        return out.toByteArray();
    }

    /** The regular files under the document folder, the target left out; none without a folder. */
    private static List<Path> resources(AppContext appContext, File target) throws IOException {
        List<Path> files = new ArrayList<>();
        Path folder = appContext != null ? appContext.getDocumentDirectory() : null;
        if (folder == null || !Files.isDirectory(folder)) {
            return files;
        }
        // The target is compared in absolute, normalized form so it is left out even when it lies
        // inside the document folder, where it would otherwise be zipped into itself.
        Path targetPath = target.toPath().toAbsolutePath().normalize();
        try (Stream<Path> walk = Files.walk(folder)) {
            walk.filter(Files::isRegularFile)
                    .filter(p -> !p.toAbsolutePath().normalize().equals(targetPath))
                    .sorted()
                    .forEach(files::add);
        }
        return files;
    }

    private static void add(ZipOutputStream zip, String entry, Path file) throws IOException {
        zip.putNextEntry(new ZipEntry(entry));
        Files.copy(file, zip);
        zip.closeEntry();
    }

    /** Deletes the folder and what it holds, deepest first; what can't be deleted stays. */
    private static void delete(Path folder) {
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(folder)) {
            // Reverse order lists children before their folders, so each folder is empty by the
            // time it is deleted; failed deletes are ignored.
            walk.sorted(Comparator.reverseOrder())
                    .forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            Log.LOGGER.warn("Could not delete " + folder + ": " + e);
        }
    }

    /**
     * Writes the model data of the target into folder as the file baseName with the format's extension, and answers
     * the data written; null when it could not be written. The data are properties: the target (name, label, kind,
     * id), the session tag, the machine id and the tag, then, for an analysis, its tree as {@link #write} lists it
     * (its child analyses only with withChildren), for a single object (isItem) its attributes. compress writes the
     * data gzipped; dataOnly answers the data without writing the file. An existing file is kept (and null
     * answered) unless replaceExisting. Progress goes to the callback unless silent.
     */
    public static byte[] archive(ActiveTarget target, boolean withChildren, boolean isItem, String sessionTag,
            Path folder, String baseName, FileExtension format, String machineId, String tag, AppContext2 session,
            boolean replaceExisting, BiConsumer<Float, String> progress, boolean compress, boolean silent,
            boolean dataOnly) {
        if (target == null || folder == null || baseName == null || format == null) {
            return null;
        }
        Path file = folder.resolve(format.appendExtension(baseName, false));
        // With dataOnly nothing is written, so an existing file does not matter.
        if (!dataOnly && Files.exists(file) && !replaceExisting) {
            Log.LOGGER.error("Not replacing " + file);
            return null;
        }
        if (!silent && progress != null) {
            progress.accept(0f, baseName);
        }
        try {
            Properties data = new Properties();
            put(data, "name", target.getName());
            put(data, "label", target.getLabel());
            put(data, "kind", target.getKind());
            data.setProperty("id", Long.toString(target.getSlot()));
            put(data, "session", sessionTag);
            put(data, "machine", machineId);
            put(data, "tag", tag);
            // Any other target only carries the common properties written above.
            if (target instanceof Analysis2 analysis) {
                if (withChildren) {
                    listNode(data, analysis, analysis.getName());
                } else {
                    String prefix = "node." + analysis.getName() + ".";
                    data.setProperty(prefix + "id", Long.toString(analysis.getId()));
                    put(data, prefix + "label", analysis.getLabel());
                }
            } else if (isItem && target instanceof Item5 item) {
                for (Map.Entry<String, Object> e : item.getAttributes().entrySet()) {
                    if (e.getValue() != null) {
                        data.setProperty("attribute." + e.getKey(), e.getValue().toString());
                    }
                }
            }
            byte[] bytes = store(data);
            // The answer is the gzipped bytes when compress is set, the same bytes that are
            // written.
            if (compress) {
                ByteArrayOutputStream packed = new ByteArrayOutputStream();
                try (java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(packed)) {
                    gzip.write(bytes);
                }
                bytes = packed.toByteArray();
            }
            if (!dataOnly) {
                // Creates missing parent folders before writing; Files.write replaces an existing
                // file.
                Files.createDirectories(folder);
                Files.write(file, bytes);
            }
            if (!silent && progress != null) {
                progress.accept(100f, baseName);
            }
            return bytes;
        } catch (IOException e) {
            Log.LOGGER.error("Could not write " + file + ": " + e);
            return null;
        }
    }

    /**
     * Writes the package's {@link #MANIFEST} into folder: the target (name, label, kind) and every file the folder
     * holds, as file.N = its path in the folder ('/' between names), so that {@link #isArchive} knows the zipped
     * folder.
     */
    public static void archiveTo(ActiveTarget target, File folder) throws IOException {
        writeManifest(target != null ? target.getName() : null, target != null ? target.getLabel() : null,
                target != null ? target.getKind() : null, folder);
    }

    /**
     * Writes the {@link #MANIFEST} of a package folder: the name, label and kind of what it holds (those given) and
     * every file of the folder, as file.N = its path in the folder ('/' between names).
     */
    public static void writeManifest(String name, String label, String kind, File folder) throws IOException {
        Properties manifest = new Properties();
        put(manifest, "name", name);
        put(manifest, "label", label);
        put(manifest, "kind", kind);
        Path root = folder.toPath();
        // The folder is created if missing, so an empty folder gets a manifest with no file
        // entries.
        Files.createDirectories(root);
        List<Path> files = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            walk.filter(Files::isRegularFile)
                    .filter(p -> !p.getFileName().toString().equals(MANIFEST))
                    .sorted()
                    .forEach(files::add);
        }
        for (int i = 0; i < files.size(); i++) {
            // Numbering starts at 0 and follows the sorted walk, e.g. file.0, file.1.
            manifest.setProperty("file." + i, root.relativize(files.get(i)).toString().replace(File.separatorChar, '/'));
        }
        Files.write(root.resolve(MANIFEST), store(manifest));
    }

    // ---------------------------------------------------------------- scene file records

    /** Type tags of the values of a record written as a property map (see {@link #readProperties}). */
    private static final int TAG_NULL = 0;
    /**
     * These numbers are the stored type tags; changing one makes files written earlier unreadable.
     */
    private static final int TAG_BOOLEAN = 1;
    private static final int TAG_INT = 2;
    private static final int TAG_LONG = 3;
    private static final int TAG_DOUBLE = 4;
    private static final int TAG_STRING = 5;
    private static final int TAG_MAP = 6;

    /**
     * Reads the header record that opens a scene file: its properties (source path, grouping flags, group name,
     * style...), see {@link #readProperties}.
     *
     * @return the header, or null (the reason given to the report) when it can't be read
     */
    public static PropertyMap readHeader(CountingDataInputStream input, DataSource2 report) {
        try {
            return readProperties(input);
        } catch (IOException ex) {
            if (report != null) {
                report.error("Can't read the header of the scene file: " + ex.getMessage());
            }
            Log.logger.debug(Log.stackTrace(ex));
            return null;
        }
    }

    /**
     * Reads a record written as a property map: the number of entries (an int), then for each its key (UTF), the
     * tag of its value's type (a byte: 0 none, 1 boolean, 2 int, 3 long, 4 double, 5 UTF text, 6 nested record)
     * and the value.
     *
     * @throws IOException when the input ends early or holds a negative count or an unknown tag
     */
    public static PropertyMap readProperties(java.io.DataInput input) throws IOException {
        int count = input.readInt();
        // A negative count can only come from bad or misaligned input.
        if (count < 0) {
            throw new IOException("Bad entry count " + count);
        }
        PropertyMap map = new PropertyMap();
        for (int i = 0; i < count; i++) {
            String key = input.readUTF();
            // Read as unsigned, so a tag byte is 0 to 255; anything above 6 fails.
            int tag = input.readUnsignedByte();
            Object value;
            switch (tag) {
            case TAG_NULL:
                value = null;
                break;
            case TAG_BOOLEAN:
                value = input.readBoolean();
                break;
            case TAG_INT:
                value = input.readInt();
                break;
            case TAG_LONG:
                value = input.readLong();
                break;
            case TAG_DOUBLE:
                value = input.readDouble();
                break;
            case TAG_STRING:
                value = input.readUTF();
                break;
            case TAG_MAP:
                // A nested record is read recursively with the same layout.
                value = readProperties(input);
                break;
            default:
                throw new IOException("Unknown value tag " + tag + " for " + key);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * The analysis as data: its tree as {@link #write} lists it (the child analyses only with withChildren), the
     * system and default names and, with withContext, the model context it carries (label, names, textures); gzipped
     * with compress.
     */
    public static byte[] serialize(Analysis2 analysis, boolean withChildren, boolean withContext, boolean compress,
            String systemName, String defaultName) throws IOException {
        Properties data = new Properties();
        put(data, "system", systemName);
        put(data, "default", defaultName);
        if (analysis != null) {
            if (withChildren) {
                listNode(data, analysis, analysis.getName());
            } else {
                // Without children only the root's id and label are written, under the same keys
                // listNode uses.
                data.setProperty("node." + analysis.getName() + ".id", Long.toString(analysis.getId()));
                put(data, "node." + analysis.getName() + ".label", analysis.getLabel());
            }
            ModelContext context = analysis.getContext();
            if (withContext && context != null) {
                put(data, "context.label", context.label);
                put(data, "context.system", context.systemName);
                put(data, "context.default", context.defaultName);
                data.setProperty("context.textures", Boolean.toString(context.withTextures));
            }
        }
        byte[] bytes = store(data);
        if (!compress) {
            return bytes;
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(packed)) {
            gzip.write(bytes);
        }
        return packed.toByteArray();
    }

    /**
     * Writes the header record of a scene entry to out: the format, the version, the entry's name and its name in
     * the package, its group, comment and description (empty for none), the session's tag, and whether a placement
     * follows, then the placement (16 numbers, row by row). A failure to write is logged.
     */
    public static void write(String group, String comment, int version, String name,
            geometry.Matrix4dExt transform, String description, String entryName, AppContext2 session,
            java.io.DataOutputStream out, String format) {
        try {
            // Nulls are written as "" because writeUTF fails on null; a reader can't tell the two
            // apart.
            out.writeUTF(format != null ? format : "");
            out.writeInt(version);
            out.writeUTF(name != null ? name : "");
            out.writeUTF(entryName != null ? entryName : "");
            out.writeUTF(group != null ? group : "");
            out.writeUTF(comment != null ? comment : "");
            out.writeUTF(description != null ? description : "");
            String tag = session != null ? session.getSessionTag() : null;
            out.writeUTF(tag != null ? tag : "");
            // The flag tells a reader whether the 16 doubles follow.
            out.writeBoolean(transform != null);
            if (transform != null) {
                for (int r = 0; r < 4; r++) {
                    for (int c = 0; c < 4; c++) {
                        out.writeDouble(transform.getElement(r, c));
                    }
                }
            }
        } catch (IOException e) {
            Log.LOGGER.error("Could not write the entry " + entryName + ": " + e);
        }
    }

    /**
     * Writes a record as {@link #readProperties} reads it: the number of entries, then for each its key, the tag of
     * its value's type and the value. Booleans, ints, longs, doubles (floats as doubles), texts and nested maps keep
     * their type; other values are written as their text, null values as none.
     */
    public static void writeProperties(java.io.DataOutput output, PropertyMap properties) throws IOException {
        // Copied into a LinkedHashMap so the entries keep their order and one writer serves both
        // kinds of maps.
        Map<Object, Object> entries = new java.util.LinkedHashMap<>();
        for (Map.Entry<Object, Object> e : properties.getEntries()) {
            entries.put(e.getKey(), e.getValue());
        }
        writeProperties(output, entries);
    }

    /** Writes the map as a record that {@link #readProperties} reads (see {@link #writeProperties(java.io.DataOutput, PropertyMap)}). */
    public static void writeProperties(java.io.DataOutput output, Map<?, ?> properties) throws IOException {
        output.writeInt(properties.size());
        for (Map.Entry<?, ?> e : properties.entrySet()) {
            // Keys are written as text, so a null key becomes "null" and every key reads back as a
            // String.
            output.writeUTF(String.valueOf(e.getKey()));
            Object value = e.getValue();
            if (value == null) {
                output.writeByte(TAG_NULL);
            } else if (value instanceof Boolean b) {
                output.writeByte(TAG_BOOLEAN);
                output.writeBoolean(b);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                output.writeByte(TAG_INT);
                output.writeInt(((Number) value).intValue());
            } else if (value instanceof Long l) {
                output.writeByte(TAG_LONG);
                output.writeLong(l);
            } else if (value instanceof Double || value instanceof Float) {
                output.writeByte(TAG_DOUBLE);
                output.writeDouble(((Number) value).doubleValue());
            } else if (value instanceof Map<?, ?> nested) {
                output.writeByte(TAG_MAP);
                writeProperties(output, nested);
            } else if (value instanceof PropertyMap nested) {
                output.writeByte(TAG_MAP);
                writeProperties(output, nested);
            } else {
                // Any other type is stored as its toString text and reads back as a String, not
                // the original type.
                output.writeByte(TAG_STRING);
                output.writeUTF(value.toString());
            }
        }
    }

    // ---------------------------------------------------------------- points stored with a shape

    /**
     * The point written by {@link #format}: "x y z", relative to the reference station's position when there is
     * one; null when the text holds fewer than three numbers.
     */
    public static geometry.Point3dExt parse(String text, Element2 reference) {
        // Split on runs of whitespace after trimming; numbers past the third are ignored, and a
        // non-number throws NumberFormatException.
        String[] values = text == null ? new String[0] : text.trim().split("\\s+");
        if (values.length < 3) {
            return null;
        }
        geometry.Point3dExt point = new geometry.Point3dExt(Double.parseDouble(values[0]),
                Double.parseDouble(values[1]), Double.parseDouble(values[2]));
        if (reference != null) {
            // Stored coordinates are relative, so the reference position is added back.
            point.add(reference.getPosition());
        }
        return point;
    }

    /** The point as text, "x y z", as {@link #parse} reads it. */
    public static String format(geometry.Point3fExt point) {
        return point.x + " " + point.y + " " + point.z;
    }

    /** Writes the point's coordinates, relative to the reference station's position when there is one. */
    public static void write(geometry.Point3fExt point, Element2 reference, java.io.DataOutputStream out)
            throws IOException {
        geometry.Point3dExt origin = reference != null ? reference.getPosition() : new geometry.Point3dExt();
        // The origin is subtracted in double before narrowing to float, which keeps detail for
        // points far from the origin.
        out.writeFloat((float) (point.x - origin.x));
        out.writeFloat((float) (point.y - origin.y));
        out.writeFloat((float) (point.z - origin.z));
    }

    /**
     * Reads into the point what {@link #write(geometry.Point3fExt, Element2, java.io.DataOutputStream)} wrote,
     * relative to the reference station when there is one. The reference hash names the file the reference was
     * written with; the caller resolves it to the reference.
     */
    public static void read(java.io.DataInputStream in, String referenceHash, Element2 reference,
            geometry.Point3fExt into) throws IOException {
        geometry.Point3dExt origin = reference != null ? reference.getPosition() : new geometry.Point3dExt();
        // Java evaluates arguments left to right, so the three reads take x, y and z in the order
        // they were written.
        into.set((float) (in.readFloat() + origin.x), (float) (in.readFloat() + origin.y),
                (float) (in.readFloat() + origin.z));
    }
}
