/*
 * Enumeration of text encodings whose only constant is STRING_ENCODING.
 */
package unnamed;

public enum TextEncoding {
    STRING_ENCODING
}
