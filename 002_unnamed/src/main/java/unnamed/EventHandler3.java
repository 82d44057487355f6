/*
 * Single-method callback interface taking an ItemFilter, so a lambda can implement it.
 */
package unnamed;

public interface EventHandler3 {
    void onEvent(ItemFilter i);
}
