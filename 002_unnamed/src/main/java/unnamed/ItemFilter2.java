/*
 * A single-method predicate that decides whether a ConvertRequest is accepted, so a lambda can
 * implement it.
 */
package unnamed;

public interface ItemFilter2 {
    boolean accept(ConvertRequest value);
}
