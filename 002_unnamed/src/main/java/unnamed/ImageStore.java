/*
 * Declares a class with no members besides its implicit default constructor.
 */
package unnamed;

public class ImageStore {
}
