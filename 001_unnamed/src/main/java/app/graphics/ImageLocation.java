/*
 * Lists the two locations an image can be tagged with: GENERIC and APP_PACKAGE.
 */
package app.graphics;

public enum ImageLocation {
    GENERIC,
    APP_PACKAGE;
}
