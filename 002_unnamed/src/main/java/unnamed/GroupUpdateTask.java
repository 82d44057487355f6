package unnamed;

import app.layer.ClipMode;
import app.layer.FilterLayer;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Deprecated
public class GroupUpdateTask extends BackgroundTask {
   private ElementFactory taskHandle;
   private ActionResult taskKey;
   private Material3 project;
   private List<Triple<Point3dExt, Vector3dExt, Material3>> entries;
   private boolean[] processed;
   private boolean[] modified;
   private boolean keepSource;
   private boolean includeHidden;
   private boolean applyFilter;
   private boolean reportChanges;
   private boolean resolveConflicts;
   private int mode;
   private PlacementContext context;
   private List<Binding2> results;
   private static final String[] lookupStrings;

   public List<Binding2> getResults() {
      return this.results;
   }

   public GroupUpdateTask(Material3 projectMaterial, List<Triple<Point3dExt, Vector3dExt, Material3>> entryList, List<Binding2> initialResults, boolean selectedMode, int modeValue, boolean reportChanges, boolean retainSource, boolean keepSource, boolean includeHidden, boolean applyFilter, boolean strictConflict, ProgressPanel dialog) {
      super(dialog);
      BackgroundTask.token();
      this.project = projectMaterial;
      if (AppContext2.getInstance() != null) {
         this.taskHandle = AppContext2.getInstance().getElementFactory();
      }

      this.entries = new ArrayList<>();
      this.entries.addAll(entryList);
      this.results = new ArrayList<>();
      this.results.addAll(initialResults);
      this.processed = new boolean[this.entries.size()];
      this.modified = new boolean[this.entries.size()];
      this.reportChanges = reportChanges;
      this.keepSource = keepSource;
      this.includeHidden = includeHidden;
      this.applyFilter = applyFilter;
      this.context = new PlacementContext(null, keepSource, false, applyFilter, strictConflict);
      this.context.retainSource = retainSource;
      this.context.setSettings(AppContext4.getLayerStores());
      this.context.basePath = Paths.get(this.project.getPath());
      this.context.strictConflict = strictConflict;
      this.resolveConflicts = selectedMode;
      this.mode = modeValue;
      if (Counter2.value() != 0) {
         trace("");
      }
   }

