/*
 * Runs the export as a background progress task: each queued item, made of a point, a second
 * element and a geometry, is exported through one shared ExportPlacement by ExportRunner, opened
 * as a node and inserted into the project tree. The results list starts as the given dependencies
 * and gains an isolation node after each qualifying export, so every later export and fit
 * computation sees the earlier ones. After each export, any later item whose transformed point
 * falls inside the exported selection is marked done and skipped. doInBackground and cancelTask
 * both use service, which the constructor sets only when an application context is current.
 */
package unnamed;

import app.effect.IsolationMode;
import app.effect.IsolationNode;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Deprecated
public class ExportTask3 extends ProgressTask {

    private ComponentFactory2 service;
    private EventRecord task;
    private List<Holder<Point3dExt, Vector3Ext, Geometry2>> items;
    /**
     * Parallel to items by index: itemDone marks items exported, failed or covered by an earlier
     * selection, and itemFailed marks items whose export produced no target.
     */
    private boolean[] itemDone;
    private boolean[] itemFailed;
    private boolean verbose;
    private boolean keepOriginal;
    private boolean applyTransforms;
    private boolean groupModified;
    private boolean overwrite;
    private int mode;
    private ExportPlacement exporter;
    /**
     * Shared with ExportRunner.export and computeFit, so its contents at each call depend on the
     * items exported before it.
     */
    private List<SceneElement> results;
    private Geometry2 project;
    private static final String[] STRINGS;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u0014';
        int pos = -1;
        int key = 90;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 106;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 23;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            data = "";
            length = data.length();
            chunkLength = '\u0015';
            pos = -1;
            key = 106;
        }
        STRINGS = decoded;
    }


    public List<SceneElement> getResults() {
        return results;
    }

    public ExportTask3(
        Geometry2 project,
        List<Holder<Point3dExt, Vector3Ext, Geometry2>> items,
        List<SceneElement> dependencies,
        boolean overwrite,
        int mode,
        boolean groupModified,
        boolean nested,
        boolean verbose,
        boolean keepOriginal,
        boolean applyTransforms,
        boolean flag,
        ProgressPanel content
    ) {
        super(content);
        this.project = project;
        if (AppContext3.current() != null) {
            this.service = AppContext3.current().getComponentFactory();
        }

            // Copies the caller's list, so later changes to that list do not change which items
            // are exported or the sizes of the arrays below.
            this.items = new ArrayList<>();
            this.items.addAll(items);

        results = new ArrayList<>();

            results.addAll(dependencies);

        // Sized from the copy, so each index matches one entry of items.
        itemDone = new boolean[this.items.size()];
        itemFailed = new boolean[this.items.size()];

            this.groupModified = groupModified;
            this.verbose = verbose;
            this.keepOriginal = keepOriginal;
            this.applyTransforms = applyTransforms;

            // The exporter is built once and reused for every item, and only its location and name
            // change per iteration.
            exporter = new ExportPlacement(null, verbose, false, applyTransforms, flag);
            exporter.nested = nested;
            exporter.setSource(App.getContext());

            // Exports are written under the project's own path.
            exporter.outputPath = Paths.get(project.getPath());

            exporter.flag = flag;
            this.overwrite = overwrite;
            this.mode = mode;
    }

    @Override
    public Integer doInBackground() {

        super.doInBackground();
        setProgress(0);

        // The progress record is built before the loop, and both the normal end and cancelTask
        // attach it to the service.
        task = service.build(new Object[]{STRINGS[7], 0});

        if (listener != null) {
            listener.update(true, true, true, LocalizedString.format(STRINGS[2], new Object[0]), 0);
            CancelExportTask3Action action = new CancelExportTask3Action(this, "");
            listener.setButtonAction(action);
        }

        AppContext3 context = AppContext3.current();

        FileNode target = project.getTree().resolve(true);
        FileIndex index = project.getIndex();

        // Every node is inserted under this context, and its geometry is used for opening,
        // conversion and the containment tests.
        Context3 ctx = index.lookup(target.getId());
        int i = 0;
        // counter numbers the descriptors and advances only when an export yields a target: if
        // item 0 fails and item 1 succeeds, item 1 gets counter 1.
        int counter = 1;
        int total = items.size();
        int failCount = 0;
        while (true) {
            // Cancellation is checked only between items, and returns before the final progress
            // update and message.
            if (isCancelling()) {
                setCancelable(true);
                return null;
            }
            // Cancelling is disabled while one item is exported and enabled again after it is
            // marked done.
            setCancelable(false);

            String descriptor = STRINGS[1] + counter;
            Entity2 entity;

            Holder<Point3dExt, Vector3Ext, Geometry2> holder = items.get(i);
            exporter.setLocation(holder.getFirst(), holder.getThird());
            exporter.name = holder.getSecond();
            Bundle result = ExportRunner.export(exporter, 2, results, overwrite, mode, keepOriginal, false, ctx, STRINGS[4] + descriptor);

            // When the export reports a source, that source is removed through a DELETE_ITEMS
            // dispatch before the target is handled.
            if (result != null) {
                if (result.source != null) {
                    List<Source> toDelete = new ArrayList<>();
                    toDelete.add(result.source);

                    AppContext3.current().dispatch(ActionTypes.DELETE_ITEMS,
                        toDelete);
                }
            }
            Target2 target0 = result != null ? result.target : null;

            if (target0 != null) {

                entity = target0.open(true, null, ctx.getGeometry(), false, false);
                Fit2 flattenedData = null;

                if (entity instanceof AbstractShape) {
                    Map<Object, DataNode2> groups = new HashMap<>();

                    AbstractShape shape = (AbstractShape) entity;
                    // Only shapes get fit data, and it is stored as a property on the created node
                    // further down.
                    flattenedData = shape.computeFit(exporter.getConfig(), results, overwrite, mode);

                    for (Iterator<Map.Entry<Object, DataNode2>> it = groups.entrySet().iterator(); it.hasNext(); ) {
                        DataNode2 v = it.next().getValue();
                        if (v != null) {
                            v.unload();
                        }
                    }
                }

                Shape4 source = target0;

                if (applyTransforms) {
                    // With transforms on, the converted shape is inserted instead of the target.
                    // If conversion returns null, nothing is inserted, the item keeps its default
                    // not-failed flag and counter still advances.
                    source = Heightmap.convert(target0, ctx.getGeometry(), exporter, false);
                }

                if (source != null) {
                    if (source.fill != null) {
                        source.fill.reset();
                    }

                    Entity2 createdNode;
                    createdNode = source.open(true, context, ctx.getGeometry(), false, true);

                    if (applyTransforms && createdNode instanceof FaceShape) {
                        FaceShape sourceNode = (FaceShape) createdNode;
                        sourceNode.setExported(true);
                    }

                    createdNode.setLabel(descriptor, false);
                    createdNode.setDate(new Date());

                    if (flattenedData != null) {
                        createdNode.setProperty(STRINGS[5], (Object) flattenedData.toString(), false);
                    }

                    // Inserted into the tree under ctx, after which the group-modified event is
                    // fired for that context.
                    project.getTree().insert(createdNode, ctx, new Layout(true, true, false), true, -1, null);

                    project.getEvents().fire(ChangeType.GROUP_MODIFIED, ctx, false);

                    List<geometry.Point3fExt> t = target0.listChildren(false);

                    // When enabled and the children have bounds, a prism offset by twice the
                    // tolerance is added to results as an exclusion, so later exports in this run
                    // see it.
                    if (groupModified && Material2.bounds(t, false) != null) {
                        Prism prism = Prism.offset(t, Tolerances.EPSILON * 2.0D, ctx.getGeometry());
                        prism.setProperty(STRINGS[3], createdNode, false);
                        results.add(new IsolationNode(prism, IsolationMode.EXCLUDE));
                    }

                    RasterZone selection = new RasterZone(t, false);

                    // Mark later items that lie inside the exported selection as done.
                    int baseIndex = i;
                    ++baseIndex;
                    while (baseIndex < total) {
                        if (!itemDone[baseIndex]) {
                            // Each remaining item's point is transformed into the context geometry
                            // before testing it against the selection with the same tolerance.
                            Point3dExt w = App.transform(items.get(baseIndex).getFirst(), items.get(baseIndex).getThird(), ctx.getGeometry());
                            if (selection.contains(w.getX(), w.getY(), w.getZ(), Tolerances.EPSILON)) {
                                itemDone[baseIndex] = true;
                            }
                        }

                        ++baseIndex;
                    }

                    itemFailed[i] = false;
                }

                ++counter;

            } else {
                itemFailed[i] = true;
                ++failCount;
            }
            // The current item is marked done whatever the outcome, so it is never exported twice.
            itemDone[i] = true;

            ++i;
            setCancelable(true);

            // Advance to the next item that is not done yet.
            boolean allDone = true;
            // Example: with total 5 and i now 2, if item 2 is done and item 3 is not, i becomes 3;
            // if none remain, the loop ends.
            for (int j = i; j < total; j++) {
                if (!itemDone[j]) {
                    i = j;
                    allDone = false;
                    break;
                }
            }
            if (allDone) {
                break;
            }

            // Progress comes from the index of the next item, not from a count of finished ones: i
            // 3 of total 5 gives 60.
            int progressValue = (int) (100.0F * i / total);
            if (progressValue % 1 == 0 && progressValue != 0) {
                setPercentDone(Math.min(progressValue, 100));
                this.publish(Math.min(progressValue, 100));
            }

            setPercentDone(Math.min(progressValue, 100));

            if (i >= total) {
                break;
            }
        }

        setProgress(Math.min(100, 100));
        if (listener != null) {
            listener.setContentVisible(false);
        }

        ActionListener done = e -> {};

        // After the loop the record gets a child at 100, is attached, and a message is shown with
        // a listener that does nothing.
        service.createChild(task, new Object[]{STRINGS[0], 100});
        service.attach(task);

        service.showMessage(STRINGS[6], done);

        return null;
    }

    @Override
    public void cancelTask() {
        // Hides the panel and attaches the same record that doInBackground built, and so depends
        // on doInBackground having run first.
        super.cancelTask();
        if (listener != null) {
            listener.setContentVisible(false);
        }
        service.attach(task);

        service.build(STRINGS[8]);
    }
}
