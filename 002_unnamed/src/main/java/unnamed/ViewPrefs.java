/*
 * An enum of view preferences whose only constant is DEBUG_TEXTURE.
 */
package unnamed;

public enum ViewPrefs {
    DEBUG_TEXTURE
}
