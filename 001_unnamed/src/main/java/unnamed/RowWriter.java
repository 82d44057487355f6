/*
 * Writes PathModel rows and a version number into one JSON object and reads them back. toJson
 * builds one object per row and stops at the first row that fails. fromJson parses every entry
 * into a scratch list first. It replaces the held rows and version only when all entries succeed,
 * so a failed read leaves this object unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonValue;

/**
 * The rows of the row editor as one JSON document: a format version and each row's path model.
 */
public class RowWriter implements JsonConvertible {
    private static final String VERSION = "version";
    private static final String ROWS = "rows";

    private int version;
    private final List<PathModel> rows = new ArrayList<>();

    public RowWriter(int version, List<PathModel> rows) {
        this.version = version;
        if (rows != null) {
            this.rows.addAll(rows);
        }
    }

    public int getVersion() {
        return version;
    }

    public List<PathModel> getRows() {
        return rows;
    }

    @Override
    public boolean toJson(JsonObjectBuilder builder) {
        JsonArrayBuilder array = Json.createArrayBuilder();
        for (PathModel row : rows) {
            JsonObjectBuilder rowBuilder = Json.createObjectBuilder();
            // Both keys are added only after the loop, so on a failed row the builder gets neither
            // key.
            if (!row.toJson(rowBuilder)) {
                return false;
            }
            array.add(rowBuilder);
        }
        builder.add(VERSION, version).add(ROWS, array);
        return true;
    }

    @Override
    public boolean fromJson(JsonObject json) {
        JsonArray array = json.getJsonArray(ROWS);
        if (array == null) {
            return false;
        }
        List<PathModel> read = new ArrayList<>();
        for (JsonValue value : array) {
            PathModel row = new PathModel();
            // An entry that is not a JSON object also fails the whole read.
            if (!(value instanceof JsonObject) || !row.fromJson((JsonObject) value)) {
                return false;
            }
            read.add(row);
        }
        // Without a version key the current version stays; a writer made with version 2 keeps 2.
        version = json.getInt(VERSION, version);
        rows.clear();
        rows.addAll(read);
        return true;
    }
}
