/*
 * Declares an abstract ObjectSettingsBuilder subclass that adds no members or behavior of its own.
 */
package unnamed;

public abstract class BaseMenuProvider extends ObjectSettingsBuilder {
}
