/*
 * Lets the user pick points in a view, fits a sphere through them and adds the result to the
 * active analysis. reselect opens a session by starting the progress tracker and creating the
 * hover list, onClick feeds picks into the inherited selection list, and isAcceptable filters
 * those picks. fetchValue turns the selections, or the hover-collected items when useCache is on,
 * into solver input for buildRoute. buildRoute fits a sphere, checks it, can refine it from nearby
 * items, and registers whichever sphere it keeps. disposeDialog ends the session by stopping the
 * tracker and dropping the hover list.
 */
package unnamed;

import app.layer.ClipMode;
import app.layer.FilterLayer;

import geometry.Point3dExt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import javax.swing.JToolBar;

public class RouteFinder extends AbstractSelectionTask
{
    /**
     * Static, so it switches every instance between hover collection and click selection; it also
     * picks which item list loadItems returns.
     */
    static boolean useCache = false;
    /**
     * Exists only between reselect and disposeDialog; onHover and cached fetchValue read it, so in
     * cache mode they need reselect to run first.
     */
    List<Item> collected;
    private ProgressTracker2 progress;
    /**
     * When true, buildRoute also tries a refined sphere from items near the first fit.
     */
    private boolean alternatives;
    private static final String[] messages2;

    /**
     * Every constructor creates its own progress tracker and turns messages off; only the
     * three-argument list constructor lets the caller set alternatives, and the others leave it
     * true.
     */
    public RouteFinder()
    {
        this.progress = new ProgressTracker2(this, RouteFinder.messages2[8]);
        this.alternatives = true;
        this.setShowMessages(false);
    }

    public RouteFinder(final int n, final List<ButtonFactory> list) {
        super(n, list);
        this.progress = new ProgressTracker2(this, RouteFinder.messages2[14]);
        this.alternatives = true;
        this.setShowMessages(false);
    }

    public RouteFinder(final List<MenuItem> list, final int n) {
        // Delegates with alternatives set to true.
        this(list, n, true);
    }

    public RouteFinder(final List<MenuItem> list, final int n, final boolean alternatives) {
        super(list, n);
        this.progress = new ProgressTracker2(this, RouteFinder.messages2[14]);
        this.alternatives = true;
        this.alternatives = alternatives;
        this.setShowMessages(false);
    }

    public RouteFinder(final JToolBar toolBar, final int n) {
        super(toolBar, n);
        this.progress = new ProgressTracker2(this, RouteFinder.messages2[14]);
        this.alternatives = true;
        this.setShowMessages(false);
    }

    @SuppressWarnings("squid:S3776")
	@Override
    public List<ClassListConfig> loadItems() {
        // Four PickContext entries describe the click workflow; with caching on, the list has two
        // entries instead.
        if (!RouteFinder.useCache) {
            return CollectionUtil.listOf(new ClassListConfig[] { new ClassListConfig(PickContext.class, new LocalizedMessage(RouteFinder.messages2[23]), null), new ClassListConfig(PickContext.class, new LocalizedMessage(RouteFinder.messages2[0]), null), new ClassListConfig(PickContext.class, new LocalizedMessage(RouteFinder.messages2[1]), null), new ClassListConfig(PickContext.class, new LocalizedMessage(RouteFinder.messages2[26]), null) });
        }
        return CollectionUtil.listOf(new ClassListConfig[] { new ClassListConfig(PickContext.class, new LocalizedMessage(RouteFinder.messages2[21]), null), new ClassListConfig(PickContext.class, new LocalizedMessage(RouteFinder.messages2[1]), null) });
    }

    @Override
    public LocalizedMessage getLabel() {
        return new LocalizedMessage(RouteFinder.messages2[10]);
    }

    @Override
    public String getName() {
        return RouteFinder.messages2[12];
    }

    @SuppressWarnings("squid:S3776")
	@Override
    public boolean isAcceptable(final Object o) {
        final String currentKey = AbstractSelectionTask.getCurrentKey();
		// The base check runs first, so the cast below is only reached for objects the superclass
		// accepted.
		if (!super.isAcceptable(o)) {
            return false;
        }
        final Point3dExt world = ((PickContext)o).getWorld();
        int n = 0;
        // with a key present the first element is compared before the bound is checked
        boolean skipCheck = currentKey != null;
        // Only the first currentIndex selections are compared, so a pick is measured against
        // earlier picks rather than against itself.
        while (skipCheck || n < this.currentIndex) {
            skipCheck = false;
            // An exact world-point match rejects the pick even though allowsDuplicates returns
            // true, so equal points are filtered here rather than in the base class.
            if (this.getElement(n).getWorld().equals(world)) {
                Log.logger.error(RouteFinder.messages2[19]);
                return false;
            }
            ++n;
        }
        return true;
    }

    @Override
    protected boolean addSelection(final Event3 event) {
        return super.addSelection(event);
    }

    @Override
    protected boolean allowsDuplicates() {
        return true;
    }

    @Override
    public void reselect(final Object o, final Function<Object, Result> function) {
        super.reselect(o, function);
        this.progress.start();
        this.collected = new ArrayList<Item>();
    }

