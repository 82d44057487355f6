package unnamed;

import java.io.File;

/**
 * Recognises the files of the detected group format (MSZ) on disk.
 */
public final class FileDetector {

    private FileDetector() {
    }

    /**
     * Whether the file is one the detector recognises: an existing, readable, non-empty file whose extension is
     * the MSZ group format's.
     */
    public static boolean matches(File file) {
        return file != null && file.isFile() && file.canRead() && file.length() > 0
                && FileFormat.MSZ.accepts(file);
    }

    // ---------------------------------------------------------------- archive records

    /**
     * Reads the header record that opens an archive: its properties (source path, flags, name...), written as the
     * scene files' records are (see {@link Archiver#readProperties}).
     *
     * @return the header, or null (the reason given to the report) when it can't be read
     */
    public static ConfigMap readHeader(CountingDataInput input, ImportResult report) {
        try {
            return readRecord(input);
        } catch (java.io.IOException ex) {
            if (report != null) {
                report.error("Can't read the header of the archive: " + ex.getMessage());
            }
            Log.logger.debug(Log.stackTrace(ex));
            return null;
        }
    }

    /** Reads a record written as a property map (see {@link Archiver#readProperties}); nested records too. */
    public static ConfigMap readRecord(java.io.DataInput input) throws java.io.IOException {
        return toConfigMap(Archiver.readProperties(input));
    }

