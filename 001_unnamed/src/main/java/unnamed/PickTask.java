/*
 * Base class for a picking job. start stores a target entity, bumps the version and submits
 * execute to the context's executor. execute computes the eye vector, turns it into a pick point
 * and runs selectAt while the context is flagged as picking. selectAt rejects views whose diagonal
 * angle is too wide, asks the subclass for candidate markers inside the view region, sorts them
 * and adds those within the label limit to the scene. cancel and invalidate bump the shared
 * version counter, so work captured with an older value can be told apart through matchesVersion.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import geometry.Point22;
import geometry.Vector3Ext;

public abstract class PickTask {
    protected static final double wideAngle = 2.748893571891069;    // max view angle for picking when not on the sky
    protected static final double rightAngle = 1.5707963267948966;  // max view angle for picking on the sky
    public static long lastTimeOrig = 0;
    public static long lastTimeAlt = 0;

    public boolean recentlyPicked = false;

    protected Future<Boolean> pending;
    protected final AppContext context;

    private long version = 0;       // pick version, do not process a task that is not current (increment to cancel)
    protected Entity target;

    public abstract void process(Scene2 scene);
    protected abstract Scene2 getScene();

    /**
     * Subclasses compare the version captured in execute against the current one to recognise a
     * pick that was superseded after it was submitted.
     */
    protected boolean matchesVersion(long version) { return this.version == version; }

    private final List<Marker4> candidates = new ArrayList<>();

    public static void toggleDebug() {
        debugMode = !debugMode;
    }

    protected static boolean debugMode = false;

    protected PickTask(
            AppContext context
    ) {
        this.context = context;
    }

    /**
     * The version is bumped first, so a running task that checks matchesVersion sees itself as
     * stale even if interrupting the future has no effect. With clear, the target is also dropped,
     * so any later execute returns false until start is called again.
     */
    public void cancel(boolean clear) {
        bumpVersion();
        if (this.pending != null && !this.pending.isDone()) {
            // stop processing the in-progress selection
            this.pending.cancel(true);
        }

        if (clear) {
            this.target = null;
            clearResults();
        }
    }

    public boolean execute() {
        // dont do anything if there is no valid target
        if (context == null || target == null || !context.isViewReady()) {
            return false;
        }

        // The version at submission time travels with the pick, so collectCandidates can check it
        // against later bumps.
        long pickTimestamp = version;
        AppContext ctx = context;
        ctx.setPicking(true);
        Vector3Ext eye = new Vector3Ext();
        context.getViewContext().computeEye(eye, null, null, target.getLocation());

        // turn the eye vector into the pick point
        Point22 pick = target.toPickPoint(eye, Math.PI);
        // The picking flag stays set only while selectAt runs. The finally resets it even when
        // selectAt throws, and such exceptions are only logged at debug level, so execute still
        // returns true.
        try {
            selectAt(ctx, pick, pickTimestamp);
        }
        catch (Exception e){
            Logs.logger.debug(Logs.getStackTrace(e));
        }
        finally {
            ctx.setPicking(false);
        }

        return true;
    }

    protected abstract void clearResults();

    public void start(Entity target, Scene2 scene) {
        // Each start supersedes earlier picks by bumping the version. The previous future in
        // pending is overwritten here, not cancelled.
        bumpVersion();
        this.target = target;
        submitTask();
    }

    protected void bumpVersion() { version++; }

    protected Future<Boolean> submitTask() {
        this.pending = context.getExecutor().submit(this::execute);
        return  this.pending;
    }

    /**
     * Makes queued work become irrelevant.
     */
    public void invalidate() {
        bumpVersion();
    }

    protected boolean selectAt(AppContext ctx, Point22 pick, long pickTimestamp) {
        final int DEFAULT_EXIT_CODE = MapViewController.getExitCode();
        if(!isReady())
            return false;

        Entity activeEntity = ctx.getActiveEntity();
        boolean onsky = activeEntity != null && activeEntity.isOnSky();

        var img = ctx.getImageSource().getImage(ImageScale.ORIG);
        boolean outerRegion = onsky || getIntersector().isValid(img);

        Context context = ctx.getViewContext();

        // hyp2 scales the field of view by height/width, and maxAngle is the diagonal. With fov
        // 1.2 on a 1600x900 view, hyp2 is 0.675 and maxAngle is about 1.38, which is under both
        // limits, so picking proceeds.
        double hyp1 = context.getFieldOfView(), hyp2 = hyp1 * context.getHeight() / context.getWidth();
        double maxAngle = Math.sqrt(hyp1 * hyp1 + hyp2 * hyp2);
        if(maxAngle > (onsky ? rightAngle : wideAngle)) {       // dont select anything if the view is zoomed out too far...
            getScene().getMarkers().forEach(l -> l.setVisibility(Visibility.HIDDEN));
            return false;
        }

        Region2 region = new Region2(hyp1, hyp2, maxAngle);

        // find candidates inside the region and sort them
        candidates.clear();
        // candidates is a reused field list that is cleared on every call. A false return from the
        // subclass ends the pick before any marker is changed.
        if(!collectCandidates(region, pick, candidates, pickTimestamp))
            return false;
        Collections.sort(candidates);

        // count labels
        int max = Layout2.getMaxLabels(onsky);
        // A pick counts as recent when the timestamp for the current mode (on sky or not) lies
        // within the last 1500 ms. Recent or debug picks get DEBUG visibility unless the exit code
        // is nonzero.
        recentlyPicked = (onsky ? lastTimeOrig : lastTimeAlt) > (System.currentTimeMillis() - 1500);

        Visibility vis = Visibility.SHOWN;
        if(debugMode || recentlyPicked) {
            vis = Visibility.DEBUG;
            if(DEFAULT_EXIT_CODE != 0)
                vis = Visibility.SHOWN;
        }

        int count = 0;      // create the markers
        boolean haveNext = DEFAULT_EXIT_CODE != 0;
        Iterator iterator = candidates.iterator();

        // With exit code zero, each pass first checks hasNext and then takes the next sorted
        // candidate. Because count is pre-incremented and compared with <, only max-1 markers are
        // added: with max 5, candidates 1 to 4 are shown and the fifth onward are hidden.
        while(true) {
            if(!haveNext) {
                if(!iterator.hasNext())
                    break;
                haveNext = true;
                continue;
            }

            Marker4 marker = (Marker4)iterator.next();
            if(++count < max) {
                marker.setVisibility(vis);
                getScene().addMarker(marker);
                if (DEFAULT_EXIT_CODE == 0) {
                    haveNext = false;
                    continue;
                }
            }

            marker.setVisibility(Visibility.HIDDEN);
            haveNext = false;
        }

        // The scene is refreshed once, after every candidate has had its visibility set.
        getScene().update(this.context.getViewContext(), true);

        return true;
    }

    protected abstract MediaSource getIntersector();

    protected abstract boolean collectCandidates(Region2 region, Point22 pick, List<Marker4> candidates, long pickTimestamp);

    protected abstract boolean isReady();

}
