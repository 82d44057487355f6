/*
 * Keeps a list of RotationAdjuster entries and a TreeNode8 tree built from them, along with a
 * PropertyBag and a set of ValueListener2 listeners. setEntries replaces both the list and the
 * tree, making one node per entry with the label as key and the name as type. findNode searches
 * the tree by key, while findEntry and findEntryByName scan the list by label or by name. The list
 * starts out null, so the entry lookups need setEntries to have run first.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class EntryTree {
   private PropertyBag       store=new PropertyBag();
   private TreeNode8          root;
   private String            name;
   private Object            owner;
   private ArrayList<RotationAdjuster> entries=null;
   private final EventListenerList listeners=new EventListenerList();

   public PropertyBag getStore() {
      return (store);
   }

   public String getName() {
      return (name);
   }

   public TreeNode8 getRoot() {
      return (root);
   }

   public Object getOwner() {
      return (owner);
   }

   /**
    * Compares by identity, so one listener instance is registered at most once; equal but distinct
    * objects are each added.
    */
   public void addListener(ValueListener2 s) {
      ValueListener2 arr[]=listeners.getListeners(ValueListener2.class);
      for(int q=0;q<arr.length;++q) {
         if (arr[q]==s) {
            return;
         }
      }
      listeners.add(ValueListener2.class,s);
      return;
   }

   public void removeListener(ValueListener2 s) {
      listeners.remove(ValueListener2.class,s);
   }

   public ValueListener2[] getListeners() {
      return (listeners.getListeners(ValueListener2.class));
   }

   public EntryTree(Object owner) {

      this.owner=owner;
      root=new TreeNode8(this);
   }

   /**
    * The root is checked first, then its descendants depth first, and the first node whose key
    * matches is returned.
    */
   public TreeNode8 findNode(String key) {
      TreeNode8 rc;
      if (root.matchesKey(key)==true) {
         return (root);
      }
      rc=root.findDescendant(key);
      return (rc);
   }

   /**
    * Only the top menu node gets its size computed; its children are built without it.
    */
   public TreeNode2 collectItems() {
      return (root.createMenu(true));
   }

   public RotationAdjuster findEntry(String key) {
      for(RotationAdjuster e:entries) {
         if (e.label.equals(key)==true) {
            return (e);
         }
      }
      return (null);
   }

   public RotationAdjuster findEntryByName(String key) {
      for(RotationAdjuster e:entries) {
         if (e.name.equals(key)==true) {
            return (e);
         }
      }
      return (null);
   }

   public void setEntries(ArrayList<RotationAdjuster> entries) {
      this.entries=entries;
      // A new root drops every node of the previous tree.
      root=new TreeNode8(this);

      TreeNode8 item=null;

      List<TreeNode8> prevItems=new ArrayList<TreeNode8>();


      for(RotationAdjuster r:entries) {
         item=new TreeNode8(this);
         item.setKey(r.label);
         item.setType(r.name);
         prevItems.add(item);
      }

      // nodes without a parent key go under the root, the others under the node with the matching key
      for(TreeNode8 a:prevItems) {
         if (a.getParentKey()==null) {
            root.addChild(a);
         } else {
            for(TreeNode8 b:prevItems) {
               if (a.getParentKey().equals(b.getKey())==true) {
                  b.addChild(a);
               }
            }
         }
      }
   }
}
