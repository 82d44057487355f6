package unnamed;

import java.util.EventListener;

/**
 * A view that follows the time range and sequence being played.
 */
public interface DocumentListener2 extends EventListener {
}
