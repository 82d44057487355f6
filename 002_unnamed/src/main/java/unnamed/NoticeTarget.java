package unnamed;

import java.util.Collection;

/**
 * What a node of a page tree stands for in a view, which offers menu entries for the node.
 */
public interface NoticeTarget {

    /** The menu entries offered for the node; with all set, also the ones that do not apply to it right now. */
    Collection<MenuItem> collectEntries(boolean all, ChangeNotice notice);
}
