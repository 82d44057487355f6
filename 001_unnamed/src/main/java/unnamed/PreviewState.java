package unnamed;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

/**
 * Outcome of preparing or rendering a preview: the source image, the image drawn into, its size
 * and the load status.
 */
public class PreviewState {

    private final BufferedImage sourceImage;
    /**
     * The only field that is not final: setImage replaces the target image, and everything else
     * stays fixed.
     */
    private BufferedImage targetImage;
    private final Dimension size;
    private final LoadStatus status;

    /**
     * @param size the preview size; null takes the size of the target image
     */
    public PreviewState(final BufferedImage sourceImage, final BufferedImage targetImage, final Dimension size,
            final LoadStatus status) {
        this.sourceImage = sourceImage;
        this.targetImage = targetImage;
        this.size = size;
        this.status = status;
    }

    /** A state with no images and the given status. */
    public static PreviewState of(final LoadStatus status) {
        // With no size given, getSize falls back to the target image, and with none it returns
        // null.
        return new PreviewState(null, null, null, status);
    }

    public static PreviewState ofStatus(final LoadStatus status) {
        return of(status);
    }

    public static PreviewState create(final LoadStatus status) {
        return of(status);
    }

    /** The same images with another status. */
    public PreviewState withStatus(final LoadStatus newStatus) {
        // The new state holds the same image and size references as this one.
        return new PreviewState(this.sourceImage, this.targetImage, this.size, newStatus);
    }

    public LoadStatus getStatus() {
        return this.status;
    }

    public boolean isSuccess() {
        return this.status == LoadStatus.SUCCESS;
    }

    /** True if the status is a success and there is an image to draw into. */
    public boolean isReady() {
        // A success with no target image is not ready.
        return this.isSuccess() && this.targetImage != null;
    }

    /** True once an image is held. */
    public boolean isLoaded() {
        // The status is ignored, so a failed state that holds an image still counts as loaded.
        return this.targetImage != null;
    }

    public BufferedImage getSourceImage() {
        return this.sourceImage;
    }

    public BufferedImage getTargetImage() {
        return this.targetImage;
    }

    public BufferedImage getOutput() {
        return this.targetImage;
    }

    public BufferedImage getImage() {
        return this.targetImage;
    }

    public void setImage(final BufferedImage image) {
        this.targetImage = image;
    }

    /** The given size, else the target image's size, else null. */
    public Dimension getSize() {
        if (this.size != null) {
            // A new Dimension is returned, so changes made by the caller do not reach the stored
            // size.
            return new Dimension(this.size);
        }
        // A 640 x 480 target image gives Dimension(640, 480).
        return this.targetImage == null ? null
                : new Dimension(this.targetImage.getWidth(), this.targetImage.getHeight());
    }
}
