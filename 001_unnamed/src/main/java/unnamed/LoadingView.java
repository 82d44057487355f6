package unnamed;

/**
 * A window that shows how loading goes: a status text and a progress from 0 to 1, hidden when done.
 */
public interface LoadingView {

    void setStatus(String message);

    /** @param value progress from 0 (started) to 1 (done) */
    void setProgress(double value);

    void hideWindow();
}
