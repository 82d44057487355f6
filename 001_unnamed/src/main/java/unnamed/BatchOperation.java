/*
 * Runs a batch of WorkItem jobs as one background progress task and reports overall completion.
 * The constructor registers the task as a JobScheduler listener, records every item as ONGOING and
 * enqueues it. doInBackground then polls once a second until no item is ONGOING or PENDING, and
 * then hides the panel and unregisters. Meanwhile onProgress records each job's final state,
 * recomputes the percentage and passes the report to the caller's callback. cancelTask marks the
 * active items done and remembers them, so that onProgress deletes their output when their final
 * report arrives. The static create overloads build a single job and start the task.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Point;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class BatchOperation extends ProgressTask implements WorkListener {

    /**
     * Last known state per item; an item counts as active while it is ONGOING or PENDING, and only
     * DONE_SUCCESS or DONE_FAIL reports replace the initial ONGOING.
     */
    private Map<WorkItem, unnamed.State> statuses = new HashMap<WorkItem, unnamed.State>();

    /**
     * Items cancelled through cancelTask; when one of them reports completion its output is
     * deleted instead of having its target location set.
     */
    private Set<WorkItem> doneItems = new HashSet<WorkItem>();

    /**
     * Title shown on the panel; a null title given to the constructor falls back to strings[1].
     */
    private String title2;

    /**
     * Optional callback that receives every non-null report after progress has been updated; it
     * may be null.
     */
    private Consumer<ReportBase> listener2;

    /**
     * Decoded constants: index 0 is the child name resolved against a job's output path, and index
     * 1 is the default title.
     */
    private static final String[] strings;

    // Unpacks the encoded string constants.
    static {

        // Seven key values, applied cyclically by character position within each chunk.
        int[] key = {72, 49, 41, 80, 37, 57, 79};

        String packed = "";

        String[] unpacked = new String[2];

        int count = 0;

        // The first chunk is 11 characters long; each later chunk's length is the value of the
        // single character stored just before it.
        int length = 11;

        int offset = 0;

        while(true) {

            char[] chars = packed.substring(offset, offset + length).toCharArray();

            for(int i = 0; i < chars.length; i++) {

                // Each character is XORed with 118 and with key[i % 7], and i restarts at 0 for
                // every chunk.
                chars[i] ^= 118 ^ key[i % 7];
            }

            unpacked[count++] = new String(chars).intern();

            offset += length;

            // Decoding stops once the offset reaches the end of the packed text; otherwise the
            // next character is read as a length and skipped.
            if(offset >= packed.length()) break;

            length = packed.charAt(offset);

            offset++;
        }

        strings = unpacked;
    }

    public BatchOperation(@NonNull List<WorkItem> statuses, String title, @Nullable2 ProgressPanel controlPanel, Consumer<ReportBase> callback) {

        super(controlPanel);

        // The listener is registered before any item is enqueued, so reports produced once the
        // jobs are queued reach onProgress.
        registerListener();

        this.title2 = title != null ? title : strings[1];

        // Each item starts as ONGOING; a duplicate in the list is enqueued again but stored under
        // a single map key.
        for(WorkItem item : statuses) {

            this.statuses.put(item, unnamed.State.ONGOING);

            JobScheduler.enqueue(item);
        }

        listener2 = callback;
    }

    @Override
    public Integer doInBackground() {

        super.doInBackground();

        ProgressPanel panel = getPanel();

        if(panel != null) {

            panel.setButtonAction(new ForwardAction(this, ""));
        }

        ProgressPanel.startTask(panel, title2, 0.0);

        if(panel != null) {

            // With exactly one item the percentage can only be 0 or 100, so the bar is shown as
            // indeterminate instead.
            panel.setIndeterminate(statuses.size() == 1);
        }

        // The loop polls once per second; an interrupt is only logged and polling continues.
        while(true) {

            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException ex) {
                unnamed.Log.Logs.debug(unnamed.Log.stackTraceOf(ex));
            }

            // An empty batch has no active items, so the task ends at the first check, about one
            // second after starting.
            if(countActive() == 0) {

                ProgressPanel.hidePanel(getPanel());

                finish();

                return null;
            }
        }
    }

    /**
     * Counts items still ONGOING or PENDING; for example, three items with one DONE_SUCCESS give
     * 2.
     */
    private int countActive() {

        int active = 0;

        for (Map.Entry<WorkItem, unnamed.State> entry : statuses.entrySet()) {

            if(entry.getValue() == unnamed.State.ONGOING ||
               entry.getValue() == unnamed.State.PENDING) {

                ++active;
            }
       }

        return active;
    }

    private void registerListener() {

        JobScheduler.addListener(this);
    }

    private void unregisterListener() {

        JobScheduler.removeListener(this);
    }

    /**
     * Active items are marked done and remembered, but their statuses stay unchanged, so the
     * polling loop keeps running until their DONE reports arrive.
     */
    @Override
    public void cancelTask() {

        cancelling = true;

        for (Map.Entry<WorkItem, unnamed.State> entry : statuses.entrySet()) {

            WorkItem item = entry.getKey();

            if(entry.getValue() == unnamed.State.ONGOING ||
               entry.getValue() == unnamed.State.PENDING) {

                item.markDone();

                doneItems.add(item);
            }
        }

        if(getPanel() != null) {

            getPanel().setIndeterminate(true);
        }
    }

    /**
     * Ends the task through the base class's cancelTask after clearing the indeterminate state and
     * unregistering from the scheduler.
     */
    private void finish() {

        if(getPanel() != null) {

            getPanel().setIndeterminate(false);
        }

        unregisterListener();

        super.cancelTask();
    }

    @Override
    public void done() {

        super.done();

        unregisterListener();
    }

    @Override
    public void onProgress(ValueHolder2 message) {

        ReportBase report = message != null ? message.getValue() : null;

        // A null report is ignored entirely, with no progress update and no callback.
        if(report == null) return;

        WorkItem job = report.getJob();

        if(job != null) {

            // True when this job was cancelled through cancelTask.
            boolean deleteTarget = doneItems.contains(job);

            unnamed.State newState = report.getStatus();

            switch(newState) {

                // DONE_SUCCESS has no break and falls through, so both final states share the
                // handling below.
                case DONE_SUCCESS : {}

                case DONE_FAIL : {

                    if(deleteTarget) {

                        job.deleteOutput();
                    }
                    else if(job.outputPath != null) {

                        Path targetPath = job.outputPath.resolve(strings[0]);

                        job.extension.target.setLocation(targetPath.toString());
                    }

                    // Only final states are stored; any other reported state leaves the map
                    // unchanged.
                    statuses.put(job, newState);

                    break;
                }

                default : {

                    break;
                }
            }
        }

        // Since the stored states are only ONGOING or final, this counts finished jobs; for
        // example, 4 items with 3 finished give 3.
        int nDone = statuses.size() - countActive();

        // With 3 of 4 finished this is 300 / 4.0 = 75.0, and with 2 of 3 it is 66.67, which the
        // int cast below truncates to 66.
        double progress = 100 * nDone / (double)statuses.size();

        setProgress((int)Math.min(progress, 100));

        // The callback also gets reports whose job is null.
        if(listener2 != null) {

            listener2.accept(report);
        }
    }

    /**
     * Builds one job through JobScheduler.createJob from the given arguments, wraps it in a new
     * BatchOperation, starts it and returns the running task.
     */
    public static ProgressTask create(int taskType,
                                      String taskPayload,
                                      Context taskContext,
                                      geometry.Point3 targetPoint,
                                      Geometry2 starVector,
                                      List<AbstractStore> series,
                                      Object labelDetails,
                                      Point frameBounds,
                                      Entity targetEntity,
                                      Context3 targetNode,
                                      Path targetPath,
                                      ProgressPanel workPanel,
                                      String workTitle,
                                      double workIteration,
                                      double workObjects,
                                      Consumer<ReportBase> workHandler) {

        List<WorkItem> jobs = new ArrayList();

        WorkItem item = JobScheduler.createJob(taskType,
                taskPayload,
                taskContext,
                targetPoint,
                starVector,
                labelDetails,
                frameBounds,
                targetEntity,
                targetNode,
                targetPath,
                workPanel,
                workTitle,
                workIteration,
                workObjects
        );

        // If createJob returns null the list stays empty and the task finishes at its first poll.
        if (item != null) {

            jobs.add(item);
        }

        BatchOperation task = new BatchOperation(
                jobs,
                workTitle,
                workPanel,
                workHandler
        );

        task.execute();

        return task;
    }

    /**
     * Supplies null for the context, frame bounds and target entity, and App.defaultList() for the
     * stores.
     */
    public static ProgressTask create(int taskType,
                                      String taskPayload,
                                      geometry.Point3 targetPoint,
                                      Geometry2 periodVector,
                                      Object labelDetails,
                                      Context3 targetNode,
                                      Path targetPath,
                                      ProgressPanel workPanel,
                                      String workTitle,
                                      double anomalyPeriod,
                                      double orbitalPeriod,
                                      Consumer<ReportBase> workHandler) {

        return create(
                taskType,
                taskPayload,
                null,
                targetPoint,
                periodVector,
                App.defaultList(),
                labelDetails,
                null,
                null,
                targetNode,
                targetPath,
                workPanel,
                workTitle,
                anomalyPeriod,
                orbitalPeriod,
                workHandler
        );
    }

    /**
     * Same as the overload above, except that the caller supplies the stores.
     */
    public static ProgressTask create(int charMap,
                                      String mapMasks,
                                      geometry.Point3 targetPoint,
                                      Geometry2 periodVector,
                                      List<AbstractStore> stores,
                                      Object labelDetails,
                                      Context3 targetNode,
                                      Path targetPath,
                                      ProgressPanel workPanel,
                                      String workTitle,
                                      double anomalyPeriod,
                                      double orbitalPeriod,
                                      Consumer<ReportBase> workHandler) {

        return BatchOperation.create(
                charMap,
                mapMasks,
                null,
                targetPoint,
                periodVector,
                stores,
                labelDetails,
                null,
                null,
                targetNode,
                targetPath,
                workPanel,
                workTitle,
                anomalyPeriod,
                orbitalPeriod,
                workHandler
        );
    }
}
