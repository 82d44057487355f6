package core;

import app.core.Selector;
import unnamed.ConvertRequest;

/**
 * The selection of a conversion request on behalf of an owner (such as the image writer whose view it makes), on the
 * default channel.
 *
 * @param <T> the type of the owner
 */
public class ValueBinder<T> extends Selector<ConvertRequest> {

    private final T owner;

    /**
     * The owner is only stored for getOwner; Selector gets the request with a null first argument.
     */
    public ValueBinder(T owner, ConvertRequest request) {
        // The null first argument is what puts this selection on the default channel.
        super(null, request);
        this.owner = owner;
    }

    /** Who the request is selected for. */
    public T getOwner() {
        return owner;
    }
}
