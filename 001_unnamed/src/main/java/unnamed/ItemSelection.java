/*
 * Holds a named selection of Geometry2 items, picked by index from a source list, and builds a
 * cached tree of map layers and menus from it. The constructor only stores indexes, and
 * selectItems later turns them into items. The item-change callbacks and checkStale set the stale
 * flag, which makes getOrBuildTree run buildTree again. collectResults and applyFilter read that
 * tree, so applyFilter relies on collectResults having built it first. The Bindable properties are
 * read-only views of the items.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class ItemSelection extends Diagnostics implements TreeItem, Bindable {

   /**
    * Filled only by selectItems; getItems hands out this live list rather than a copy.
    */
   protected final List<Geometry2> items = new ArrayList<>();
   /**
    * Pending positions into a source list: null until a non-empty list is added, and reset to null
    * once selectItems uses them.
    */
   protected List<Integer> selectedIndexes;
   private final PropertyBag attributes = new PropertyBag();
   @Nullable
   protected String name;
   @Nullable
   private Path relativeDir;
   @Nullable
   private String fileName;
   private Path basePath;
   private DelegatingNode tree;
   /**
    * Set when a changed, added or removed item is in items; cleared only at the end of a full
    * buildTree.
    */
   private boolean stale;
   /**
    * Table filled by the static block; entries supply log message parts, the type name, the
    * flagged-menu title and the keys callMethod recognises.
    */
   private static final String[] strings;

   public List<Geometry2> getItems() {
      return this.items;
   }

   public void setBasePath(Path basePath) {
      this.basePath = basePath;
   }

   @NonNull
   public String getName() {
      // Never returns null, so an unnamed selection reads as an empty string.
      return this.name != null ? this.name : "";
   }

   /**
    * Gives null unless both fileName and basePath are set; with basePath /data, relativeDir maps
    * and fileName a.txt it gives /data/maps/a.txt, and without relativeDir it gives /data/a.txt.
    */
   public Path getFullPath() {
      if (this.fileName != null && this.basePath != null) {
         Path p = this.basePath;
         if (this.relativeDir != null) {
            p = p.resolve(this.relativeDir);
         }

         return p.resolve(this.fileName);
      } else {
         return null;
      }
   }

   public ItemSelection(@NonNull String name, List<Integer> indexes) {
      this.name = name;
      this.addIndexes(indexes);
   }

   private void addIndexes(List<Integer> indexes) {
      // A null or empty list leaves selectedIndexes as it was; duplicates are kept, so a repeated
      // index later adds the same item twice.
      if (!CollectionUtil.isEmpty(indexes)) {
         if (this.selectedIndexes == null) {
            this.selectedIndexes = new ArrayList<>();
         }

         this.selectedIndexes.addAll(indexes);
      }
   }

   public void setFileName(@Nullable String fileName) {
      this.fileName = fileName;
   }

   /**
    * Paths.get throws for null or for text the file system cannot parse; the error is then logged,
    * relativeDir keeps its earlier value and false is returned.
    */
   public boolean setRelativeDir(String dir) {
      try {
         this.relativeDir = Paths.get(dir);
         return true;
      } catch (Exception e) {
         Log.Logs.error(new StringBuilder(strings[8]).append(dir).append(strings[11]).append(e.getMessage()).toString());
         return false;
      }
   }

   public void selectItems(List<Geometry2> source) {
      // Runs only when both lists are non-empty. Items follow index order, so indexes [2, 0] on
      // source [a, b, c] give [c, a]. An out-of-range index makes source.get throw after the
      // clear, leaving items partly filled and the indexes kept.
      if (!CollectionUtil.isEmpty(source) && !CollectionUtil.isEmpty(this.selectedIndexes)) {
         this.items.clear();
         Iterator<Integer> iterator = this.selectedIndexes.iterator();

         while(iterator.hasNext()) {
            int i = iterator.next();
            this.items.add(source.get(i));
         }

         // Dropping the indexes makes selection one-shot: a later call with no new indexes leaves
         // items unchanged.
         this.selectedIndexes = null;
      }

   }

   public void checkStale(List<Projector3> changed) {
      // Once stale, no further checks run; a single changed item found in items is enough.
      if (!this.stale && !CollectionUtil.isEmpty(changed)) {
         if (changed.stream().anyMatch(this::containsItem)) {
            this.stale = true;
         }

      }
   }

   public void onItemAdded(Projector3 item) {
      this.markStaleFor(item);
   }

   public void onItemRemoved(Projector3 item) {
      this.markStaleFor(item);
   }

   private void markStaleFor(Projector3 item) {
      if (!this.stale && this.containsItem(item)) {
         this.stale = true;
      }

   }

   public boolean containsItem(Projector3 item) {
      // Membership uses the items' equals; null or an empty selection gives false.
      return item != null && !CollectionUtil.isEmpty(this.items) ? this.items.contains(item) : false;
   }

   /**
    * Synchronized on the instance so rebuilds do not overlap. visibleOnly matters only when a
    * rebuild happens; a cached tree built with the other setting is returned as it is.
    */
   private synchronized DelegatingNode getOrBuildTree(boolean visibleOnly) {
      if (!this.stale && this.tree != null) {
         return this.tree;
      } else {
         this.buildTree(visibleOnly);
         return this.tree;
      }
   }

   /**
    * Collects the distinct used node names from every item's document tree and makes one
    * NamedFilter child per name. It then attaches the point-cloud and autoload layers as payloads
    * of a new root.
    */
   private void buildTree(boolean visibleOnly) {
      String[] flags = Geometry2.flags();
      List<Geometry2> projectors;
      if (visibleOnly) {
         // Keeps only visible items, but when flags is non-null the full list is used instead.
         projectors = this.items.stream().filter(Geometry2::isVisible).toList();
         if (flags != null) {
            projectors = this.items;
         }
      } else {
         projectors = this.items;
      }

      MapLayer pointCloudLayer = new MapLayer(DisplayMode.POINT_CLOUD, projectors);
      MapLayer autoloadLayer = new MapLayer(DisplayMode.AUTOLOAD, projectors);
      List<String> visitedFilterNames = new ArrayList<>();
      Iterator<Geometry2> iterator = projectors.iterator();
      // with flags set, the first element is taken without a hasNext check
      boolean skipCheck = flags != null;

      while(skipCheck || iterator.hasNext()) {
         skipCheck = false;
         // The cast requires every item to be a Projector3, otherwise it throws
         // ClassCastException.
         Projector3 item = (Projector3)iterator.next();
         if (visibleOnly && !item.isVisible() && flags == null) {
            continue;
         }

         // The callback returns true for every node. The contains check keeps names distinct, at a
         // cost that grows with the square of the name count.
         item.getDocument().getRoot().visitAll((node) -> {
            if (!visitedFilterNames.contains(node.getName()) && node.isUsed()) {
               visitedFilterNames.add(node.getName());
            }

            return true;
         });
      }

      // Names ["a", "c", "b"] become ["c", "b", "a"], so filter children appear in descending
      // order.
      visitedFilterNames.sort(Collections.reverseOrder());
      List<MapLayer> filterLayers = new ArrayList<>();
      Iterator<String> nameIterator = visitedFilterNames.iterator();
      skipCheck = flags != null;

      while(skipCheck || nameIterator.hasNext()) {
         skipCheck = false;
         String filterName = nameIterator.next();
         filterLayers.add(new NamedFilter(filterName, projectors));
      }

      // The old tree is replaced outright. An exception before this point leaves stale unchanged,
      // so the next call builds again.
      this.tree = new DelegatingNode();
      this.tree.setPayload(this);
      Iterator<MapLayer> layerIterator = filterLayers.iterator();
      skipCheck = flags != null;

      while(skipCheck || layerIterator.hasNext()) {
         skipCheck = false;
         MapLayer filterLayer = layerIterator.next();
         DelegatingNode filterNode = new DelegatingNode();
         filterNode.setPayload(filterLayer);
         this.tree.addChild(filterNode);
      }

      this.tree.addPayload(pointCloudLayer);
      this.tree.addPayload(autoloadLayer);
      this.stale = false;
   }

   /**
    * GROUP_STRUCTURE adds each item's structure menu. SITE_STRUCTURE adds a menu for each layer
    * child of the cached tree. Other kinds return just the root menu.
    */
   public TreeNode2 collectResults(StructureKind kind, boolean asSelection, boolean visibleOnly) {
      String[] flags = Geometry2.flags();
      DelegatingNode root = new DelegatingNode();
      root.setPayload(this);
      TreeNode2 result = root.createMenu(false);
      boolean includeLayers;
      switch (kind) {
         case GROUP_STRUCTURE: {
            Iterator<Geometry2> iterator = this.items.iterator();
            boolean skipCheck = flags != null;

            while(skipCheck || iterator.hasNext()) {
               skipCheck = false;
               Projector3 campaign = (Projector3)iterator.next();
               TreeItem structureNode = campaign.getStructure(kind);
               if (structureNode != null) {
                  result.addChild(structureNode.createMenu(false));
               }
            }

            // Group structure adds layer menus only when flags is non-null.
            includeLayers = flags != null;
            break;
         }
         case SITE_STRUCTURE:
            includeLayers = true;
            break;
         default:
            includeLayers = false;
      }

      if (includeLayers) {
         DelegatingNode treeView = this.getOrBuildTree(visibleOnly);
         if (treeView != null) {
            treeView.forEachChild((child) -> {
               // The cast holds for the children buildTree adds, since each wraps a NamedFilter,
               // which is a MapLayer.
               result.addChild(((MapLayer)child.getNode()).createMenu(false));
            });
         }
      }

      // Sizes are computed only when the result is shown as a selection.
      if (asSelection) {
         result.computeSize();
      }

      return result;
   }

   /**
    * Returns at the first flagged item, and false when none is flagged.
    */
   public boolean hasFlaggedItem() {
      String[] flags = Geometry2.flags();
      Iterator<Geometry2> iterator = this.items.iterator();
      boolean skipCheck = flags != null;

      while(skipCheck || iterator.hasNext()) {
         skipCheck = false;
         Projector3 item = (Projector3)iterator.next();
         if (item.isFlagged()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Always starts with a title built from the name. When any item is flagged, a disabled
    * localized title follows it.
    */
   public Collection<MenuEntry2> getChildren(MouseTarget target) {
      List<MenuEntry2> menu = new ArrayList<>();
      String n = this.getName();
      menu.add(new TitleMenuItem(new PlainString(n)));
      if (this.hasFlaggedItem()) {
         MenuEntry2 flaggedEntry = new TitleMenuItem(new LocalizedString(strings[0]));
         flaggedEntry.disable();
         menu.add(flaggedEntry);
         return menu;
      }

      return menu;
   }

   @Override
   public Stream<PropertyKey> propertyKeys() {
      // Exposes every CampaignField constant as a key.
      return Stream.of(CampaignField.values());
   }

   @Override
   public AccessLevel getAccessLevel(PropertyKey key, Object val) {
      // Every property is read-only, which matches setProperty always refusing with false.
      return AccessLevel.READ_ONLY;
   }

   @Override
   public Object getProperty(PropertyKey key) {
      // A key that is not a CampaignField gives null here and is passed on to Diagnostics.
      CampaignField field = key.asClass(CampaignField.class);
      if (field == null) {
         return super.getProperty(key);
      } else {
         switch(field) {
            case CAMPAIGN_LIST:
               // Returns a newly filled IndexedList, so adding to or removing from it leaves items
               // untouched.
               IndexedList<Geometry2> copy = new IndexedList<>();
               copy.addAll(this.items);
               return copy;
            case NUM_CAMPAIGNS:
               return this.items.size();
            default:
               // Any other CampaignField constant is logged with the class name and key, and
               // yields null.
               Log.Logs.error(new StringBuilder(strings[4]).append(this.getClass().getSimpleName()).append(strings[9]).append(key).append("").toString());
               return null;
         }
      }
   }

   @Override
   public boolean setProperty(@Nullable PropertyKey key, @Nullable Object value, boolean notifyChange) {
      return false;
   }

   public Object callMethod(String key, String... params) {
      byte match = -1;
      // The hash narrows the key to one candidate and equals confirms it, since different strings
      // can share a hash. A key that matches none leaves match at -1.
      switch(key.hashCode()) {
         case -1480039529:
            if (key.equals(strings[1])) {
               match = 5;
            }
            break;
         case -1299867273:
            if (key.equals(strings[3])) {
               match = 4;
            }
            break;
         case -266666762:
            if (key.equals(strings[13])) {
               match = 0;
            }
            break;
         case -75308287:
            if (key.equals(strings[6])) {
               match = 1;
            }
            break;
         case 3373707:
            if (key.equals(strings[2])) {
               match = 3;
            }
            break;
         case 3480550:
            if (key.equals(strings[12])) {
               match = 6;
            }
            break;
         case 3575610:
            if (key.equals(strings[10])) {
               match = 2;
            }
            break;
         case 224519530:
            if (key.equals(strings[7])) {
               match = 7;
            }
      }

      String result;
      // Three keys give the name and one gives the description; the rest, and unknown keys, give
      // an empty string.
      switch(match) {
         case 0:
            result = this.getName();
            break;
         case 1:
            result = this.getName();
            break;
         case 2:
            result = "";
            break;
         case 3:
            result = this.getName();
            break;
         case 4:
            result = "";
            break;
         case 5:
            result = "";
            break;
         case 6:
            result = "";
            break;
         case 7:
            result = this.getDescription();
            break;
         default:
            result = "";
      }

      return result;
   }

   @Override
   public String getLabel() {
      return null;
   }

   public String getTypeName() {
      return strings[5];
   }

   public long getTimestamp() {
      return 0L;
   }

   protected boolean supportsKey(String key, boolean log) {
      return false;
   }

   public boolean isHidden() {
      return false;
   }

   public String getParentName() {
      return null;
   }

   public void refresh(boolean wait, boolean resize) {
   }

   public boolean isLocked(String key, boolean log) {
      return false;
   }

   public boolean isExpandable() {
      return false;
   }

   public boolean canAccept(boolean all, boolean local) {
      return false;
   }

   public String getErrorMessage() {
      return null;
   }

   protected boolean isOutdated(Date current, boolean notify) {
      return false;
   }

   protected PropertyBag getAttributes() {
      return this.attributes;
   }

   public void setAttribute(String key, Object val, boolean update) {
      // Stored in the attribute bag; the update flag is not consulted.
      this.attributes.put(key, val);
   }

   public void removeAttribute(String key, boolean update) {
      this.attributes.addItem(key);
   }

   protected Browser getSubtree() {
      return null;
   }

   public static boolean sameName(@Nullable ExportSource source, @Nullable NamedFilter filter) {
      // False when either argument is null; otherwise compares the filter's name with the source's
      // name using equals.
      return source != null && filter != null ? filter.getName().equals(source.getName()) : false;
   }

   /**
    * Walks the tree's children in order; the first NamedFilter whose name equals the source's
    * decides the result through matchesEntity. No match, or a null argument, gives false.
    */
   public boolean applyFilter(ExportSource source, Entity entity) {
      String[] flags = Geometry2.flags();
      if (source != null && entity != null) {
         Iterator iterator = this.tree.childList().iterator();
         boolean skipCheck = flags != null;

         while(skipCheck || iterator.hasNext()) {
            skipCheck = false;
            Node3 node = ((DelegatingNode)iterator.next()).getNode();
            // Children that do not wrap a NamedFilter are skipped.
            if (node instanceof NamedFilter filter) {
               if (!sameName(source, filter) && flags == null) {
                  continue;
               }

               return filter.matchesEntity(entity);
            }
         }

         return false;
      } else {
         return false;
      }
   }

   static {
      // decodes the string table
      String[] decoded = new String[14];
      int count = 0;
      String blob = "";
      int blobLength = "".length();
      char partLength = '(';
      int pos = -1;

      outer:
      while (true) {
         int key = 84;
         pos++;
         // Each part is a run of partLength characters; the character just after a part gives the
         // length of the next one.
         String part = blob.substring(pos, pos + partLength);
         int stage = -1;

         while (true) {
            char[] chars = part.toCharArray();
            int j = 0;

            do {
               int mask;
               // The mask cycles through seven values by character position, and each character is
               // XORed with key ^ mask.
               switch (j % 7) {
                  case 0:
                     mask = 20;
                     break;
                  case 1:
                     mask = 120;
                     break;
                  case 2:
                     mask = 115;
                     break;
                  case 3:
                     mask = 48;
                     break;
                  case 4:
                     mask = 82;
                     break;
                  case 5:
                     mask = 123;
                     break;
                  default:
                     mask = 108;
                     break;
               }

               chars[j] = (char) (chars[j] ^ (key ^ mask));
               j++;
            } while (j < chars.length);

            // Interning shares each decoded value with equal string literals elsewhere.
            String value = new String(chars).intern();
            switch (stage) {
               // Stage 0 is the second pass with key 44; when its text runs out, decoding ends.
               case 0:
                  decoded[count++] = value;
                  if ((pos += partLength) < blobLength) {
                     partLength = blob.charAt(pos);
                     break;
                  }

                  break outer;
               default:
                  decoded[count++] = value;
                  if ((pos += partLength) < blobLength) {
                     partLength = blob.charAt(pos);
                     continue outer;
                  }

                  // When the first pass's text runs out, the state is reset for the second pass
                  // with key 44.
                  blob = "";
                  blobLength = "".length();
                  partLength = '\f';
                  pos = -1;
                  break;
            }

            key = 44;
            pos++;
            part = blob.substring(pos, pos + partLength);
            stage = 0;
         }
      }

      // Published only after every part has been decoded.
      strings = decoded;
   }
}
