package unnamed;

import app.render.AbstractExtent;

final class ScaledExtent extends AbstractExtent {

    /**
     * Set while getSize() queries the source, so the extent is not adjusted meanwhile.
     */
    private boolean sizing;

    /**
     * Cached size computed in getSize()
     */
    private int cachedSize;

    /**
     * Constructs a new Scaled Extent.
     */
    public ScaledExtent() {
        super();
        setAdjustable(true);
    }

    /**
     * @return false while getSize() is running.
     */
    @Override
    protected boolean isAdjustable() {
        return !sizing;
    }

    /**
     * @return the size of this extent.
     */
    @Override
    public int getSize() {
        if ((cachedSize <= 0) && (source != null)) {
            try {
                sizing = true;

                // Return 80% normal size
                cachedSize = (source.getSize() * 4) / 5;
            } finally {
                sizing = false;
            }
        }
        return cachedSize;
    }

    /**
     * @return 1
     */
    @Override
    public int getIncrement() {
        return 1;
    }

    @Override
    protected int getOrigin() {
        return 0;
    }
}
