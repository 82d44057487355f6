package unnamed;

/**
 * A scope whose life the item registry follows: what registers itself there (views, renderers) is
 * kept as a Scope2 until it goes away.
 */
public interface Lifecycle extends Scope2 {
}
