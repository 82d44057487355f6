/*
 * Three constants with no behaviour: LICENSE_VALID and two expired states.
 */
package unnamed;

public enum ValidationStatus {
    LICENSE_EXPIRED,
    LICENSE_MAINTENANCE_EXPIRED,
    LICENSE_VALID
}
