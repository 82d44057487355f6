package unnamed;

/**
 * A category of files, such as the images or the documents a chooser offers: the extensions its files have.
 */
public interface Handle2 {

    /** The extensions of the category's files, the preferred one first. */
    FileExtension[] getExtensions();
}
