package unnamed;

/**
 * Something that delivers preview images of a station (its locator), piece by piece.
 */
public interface PreviewSource {

    /** The station the images show. */
    Element2 getLocator();
}
