/*
 * Empty abstract base type with no members; DocumentBase extends it.
 */
package unnamed;

public abstract class Change
{
}
