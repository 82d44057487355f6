package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Project folder whose layers and styles are read from its descriptor.
 */
class ProjectFile extends ProjectFolder implements LayerSource
{
    private List<ItemHolder>    children;

    private List<Playlist>      items;

    private static final String LOG_MESSAGE = decode("");

    /**
     * Constructs a project file at the given path.
     *
     * @param src the path of the project
     */
    protected ProjectFile(Path src)
    {
        super(src);

        children = new ArrayList<>();
        items = new ArrayList<>();

        Flags4 locator = ensureDescriptor();
        if(locator == null)
        {
            Log.logger.error(LOG_MESSAGE);
            return;
        }

        children.addAll(locator.getHolders());
        items.addAll(locator.getFileList());
    }

    /**
     * @return a list of Layers
     */
    @Override
    public List<ItemHolder> getLayers()
    {
        return new ArrayList<>(children);
    }

    /**
     * <p>
     * Gets the styles
     * </p>
     * 
     * @return a list of styles.
     */
    @Override
    public List<Playlist> getStyles()
    {
        return new ArrayList<>(items);
    }

    /**
     * <p>
     * Checks whether this file can be opened by this class.
     * </p>
     * 
     * @param source
     *            the Path to the file.
     * @return {@code true} if a locator can be loaded from the file.
     */
    public static boolean canOpen(Path source)
    {
        return Flags4.load(source.toFile(), true) != null;
    }

    /** {@inheritDoc} */
    @Override
    public void refresh()
    {
        ensureUnpack().setActive(false);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean equals(Object o)
    {
        if(o instanceof ProjectFile)
        {
            return super.equals(o);
        }

        return false;
    }

    /**
     * Decodes an encoded string constant.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int mask;
            switch(i % 7)
            {
                case 0:
                    mask = 79;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 99;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 42;
                    break;
                case 5:
                    mask = 93;
                    break;
                default:
                    mask = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (36 ^ mask));
        }
        return new String(chars).intern();
    }

}
