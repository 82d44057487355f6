package unnamed;

import geometry.Matrix4dExt;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The job that hands a loaded model to its session: the result analysis goes into a new layer under the session's
 * layer, named after the file it was loaded from, shown (visible) and active unless the session is paused, locked
 * while the session is busy. The layer keeps the load's options (and the placement transform, when given), the header
 * the model was read with and, for each
 * texture or attachment file, its path in a package; the model's cached data stay with the job for saving it again.
 */
public class ExportJob {

    private final Analysis2 result;
    private final File file;
    private final FileType type;
    private final boolean scrollable;
    private final boolean paused;
    private final boolean visible;
    private final boolean wrapping;
    private final boolean loaded;
    private final Layer2 layer;
    private final Matrix4dExt transform;
    private final boolean busy;
    private final boolean modified;
    private final byte[] data;
    private final boolean notify;
    private final PropertyMap header;
    private final List<PropertyMap> content;
    private final Context renderer;
    /**
     * Insertion order is kept, so the attachment attributes are added in the order the mappings
     * were given.
     */
    private final Map<Path, Path> mappings = new LinkedHashMap<>();
    /**
     * Set only by export with a result; it stays null for the node form.
     */
    private Layer2 target;
    // the document form: a node of the viewer's tree takes the place of the result and its layer
    private FileNode node;
    private Context3 viewer;
    private FileSource selection;

    public ExportJob(Analysis2 result, File file, FileType type, boolean scrollable, boolean paused, boolean visible,
            boolean wrapping, boolean loaded, Layer2 layer, Matrix4dExt transform, boolean busy, boolean modified,
            byte[] data, boolean notify, PropertyMap header, List<PropertyMap> content, Context renderer) {
        this.result = result;
        this.file = file;
        this.type = type;
        this.scrollable = scrollable;
        this.paused = paused;
        this.visible = visible;
        this.wrapping = wrapping;
        this.loaded = loaded;
        this.layer = layer;
        this.transform = transform;
        this.busy = busy;
        this.modified = modified;
        this.data = data;
        this.notify = notify;
        this.header = header;
        this.content = content;
        this.renderer = renderer;
    }

    /**
     * The same job for a document node: the node goes under the viewer's node (unless it is in a tree already),
     * named after the file, shown when visible, active unless paused, locked while busy, with the same attributes in its
     * properties; the selection, when given, is pointed at it.
     */
    public ExportJob(FileNode node, File file, FileFormat format, boolean scrollable, boolean paused, boolean visible,
            boolean wrapping, boolean loaded, Context3 viewer, Matrix4dExt transform, boolean busy, boolean modified,
            byte[] data, boolean notify, PropertyMap header, List<PropertyMap> content, FileSource selection) {
        // The node form has no result, layer or renderer; the file type comes from the format's
        // extension, and is null without a format.
        this((Analysis2) null, file, format == null ? null : FileType.forExtension(new FileExtension(format.getExtension())),
                scrollable, paused, visible, wrapping, loaded, null, transform, busy, modified, data, notify, header,
                content, null);
        this.node = node;
        this.viewer = viewer;
        this.selection = selection;
    }

    /** The files the model refers to (textures, attachments), each mapped to its path in a package. */
    public void setMappings(Map<Path, Path> mappings) {
        // The entries are copied, so later changes to the caller's map do not reach the job; null
        // leaves no mappings.
        this.mappings.clear();
        if (mappings != null) {
            this.mappings.putAll(mappings);
        }
    }

    /**
     * Puts the result into a new layer under the session's layer, as the class comment says; the renderer (when
     * given) draws again. False, and nothing done, without a result.
     */
    public boolean export() {
        // The node form is handled first; a job with neither a result nor a node only logs and
        // returns false.
        if (result == null && node != null) {
            return exportNode();
        }
        if (result == null) {
            Log.LOGGER.error("Nothing to hand to the session" + (file != null ? " from " + file : ""));
            return false;
        }
        String name = file != null ? file.getName() : result.getName();
        // A given header is written into directly, so the caller's header map ends up holding
        // these attributes too.
        PropertyMap attributes = header != null ? header : new PropertyMap();
        // String.valueOf stores a missing type as "null".
        attributes.put("type", String.valueOf(type));
        attributes.put("scrollable", scrollable);
        attributes.put("wrapping", wrapping);
        attributes.put("loaded", loaded);
        attributes.put("modified", modified);
        if (transform != null) {
            attributes.put("transform", transform);
        }
        if (content != null) {
            // Only the number of content entries is recorded, not the entries themselves.
            attributes.put("entries", content.size());
        }
        for (Map.Entry<Path, Path> mapping : mappings.entrySet()) {
            // The key is the package path and the value the original file; textures/a.png mapped
            // to pkg/a.png gives "attachment.pkg/a.png" = "textures/a.png". Two files mapped to
            // the same package path leave only the later one.
            attributes.put("attachment." + mapping.getValue(), mapping.getKey().toString());
        }
        // The parent layer's context, falling back to the default one when there is no layer or it
        // has no context.
        AppContext2 context = layer != null && layer.getContext() != null ? layer.getContext() : AppContext2.getDefault();
        target = Layer2.create(result, attributes, context, name, null, null, layer, visible, !paused);
        result.setLocked(busy);
        // The redraw needs both the notify switch and a renderer.
        if (notify && renderer != null) {
            renderer.refresh();
        }
        return true;
    }

    private boolean exportNode() {
        if (file != null) {
            node.setName(file.getName(), false);
        }
        ConfigMap properties = node.getProps();
        // Header entries go in first, so the job's own attributes below overwrite header entries
        // of the same key.
        if (header != null) {
            for (Map.Entry<Object, Object> entry : header.getEntries()) {
                properties.put(entry.getKey(), entry.getValue());
            }
        }
        properties.put("type", String.valueOf(type));
        properties.put("scrollable", scrollable);
        properties.put("wrapping", wrapping);
        properties.put("loaded", loaded);
        properties.put("modified", modified);
        if (transform != null) {
            properties.put("transform", transform);
        }
        if (content != null) {
            properties.put("entries", content.size());
        }
        for (Map.Entry<Path, Path> mapping : mappings.entrySet()) {
            properties.put("attachment." + mapping.getValue(), mapping.getKey().toString());
        }
        FileNode parent = viewer != null ? viewer.getNode() : null;
        // Inserted only when the node is in no tree yet and is not the viewer's node itself, so it
        // is never moved from another parent or put under itself.
        if (parent != null && node.getParent() == null && parent != node) {
            parent.insertNode(node, notify);
        }
        node.setVisibleIn3D(visible, notify);
        node.setActive(!paused);
        node.setLocked(busy);
        if (selection != null) {
            selection.setNode(node);
        }
        // The node form always reports success.
        return true;
    }

    /** Same as {@link #export()}. */
    public boolean execute() {
        return export();
    }

    /** The layer the result was put into; null before the job ran. */
    public Layer2 getTarget() {
        // Also null after a run in the node form.
        return target;
    }

    /** The model's cached data, as the job was given them; null for none. */
    public byte[] getData() {
        // The array itself, not a copy: changes the caller makes to it show in the job.
        return data;
    }
}