    @Override
    protected void disposeDialog() {
        super.disposeDialog();
        this.progress.stop();
        this.collected = null;
    }

    @Override
    protected boolean onClick(final PickContext context) {
        try {
            // Errors from select are logged and swallowed, and the click still reports as handled.
            this.select(context);
        }
        catch (Exception ex) {
            Log.logger.error(Log.stackTrace(ex));
        }
        return true;
    }

    @Override
    protected boolean onHover(final PickContext context) {
        // Returning false with caching off tells the caller hover was not handled.
        if (!RouteFinder.useCache) {
            return false;
        }
        // Hovered entities are only collected once at least one selection exists.
        if (this.size2() > 0) {
            this.collected.add(context.getEntity());
            if (context.viewer != null) {
                context.viewer.refresh();
            }
        }
        return true;
    }

    @Override
    public Object fetchValue() {
        final String currentKey = AbstractSelectionTask.getCurrentKey();
		// Raw list because it holds either new RouteNodeFactory nodes or, in cache mode, the hover
		// list itself.
		List collected = new ArrayList();
        if (!RouteFinder.useCache) {
            Log.logger.debug(RouteFinder.messages2[11]);
            int i = 0;
            // with a key present the first element is taken before the bound is checked
            boolean skipCheck = currentKey != null;
            while (skipCheck || i < this.size2()) {
                skipCheck = false;
                final Point3dExt world = this.getElement(i).getWorld();
                collected.add(new RouteNodeFactory(world));
                ++i;
            }
        }
        else {
            // Same list object, not a copy, so buildRoute reads the live hover list; after
            // disposeDialog this is null.
            collected = this.collected;
        }
        return this.buildRoute(collected);
    }

