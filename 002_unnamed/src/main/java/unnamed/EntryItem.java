package unnamed;

/**
 * Something a scene can be edited in: a task of the schedule (see {@link Task} and {@link EntryStore2#attach}).
 */
public class EntryItem {
}
