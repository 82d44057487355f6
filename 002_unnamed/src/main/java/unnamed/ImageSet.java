/*
 * Immutable bundle of up to six optional images (rgb, depth, mask and three extras) plus a
 * required PublishResult status. Each with-method returns a new instance that changes one part and
 * passes the other image references through as they are. The query methods derive status checks
 * and the depth size from the stored fields.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Objects;

import rv3D.NotNull;
import rv3D.Nullable;

public final record ImageSet(
        @Nullable2 @Nullable BufferedImage rgb,
        @Nullable2 @Nullable BufferedImage depth,
        @Nullable2 @Nullable BufferedImage mask,
        @Nullable2 @Nullable BufferedImage extra1,
        @Nullable2 @Nullable BufferedImage extra2,
        @Nullable2 @Nullable BufferedImage extra3,
        @NonNull @NotNull PublishResult code) {

    /**
     * Shorthand constructor that leaves all three extras null.
     */
    public ImageSet(@Nullable2 BufferedImage rgb,
                    @Nullable2 BufferedImage depth,
                    @Nullable2 BufferedImage mask,
                    @NonNull PublishResult code) {
        this(rgb, depth, mask, null, null, null, code);
    }

    /**
     * Explicit canonical constructor; any image may be null, but the status must not be.
     */
    public ImageSet(@Nullable2 BufferedImage rgb,
                    @Nullable2 BufferedImage depth,
                    @Nullable2 BufferedImage mask,
                    @Nullable2 BufferedImage extra1,
                    @Nullable2 BufferedImage extra2,
                    @Nullable2 BufferedImage extra3,
                    @NonNull PublishResult code) {
        // Checked before any field is set, so no instance can exist with a null status; a null
        // throws NullPointerException.
        Objects.requireNonNull(code);
        this.code = code;
        this.depth = depth;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.rgb = rgb;
        this.extra1 = extra1;
        this.mask = mask;
    }

    /**
     * Builds a set that carries only a status and no images.
     */
    public static ImageSet ofCode(@NonNull PublishResult code) {
        return new ImageSet(null, null, null, null, null, null, code);
    }

    public @NonNull ImageSet withCode(@NonNull PublishResult code) {
        return new ImageSet(rgb, depth, mask, extra1, extra2, extra3, code);
    }

    public ImageSet withMask(@Nullable2 BufferedImage newMask) {
        return new ImageSet(rgb, depth, newMask, extra1, extra2, extra3, code);
    }

    public ImageSet withRgb(@Nullable2 BufferedImage newRgb) {
        return new ImageSet(newRgb, depth, mask, extra1, extra2, extra3, code);
    }

    public ImageSet withDepth(@Nullable2 BufferedImage newDepth) {
        return new ImageSet(rgb, newDepth, mask, extra1, extra2, extra3, code);
    }

    /**
     * Replaces all three extras together; a null argument clears that slot.
     */
    public ImageSet withExtras(
            @Nullable2 BufferedImage e1,
            @Nullable2 BufferedImage e2,
            @Nullable2 BufferedImage e3) {
        return new ImageSet(rgb, depth, mask, e1, e2, e3, code);
    }

    public boolean isSuccess() {
        return hasCode(PublishResult.SUCCESS);
    }

    /**
     * Compares by reference; because code is never null, a null argument always gives false.
     */
    public boolean hasCode(@Nullable2 PublishResult x) {
        if (code == x) {
            return true;
        }
        return false;
    }

    /**
     * Needs both rgb and depth; mask and extras do not count, so rgb alone gives false.
     */
    public boolean isComplete() {
        if (rgb != null && depth != null) {
            return true;
        }
        return false;
    }

    /**
     * Never returns null: with no depth image it returns 0 by 0, otherwise the depth image's width
     * and height, as a new Dimension on each call.
     */
    public @NonNull Dimension getDepthSize() {
        if (depth == null) {
            return new Dimension(0, 0);
        }
        return new Dimension(depth.getWidth(), depth.getHeight());
    }

    public @Nullable2 BufferedImage getRgb() {
        return rgb;
    }

    public @Nullable2 BufferedImage getDepth() {
        return depth;
    }

    public @Nullable2 BufferedImage getMask() {
        return mask;
    }

    public @Nullable2 BufferedImage getExtra1() {
        return extra1;
    }

    public @Nullable2 BufferedImage getExtra2() {
        return extra2;
    }

    public @Nullable2 BufferedImage getExtra3() {
        return extra3;
    }

    public @NonNull PublishResult getCode() {
        return code;
    }
}
