/*
 * Plain holder of public, mutable render settings: a list of bookings, two items, a selection,
 * three matrices and a tag.
 */
package unnamed;

import geometry.Matrix4dExt;

import java.util.List;

public class RenderOptions2 {
   public List<Booking> items;
   public Item primary;
   public Item secondary;
   public Booking selected;
   public Matrix4dExt lowBound;
   public Matrix4dExt highBound;
   public Matrix4dExt pivot;
   public Object tag;
}
