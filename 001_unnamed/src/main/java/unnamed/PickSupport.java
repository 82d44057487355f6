package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import geometry.Matrix4dExt;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import app.graphics.FilterMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.jogamp.java3d.Node;
import org.jogamp.java3d.utils.picking.PickCanvas;
import org.jogamp.java3d.utils.picking.PickResult;

public class PickSupport {

   public static final boolean ENABLED = true;
   private static final boolean DISABLED = false;
   private static boolean initialized = DISABLED;

   public static final double MAX_DISTANCE = 10000.0;
   public static final double TOLERANCE = 2 * 0.05;

   public static final float SCALE = 0.02f;
   public static final double NEAR_RANGE = 0.2;

   public static final double STEP = 0.1;
   public static final double EPSILON = 0.005;

   public static double angle;

   public static final int PICK_MODE_A = 2;
   public static final double FACTOR = 0.05;
   public static final int PICK_MODE_B = 1;
   public static final int PICK_MODE_C = 2;
   public static final int PICK_MODE_D = 3;

   public static final double MIN_WEIGHT = 0.005;

   public final static int MAX_HITS = 10;

   public static double bias;

   private static final LatencyTracker canvasLock;
   private static final LatencyTracker pickLock;
   private static final String[] strings;

   /* Decodes the string table: two packed blocks of length-prefixed segments. */
   static {
      final String[] decoded = new String[16];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int segmentLength = '\u0019';
      int pos = -1;
      int seed = 48;
      boolean lastBlock = false;
      while (true) {
         pos++;
         final char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
         int k = 0;
         do {
            int key;
            switch (k % 7) {
               case 0:
                  key = 6;
                  break;
               case 1:
                  key = 115;
                  break;
               case 2:
                  key = 14;
                  break;
               case 3:
                  key = 92;
                  break;
               case 4:
                  key = 99;
                  break;
               case 5:
                  key = 47;
                  break;
               default:
                  key = 21;
                  break;
            }
            chars[k] = (char) (chars[k] ^ (seed ^ key));
            k++;
         } while (k < chars.length);
         decoded[count++] = new String(chars).intern();
         pos += segmentLength;
         if (pos < packedLength) {
            segmentLength = packed.charAt(pos);
            continue;
         }
         if (lastBlock) {
            break;
         }
         packed = "";
         packedLength = packed.length();
         segmentLength = '\u0002';
         pos = -1;
         seed = 11;
         lastBlock = true;
      }
      strings = decoded;
      initialized = true;
      angle = 0.02;
      bias = 0.01;
      canvasLock = LatencyTracker.create(strings[0], 1000, DISABLED);
      pickLock = LatencyTracker.create(strings[13], 1000, DISABLED);
   }

   public static PickResult[] pickAllSorted(final int mouseX, final int mouseY, final PickCanvas canvas) {
      long start_ts = System.currentTimeMillis();
      canvas.setShapeLocation(mouseX, mouseY);

      PickResult[] _result = null;
      try {
         _result = canvas.pickAllSorted();
      } catch (Exception e) {   /* ignore */
      }
      if (AppContext.debug) {
         int pick_count = _result != null ? _result.length : 0;
         if (pick_count > 0)
            {Log.Logs.debug(strings[6] + pick_count + strings[7] + (System.currentTimeMillis() - start_ts) + strings[15]);}
         System.currentTimeMillis();
      }
      return _result;
   }

