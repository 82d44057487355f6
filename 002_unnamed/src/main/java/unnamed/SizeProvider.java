package unnamed;

/**
 * The layout of the point records a conversion writes: the size in bytes of one record and the format the
 * records belong to.
 */
public interface SizeProvider {

    /** The size in bytes of one point record. */
    int getPointSize();

    /** The format of the written records. */
    Format getFormat();

    /** A format of written point records. */
    interface Format {

        /** The name of the index file a cache of this format writes. */
        String getIndexFileName();

        /** The name of the header file a cache of this format writes. */
        String getHeaderFileName();
    }
}
