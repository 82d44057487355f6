package unnamed;

/**
 * How much memory the program may use for images: the size images are read in and the size they are
 * reduced to.
 */
public enum MemoryLevel {
    /**
     * Each level's reduced size is the next lower level's read size: HIGH reduces to Z, which
     * MEDIUM reads at, and MEDIUM reduces to Z2, which NONE reads at.
     */
    NONE(ResizeSpec.Z2, ResizeSpec.TB),
    MEDIUM(ResizeSpec.Z, ResizeSpec.Z2),
    HIGH(ResizeSpec.ORIG, ResizeSpec.Z);

    private final ResizeSpec readSpec;
    private final ResizeSpec resizeSpec;

    MemoryLevel(ResizeSpec readSpec, ResizeSpec resizeSpec) {
        this.readSpec = readSpec;
        this.resizeSpec = resizeSpec;
    }

    /** @return the size images are read in */
    public ResizeSpec getReadSpec() {
        return readSpec;
    }

    /** @return the size images are reduced to */
    public ResizeSpec getResizeSpec() {
        return resizeSpec;
    }

    /** @return whether this is the given level */
    public boolean matches(MemoryLevel other) {
        // Identity comparison; a null other gives false.
        return this == other;
    }
}
