/*
 * Two file format constants; the shown code gives them no behaviour.
 */
package unnamed;

public enum FileFormats {
    FILE_FORMAT_U,
    FILE_FORMAT_H;
}