    @SuppressWarnings({ "squid:S134", "squid:S138", "squid:S3776" })
	private SphereShape buildRoute(final List<Item> list) {
        final String currentKey = AbstractSelectionTask.getCurrentKey();
		ProgressPanel progressPanel = null;
        // The progress panel stays null when no AppContext2 instance exists, and it is passed to
        // the static ProgressPanel helpers either way.
        if (AppContext2.getInstance() != null) {
            progressPanel = AppContext2.getInstance().getProgressPanel();
        }
        ProgressPanel.start(progressPanel, LocalizedMessage.format(RouteFinder.messages2[25], new Object[0]), 0.0);
        if (progressPanel != null) {
            progressPanel.setIndeterminate(true);
        }
        final RouteSolver routeSolver;
        Log.logger.debug(RouteFinder.messages2[20]);
        // fit reports success; getResult is read only after it returns true.
        final boolean solved = (routeSolver = new RouteSolver()).fit(list);
        Log.logger.debug(RouteFinder.messages2[3]);
        // Every early exit below follows the same pattern: launch DetectTask with null, hide the
        // panel and return null, so fetchValue yields null.
        if (!solved) {
            Log.logger.debug(RouteFinder.messages2[7]);
            DetectTask.launch(null);
            ProgressPanel.hide(progressPanel);
            return null;
        }
        if (ProgressPanel.wasCancelled(progressPanel)) {
            DetectTask.launch(null);
            ProgressPanel.hide(progressPanel);
            return null;
        }
        final double[] fit = routeSolver.getResult();
        // The result array is read as centre x, y, z followed by radius.
        final Point3dExt fitCenter = new Point3dExt(fit[0], fit[1], fit[2]);
        final double radius = fit[3];
        // Fits larger than Settings4.maxRadius are dropped before any shape is built.
        if (radius > Settings4.maxRadius) {
            Log.logger.debug(RouteFinder.messages2[9]);
            DetectTask.launch(null);
            ProgressPanel.hide(progressPanel);
            return null;
        }
        final Analysis2 analysis = Registry2.getActiveAnalysis();
        if (analysis == null) {
            DetectTask.launch(null);
            ProgressPanel.hide(progressPanel);
            return null;
        }
        final Material3 material = analysis.getMaterial();
        // The sphere uses the centre transformed for the material, while the refinement fit below
        // starts from the untransformed fitCenter.
        final Point3dExt center = AppConfig.transformPoint(fitCenter, material);
        Log.logger.debug(RouteFinder.messages2[4]);
        final List objects = AppContext4.getLayerStores();
        final SphereShape sphere = new SphereShape(null, material);
        sphere.setCenter(center, material, false);
        sphere.setRadius(radius, false);
        sphere.setName(RouteFinder.messages2[6], false);
        sphere.setVisible(true, false);
        sphere.rebuild();
        // The cut shape against all layer stores is the measure used later to compare the original
        // and refined spheres; it may be null.
        final VoxelSolid cutShape = sphere.createCutShape(objects, null, false, 0);
        if (cutShape != null) {
            sphere.setProperty(RouteFinder.messages2[17], (Object) cutShape.toString(), false);
        }
        Log.logger.debug(RouteFinder.messages2[24]);
        Object result = sphere;
        if (this.alternatives) {
            Log.logger.debug(RouteFinder.messages2[18]);
            final SphereShape outer = new SphereShape(null, material);
            outer.setCenter(center, material, false);
            // Shell of plus and minus ten percent: for a radius of 10 the outer sphere is 11 and
            // the inner is 9, so only items between 9 and 11 from the centre remain.
            outer.setRadius(1.1 * radius, false);
            outer.rebuild();
            final SphereShape inner;
            (inner = new SphereShape(null, material)).setCenter(center, material, false);
            inner.setRadius(0.9 * radius, false);
            inner.rebuild();
            final List<Binding2> includes = new ArrayList<Binding2>();
            includes.add(new FilterLayer(outer));
            final List<Binding2> excludes = new ArrayList<Binding2>();
            excludes.add(new FilterLayer(inner, ClipMode.EXCLUDE));
            // Items are gathered inside the outer sphere with the inner one excluded, and each is
            // turned into a node by RouteNodeFactory::new.
            final List<Item> nearby = LayerRenderer.collectFlat(includes, objects, excludes, material, 2, false, 0, null, 0, RouteNodeFactory::new, null);
            final List<Item> outside = new ArrayList<Item>();
            final Iterator<Item> iterator = nearby.iterator();
            // with a key present the first element is taken before hasNext is checked
            boolean skipCheck = currentKey != null;
            while (skipCheck || iterator.hasNext()) {
                skipCheck = false;
                final Item item = iterator.next();
                // A second contains test on the inner sphere drops any item collectFlat still
                // returned from inside it.
                if (!inner.contains(item.getX(), item.getY(), item.getZ())) {
                    outside.add(item);
                }
            }
            // Cancellation is checked only after the shell items are collected, before the second
            // fit runs.
            if (ProgressPanel.wasCancelled(progressPanel)) {
                DetectTask.launch(null);
                ProgressPanel.hide(progressPanel);
                return null;
            }
            Log.logger.debug(RouteFinder.messages2[15]);
            // A null result means no refinement, and the first sphere stays the result.
            final Fit2 solverResult = RouteSolver.fit(fitCenter, radius, outside, null);
            if (solverResult != null) {
                Log.logger.debug(RouteFinder.messages2[13]);
                final double[] refined = solverResult.getParameters();
                final Point3dExt refinedCenter = new Point3dExt(refined[0], refined[1], refined[2]);
                final double refinedRadius = refined[3];
                final SphereShape candidate = new SphereShape(null, material);
                candidate.setCenter(refinedCenter, material, false);
                candidate.setRadius(refinedRadius, false);
                // The candidate takes the first sphere's name so either one can be kept under the
                // same name.
                candidate.setName(sphere.getName(), false);
                candidate.setVisible(true, false);
                candidate.rebuild();
                Log.logger.debug(RouteFinder.messages2[2]);
                final VoxelSolid candidateCutShape = candidate.createCutShape(objects, null, false, 0);
                if (candidateCutShape != null) {
                    candidate.setProperty(RouteFinder.messages2[5], (Object) candidateCutShape.toString(), false);
                }
                // The candidate wins if the first sphere has no cut shape, or if both have one and
                // the candidate's volume is smaller: volumes of 120 for the first and 100 for the
                // candidate choose the candidate. A null candidate cut loses unless the first cut
                // is also null.
                if (cutShape == null || (candidateCutShape != null && candidateCutShape.getVolume() < cutShape.getVolume())) {
                    Log.logger.debug(RouteFinder.messages2[16]);
                    result = candidate;
                    if (currentKey != null) {
                        Log.logger.debug(RouteFinder.messages2[22]);
                    }
                }
                else {
                    Log.logger.debug(RouteFinder.messages2[22]);
                }
            }
        }
        Log.logger.debug(RouteFinder.messages2[27]);
        // Whichever sphere was kept is added to the analysis, and detection is relaunched with a
        // threshold of twice its size: a size of 5 gives 10.
        analysis.add((SphereShape)result, true);
        DetectTask.launchWithThreshold(null, 2.0f * ((SphereShape)result).getSize(false));
        ProgressPanel.hide(progressPanel);
        return (SphereShape)result;
    }

    public PickContext getElement(final int n) {
        final Event3 event3 = this.selections.get(n);
        // Entries that are not PickContext come back as null.
        return (event3 instanceof PickContext) ? ((PickContext)event3) : null;
    }

    public int size2() {
        // Counts every selection, including ones getElement returns as null.
        return this.selections.size();
    }

    static {
        // Holds 28 entries; the constructors, labels and log calls read them by index.
        final String[] decoded = new String[28];
        int count = 0;
        String packed = "";
        int length = packed.length();
        char segmentLength = '\u001b';
        int position = -1;
        int key = 77;
        boolean secondPass = false;
        // segments follow one another, each after a length character; every char is masked with the key and a 7-step table
        while (true) {
            final char[] chars = packed.substring(++position, position + segmentLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                // The mask depends on the character's place in its segment modulo 7, combined with
                // the pass key.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                ++j;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < length) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondPass) {
                break;
            }
            packed = "";
            length = packed.length();
            segmentLength = '\u001e';
            position = -1;
            key = 46;
            secondPass = true;
        }
        messages2 = decoded;
    }
}
