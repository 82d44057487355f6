/*
 * Callbacks an ElementTree sends when an element is added, changed or removed, or the whole tree
 * changes or is refreshed; each one receives a DefaultDocument describing the event.
 */
package unnamed;

import java.util.EventListener;

public interface ElementListener extends EventListener
{
    public void elementAdded(DefaultDocument document);
    public void elementChanged(DefaultDocument document);
    public void elementRemoved(DefaultDocument document);
    public void treeChanged(DefaultDocument document);
    public void treeRefreshed(DefaultDocument document);
}
