/*
 * Listener callbacks for opening and closing changes, and for adding, changing, removing and
 * updating documents.
 */
package unnamed;

import java.util.EventListener;

public interface ProgressListener2 extends EventListener {
   void onOpened(Change change);

   void onClosed(Change change);

   void onAdded(DocumentBase document);

   void onChanged(ContextHolder context);

   void onRemoved(DocumentBase document);

   void onUpdated(DocumentBase document);
}
