package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;

/**
 * A JSON file of a list of objects that write themselves ({@link JsonPersistable}): an object with the
 * format version and the array of the objects, each as the object it wrote (one that could not be written
 * is left out).
 */
public class JsonListFile {

    public static final String VERSION_KEY = "version";
    public static final String ITEMS_KEY = "items";

    private final int version;
    private final List<? extends JsonPersistable> items;

    public JsonListFile(int version, List<? extends JsonPersistable> items) {
        this.version = version;
        this.items = items;
    }

    public int getVersion() {
        return version;
    }

    public List<? extends JsonPersistable> getItems() {
        return items;
    }

    /** Writes the file, making its folder if needed; true when every object was written. */
    public boolean write(Path file) throws IOException {
        boolean all = true;
        JsonArrayBuilder array = Json.createArrayBuilder();
        if (items != null) {
            for (JsonPersistable item : items) {
                JsonObjectBuilder builder = Json.createObjectBuilder();
                // A null object, or one whose toJson returns false, is left out. The rest are
                // still written, but the result is false.
                if (item != null && item.toJson(builder)) {
                    array.add(builder);
                } else {
                    all = false;
                }
            }
        }
        // The file holds one object: {"version": n, "items": [...]}.
        JsonObjectBuilder root = Json.createObjectBuilder().add(VERSION_KEY, version).add(ITEMS_KEY, array);
        // A bare file name has no parent folder. createDirectories does nothing for a folder that
        // already exists.
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        // An existing file is overwritten, in UTF-8. The writers close in reverse order, even when
        // writing throws.
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8);
                JsonWriter writer = Json.createWriter(out)) {
            writer.writeObject(root.build());
        }
        return all;
    }
}
