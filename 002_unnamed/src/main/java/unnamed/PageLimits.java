package unnamed;

/**
 * The sprite overlay of a page: the sprites of its tiles laid out by column and row of the page's grid, the store
 * the tiles come from, and whether the page wraps around (a full panorama). Also how many sprites are shown at
 * most.
 */
public class PageLimits extends RenderContext2 {

    /** Sprites shown at most around a hovered segment. */
    public static int maxShownHovered = 64;
    /** Sprites shown at most elsewhere. */
    public static int maxShownElsewhere = 16;

    private final MediaStore store;
    private final boolean wrapping;
    private final AnimatedSprite[][] spriteGrid;

    public PageLimits(MediaStore store, boolean wrapping) {
        super(store.getGridSettings());
        this.store = store;
        this.wrapping = wrapping;
        GridSettings grid = store.getGridSettings();
        // A negative grid size gives an empty grid instead of a NegativeArraySizeException; every
        // place on that page then throws an index error.
        this.spriteGrid = new AnimatedSprite[Math.max(0, grid.getWidth())][Math.max(0, grid.getHeight())];
    }

    /** The number of sprites shown at most, around a hovered segment or elsewhere. */
    public static int maxShown(boolean hovered) {
        // These limits are static, so changing one changes it for every page at once.
        return hovered ? maxShownHovered : maxShownElsewhere;
    }

    public MediaStore getStore() {
        return store;
    }

    public boolean isWrapping() {
        return wrapping;
    }

    /** The sprites by column, then row. */
    public AnimatedSprite[][] getSpriteGrid() {
        return spriteGrid;
    }

    /** Puts the sprite of a tile at its column and row, and adds it to the sprites drawn. */
    public void place(int column, int row, AnimatedSprite sprite) {
        // Column must be below the grid width and row below its height, else the array throws
        // before the sprite is registered.
        spriteGrid[column][row] = sprite;
        register(sprite);
    }
}