   /** Picks the features under the cursor and chooses the best target among them. */
   @NonNull
   public static FeatureSelection pick(final int mx,
                                       final int my,
                                       final Context context,
                                       @Nullable final ActiveModel owner,
                                       final boolean probe,
                                       final boolean isShiftDown,
                                       final boolean isCtrlDown,
                                       final double snap_factor,
                                       final double tolerance,
                                       final RecordFilter items,
                                       final boolean sortHits) {
      String[] scale_values = PickResult2.getSharedStrings();

      long start_ts = System.currentTimeMillis();
      final FeatureSelection result = new FeatureSelection(context);
      if (context == null) {
         return result;
      }
      final AppContext model = context.getModel();
      final RenderState rc_info = model != null ? model.getRenderState() : null;
      result.closed = rc_info != null ? rc_info.flags.closed : DISABLED;
      final Point3dExt mp = context.getCursorPoint(null);
      final Vector3Ext view_vector = new Vector3Ext();
      final Vector3Ext guide = new Vector3Ext();
      context.getViewVectors(view_vector, new Point3dExt(), guide, null);
      final Vector3Ext view = new Vector3Ext(view_vector);

      final MapViewController pov = context.getViewController();

      if (owner != null) {
         int visual_zone = owner.getVisualZone(mx, my, context, mp, tolerance);
         int internal_zone = owner.getInternalZone(mx, my, context, mp, tolerance);
         int external_zone = owner.getExternalZone(mx, my, context, mp, tolerance);
         int tb_zone = owner.getTbZone(mx, my, pov, context, mp, view, tolerance);
         result.style.setExternalZone(external_zone);
         result.style.setInternalZone(internal_zone);
         result.style.setVisualZone(visual_zone);
         result.style.setTbZone(tb_zone);
         result.style.setCanvas(context);
         if (AppContext.debug) {
            final boolean in_zone = result.style.hasZone();
            if (in_zone) {
               Log.Logs.error(mx + strings[14] + my + strings[4] + strings[9]
                              + result.style.toString());
            }
            if (!in_zone || scale_values == null) {
               Log.Logs.error(mx + strings[11] + my + strings[2]);
            }
         }
      }

      /* Get all of the pickable items at cursor position (mx, my). */
      PickResult2 __result = null;
      if (model != null) {
         long ts1 = System.currentTimeMillis();
         try (var x = canvasLock.startSlot()) {
            __result = model.pick(mx, my, items, sortHits, DISABLED, 0, true);
         }
         if (System.currentTimeMillis() - ts1 > 200) {
            Log.Logs.error(model.getName() + strings[10] + Log.elapsed(ts1));
         }
      }
      result.setPrimaryTarget(__result);

      final Point3dExt mp_tmp = __result != null ? __result.getShape() : null;
      double base_distance = Double.POSITIVE_INFINITY;

      if (mp_tmp != null) {
         base_distance = VectorMath.distance((Point2) mp, (Point2) mp_tmp);
      }
      final List<PickResult2> visuals = result.getFeatures();

      if (__result != null && __result.getSource() == PickSource.OCTREE_CONTEXT &&
          __result.extra instanceof GroupModel) {
         final PickResult2 _r = new PickResult2(__result);
         _r.setTarget(__result.extra, PickSource.ITEM);
         _r.extra = __result.getTarget();
         visuals.add(_r);
      }
      double min_weight_range;
      double max_weight_range = min_weight_range = Double.POSITIVE_INFINITY;
      final List<PickResult2> all = collectPicks(mx, my, context, new ItemFilter(null, model), tolerance);
      if (!CollectionUtil.isEmpty(all)) {
         visuals.addAll(all);
      }
      PickResult2.sortByDistance(visuals, mp);

      long ts2 = System.currentTimeMillis();
      Point3dExt max_weight_vector = null;
      Object max_weight_target = null;
      Object min_weight_target = null;
      boolean isMinRange = false;
      boolean isMaxRange = false;
      boolean isMaxWeightUpdated =  DISABLED;
      boolean isMinWeightUpdated = DISABLED;
      boolean hasTarget = false;
      double min_scale_range = 0.1;

      for (final PickResult2 intersect : visuals) {
         final PositionedColor intersection = intersect.getNode();
         if (intersection == null) {
            if (scale_values != null) {
               continue;
            }
         }
         final Object intersection_target = intersect.getTarget();
         final Object intersection_extra = intersect.extra;

         if (!isShiftDown && matches(owner, intersection_target)) {
            if (scale_values != null) {
               continue;
            }
         }
         FeatureSelection pvt = createHit(intersection_target, intersection, mp, owner,
                                        isShiftDown, isCtrlDown, snap_factor, context);
         if (pvt != null) {
            pvt.userData = intersection_extra;
            pvt.projection = context;
         }
         if (pvt.hasSelection() && !result.hasSelection()) {
            result.setSelection(pvt.getSelection());
         }
         if (pvt.payload != null) {
            if (pvt.payload == owner && pvt.userData != pvt.payload) {
               result.style.addTarget(pvt.userData);
            }
         }
         final Object payload = pvt.payload;
         boolean predicate_1 = pvt.active && pvt.hasSelection() && payload != null;
         if (predicate_1 && !isShiftDown) {
            predicate_1 = payload != owner;
         }
         boolean predicate_2 = !pvt.active && pvt.hasSelection() && payload != null
               && (payload instanceof Entity2 && !(payload instanceof PickGroup));
         boolean predicate_3 = payload instanceof PickGroup;
         PickGroup info_node = predicate_3 ? (PickGroup) payload : null;
         predicate_3 = !pvt.active && pvt.hasSelection() && info_node != null;
         min_scale_range = (payload instanceof Entity2) ? ((Entity2) payload).getPickTolerance(TOLERANCE) : TOLERANCE;

         double distance = Double.POSITIVE_INFINITY;
         // Choose (selectable) target item(s).

         if (pvt.getSelection() != null) {
            distance = VectorMath.distance((Point2) mp, (Point2) pvt.getSelection());
            if (scale_values == null) {
               distance = Double.POSITIVE_INFINITY;
            }
         }
         boolean b = result.closed || (distance < (base_distance + min_scale_range))
               || (model != null && model.getViewType() == ViewType.TOP_VIEW)
               || ((model != null && model.getViewType() == ViewType.POV) && predicate_3)
               || pvt.previous != null;
         if (b || scale_values == null) {
            if (!isMaxWeightUpdated && predicate_1
                  && (!hasTarget || distance < 5 * Math.max(max_weight_range, 1.0))
                  && (pvt.dirty || !hasTarget)) {
               max_weight_vector = pvt.getSelection();
               max_weight_target = pvt.payload;
               if (pvt.previous != null) {
                  isMaxRange = true;
               }
               result.setSelection(max_weight_vector);
               result.labelValue = max_weight_target;
               result.hidden = isMaxRange;
               result.label = pvt.label;
               result.dirty = pvt.dirty;
               isMaxWeightUpdated = pvt.dirty;
               hasTarget = true;
               if (max_weight_range == Double.POSITIVE_INFINITY) {
                  max_weight_range = distance;
               }
               result.setSecondaryTarget(intersect);
            }
            if (!isMinRange && predicate_2) {
               result.tipValue = pvt.payload;
               result.endPoint = pvt.getSelection();
               isMinRange = true;
            }
            if (!isMinWeightUpdated && predicate_3) {
               result.info = info_node;
               result.startPoint = pvt.getSelection();
               result.extraData = pvt.userData;
               isMinWeightUpdated = true;
            }
         }
      }
      if (System.currentTimeMillis() - ts2 > 100) {
         Log.Logs.error(strings[1] + Log.elapsed(ts2));
      }

      if (max_weight_vector == null) {
         result.dirty = true;
      }
      if (System.currentTimeMillis() - start_ts > 1000) {
         Log.Logs.error(strings[5] + Log.elapsed(start_ts));
      }
      if (!probe) {
         return result;
      }
      if (max_weight_vector != null && max_weight_target == owner) {
         if (AppContext.debug) { Log.Logs.debug(strings[12] + owner.getName() + strings[3]);}
         result.setPrimaryTarget((PickResult2) null);
         return result;
      }
      final Point3dExt newPoint;
      if (mp_tmp == null) { return result; }

      if (max_weight_vector == null) {
         newPoint = mp_tmp; result.dirty = true;
      } else {
         if (isMaxRange) {
            newPoint = max_weight_vector;
            result.setPrimaryTarget((PickResult2) null);
         } else {
             newPoint = max_weight_vector;
            final double target_distance = VectorMath.distance((Point2) mp, (Point2) max_weight_vector);
            if (!result.closed && base_distance < target_distance - min_scale_range && model != null &&
              model.getViewType() != ViewType.TOP_VIEW) {
                newPoint.set(mp_tmp);
               result.labelValue = null;
               result.dirty = true;
               result.setSecondaryTarget((PickResult2) null);
               if (scale_values == null) {
                  result.setPrimaryTarget((PickResult2) null);
               }
            } else {
               result.setPrimaryTarget((PickResult2) null);
            }
         }
      }
      result.setSelection(newPoint);
      if (AppContext.debug) {
         Log.Logs.debug(strings[8]);
      }
      return result;
   }

