package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Owns a flag that is set while some work runs and reset by a {@link FlagResetCloser} when it ends.
 */
public class FlagOwner {

    final AtomicBoolean flag = new AtomicBoolean(false);

    /** sets the flag; the returned closer resets it */
    public FlagResetCloser raise() {
        // Raises do not nest: the flag is a single boolean, so the first closer to reset it clears
        // it for all.
        flag.set(true);
        return new FlagResetCloser(this);
    }

    public boolean isRaised() {
        return flag.get();
    }
}
