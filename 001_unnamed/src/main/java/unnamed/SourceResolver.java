/*
 * Declares a resolver enum with DEFAULT as its only constant.
 */
package unnamed;

public enum SourceResolver {
    DEFAULT
}
