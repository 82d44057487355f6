package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The results (task panels) the application keeps open, found by their title; executing one shows
 * it again through the application's element factory.
 */
public class ResultStore {

    /**
     * Copy-on-write lets find and execute iterate while another thread adds or removes, without a
     * ConcurrentModificationException.
     */
    private final List<ActionResult> results = new CopyOnWriteArrayList<>();

    public void add(ActionResult result) {
        // Null and results already kept (by equals) are ignored, so each result is kept at most
        // once.
        if (result != null && !results.contains(result)) {
            results.add(result);
        }
    }

    public boolean remove(ActionResult result) {
        return results.remove(result);
    }

    public List<ActionResult> getResults() {
        // This is a snapshot: changing the returned list does not change the store.
        return new ArrayList<>(results);
    }

    /** The kept result whose title is the name, or null when none has it. */
    public ActionResult find(String name) {
        if (name == null) {
            return null;
        }
        for (ActionResult result : results) {
            if (name.equals(result.getTitle())) {
                return result;
            }
        }
        return null;
    }

    /**
     * Shows the result: attaches it through the current application's element factory, or prints
     * it when there is no factory (headless). Returns false for no result.
     */
    public boolean execute(ActionResult result) {
        if (result == null) {
            return false;
        }
        // Executing also keeps the result, so find can return it by its title afterwards.
        add(result);
        AppContext2 app = AppContext2.getCurrent();
        ElementFactory factory = app != null ? app.getElements() : null;
        if (factory != null) {
            factory.attach(result);
        } else {
            result.printStatus();
        }
        return true;
    }
}
