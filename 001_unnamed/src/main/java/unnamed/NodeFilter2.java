/*
 * Decides whether a Phase is accepted, with an optional no-op context hook.
 */
package unnamed;

public interface NodeFilter2 {
   default void onEvent(Context context) {
   }

   boolean accepts(Phase selection);
}
