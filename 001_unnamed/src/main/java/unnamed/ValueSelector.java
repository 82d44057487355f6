package unnamed;

/**
 * Narrows resolve to return an AccessLevel and adds accept, which takes a force flag.
 */
public interface ValueSelector<P extends Bindable, V> extends ValueResolver<P, V> {
   @Override
   AccessLevel resolve(P target);

   boolean accept(P target, V value, boolean force);
}
