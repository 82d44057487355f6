/*
 * Subclass of ItemRegistry2 that only forwards its Context2 to the superclass.
 */
package unnamed;

public class DefaultSampler extends ItemRegistry2 {
  public DefaultSampler(Context2 context) {super(context);}
}
