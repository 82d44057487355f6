/*
 * DocumentBase subclass adding nothing; it inherits the property map and its accessors unchanged.
 */
package unnamed;

public class NodeChange extends DocumentBase
{
}
