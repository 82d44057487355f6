/*
 * Pairs an owning dialog with a Boolean value that starts out null rather than false.
 */
package unnamed;

final class NullableFlag {

    Boolean value;
    final SettingsDialog2 owner;

    NullableFlag(SettingsDialog2 owner) {
        this.owner = owner;
        this.value = null;
    }
}
