package unnamed;

/**
 * An object of the model that the user can navigate to from a menu: navigating brings it into view.
 */
public interface NavigableModel {

    /** Brings the object into view. */
    void navigate();
}
