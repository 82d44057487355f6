/*
 * Lists two input keys, INFILENAME and UHD_SOURCE, with no values attached.
 */
package unnamed;

public enum InputKey {
    INFILENAME,
    UHD_SOURCE;
}
