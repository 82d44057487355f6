/*
 * Marks types that redeclare toString, making their text form part of the contract.
 */
package unnamed;

interface StringConvertible {
    @Override
    String toString();
}
