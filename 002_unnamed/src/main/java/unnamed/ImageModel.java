/*
 * Lists two image models, DEFAULT and PRIMARY, with no further data.
 */
package unnamed;

public enum ImageModel {
    DEFAULT,
    PRIMARY;
}
