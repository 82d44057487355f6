/*
 * A mutable holder for a file, its raw bytes, name, description, export status, import metadata
 * and extension handler. Getters and setters store and return values with no validation. Status
 * starts as NONE, name and description start empty, and metadata is seeded in the constructor.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;

public class FileBackedResource {
    @NonNull
    protected ExportType status = ExportType.NONE;
    @Nullable2
    protected File file;
    @NonNull
    protected ImportResult metadata;
    @NonNull
    private String name = "";
    @NonNull
    private String description = "";
    /**
     * This is null until setData is called. The array reference is stored as given, with no copy.
     */
    private byte[] data;
    /**
     * This has no initial value, so getHandler returns null until setHandler is called.
     */
    @NonNull protected FileExtension handler;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public ExportType getStatus() {
        return status;
    }

    public void setStatus(ExportType status) {
        this.status = status;
    }

    public ImportResult getMetadata() {
        return metadata;
    }

    public void setMetadata(@NonNull ImportResult metadata) {
        this.metadata = metadata;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setHandler(FileExtension handler) {
        this.handler = handler;
    }

    public FileExtension getHandler() {
        return handler;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public FileBackedResource() {
        // Seeding metadata here means getMetadata returns a ProgressReporter before any
        // setMetadata call.
        metadata = new ProgressReporter(true);
    }

}
