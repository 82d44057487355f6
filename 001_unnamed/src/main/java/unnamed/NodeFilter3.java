/*
 * Predicate deciding whether a TextureFormat passes a filter.
 */
package unnamed;

public interface NodeFilter3
{
    public boolean accept(TextureFormat texture);
}
