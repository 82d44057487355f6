package unnamed;

import java.util.EventListener;

/**
 * Told of the changes of the model's items (name, structure, group... see {@link ChangeType}) and of the change
 * notices of the documents.
 */
public interface ChangeEventHandler extends EventListener {

    /** An item of the model changed; the event says which and how. */
    void onChange(ChangeEvent2 event);

    /** A document sent a change notice. */
    void onNotice(ChangeNotice notice);
}
