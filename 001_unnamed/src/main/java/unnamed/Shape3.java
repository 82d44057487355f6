/*
 * A named, visibility-flagged list of IndexedShape items, plus a class-wide tag string. The copy
 * constructor copies each item, and pointCount sums a per-item figure taken from each item's
 * vertex index count.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Shape3 {

    public String name;
    public boolean visible;
    public List<IndexedShape> items;
    private static String tag=null;

    static {if (getTag()==null) {
      setTag("");
    }
  }

    public void setName(String string) {
        name = string;
    }

    public void clearItems() {
        // The old list is emptied before it is replaced, so a list obtained earlier from getItems
        // is left empty.
        items.clear();
        items = new ArrayList<IndexedShape>();
    }

    public Shape3(String name) {
        this.name = name;
        items = new ArrayList<IndexedShape>();
    }

    public Shape3(Shape3 shape) {
        // A null source gives an empty name and no items.
        this((shape!=null)?shape.name:"");

        String string=getTag();
        if (shape!=null) {
          for (IndexedShape item: shape.items) {
            // Each item is rebuilt through IndexedShape's copy constructor rather than shared.
            items.add(new IndexedShape(item));
          }
        }
    }

    public String getName() {
        return name;
    }

    public void setVisible(boolean b) {
        visible = b;
    }

    public boolean isVisible() {
        return visible;
    }

    public void addItem(IndexedShape item) {
        items.add(item);
    }

    public List<IndexedShape> getItems() {
        return items;
    }

    public int pointCount() {
        String string=getTag();
        if (items!=null) {
            int count=0;
            for (IndexedShape item: items) {
                // Each item adds its index count minus two, so an item with 5 indices adds 3, and
                // one with fewer than 2 lowers the total.
                count+=item.vertexIndices.size() - 2;
            }
            return count;
        } else {
            return 0;
        }
    }

    public static void setTag(String tag) {
      Shape3.tag=tag;
    }

    public static String getTag() {
      return tag;
    }
}
