package unnamed;

import cadex.Base_Reader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A file format that a reader of the CAD exchange library opens: its name, its file-name extensions and the reader
 * class. Plugins are registered in a {@link FileGroup}.
 */
public abstract class FormatPlugin {

    private final String name;
    /**
     * Filled only in the constructor; later changes cannot come through the getter.
     */
    private final List<ExtensionKey> extensions = new ArrayList<>();
    private final Class<? extends Base_Reader> readerClass;

    protected FormatPlugin(String name, Class<? extends Base_Reader> readerClass, String... extensions) {
        this.name = name;
        this.readerClass = readerClass;
        for (String extension : extensions) {
            // Each extension is wrapped once here; accepts matches by ExtensionKey equality.
            this.extensions.add(new ExtensionKey(extension));
        }
    }

    public String getName() {
        return name;
    }

    public List<ExtensionKey> getExtensions() {
        // Returns a read-only view, so callers cannot add or remove extensions.
        return Collections.unmodifiableList(extensions);
    }

    public Class<? extends Base_Reader> getReaderClass() {
        return readerClass;
    }

    /** True when a file with this extension is in this format. */
    public boolean accepts(ExtensionKey extension) {
        // A null extension is never accepted, and it throws no exception.
        return extension != null && extensions.contains(extension);
    }

    @Override
    public String toString() {
        return name;
    }
}
