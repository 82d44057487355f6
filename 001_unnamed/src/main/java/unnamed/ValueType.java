/*
 * Defines three enum constants, INT, V_DECIMAL and V_STRING, naming value kinds.
 */
package unnamed;

public enum ValueType {
    INT,
    V_DECIMAL,
    V_STRING
}
