/*
 * Collects menu entries into a group with highlighted and enabled flags, and answers questions
 * about the owners bound to those entries. An entry's owner is whatever its getTooltip returns:
 * addEntry sets it through withTooltip when building an ActionItem2, while addItem and addItems
 * take prebuilt entries. getOwners, hasUniformOwner and findOwner each walk the list in insertion
 * order, and matchesOwners compares a caller's list against getOwners. The label that toString
 * puts before the item list is built by the static initialiser at the end of the class.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

public class ItemGroup {
   /**
    * Insertion-ordered and never reassigned; only addItem and addItems grow it, and nothing
    * removes entries.
    */
   @NonNull
   private final List<MenuEntry2> items;
   private boolean highlighted;
   /**
    * Starts false by the field default, whereas the constructor sets highlighted explicitly.
    */
   private boolean enabled;
   private static final String label;

   public ItemGroup() {
      this.items = new ArrayList();
      this.highlighted = false;
   }

   /**
    * Returns this so calls can be chained after construction.
    */
   public ItemGroup setHighlighted(boolean highlighted) {
      this.highlighted = highlighted;
      return this;
   }

   public boolean isHighlighted() {
      return this.highlighted;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   @Override
   public String toString() {
      return label + this.items;
   }

   /**
    * Snapshot of the list: later additions are not reflected, but the entries themselves are
    * shared.
    */
   public List<MenuEntry2> copyItems() {
      return new ArrayList(this.items);
   }

   /**
    * True for an empty group. The first entry fixes the owner, and later entries are compared by
    * reference, not equals; while the owner is still null, the next entry replaces it instead of
    * failing, so [null, a, a] gives true and [a, null] gives false.
    */
   public boolean hasUniformOwner() {
      Diagnostics[] diagnostics = ClipboardGuard.getDiagnostics();
      Bindable owner = null;
      Iterator iterator = this.items.iterator();

      while(true) {
         while(iterator.hasNext()) {
            MenuEntry2 item = (MenuEntry2)iterator.next();
            if (owner == null) {
               owner = item.getTooltip();
               if (diagnostics == null) {
                  continue;
               }
            }

            if (owner != item.getTooltip()) {
               return false;
            }
         }

         return true;
      }
   }

   public void addEntry(@Nullable Bindable owner, @Nullable LocalizedString text) {
      this.addEntry(owner, text, (Icon)null);
   }

   /**
    * Returns the new button so callers can configure it further; the two-argument overload
    * discards it.
    */
   public ActionItem2 addEntry(@Nullable Bindable owner, @Nullable LocalizedString text, @Nullable Icon icon) {
      ActionItem2 button = new ActionItem2(text, false, icon, null);
      button.withTooltip(owner);
      this.addItem(button);
      return button;
   }

   /**
    * Null entries are refused, which the false result reports.
    */
   public boolean addItem(@Nullable MenuEntry2 item) {
      if (item == null) {
         return false;
      } else {
         this.items.add(item);
         return true;
      }
   }

   /**
    * A null collection is ignored despite the annotation; its elements are appended as given.
    */
   public void addItems(@NonNull Collection<MenuEntry2> items) {
      if (items != null) {
         this.items.addAll(items);
      }
   }

   public boolean hasItems() {
      return !this.items.isEmpty();
   }

   /**
    * Ignores order: true when the sizes match and every given owner appears, by equals, among this
    * group's distinct owners; null gives false.
    */
   public boolean matchesOwners(@Nullable List<Entity2> owners) {
      if (owners == null) {
         return false;
      } else {
         List<Bindable> thisOwners = this.getOwners();
         return owners.size() == thisOwners.size() && thisOwners.containsAll(owners);
      }
   }

   @Nullable
   private Object findOwner() {
      Diagnostics[] diagnostics = ClipboardGuard.getDiagnostics();
      Iterator iterator = this.items.iterator();
      // Without diagnostics every entry is preceded by a hasNext check; with them the first check is skipped.
      boolean checkNext = diagnostics == null;

      while(true) {
         if (checkNext) {
            if (!iterator.hasNext()) {
               return null;
            }
            checkNext = false;
            continue;
         }

         MenuEntry2 item = (MenuEntry2)iterator.next();
         if (item.getTooltip() != null) {
            return item.getTooltip();
         }
         checkNext = true;
      }
   }

   @NonNull
   public List<Bindable> getOwners() {
      Diagnostics[] diagnostics = ClipboardGuard.getDiagnostics();
      List<Bindable> owners = new ArrayList();
      Iterator iterator = this.items.iterator();
      // Without diagnostics every entry is preceded by a hasNext check; with them the first check is skipped.
      boolean checkNext = diagnostics == null;

      while(true) {
         if (checkNext) {
            if (!iterator.hasNext()) {
               return owners;
            }
            checkNext = false;
            continue;
         }

         MenuEntry2 item = (MenuEntry2)iterator.next();
         if (item.getTooltip() != null && !owners.contains(item.getTooltip())) {
            owners.add(item.getTooltip());
         }
         checkNext = true;
      }
   }

   // Decodes the label text.
   static {
      // Each character is XORed with 31 combined with one of seven fixed keys chosen by its index
      // modulo 7.
      char[] chars = "".toCharArray();
      int index = 0;
      do {
         int key;
         switch (index % 7) {
            case 0:
               key = 97;
               break;
            case 1:
               key = 1;
               break;
            case 2:
               key = 120;
               break;
            case 3:
               key = 87;
               break;
            case 4:
               key = 111;
               break;
            case 5:
               key = 18;
               break;
            default:
               key = 5;
               break;
         }
         chars[index] = (char) (chars[index] ^ (31 ^ key));
         index++;
      } while (index < chars.length);
      label = new String(chars).intern();
   }
}
