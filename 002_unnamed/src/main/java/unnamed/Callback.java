package unnamed;

/**
 * Called back when an entry of an {@link EntryTable2} changes; the table hands it to the dispatcher, which runs it.
 */
@FunctionalInterface
public interface Callback extends Runnable {
}
