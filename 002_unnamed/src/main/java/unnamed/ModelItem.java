package unnamed;

/**
 * Something a model holds as one of its parts (an image set, a written shape): listeners are told
 * when such an item leaves the model, and compare it by identity with what they show.
 */
public interface ModelItem {
}
