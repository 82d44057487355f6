package unnamed;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * An event of a {@link TaskChain}, with its data: the values {@link TaskChain#fireEvent} puts, in this order - the
 * chain, the status code, the task code, the step (index of the current task), the progress, and the task if any.
 */
public class ChainEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * transient, so the data is not serialised with the event.
     */
    private final transient PropertyMap data;

    public ChainEvent(PropertyMap data) {
        super(data);
        this.data = data;
    }

    public PropertyMap getData() {
        return data;
    }

    private Object valueAt(int index) {
        // Values are read by position, so this relies on the map keeping them in the order
        // fireEvent put them.
        List<Object> values = new ArrayList<>(data.getValues());
        // A short map gives null, not an exception.
        return index < values.size() ? values.get(index) : null;
    }

    public TaskChain getChain() {
        Object chain = valueAt(0);
        return chain instanceof TaskChain ? (TaskChain) chain : null;
    }

    /** The status code, one of TaskChain.STATUS_...; 0 if the event has none. */
    public int getStatus() {
        Object status = valueAt(1);
        // A missing or non-Integer value reads as status 0, and as step -1 below.
        return status instanceof Integer ? (Integer) status : 0;
    }

    /** The index of the task the chain is at; -1 if the event has none. */
    public int getStep() {
        Object step = valueAt(3);
        return step instanceof Integer ? (Integer) step : -1;
    }

    /** True once the chain has ended: done, failed or cancelled. */
    public boolean isFinished() {
        int status = getStatus();
        return status == TaskChain.STATUS_DONE || status == TaskChain.STATUS_FAILED
                || status == TaskChain.STATUS_CANCELLED;
    }
}