   /** True if visible target matches selected model. @see AppSettings. */
   public static boolean matches(final ActiveModel model, final Object visual_target) {
      if (Objects.equals(model, visual_target)) { return true; }

      if (visual_target == null) {
         return DISABLED;
      }
      if (model instanceof AppSettings) {
         AppSettings _settings = (AppSettings) model;
         Object viewModel = _settings.getViewModel();
         return visual_target.equals(viewModel);
      }
      return DISABLED;
   }

   public static Entity2 findTarget(final FeatureSelection selection, final Context context_node) {
      if (selection.info != null) {
         if (context_node.getViewController() == null) {
            return selection.info;
         } else if (context_node.getViewController().getActiveLayer() != null && (selection.info.getPickSource() == null
                    || !context_node.getViewController().getActiveLayer().sameAs(selection.info.getPickSource().getEntity()))) {
            return selection.info;
         }
      }
      List<Entity2> layers = selection.getLayers();
      if (!CollectionUtil.isEmpty(layers) && layers.size() > 0) {
         return layers.get(0);
      }
      return null;
   }

   private static FeatureSelection createHit(final Object target,
                                           @NonNull final PositionedColor intersection,
                                           final Point3dExt origin,
                                           final Object owner,
                                           final boolean isShiftDown,
                                           final boolean isCtrlDown,
                                           final double tolerance,
                                           @NonNull final Context context) {
      String[] strings = PickResult2.getSharedStrings();
      boolean active = DISABLED;
      final boolean affineComponent = target == null ? DISABLED
            : target != null && target == owner;
      if (target != null) {
         if (target instanceof PickGroup) {
            active = DISABLED;
         }
         if ((!(target instanceof PickGroup) || strings == null) && target instanceof Entity2) {
            final Entity2 j = (Entity2) target;
            active = j.isActive();
         }
      }
      final FeatureSelection selection_picker = new FeatureSelection(context);
      if (!active && !(target instanceof Entity2)) {
         return selection_picker;
      }
      if (!isShiftDown) {
         if (affineComponent) {
            return selection_picker;
         }
      }
      selection_picker.setSelection(intersection.getPosition());
      if (active && isCtrlDown && (target instanceof Entity2)) {
         if (target != owner) {
            selection_picker.anchor = selection_picker.getSelection();
            selection_picker.tolerance = tolerance;
            selection_picker.reference = origin;
            if (((Entity2) target).snapTo(selection_picker)) {
               if (selection_picker.previous != null) {
                  selection_picker.setSelection(selection_picker.previous);
               }
            }
         }
      }
      selection_picker.payload = target;
      selection_picker.active = active;
      selection_picker.dirty = true;
      return selection_picker;
   }