   @Override
   public Integer doInBackground() {
      super.doInBackground();
      String token = BackgroundTask.token();
      setProgress(0);
      this.taskKey = this.taskHandle.createDefault(lookupStrings[6], 0);
      if (this.listener != null) {
         this.listener.update(true, true, true, LocalizedMessage.format(lookupStrings[3]), 0);
         ParentCommandAction buttonAction = new ParentCommandAction(this, "");
         this.listener.setButtonAction(buttonAction);
      }

      AppContext2 app = AppContext2.getInstance();
      Analysis2 analysis = this.project.getRunner().getRecord(true);
      Attachment attachment = this.project.getAttachment();
      Layer2 layer = attachment.getLayer(analysis.getLayerKey());
      int counter = 1;
      int size = this.entries.size();
      int skipped = 0;
      int current = 0;
      boolean finished = false;

      while (true) {
         if (this.isCancelling()) {
            this.setCancelable(true);
            return null;
         }

         this.setCancelable(false);
         String name = lookupStrings[7] + counter;
         Triple entry = this.entries.get(current);
         this.context.setTarget((Point3dExt)entry.first(), (Material3)entry.third());
         this.context.direction = (Vector3dExt)entry.second();
         RenderOutcome outcome = SingleRenderer.render(
            this.context, 2, this.results, this.resolveConflicts, this.mode, this.includeHidden, false, layer, lookupStrings[8] + name
         );
         if (outcome != null) {
            Result3 obsolete = outcome.obsolete;
            if (obsolete != null) {
               ArrayList deleted = new ArrayList();
               deleted.add(obsolete);
               AppContext2.getInstance().dispatch(ActionType.DELETE_ITEMS, deleted);
            }
         }

         GroupFace face = outcome != null ? outcome.face : null;
         if (face != null) {
            Item5 item = face.createItem(true, null, layer.getFrame(), false, false);
            Fit2 solid = null;
            if (item instanceof AbstractPolygon) {
               Map pending = new HashMap();
               solid = ((AbstractPolygon)item).computeFit(this.context.getState(), this.results, this.resolveConflicts, this.mode);
               Iterator iterator = pending.entrySet().iterator();
               // without a token the first pass skips the hasNext() check
               boolean checkNext = token != null;

               while (!checkNext || iterator.hasNext()) {
                  checkNext = true;
                  TileNode node = (TileNode)((Map.Entry)iterator.next()).getValue();
                  if (node != null) {
                     node.tryInvalidate();
                  }
               }
            }

            Face target = face;
            if (this.applyFilter) {
               target = Renderer2.filter(face, layer.getFrame(), this.context, false);
            }

            if (target != null) {
               if (target.preview != null) {
                  target.preview.clear();
               }

               item = target.createItem(true, app, layer.getFrame(), false, true);
               if (this.applyFilter && item instanceof Result3) {
                  ((Result3)item).setFiltered(true);
               }

               item.setName(name, false);
               item.setDate(new Date());
               if (solid != null) {
                  item.setProperty(lookupStrings[0], (Object)solid.toString(), false);
               }

               this.project.getCommands().add(item, layer, new ExportOptions2(true, true, false), true, -1, null);
               attachment.notifyChange(ChangeType.GROUP_MODIFIED, layer, false);
               List outline = face.getOutline(false);
               if (this.reportChanges && Material2.bounds(outline, false) != null) {
                  PolygonEditor editor = PolygonEditor.offset(outline, 2.0 * Settings4.TOLERANCE, layer.getFrame());
                  editor.setProperty(lookupStrings[2], item, false);
                  this.results.add(new FilterLayer(editor, ClipMode.EXCLUDE));
               }

               // later entries lying inside the new outline count as processed
               RasterZone zone = new RasterZone(outline, false);
               int next = current + 1;
               boolean checkBound = token != null;

               while (true) {
                  if (checkBound && next >= size) {
                     this.modified[current] = false;
                     break;
                  }

                  if (!this.processed[next] || token == null) {
                     Point3dExt point = AppContext4.applyChain(this.entries.get(next).first(), this.entries.get(next).third(), layer.getFrame());
                     if (zone.contains(point.getX(), point.getY(), point.getZ(), Settings4.TOLERANCE)) {
                        this.processed[next] = true;
                     }
                  }

                  next++;
                  checkBound = true;
               }
            }

            counter++;
            if (token == null) {
               this.modified[current] = true;
               skipped++;
            }
         } else {
            this.modified[current] = true;
            skipped++;
         }

         this.processed[current] = true;
         current++;
         this.setCancelable(true);
         boolean allProcessed = true;
         int scan = current;
         boolean checkEnd = token != null;

         // move on to the next entry that is not processed yet
         while (!checkEnd || scan < size) {
            checkEnd = true;
            if (!this.processed[scan]) {
               current = scan;
               allProcessed = false;
               if (token != null) {
                  break;
               }
            }

            scan++;
         }

         if (allProcessed) {
            finished = true;
            if (token != null) {
               break;
            }
         }

         int percent = (int)(100.0F * current / size);
         if (percent % 1 == 0 && percent != 0) {
            this.reportProgress(Math.min(percent, 100));
            this.publish(new Integer[]{Math.min(percent, 100)});
         }

         this.reportProgress(Math.min(percent, 100));
         if (current >= size) {
            break;
         }

         if (finished) {
            break;
         }
      }

      setProgress(Math.min(100, 100));
      if (this.listener != null) {
         this.listener.setContentVisible(false);
      }

      ActionListener finishListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
         }
      };
      this.taskHandle.createChild(this.taskKey, lookupStrings[1], 100);
      this.taskHandle.attach(this.taskKey);
      this.taskHandle.showMessage(lookupStrings[5], finishListener);
      return null;
   }

   @Override
   public void finish() {
      super.finish();
      if (this.listener != null) {
         this.listener.setContentVisible(false);
      }

      this.taskHandle.attach(this.taskKey);
      this.taskHandle.attach(this.taskHandle.createDefault(lookupStrings[4]));
   }

   // decodes the lookup strings
   static {
      String[] decoded = new String[9];
      int count = 0;
      String source = "";
      int sourceLength = source.length();
      int partLength = '\u0017';
      int offset = -1;
      int key = 113;
      int stage = -1;

      while (true) {
         offset++;
         String part = source.substring(offset, offset + partLength);
         char[] chars = part.toCharArray();
         int position = 0;

         do {
            int shift;
            switch (position % 7) {
               case 0:
                  shift = 60;
                  break;
               case 1:
                  shift = 89;
                  break;
               case 2:
                  shift = 71;
                  break;
               case 3:
                  shift = 3;
                  break;
               case 4:
                  shift = 49;
                  break;
               case 5:
                  shift = 26;
                  break;
               default:
                  shift = 56;
                  break;
            }

            chars[position] = (char)(chars[position] ^ (key ^ shift));
            position++;
         } while (position < chars.length);

         decoded[count++] = new String(chars).intern();
         if ((offset += partLength) < sourceLength) {
            partLength = source.charAt(offset);
         } else if (stage == -1) {
            source = "";
            sourceLength = source.length();
            partLength = '\u0006';
            offset = -1;
            key = 65;
            stage = 0;
         } else {
            lookupStrings = decoded;
            break;
         }
      }
   }
}
