/*
 * Carries the ConfigMap describing one element change, set only at construction.
 */
package unnamed;

public class ElementChangeEvent {
   private ConfigMap change = null;

   public ElementChangeEvent(ConfigMap change) {
      this.change = change;
   }

   public ConfigMap getChange() {
      return this.change;
   }
}
