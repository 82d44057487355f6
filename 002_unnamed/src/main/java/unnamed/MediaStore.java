package unnamed;

/**
 * Where the tile images of a page (a station's image) are kept: the page, and the grid settings that say how its
 * image is cut into tiles.
 */
public class MediaStore {

    /** How the image file of each request is named. */
    @FunctionalInterface
    public interface FileNamer {
        String getFileName(ConvertRequest request);
    }

    /** Names a request's image by the request's label: equal requests name the same image. */
    public static final FileNamer LABEL_NAMER = ConvertRequest::getLabel;

    private final Element2 page;
    private final GridSettings gridSettings;
    private final FileNamer fileNamer = LABEL_NAMER;

    public MediaStore(Element2 page, GridSettings gridSettings) {
        this.page = page;
        this.gridSettings = gridSettings != null ? gridSettings : new GridSettings();
    }

    public Element2 getPage() {
        return page;
    }

    public GridSettings getGridSettings() {
        return gridSettings;
    }

    public FileNamer getFileNamer() {
        return fileNamer;
    }

    /** The folder the images are kept in: the page's folder. */
    public java.nio.file.Path getDirectory() {
        return page.getDirectory();
    }

    /** Whether the store has images for the request: those its page accepts. */
    public boolean accepts(ConvertRequest request) {
        return page != null && page.accepts(request);
    }
}
