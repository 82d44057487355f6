package unnamed;

import java.io.File;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

/**
 * One file of the project file table: the file with its type, the page it stands for, the name it is exported
 * under, and the state, status and progress of its processing.
 */
public class Environment {

    /** a non-null flag lets table edits fall through to the following columns' setters */
    private static volatile String flag;

    public static String getFlag() {
        return flag;
    }

    public static void setFlag(String value) {
        flag = value;
    }

    /**
     * One current entry for the whole application, shared across threads.
     */
    private static volatile Environment current;

    /** The entry being processed now, or null when none is. */
    public static Environment current() {
        return current;
    }

    public static void setCurrent(Environment entry) {
        current = entry;
    }

    private final FileTablePanel table;
    /**
     * A new random id for each instance, so two entries for the same file and page still differ.
     */
    private final String guid = UUID.randomUUID().toString();
    private final String propsLocationRoot;
    private File file;
    private Describable fileType;
    /**
     * JPG until setFormat changes it.
     */
    private ImageFormat format = ImageFormat.JPG;
    private int pageIndex;
    private int id;
    private String comment;
    private String outputName;
    private String position;
    private String description;
    private int state;
    private int status;
    private String statusText;
    private int progress;
    /**
     * -1 until the entry is shown in the table.
     */
    private int row = -1;

    /**
     * @param table the file table the entry is shown in
     * @param file the file
     * @param fileType its type
     * @param propsLocationRoot root of the location its properties are kept under
     * @param pageIndex the page (plate) of the file this entry stands for
     * @param id the entry's id, -1 when it has none yet
     * @param comment the user's comment
     */
    public Environment(FileTablePanel table, File file, Describable fileType, String propsLocationRoot, int pageIndex,
            int id, String comment) {
        this.table = table;
        this.file = file;
        this.fileType = fileType;
        this.propsLocationRoot = propsLocationRoot;
        this.pageIndex = pageIndex;
        this.id = id;
        this.comment = comment;
        // The output name is taken from the stem once, here; later changes of file or page do not
        // update it.
        this.outputName = getStem();
    }

    public FileTablePanel getTable() {
        return table;
    }

    public String getGuid() {
        return guid;
    }

    public String getPropsLocationRoot() {
        return propsLocationRoot;
    }

    public File getFile() {
        return file;
    }

    public String getFilePath() {
        return file == null ? null : file.getPath();
    }

    public void setFilePath(String path) {
        // Changes only the file; the output name keeps the stem of the old file.
        this.file = path == null ? null : new File(path);
    }

    public String getFileName() {
        return file == null ? null : file.getName();
    }

    public String getFileExt() {
        // A name without a dot gives an empty extension, not null.
        return file == null ? null : FilenameUtils.getExtension(file.getName());
    }

    /** the file name without extension, with the page index appended for pages after the first */
    public String getStem() {
        if (file == null) {
            return null;
        }
        String base = FilenameUtils.getBaseName(file.getName());
        // "scan.tif" gives "scan" for page 0 and "scan_2" for page 2.
        return pageIndex > 0 ? base + "_" + pageIndex : base;
    }

    public Describable getFileType() {
        return fileType;
    }

    /**
     * Returns the same object as getFileType.
     */
    public Describable getDescribable() {
        return fileType;
    }

    public void setFileType(Describable fileType) {
        this.fileType = fileType;
    }

    public ImageFormat getFormat() {
        return format;
    }

    public void setFormat(ImageFormat format) {
        this.format = format;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOutputName() {
        return outputName;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDescription() {
        // Without a description set, the file name stands in; null when there is no file either.
        return description != null ? description : getFileName();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** the last status message of the processing */
    public String getStatusText() {
        return statusText;
    }

    /**
     * This overload sets the status text only and leaves the numeric status unchanged.
     */
    public void setStatus(String message) {
        this.statusText = message;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int percent) {
        // Held to 0..100: 150 gives 100 and -5 gives 0.
        this.progress = Math.max(0, Math.min(100, percent));
    }

    /** the row of the file table showing this entry, -1 when not shown */
    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }
}
