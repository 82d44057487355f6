/*
 * Five texture layer constants, each bare, with no fields or methods.
 */
package unnamed;

public enum TextureLayer {
    TEXT_COLOR,
    TEXT_DEPTH,
    TEXT_MASK_Z,
    TEXT_PATCH_COLOR_Z,
    TEXT_PATCH_DEPTH_Z
}
