/*
 * Paints a screen-sized fill over one AppContext whose opacity follows the FadeKind curve over a
 * set time, and acts as a future that completes when that time is up. The constructor records the
 * start time and registers the overlay in two places: through AppContext3 and in the instance's
 * own overlay list. It schedules completion with true after the duration. With autoRemove set,
 * detach undoes both registrations once the future completes. Each paintTo call works out the
 * elapsed share of the duration and maps it through the kind to an alpha. adjustDuration can
 * rescale the timing while keeping the current progress.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public final class TimedFadeFuture extends CompletableFuture<Boolean> implements Painter, NodeFilter2 {
    /**
     * Opaque black, blended at the alpha that paintTo computes.
     */
    private Color fillColor = new Color(0, 0, 0);
    private final AppContext target;
    private final FadeKind kind;
    private long startTime;
    private int durationMillis;
    private boolean autoRemove;
    private double scale;
    private static final String messageFormat;

    static {
        // decodes the obfuscated literal
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 4;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 90;
                    break;
                case 3:
                    mask = 121;
                    break;
                case 4:
                    mask = 1;
                    break;
                case 5:
                    mask = 119;
                    break;
                default:
                    mask = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (69 ^ mask));
            i++;
        } while (i < chars.length);
        messageFormat = new String(chars).intern();
    }

    public TimedFadeFuture(AppContext instance, FadeKind fadeKind, int durationMillis, boolean autoRemove) {
        this.target = instance;
        this.kind = fadeKind;
        // Progress is measured from this moment, not from the first paint.
        this.startTime = System.currentTimeMillis();
        this.durationMillis = durationMillis;
        AppContext3.runWith((Consumer<AppContext3>) (context) -> {
            context.addOverlay(this);
        });
        // The delay is the duration converted to nanoseconds, so 1500 ms becomes 1500000000 ns
        // before completion with true.
        PickDispatcher.addRepeatingTask(() -> {
            this.complete(true);
        }, TimeUnit.MILLISECONDS.toNanos((long) durationMillis), 0L);
        instance.getOverlays().add(this);
        this.autoRemove = autoRemove;
        if (autoRemove) {
            // thenRun fires only on normal completion. Because completeExceptionally below
            // completes normally with false, detach still runs after a failure.
            this.thenRun(this::detach);
        }

        // The X scale of the default transform is used for both width and height in paintTo.
        this.scale = instance.getGraphicsConfiguration().getDefaultTransform().getScaleX();
    }

    @Override
    public boolean isVisibleFor(AppContext instance) {
        // The overlay is painted only into the AppContext it was created for.
        return instance == this.target;
    }

    @Override
    public boolean accepts(Phase phase) {
        return true;
    }

    @Override
    public boolean complete(Boolean value) {
        return super.complete(value);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return super.cancel(mayInterruptIfRunning);
    }

    public void detach() {
        this.target.getOverlays().remove(this);
        AppContext3.runWith((Consumer<AppContext3>) (context) -> {
            context.removeOverlay(this);
        });
    }

    @Override
    public boolean completeExceptionally(Throwable ex) {
        // The failure is logged with the fade kind's name and a description of the exception. The
        // future then completes normally with false, so dependents see false rather than an
        // exception.
        Log.Logs.error(CollectionUtil.format(messageFormat, new Object[]{this.kind.name(), Log.describe(ex)}));
        return this.complete(false);
    }

    @Override
    public boolean paintTo(Graphics2D g2d, ViewType viewType, AppContext instance) {
        // An auto-removing fade stops drawing once done. Otherwise a finished fade keeps painting
        // at its end alpha.
        if (this.isDone() && this.autoRemove) {
            return false;
        } else {
            // Started 300 ms ago with a 1200 ms duration gives 0.25. The share passes 1 after the
            // end, so the kind's result is clamped to the range 0 to 1 below.
            float alpha = (float) this.elapsedRatio();
            alpha = this.kind.alphaAt(alpha);
            double frameWidth = this.scale * (double) instance.getWidth();
            double frameHeight = this.scale * (double) instance.getHeight();
            AlphaComposite compositing = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(Math.max(alpha, 0.0F), 1.0F));
            Composite precomposite = g2d.getComposite();
            Color precolor = g2d.getColor();
            g2d.setComposite(compositing);
            g2d.setColor(this.fillColor);
            // Covers the whole component, scaled to device pixels. An 800-pixel width at scale 2
            // becomes 1600.
            g2d.fillRect(0, 0, (int) frameWidth, (int) frameHeight);
            // The previous composite and color are restored so later painters on the same
            // Graphics2D are not affected by this alpha.
            g2d.setComposite(precomposite);
            g2d.setColor(precolor);
            return false;
        }
    }

    private double elapsedRatio() {
        // No clamping here: the value is negative only if startTime lies in the future, and it
        // goes above 1 after the end.
        return (double) (System.currentTimeMillis() - this.startTime) / (double) this.durationMillis;
    }

    public void adjustDuration(float ratio) {
        long now = System.currentTimeMillis();
        // A ratio of 2 turns 1000 ms into 500 ms, a ratio of 0.5 into 2000 ms. The int cast drops
        // any fraction.
        int newDuration = (int) (this.durationMillis / ratio);
        double offset = (double) newDuration * this.elapsedRatio();
        // startTime moves back so the progress share is unchanged. At 250 of 1000 ms with ratio 2
        // the share is 0.25, the offset 125 ms, and the new start is now minus 125.
        this.startTime = now - (long) offset;
        this.durationMillis = newDuration;
    }

    private long endTime() {
        return this.startTime + (long) this.durationMillis;
    }
}
