package app.convert;

/**
 * Forms of the output of an image export: one image, a folder of images, or a folder of stitched UHD images.
 */
public enum OutputMode {
    SINGLE_IMAGE,
    FOLDER,
    /**
     * This mode writes a folder, like FOLDER, but of stitched UHD images.
     */
    STITCHED_UHD_FOLDER
}
