package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;

public class FileBackedResource {
    @NonNull
    protected Context2 status = Context2.NONE;
    @Nullable2
    protected File file;
    @NonNull
    protected ImportResult metadata;
    @NonNull
    private String name = "";
    @NonNull
    private String description = "";
    private byte[] data;
    @NonNull protected CacheInfo handler;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Context2 getStatus() {
        return status;
    }

    public void setStatus(Context2 status) {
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

    public void setHandler(CacheInfo handler) {
        this.handler = handler;
    }

    public CacheInfo getHandler() {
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
        metadata = new ProgressReporter(true);
    }

}
