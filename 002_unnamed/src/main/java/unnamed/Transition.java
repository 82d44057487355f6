package unnamed;

import javax.swing.Timer;

/**
 * A fade of a view, in or out, over a number of milliseconds. Running it starts the fade: the view is drawn again
 * while its opacity (see {@link #getAlpha()}) goes from 0 to 1 (fade in) or from 1 to 0 (fade out). A waiting
 * transition returns from {@link #run()} when the fade is over; the others return at once.
 */
public class Transition implements Runnable {

    private static final int FRAME_MS = 40;

    private final Listenable view;
    private final TransitionType type;
    private final int durationMs;
    private final boolean waiting;
    /**
     * -1 means not started; volatile because the waiting loop, the timer and the readers can be on
     * different threads.
     */
    private volatile long startedAt = -1L;

    public Transition(Listenable view, TransitionType type, int durationMs, boolean waiting) {
        this.view = view;
        this.type = type;
        // Negative durations count as 0, which makes the fade over as soon as it starts.
        this.durationMs = Math.max(0, durationMs);
        this.waiting = waiting;
    }

    public TransitionType getType() {
        return type;
    }

    public int getDuration() {
        return durationMs;
    }

    public boolean isStarted() {
        return startedAt >= 0L;
    }

    /** True once the fade has run its whole duration. */
    public boolean isFinished() {
        return isStarted() && System.currentTimeMillis() - startedAt >= durationMs;
    }

    /** How far the fade has come, 0 before it started to 1 when it is over. */
    public float getProgress() {
        if (!isStarted()) {
            return 0.0F;
        }
        // A zero duration is over at once and is never divided by.
        if (durationMs == 0) {
            return 1.0F;
        }
        // For example, 250 ms into a 1000 ms fade gives 0.25.
        return Math.min(1.0F, (System.currentTimeMillis() - startedAt) / (float) durationMs);
    }

    /** The view's opacity now: rising for a fade in, falling for a fade out. */
    public float getAlpha() {
        float progress = getProgress();
        return type == TransitionType.FADE_OUT ? 1.0F - progress : progress;
    }

    @Override
    public void run() {
        startedAt = System.currentTimeMillis();
        if (waiting) {
            while (!isFinished()) {
                repaintView();
                try {
                    // Sleeps one frame at most, and less for fades shorter than 40 ms.
                    Thread.sleep(Math.min(FRAME_MS, durationMs));
                } catch (InterruptedException e) {
                    // The interrupt status is kept and the wait ends early; the view is still
                    // drawn once more.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            repaintView();
            return;
        }
        // A Swing timer, so the repaints run on the event dispatch thread every 40 ms until the
        // fade is over.
        Timer timer = new Timer(FRAME_MS, null);
        timer.addActionListener(e -> {
            repaintView();
            if (isFinished()) {
                timer.stop();
            }
        });
        timer.start();
    }

    private void repaintView() {
        if (view != null) {
            view.repaint();
        }
    }
}
