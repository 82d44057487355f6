/*
 * Enum of four plain constants, carrying no codes or lookup methods.
 */
package unnamed;

public enum ElementType4 {
    Subscriptions,
    ValidationProcess,
    NULL,
    AutoloadFiles;
}
