package unnamed;

/**
 * Where the tile images of a page (a station's image) are kept: the page, and the grid settings that say how its
 * image is cut into tiles.
 */
public class MediaStore {

    private final Element2 page;
    private final GridSettings gridSettings;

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

    /** Whether the store has images for the request: those its page accepts. */
    public boolean accepts(ConvertRequest request) {
        return page != null && page.accepts(request);
    }
}
