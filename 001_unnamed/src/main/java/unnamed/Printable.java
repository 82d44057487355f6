/*
 * Package-private interface whose only member re-declares Object's toString.
 */
package unnamed;

interface Printable
{
    @Override
    String toString();
}