    private static ConfigMap toConfigMap(PropertyMap record) {
        ConfigMap map = new ConfigMap();
        for (java.util.Map.Entry<Object, Object> entry : record.getEntries()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof PropertyMap ? toConfigMap((PropertyMap) value) : value);
        }
        return map;
    }

    // ---------------------------------------------------------------- points stored with a shape

    /**
     * The point written by {@link #describeFace}: "x y z", relative to the reference entity's position when there is
     * one; null when the text holds fewer than three numbers.
     */
    public static geometry.Point2 deserialize(String text, Entity reference) {
        String[] values = text == null ? new String[0] : text.trim().split("\\s+");
        if (values.length < 3) {
            return null;
        }
        geometry.Point3dExt point = new geometry.Point3dExt(Double.parseDouble(values[0]),
                Double.parseDouble(values[1]), Double.parseDouble(values[2]));
        if (reference != null) {
            point.add(reference.getPosition());
        }
        return point;
    }

    /** The point as text, "x y z", as {@link #deserialize} reads it. */
    public static String describeFace(geometry.Point3fExt point) {
        return point.x + " " + point.y + " " + point.z;
    }

    /** Writes the point's coordinates, relative to the reference entity's position when there is one. */
    public static void write(geometry.Point3fExt point, Entity reference, java.io.DataOutputStream out)
            throws java.io.IOException {
        geometry.Point3dExt origin = reference != null ? reference.getPosition() : new geometry.Point3dExt();
        out.writeFloat((float) (point.x - origin.x));
        out.writeFloat((float) (point.y - origin.y));
        out.writeFloat((float) (point.z - origin.z));
    }

    /**
     * Reads into the point what {@link #write} wrote, relative to the reference entity when there is one. The
     * reference hash names the file the reference was written with; the caller resolves it to the reference.
     */
    public static void read(java.io.DataInputStream in, String referenceHash, Entity reference,
            geometry.Point3fExt into) throws java.io.IOException {
        geometry.Point3dExt origin = reference != null ? reference.getPosition() : new geometry.Point3dExt();
        into.set((float) (in.readFloat() + origin.x), (float) (in.readFloat() + origin.y),
                (float) (in.readFloat() + origin.z));
    }

    // ---------------------------------------------------------------- the model data of a backup package

    /**
     * Writes the model data of the source into contentDir as the file fileName with the format's extension, and
     * answers the data written; null when it could not be written. The data are properties: the model (id, name,
     * label, kind, dates), the session, user agent and comment, then the model's content: for a node its tree
     * (node.PATH = its entities' names, ';' between; its child nodes only with withChildren), for an entity
     * (isEntity) its attributes; with keepOriginals the source file of each entity (entity.NAME.source). An existing
     * file is kept (and null answered) unless overwrite; dataOnly answers the data without writing the file.
     * Progress goes to the callback, and with verbose the file written to the log.
     */
    public static byte[] export(ActiveModel source, boolean withChildren, boolean isEntity, String sessionName,
            java.nio.file.Path contentDir, String fileName, FileExtension format, String userAgent, String comment,
            Session session, boolean overwrite, java.util.function.BiConsumer<Float, String> progress,
            boolean verbose, boolean keepOriginals, boolean dataOnly) {
        if (source == null || contentDir == null || fileName == null || format == null) {
            return null;
        }
        java.nio.file.Path file = contentDir.resolve(format.appendExtension(fileName, false));
        if (!dataOnly && java.nio.file.Files.exists(file) && !overwrite) {
            Log.LOGGER.error("Not replacing " + file);
            return null;
        }
        if (progress != null) {
            progress.accept(0f, fileName);
        }
        java.util.Properties data = new java.util.Properties();
        putValue(data, "id", source.getModelId());
        putValue(data, "name", source.getName());
        putValue(data, "label", source.getLabel());
        putValue(data, "kind", source.getTypeName());
        if (source.getCreatedDate() != null) {
            data.setProperty("created", Long.toString(source.getCreatedDate().getTime()));
        }
        if (source.getModifiedDate() != null) {
            data.setProperty("modified", Long.toString(source.getModifiedDate().getTime()));
        }
        putValue(data, "session", session != null && session.getName() != null ? session.getName() : sessionName);
        putValue(data, "userAgent", userAgent);
        putValue(data, "comment", comment);
        if (source instanceof FileNode node) {
            listNode(data, node, node.getName(), withChildren, keepOriginals);
        } else if (isEntity && source instanceof Entity2 entity) {
            for (java.util.Map.Entry<String, Object> e : entity.getAttributes().entrySet()) {
                if (e.getValue() != null) {
                    data.setProperty("attribute." + e.getKey(), e.getValue().toString());
                }
            }
            if (keepOriginals) {
                putValue(data, "entity." + entity.getName() + ".source", entity.getSourcePath());
            }
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            data.store(out, null);
            byte[] bytes = out.toByteArray();
            if (!dataOnly) {
                java.nio.file.Files.createDirectories(contentDir);
                java.nio.file.Files.write(file, bytes);
                if (verbose) {
                    Log.LOGGER.info("Wrote " + file);
                }
            }
            if (progress != null) {
                progress.accept(100f, fileName);
            }
            return bytes;
        } catch (java.io.IOException e) {
            Log.LOGGER.error("Could not write " + file + ": " + e);
            return null;
        }
    }

    private static void listNode(java.util.Properties data, FileNode node, String path, boolean withChildren,
            boolean keepOriginals) {
        StringBuilder names = new StringBuilder();
        for (Entity2 entity : node.getEntityList()) {
            if (names.length() > 0) {
                names.append(';');
            }
            names.append(entity.getName());
            if (keepOriginals) {
                putValue(data, "entity." + path + "/" + entity.getName() + ".source", entity.getSourcePath());
            }
        }
        data.setProperty("node." + path, names.toString());
        if (withChildren) {
            node.forEachChild(child -> listNode(data, child, path + "/" + child.getName(), true, keepOriginals));
        }
    }

    private static void putValue(java.util.Properties data, String key, String value) {
        if (value != null) {
            data.setProperty(key, value);
        }
    }

    /**
     * Writes the package's manifest into the folder: what the source is (name, label, kind) and every file the
     * folder holds, as the archive reader expects it (see Archiver.writeManifest).
     */
    public static void exportAssets(ActiveModel source, File folder) throws java.io.IOException {
        Archiver.writeManifest(source != null ? source.getName() : null, source != null ? source.getLabel() : null,
                source != null ? source.getTypeName() : null, folder);
    }

    // ---------------------------------------------------------------- writing a shared file

    /**
     * Writes the document of the state into the shared file docFile in the background: the document is exported
     * (see {@link #export}) into tempDir under the name with the format's extension, with the product and its version
     * as user agent and the directives as comment, then copied over docFile, which takes the document's modification
     * date. The table name and row filter the file was asked with become the resource's description. Progress goes
     * to the callback. The future answers the resource: FILEOK with the file and its data, ERROR with the reason in
     * its messages.
     */
    public static java.util.concurrent.CompletableFuture<FileBackedResource> start(File docFile, String name,
            File tempDir, Context3 state, String format, long docModDate, Settings settings, String productName,
            String version, String tableName, String rowFilter, java.util.function.BiConsumer<Float, String> callback,
            String directives) {
        return java.util.concurrent.CompletableFuture.supplyAsync(() -> {
            FileBackedResource result = new FileBackedResource();
            result.setName(name);
            result.setDescription(describeSelection(tableName, rowFilter));
            FileNode document = state != null ? state.getDocument() : null;
            if (document == null) {
                result.setStatus(ExportType.ERROR);
                result.getMetadata().setMessage("No document to write into " + docFile);
                return result;
            }
            FileExtension extension = new FileExtension(format);
            String agent = (productName != null ? productName : "") + (version != null && !version.isEmpty() ? " " + version : "");
            boolean verbose = settings != null && settings.isVerboseLogging();
            byte[] data = export(document, true, false, name, tempDir.toPath(), name, extension, agent.trim(),
                    directives, null, true, callback, verbose, false, false);
            if (data == null) {
                result.setStatus(ExportType.ERROR);
                result.getMetadata().setMessage("Could not write " + name + " into " + tempDir);
                return result;
            }
            java.nio.file.Path written = tempDir.toPath().resolve(extension.appendExtension(name, false));
            try {
                java.nio.file.Files.copy(written, docFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                if (docModDate > 0) {
                    docFile.setLastModified(docModDate);
                }
            } catch (java.io.IOException e) {
                result.setStatus(ExportType.ERROR);
                result.getMetadata().setMessage("Could not replace " + docFile + ": " + e);
                return result;
            }
            result.setFile(docFile);
            result.setData(data);
            result.setHandler(extension);
            result.setStatus(ExportType.FILEOK);
            return result;
        });
    }

    /** "table" or "table: filter", empty when neither is given. */
    private static String describeSelection(String tableName, String rowFilter) {
        String table = tableName != null ? tableName : "";
        if (rowFilter == null || rowFilter.isEmpty()) {
            return table;
        }
        return table.isEmpty() ? rowFilter : table + ": " + rowFilter;
    }

    // ---------------------------------------------------------------- node trees

    /**
     * Writes the node tree as properties: for each node, under node.PATH (the names from the root, '/' between), its
     * id, label, state, flag and dates (ms). A folder as target gets the file ROOTNAME.properties in it.
     */
    public static void write(FileNode root, File target) throws java.io.IOException {
        java.util.Properties tree = new java.util.Properties();
        String rootName = root != null && root.getName() != null ? root.getName() : "";
        if (root != null) {
            listNode(tree, root, rootName);
        }
        File file = target.isDirectory() ? new File(target, (rootName.isEmpty() ? "tree" : rootName) + ".properties")
                : target;
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            tree.store(out, null);
        }
    }

    private static void listNode(java.util.Properties tree, FileNode node, String path) {
        String prefix = "node." + path + ".";
        tree.setProperty(prefix + "id", Long.toString(node.getId()));
        if (node.getLabel() != null) {
            tree.setProperty(prefix + "label", node.getLabel());
        }
        tree.setProperty(prefix + "state", Integer.toString(node.getState()));
        tree.setProperty(prefix + "flagged", Boolean.toString(node.isFlagged()));
        if (node.getCreatedDate() != null) {
            tree.setProperty(prefix + "created", Long.toString(node.getCreatedDate().getTime()));
        }
        if (node.getModifiedDate() != null) {
            tree.setProperty(prefix + "modified", Long.toString(node.getModifiedDate().getTime()));
        }
        if (node.getChildren() != null) {
            for (FileNode child : node.getChildren()) {
                listNode(tree, child, path + "/" + child.getName());
            }
        }
    }
}
