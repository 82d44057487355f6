package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pages of a document node, in the order they were added: each with its caption, its position among the pages,
 * the id of the node it belongs to and an optional payload.
 */
public class PageList {

    /** One page of the list. */
    public static final class Page {
        private final String caption;
        private final int position;
        private final long nodeId;
        private final Object data;

        Page(String caption, int position, long nodeId, Object data) {
            this.caption = caption;
            this.position = position;
            this.nodeId = nodeId;
            this.data = data;
        }

        public String getCaption() {
            return caption;
        }

        public int getPosition() {
            return position;
        }

        public long getNodeId() {
            return nodeId;
        }

        public Object getData() {
            return data;
        }
    }

    private final List<Page> pages = new ArrayList<>();

    /** Adds a page; the position orders pages of equal nodes, later pages of the same position come after. */
    public synchronized Page addPage(String caption, int position, long nodeId, Object data) {
        Page page = new Page(caption, position, nodeId, data);
        int index = pages.size();
        while (index > 0 && pages.get(index - 1).position > position) {
            index--;
        }
        pages.add(index, page);
        return page;
    }

    public synchronized boolean removePage(Page page) {
        // Page does not override equals, so removal is by identity. Only the first occurrence is
        // removed.
        return pages.remove(page);
    }

    public synchronized List<Page> getPages() {
        // A snapshot is returned, so callers iterate without the lock and do not see later
        // changes.
        return Collections.unmodifiableList(new ArrayList<>(pages));
    }

    public synchronized int size() {
        return pages.size();
    }
}
