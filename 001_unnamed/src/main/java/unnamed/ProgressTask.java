/*
 * A SwingWorker base task that reports progress to an optional ProgressPanel, a LoadingView, a
 * status label and registered JobListeners, and passes its logging and view methods on to a
 * delegate ImportResult. doInBackground runs beginWork and doWork on the worker thread. done then
 * records the end time, sends onFinished to each listener, drops all listeners, finishes the
 * panel, runs the callback, ends the timing and calls onCompleted. Every progress value goes
 * through isValid, which clamps it to 0..100 and updates the view, the listeners and the worker's
 * own progress property; setPercentDone, accept, process and addProgress all route there.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Component;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingWorker;
import javax.swing.event.EventListenerList;

public class ProgressTask extends SwingWorker<Integer, Integer>
        implements ImportResult {

    public static ProgressTask newInstance() {
        return new ProgressTask();
    }

    protected boolean cancelable = true;
    protected boolean cancelling = false;
    /**
     * Volatile, so a change made by pause or resume on one thread is seen by code that reads
     * isPaused on another.
     */
    protected volatile boolean paused = false;

    /**
     * False by default, which makes pause return at once until a subclass sets it.
     */
    protected boolean pausable = false;
    /**
     * Becomes true only when doWork returns normally inside doInBackground.
     */
    protected boolean workDone = false;
    protected String name = "";

    @Nullable2
    protected Document2 document;

    @Nullable2

    protected ProgressPanel listener;
    protected ConfigMap settings = new ConfigMap();
    protected String title = "";
    protected String description = "";
    protected String message = "";
    protected Date startTime, endTime;
    @NonNull
    protected ImportResult delegate;
    protected Stopwatch options;
    protected List<String> keys;
    protected ConfigMap weights;
    protected String key;
    protected float progress = 0f;
    protected int weight = 0;

    @Nullable2
    public Document2 getDocument() {
        return document;
    }

    @Nullable2
    public ProgressModel getDocumentRoot() {
        // Gives null when no document is set, instead of failing.
        return document == null ? null : document.getProgressModel();
    }

    public void setDocument(Document2 document) {
        this.document = document;
    }

    @Override
    @Nullable2
    public ProgressPanel getHandler() {
        return listener;
    }

    /** The panel the task shows its progress in; same as {@link #getHandler()}. */
    @Nullable2
    public ProgressPanel getPanel() {
        return getHandler();
    }

    protected void updateStatus(String status) {
        if (statusLabel != null) {
            // The label always gets a trailing space after the status text.
            statusLabel.setText(status + " "); //$NON-NLS-1$
        }
        if (progressView != null) {
            this.progressView.setStatus(status);
        }
    }


    public boolean apply(@Nullable2 LocalizedString text) {
        // A Document2 is used directly as the ProgressModel. With no document the method returns
        // false and advances nothing.
        ProgressModel model = getDocument();
        if (model == null) {
            return false;
        }
        return model.advance(text);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** True once the task was started: running or done. */
    public boolean isStarted() {
        return getState() != StateValue.PENDING;
    }

    public boolean isCancelling() {
        return cancelling;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public Stopwatch getOptions() {
        return options;
    }

    public void setOptions(Stopwatch options) {
        this.options = options;
    }

    @NonNull
    public ImportResult getDelegate() {
        return this.delegate;
    }

    /**
     * @param delegate the delegate to set
     */
    public boolean setDelegate(@NonNull ImportResult delegate) {
        if (delegate == null) {
            return false;
        }
        this.delegate = delegate;
        return true;
    }

    public boolean loadDelegate(String descriptor, String type) {
        // Anything that is not an ImportResult, null included, gives false and leaves the current
        // delegate in place.
        Object reader = ComponentFactory2.createElement(descriptor, type,0f);
        if (!(reader instanceof ImportResult)) {
            return false;
        }
        ImportResult result = (ImportResult)reader;

        this.setDelegate(result);
        return true;
    }

    @Deprecated
    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    @Deprecated
    public void setWeights(ConfigMap weights) {
        // Stores a normalized copy, so later changes to the caller's map do not affect the
        // weights.
        this.weights = normalize(weights);
    }

    private static ConfigMap normalize(ConfigMap weights2) {
        // Works on a copy. Every value must be a Float, or the casts below throw.
        ConfigMap weights = new ConfigMap(weights2);
        float total = 0f;
        for (int i = 0; i < weights.size(); i++) {
            total += (Float) weights.get((String) weights.keyAt(i));
        }
        // An all-zero or empty map is returned unscaled, which avoids dividing by zero.
        if (total == 0f) {
            return weights;
        }
        // Scales the weights so they sum to 1. For example, {a:1, b:3} has total 4 and scale 0.25,
        // giving a 0.25 and b 0.75.
        float scale = 1f / total;
        for (int i = 0; i < weights.size(); i++) {
            final String key = (String) weights.keyAt(i);
            weights.put(key, scale * (Float) weights.get(key));
        }
        return weights;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public ConfigMap getSettings() {
        return settings;
    }

    public void setSettings(ConfigMap settings) {
        this.settings = settings;
    }

    @NonNull
    private final EventListenerList listeners = new EventListenerList();

    public void addListener(JobListener listener) {
        // The check compares identity, so adding the same listener twice registers it only once.
        final JobListener[] l = listeners.getListeners(JobListener.class);
        for (int i = 0; i < l.length; i++) {
            if (l[i] == listener) {
                return;
            }
        }
        listeners.add(JobListener.class, listener);
    }

    public void removeAllListeners() {
        JobListener[] l = listeners.getListeners(JobListener.class);
        for (int i = 0; i < l.length; i++) {
            listeners.remove(JobListener.class, l[i]);
        }
    }

    public void removeListener(JobListener listener) {
        listeners.remove(JobListener.class, listener);
    }

    public JobListener[] getListeners() {
        return listeners.getListeners(JobListener.class);
    }

    private Runnable callback;

    public ProgressTask() {
        // The no-argument task always gets a fresh ProgressPanel, so getHandler is non-null for
        // it.
        this(new ProgressPanel());
    }

    public ProgressTask(@Nullable2 ProgressPanel listener) {
        this.listener = listener;
        startTime = new Date();
        this.name = STRINGS[1];
        this.options = new Stopwatch();
        delegate = new DefaultLogger();
        if (listener != null) {
            // Registers the panel for the worker's property changes, so setProgress in isValid
            // also reaches it as a "progress" event.
            addPropertyChangeListener(listener);
        }
    }

    public ProgressTask(ConfigMap settings, ProgressPanel listener) {
        this(listener);
        this.setSettings(settings);
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public int getPercentDone() {
        // Reads SwingWorker's progress property, which only isValid writes.
        return this.getProgress();
    }

    /** Sets the progress in percent (clamped to 0..100), telling the view and the listeners. */
    public void setPercentDone(int percent) {
        isValid((float) percent);
    }

    /** Same as {@link #setPercentDone(int)}. */
    public void reportProgress(int percent) {
        setPercentDone(percent);
    }

    @Override
    public boolean isValid(@Nullable2 Float amount) {
        if (amount == null) {
            return false;
        }
        // Clamps and then truncates: 42.7 becomes 42 and 130 becomes 100. This keeps setProgress
        // inside the 0..100 range that SwingWorker requires.
        final int result = (int) CollectionUtil.clamp(amount, 0f, 100f);
        if (this.progressView != null) {
            // The view takes a fraction, so 42 is shown as 0.42.
            this.progressView.setProgress(result / 100f);
        }
        TaskEvent event = null;
        for (JobListener listener : this.getListeners()) {
            ConfigMap params = new ConfigMap();
            params.put(STRINGS[3], this);
            // One event is built, and only when at least one listener exists; all listeners then
            // share it.
            if (event == null) {
                event = new TaskEvent(params);
            }
            listener.onProgress(event);
        }
        // The property is set after the listeners are told, so a listener reading getPercentDone
        // still sees the old value.
        this.setProgress(result);
        return true;
    }

    @Override
    public float getRatio() {
        return getDelegate().getRatio();
    }


    public void setStatus(@Nullable2 String status) {
        // The status is logged through the delegate before the label and view are updated.
        this.getDelegate().logInfo(status);
        this.updateStatus(status);
    }


    @Override
    public void accept(@Nullable2 Float amount, @Nullable2 String status) {
        // Either argument may be null; each is applied only when present.
        if (amount != null) {
            isValid(amount);
        }
        if (status != null) {
            setStatus(status);
        }
    }

    @Override
    protected void process(List<Integer> chunks) {
        if (chunks.isEmpty()) {
            return;
        }
        // SwingWorker can merge several published values into one call, so only the latest counts:
        // [10, 20, 35] reports 35.
        int recentProgress = chunks.get(chunks.size() - 1);
        isValid((float) recentProgress);
    }


    @Override
    public Integer doInBackground() {
        // If doWork throws, workDone stays false and the exception is kept by SwingWorker instead
        // of being raised here.
        beginWork();
        doWork();
        this.workDone = true;
        return null;
    }

    /** Starts the timing of the work. */
    protected void beginWork() {
        startTime = new Date();
        // The stopwatch entry is keyed by the task's current name; endWork laps the same name, so
        // a rename in between changes which entry is lapped.
        options.restart(name);
    }

    /** The work of the task; a plain task has no steps of its own, so it is complete at once. */
    protected void doWork() {
        // Subclasses override this with real steps; the base task just reports full progress.
        isValid(100f);
    }

    /** Ends the timing of the work, taking the lap of the task's name. */
    protected void endWork() {
        options.lap(name);
    }

    public void onCompleted() {

    }

    @Override
    public void done() {
        // SwingWorker calls this on the event thread once doInBackground has ended, whether it
        // finished, threw or was cancelled.
        endTime = new Date();
        TaskEvent event = null;
        for (JobListener listener : this.getListeners()) {
            ConfigMap params = new ConfigMap();
            params.put(STRINGS[3], this);
            if (event == null) {
                event = new TaskEvent(params);
            }
            listener.onFinished(event);
        }
        // Listeners hear onFinished first and are then removed, so no later event from this task
        // reaches them.
        this.removeAllListeners();
        if (this.listener != null) {
            this.listener.finish();
        }
        if (this.callback != null) {
            // The callback runs after the panel is finished but before the timing is closed and
            // onCompleted is called.
            this.callback.run();
        }
        endWork();
        this.onCompleted();
    }

    public final void pause() {
        // Pausing needs pausable, a task that is not already paused and one that is not done.
        // Otherwise nothing changes and no listener is told.
        if (!this.pausable) {
            return;
        }
        if (this.isPaused() || this.isDone()) {
            return;
        }
        // This only sets the flag; the base doWork never reads it.
        this.paused = true;
        TaskEvent event = null;
        for (JobListener listener : this.getListeners()) {
            ConfigMap params = new ConfigMap();
            params.put(STRINGS[0], this);
            if (event == null) {
                event = new TaskEvent(params);
            }
            listener.onPaused(event);
        }
    }


    public void notifyChanged() {
        TaskEvent event = null;
        for (JobListener listener : this.getListeners()) {
            ConfigMap params = new ConfigMap();
            params.put(STRINGS[3], this);
            if (event == null) {
                event = new TaskEvent(params);
            }
            listener.onChanged(event);
        }
    }

    public final void setName(String name) {
        this.name = name;
        TaskEvent event = null;
        for (JobListener listener : this.getListeners()) {
            ConfigMap params = new ConfigMap();
            params.put(STRINGS[3], this);
            if (event == null) {
                event = new TaskEvent(params);
            }
            listener.onNameChanged(event);
        }
    }

    public final void resume() {
        // Only a paused task that is not done can resume; every other call does nothing.
        if (!this.isPaused() || this.isDone()) {
            return;
        }
        this.paused = false;
        TaskEvent event = null;
        for (JobListener listener : this.getListeners()) {
            ConfigMap params = new ConfigMap();
            params.put(STRINGS[3], this);
            if (event == null) {
                event = new TaskEvent(params);
            }
            listener.onResumed(event);
        }
    }

    public void cancelTask() {
        if (this.isDone()) {
            return;
        }
        // Marked before the loop, so isCancelling is already true while a non-cancelable task
        // waits.
        this.cancelling = true;
        boolean cont = true;
        while (cont) {
            // While cancelable is false the loop keeps sleeping in 10 ms steps until another
            // thread enables it. Then cancel(true) interrupts the worker, the listeners hear
            // onCancelled, and the loop ends after one more sleep.
            if (this.cancelable) {
                cont = false;
                this.cancel(true);
                TaskEvent event = null;
                for (JobListener listener : this.getListeners()) {
                    ConfigMap params = new ConfigMap();
                    params.put(STRINGS[3], this);
                    if (event == null) {
                        event = new TaskEvent(params);
                    }
                    listener.onCancelled(event);
                }
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged; the loop keeps going.
                Session.logger.debug(Session.describe(e));
            }
        }
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final boolean isWorkDone() {
        return this.workDone;
    }

    public float addProgress(float amount) {
        float weight = 0;
        // Needs setWeights and setKey first. A key with no weight is logged as an error and uses
        // weight 0, which leaves progress unchanged.
        if (weights.containsKey(key)) {
            weight = (Float) weights.get(key);
        } else {
            Session.logger.error((STRINGS[2] + key + ""));
        }
        int ratio = (int) progress;
        // Adds task weight × key weight × amount. For example, with weight 50, key weight 0.2 and
        // amount 0.5, the increase is 5.
        progress += this.weight * weight * amount;
        // Reports only when the whole-number part changes: 3.9 to 8.9 is reported, 3.1 to 3.8 is
        // not.
        if (ratio != (int) progress) {
            this.isValid(progress);
        }
        return progress;
    }


    /**
     * May be null; updateStatus and isValid skip it in that case.
     */
    protected LoadingView progressView;
    @Deprecated
    protected JLabel statusLabel;


    /* ImportResult implementation*/

    /*
     * Sends information to delegate
     */
    @Override
    public void logInfo(String s) {
        // This method and each ImportResult method after it, down to getMaxSize, simply pass the
        // call to delegate.
        delegate.logInfo(s);
    }

    @Override
    public void setLevel(int n) {
        delegate.setLevel(n);
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public SessionHandler getModel() {
        return delegate.getModel();
    }

    @Override
    public String getLabel() {
        return delegate.getLabel();
    }

    @Override
    public void logTrace(String s) {
        delegate.logTrace(s);
    }

    @Override
    public List<String> getNames() {
        return delegate.getNames();
    }

    @Override
    public void setHeading(String s) {
        delegate.setHeading(s);
    }

    @Override
    public void setItems(String[] names) {
        delegate.setItems(names);
    }

    @Override
    public void setTooltip(String s) {
        delegate.setTooltip(s);
    }

    @Override
    public void setValues(String[] n) {
        delegate.setValues(n);
    }

    @Override
    public Component createView(ViewMode mode) {
        return delegate.createView(mode);
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public AbstractButton getButton() {
        return delegate.getButton();
    }

    @Override
    public void refresh() {
        delegate.refresh();
    }

    @Override
    @Nullable2
    public StringListStore getSettingsStore() {
        return delegate.getSettingsStore();
    }

    @Override
    public void logMessage(String key, String message) {
        delegate.logMessage(key, message);
    }

    @Override
    public void logDebug(String s) {
        delegate.logDebug(s);
    }

    @Override
    public void logDetail(String s) {
        delegate.logDetail(s);
    }

    @Override
    public void logWarning(String s) {
        delegate.logWarning(s);
    }

    @Override
    public void logError(String s) {
        delegate.logError(s);
    }

    @Override
    public void putValue(Key key, String value) {
        delegate.putValue(key, value);
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public long getTimeout() {
        return delegate.getTimeout();
    }

    @Override
    public long getMaxSize() {
        return delegate.getMaxSize();
    }

/**
 * Shared by all tasks; the static initializer sets it to 88 when the class loads.
 */
private static int mode;
public static void setMode(int value) {
mode = value;
}

/**
 * Returns the same value as getMode.
 */
public static int getWorkerMode() { return getMode(); }
public static int getMode() { return mode;
}

/**
 * Mode 0 gives 75 and any other mode gives 0, so with the initial 88 the result is 0 until
 * setMode(0) is called.
 */
public static int getModeCode() {
switch (getMode()) {
case 0:
return 75;
}
return 0;
}

    private static final String[] STRINGS;

    // Decodes the string table: chunks are separated by their length and masked per character.
    static {
        String[] strings = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Sets the mode that getMode reports until a later setMode call replaces it.
        setMode(88);
        int chunkLength = 4;
        int key = 90;
        boolean secondPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 27;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 28;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
            } else if (!secondPart) {
                packed = "";
                packedLength = packed.length();
                chunkLength = 'A';
                pos = -1;
                key = 57;
                secondPart = true;
            } else {
                break;
            }
        }
        STRINGS = strings;
    }

}