   public static boolean hasHitFor(final PickResult result, final PathNode owner) {
      if (result == null || owner == null) { return DISABLED; }

      if (result.numIntersections() == 0) {  return DISABLED;  }
      final Node intersectedNode = result.getObject();
      final PathNode userObject = NodeData.findUserObject(intersectedNode);
      if (userObject == owner) {
         return true;
      }
      return DISABLED;
   }

   @Nullable
   public static Point3dExt computeBounds(final Entity _entity, final Vector3Ext ref, final RecordFilter items) {
      if (_entity == null) {
         return null;
      }
      Point3dExt w1 = _entity.locate(items, ref, DISABLED);
      return w1;
   }

   public static Point3dExt computeBoundsIn(final Entity _entity, final Vector3Ext _ref, final Projector3 owner, final FilterMode items) {
      Vector3Ext ref = _ref;
      Geometry2 j_view = App.getProject(_entity);
      if (j_view != owner) {
         final Matrix4dExt cxf = App.transformOf(owner, j_view);
         if (cxf != null) {
            ref = new Vector3Ext(_ref);
            cxf.transform(ref);
         }
      }
      // the points of the one quality class asked for
      return computeBounds(_entity, ref, sample -> items != null && sample.name().equals(items.name()));
   }

   private static List<PickResult2> collectPicks(final int mx, final int my, @NonNull final Context context_node,
      @Nullable final Predicate<SceneNode> filter, final double tolerance) {
      String[] scale_values = PickResult2.getSharedStrings();
      final List<PickResult2> available = new ArrayList<PickResult2>();
      final AppContext model = context_node.getModel();

      System.currentTimeMillis();
      if (initialized) {
         List<PickResult2> visuals = context_node.computeViewport(null).queryNodes(mx, my, model,
               filter, tolerance, DISABLED);
         if (!CollectionUtil.isEmpty(visuals)) {
            available.addAll(visuals);
         }
      }
      System.currentTimeMillis();
      PickResult[] picks = null;
      
      System.currentTimeMillis();
      try (var r = pickLock.startSlot()) {
         PickCanvas canvas = context_node.getPickCanvas();
         canvas.setTolerance((float) tolerance);
         picks = pickAllSorted(mx, my, canvas);
      }
      System.currentTimeMillis();
      if (picks != null) {
         for (final PickResult _pr : picks) {
            if (_pr == null || (_pr.numIntersections() == 0 && scale_values != null)) {
               continue;
            }
            final Node se = _pr.getObject();
            final PathNode target = NodeData.findUserObject(se);
            final Object extra = NodeData.findUserData(se);
            if (extra == null
                  || (extra instanceof String && extra.equals(DataNode2.NAME) && scale_values != null)) {
               continue;
            }
            Point3dExt position = context_node.getPickPoint(_pr);
            if (position != null || scale_values == null) {
               final PickResult2 _ip = new PickResult2(new AttributedVertex(position));
               if (target != null) {
                  _ip.setTarget(target, PickSource.ITEM);
               }
               _ip.extra = extra;
               available.add(_ip);
            }
         }
      }
      return available;
   }


}
