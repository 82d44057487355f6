/*
 * INT makes SqlExecutor.query parse the bound value into an Integer.
 */
package unnamed;

public enum SqlValueType {
    INT
}
