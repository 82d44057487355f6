package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Source format of a conversion: PTS or E57 point files, locator files, or not known yet.
 */
public enum ConversionState {
    UNDEFINED,
    PTS,
    E57,
    LOCATORS;

    /**
     * The sources a conversion in this format reads, in reading order: for {@link #PTS} the text point files of the
     * input path (the file itself, or the files of the folder), each registered with the cache, which numbers it.
     * Formats without sources to read give none.
     *
     * @throws UnsupportedFeatureException for the formats whose files can't be read as point sources here
     */
    public List<LineSource> listSources(PointCache cache, ConvertOptions settings) {
        switch (this) {
            case PTS:
                // A missing settings object or cache is passed on as null, not rejected.
                return IndexType.textSources(IndexType.filesOf(settings != null ? settings.inputPath : null),
                        cache != null ? cache::lookupPath : null);
            case E57:
            case LOCATORS:
                throw new UnsupportedFeatureException();
            default:
                // UNDEFINED gives a new, empty, modifiable list on each call.
                return new ArrayList<>();
        }
    }

    /** The bounds of every point of the sources that the settings' source filter keeps; an empty box for none. */
    public BoundingBox2 computeBounds(List<LineSource> sources, ConvertOptions settings) {
        // With no settings, no source filter is passed on.
        return IndexType.boundsOf(sources, settings != null ? settings.sourceFilter : null);
    }
}
