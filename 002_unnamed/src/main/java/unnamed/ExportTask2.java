/*
 * Holds one export request in public fields: a payload, its Material3 item, a read-only flag, a
 * name, a description and a target path that may be null.
 */
package unnamed;

import annotations.Nullable2;

import java.nio.file.Path;

public class ExportTask2 {
    public Object payload;
    public String name;
    public String description;
    public Material3 item;
    public boolean readOnly;
    public Path path;

    /**
     * Assigns each argument to its field; nothing is checked or copied.
     */
    public ExportTask2(Object payload, Material3 item, boolean readOnly, String name, String description, @Nullable2 Path path) {
        this.payload = payload;
        this.readOnly = readOnly;
        this.name = name;
        this.description = description;
        this.item = item;
        this.path = path;
    }
}
