/*
 * Moves a camera: arrow keys pan it, dragging pans it while its chord is active, and Control with
 * 0, minus or plus zooms it. The static settings mode, zoomLevel and smoothness are shared by
 * every instance; mode picks how buildSmoothTransform turns a drag into a delta, through the
 * lazily built modeOrdinals table. computeTransform reads the camera position first and multiplies
 * a translation to that position with each motion matrix. The static initializer fills
 * decodedStrings before tool is built from it and sets the defaults.
 */
package unnamed;

import input.modifiers.ModifierChord;
import input.modifiers.ModifierSet;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.PointA;
import geometry.Vector2Ext;

import annotations.NonNull;
import annotations.Nullable;

import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

public class SmoothPanTool extends KeyBinding {
   private static final double unusedPanSpeed = 10.0D;
   private static final double maxDistance = 100.0D;
   static final double zoomSpeed = 5.0D;
   /**
    * Zoom step in percent used by ZoomOperation; it defaults to 5.0 and setZoomLevel stores only
    * whole numbers.
    */
   static double zoomLevel;
   /**
    * Drag mode shared by all instances, SMOOTH by default.
    */
   private static SmoothMode mode;
   /**
    * Defaults to 0.5; within this class it is only stored and returned.
    */
   static double smoothness;
   @NonNull
   public static final ModifierChord tool;
   static final Set<Integer> handledKeys;
   /**
    * Cache for modeOrdinals; two threads may each build the table, but both build the same values.
    */
   private static volatile int[] modeOrdinalCache;
   /**
    * Entry 1 feeds createIcon; entries 0 and 2 build tool.
    */
   private static final String[] decodedStrings;

   static Set<Integer> keys() {
      // Arrows plus Shift and Control; there are no zoom keys here, because handleKey handles
      // those on its own.
      return new TreeSet(CollectionUtil.asList(new Integer[]{Integer.valueOf(KeyEvent.VK_DOWN), Integer.valueOf(KeyEvent.VK_LEFT), Integer.valueOf(KeyEvent.VK_RIGHT), Integer.valueOf(KeyEvent.VK_UP), Integer.valueOf(KeyEvent.VK_SHIFT), Integer.valueOf(KeyEvent.VK_CONTROL)}));
   }

   public static List<ModifierChord> getTools() {
      return CollectionUtil.asList(new ModifierChord[]{tool});
   }

   @NonNull
   public static LocalizedString createIcon() {
      return new LocalizedString(decodedStrings[1]);
   }

   public SmoothPanTool(PovWindow window) {
      super(window);
      int flag = AppContext.branchFlag();
      // Registers each handled key with a null binding. When flag is zero the first pass skips the
      // hasNext check, which works because keys() always returns six entries.
      Iterator iterator = handledKeys.iterator();
      boolean checkNext = flag != 0;

      while(true) {
         if(checkNext && !iterator.hasNext()) {
            return;
         }

         this.registerKey(((Integer)iterator.next()).intValue(), null);
         checkNext = true;
      }
   }

   @Override
   protected synchronized Matrix4dExt computeTransform(Matrix4dExt transform, double elapsed) {
      Context view = this.camera;
      // Reads only the camera position, then builds a translation to it that is multiplied with
      // every non-null result.
      Point3dExt position = new Point3dExt();
      view.readView(null, position, null, null);
      int flag = AppContext.guardFlag();
      Matrix4dExt translation = ArrayUtil.identity();
      translation.setTranslation(position.toVector());
      // Speed for rate, passed through scaleSpeed and multiplied by elapsed; only SMOOTH mode uses
      // it, to scale the drag delta.
      double step = this.scaleSpeed(this.speedFor(rate)) * elapsed;
      // With the chord active, a non-null drag transform wins; a null one falls through to key
      // panning.
      if(this.isActive(tool)) {
         Matrix4dExt smooth = buildSmoothTransform(view, drag, this.getTransform(), step);
         if(smooth != null) {
            return ArrayUtil.multiply(new Matrix4dExt[]{translation, smooth});
         }
      }

      // Key distance is scaleSpeed of ten times the rate speed, times elapsed, e.g. a scaled value
      // of 20 over 0.05 s gives 1.0.
      double distance = this.scaleSpeed(10.0D * this.speedFor(rate)) * elapsed;
      Vector2Ext direction = new Vector2Ext(0.0D, 0.0D);
      // Down subtracts and Up adds on y, Left adds and Right subtracts on x, so opposite keys
      // cancel; e.g. Up and Left give (1, 1) before normalizing.
      if(this.modifiers.hasAnyButton(new Integer[]{Integer.valueOf(KeyEvent.VK_DOWN)}) || flag != 0) {
         direction.y -= 1.0D;
      }

      if(this.modifiers.hasAnyButton(new Integer[]{Integer.valueOf(KeyEvent.VK_UP)}) || flag != 0) {
         direction.y += 1.0D;
      }

      if(this.modifiers.hasAnyButton(new Integer[]{Integer.valueOf(KeyEvent.VK_LEFT)}) || flag != 0) {
         direction.x += 1.0D;
      }

      if(this.modifiers.hasAnyButton(new Integer[]{Integer.valueOf(KeyEvent.VK_RIGHT)}) || flag != 0) {
         direction.x -= 1.0D;
      }

      // When normalizeTo returns true, the direction, set to the distance's length, is applied to
      // a rotation built from the camera rotation; otherwise the result is null.
      if(direction.normalizeTo(VectorMath.magnitude(distance))) {
         Matrix4dExt pan = applyDelta(ArrayUtil.rotate(ArrayUtil.identity(), view.getRotation()), direction);
         return ArrayUtil.multiply(new Matrix4dExt[]{translation, pan});
      }

      return null;
   }

   @Nullable
   static Matrix4dExt buildSmoothTransform(Context view, DragState drag, Matrix4dExt transform, double step) {
      int flag = AppContext.guardFlag();
      // The shared mode is read once, so computeDelta and the branch below see the same value even
      // if setMode runs in between.
      SmoothMode currentMode = mode;
      Vector2Ext delta = computeDelta(view, drag, currentMode);
      if(delta == null) {
         return null;
      }

      Matrix4dExt base;
      // SMOOTH scales the delta by step and applies it to a fresh camera-rotation matrix; other
      // modes apply the unscaled delta to the given transform.
      if(currentMode == SmoothMode.SMOOTH) {
         delta.scale(step);
         base = ArrayUtil.rotate(ArrayUtil.identity(), view.getRotation());
         if(flag != 0) {
            base = transform;
         }
      } else {
         base = transform;
      }

      return KeyBinding.applyDelta(base, delta);
   }

   static Vector2Ext computeDelta(Context view, DragState drag, SmoothMode smoothMode) {
      Vector2Ext delta;
      // modeOrdinals maps MANUAL to 1, the converted raw drag delta, and SMOOTH to 2, the
      // converted computeOffset vector; any other slot gives null, and buildSmoothTransform then
      // returns null.
      switch(modeOrdinals()[smoothMode.ordinal()]) {
      case 1:
         delta = KeyBinding.convertDelta(view, drag.getDelta());
         break;
      case 2:
         delta = KeyBinding.convertDelta(view, computeOffset(drag, view));
         break;
      default:
         delta = null;
      }

      Vector2Ext result = delta;
      return result;
   }

   @Override
   protected boolean handleKey(KeyEvent event) {
      boolean altDown = event.isAltDown();
      boolean controlDown = event.isControlDown();
      // With Control held, 0 resets zoom, minus zooms out and equals or plus zooms in, with Alt
      // choosing the fine step, and the method returns true at once; without Control the key falls
      // to the handledKeys check.
      switch(event.getKeyCode()) {
      case KeyEvent.VK_0:
      case KeyEvent.VK_NUMPAD0:
         if(controlDown) {
            this.zoomBy(true, false, altDown);
            return true;
         }
         break;
      case KeyEvent.VK_MINUS:
      case KeyEvent.VK_SUBTRACT:
         if(controlDown) {
            this.zoomBy(false, false, altDown);
            return true;
         }
         break;
      case KeyEvent.VK_EQUALS:
      case KeyEvent.VK_ADD:
         if(controlDown) {
            this.zoomBy(false, true, altDown);
            return true;
         }
         break;
      default:
         break;
      }

      return handledKeys.contains(Integer.valueOf(event.getKeyCode())) || super.handleKey(event);
   }

   /**
    * Runs one ZoomOperation at once; reset takes precedence over zoomIn.
    */
   public void zoomBy(boolean reset, boolean zoomIn, boolean altDown) {
      (new ZoomOperation(reset, zoomIn, altDown)).apply();
   }

   @NonNull
   static Vector2Ext computeOffset(DragState drag, Context view) {
      // Vector from drag start to current point, scaled by 100 * extent / width; e.g. extent 2 and
      // width 400 give 0.5, so a 20-pixel drag becomes 10. A missing start or current point gives
      // a zero vector.
      Optional start = drag.start;
      Point22 current = drag.current;
      if(start.isPresent() && current != null) {
         Point22 startPoint = (Point22)start.get();
         int width = view.getWidth();
         double scale = 100.0D * (float)view.getExtent() / width;
         Vector2Ext delta = VectorMath.subtract2d((PointA)current, (PointA)startPoint);
         delta.scale(scale);
         return delta;
      } else {
         return new Vector2Ext(0.0D, 0.0D);
      }
   }

   /**
    * Changes the mode for every instance, because mode is static.
    */
   public static void setMode(SmoothMode newMode) {
      mode = newMode;
   }

   public static SmoothMode getMode() {
      return mode;
   }

   /**
    * Stores the percent zoom step; e.g. 10 makes each coarse zoom in multiply by 1.1.
    */
   public static void setZoomLevel(int level) {
      zoomLevel = level;
   }

   public static double getZoomLevel() {
      return zoomLevel;
   }

   public static void setSmoothness(double value) {
      smoothness = value;
   }

   public static double getSmoothness() {
      return smoothness;
   }

   @Override
   protected boolean canHandle(TouchInput touch) {
      return this.isActive(tool);
   }

   static {
      // decodes the string table
      String[] strings = new String[3];
      int count = 0;
      String data = "";
      int length = "".length();
      int chunk = '"';
      int key = 50;
      int pos = -1;

      while(true) {
         ++pos;
         // Each chunk's chars are XORed with key ^ mask, the mask cycling through seven values by
         // position; the first chunk is 34 chars long, and each later chunk's length comes from
         // the char just before it.
         char[] chars = data.substring(pos, pos + chunk).toCharArray();
         int charCount = chars.length;
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 80;
               break;
            case 1:
               mask = 30;
               break;
            case 2:
               mask = 44;
               break;
            case 3:
               mask = 79;
               break;
            case 4:
               mask = 101;
               break;
            case 5:
               mask = 115;
               break;
            default:
               mask = 92;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while(index < charCount);

         strings[count++] = new String(chars).intern();
         if((pos += chunk) >= length) {
            break;
         }

         chunk = data.charAt(pos);
      }

      decodedStrings = strings;
      handledKeys = keys();
      // Defaults are set after the tables: a 5 percent zoom step, SMOOTH mode and smoothness 0.5.
      zoomLevel = 5.0D;
      mode = SmoothMode.SMOOTH;
      smoothness = 0.5D;
      String[] decoded = decodedStrings;
      tool = new ModifierChord(decoded[2], new LocalizedString(decoded[0]), new ModifierSet(1024));
   }

   // lazily built table mapping SmoothMode constants to switch cases
   static int[] modeOrdinals() {
      // Returns the cached table when present; a NoSuchFieldError here goes through wrapError,
      // which returns it unchanged, and is rethrown.
      try {
         int[] cached = modeOrdinalCache;
         if(cached != null) {
            return cached;
         }
      } catch (NoSuchFieldError error) {
         throw wrapError(error);
      }

      // Each constant's ordinal gets its case number; a constant missing at run time keeps slot 0,
      // which computeDelta sends to its default case.
      int[] ordinals = new int[SmoothMode.values().length];

      try {
         ordinals[SmoothMode.MANUAL.ordinal()] = 1;
      } catch (NoSuchFieldError error) {
      }

      try {
         ordinals[SmoothMode.SMOOTH.ordinal()] = 2;
      } catch (NoSuchFieldError error) {
      }

      modeOrdinalCache = ordinals;
      return ordinals;
   }

   private static NoSuchFieldError wrapError(NoSuchFieldError error) {
      return error;
   }

   /**
    * One zoom step of this tool's camera: back to no zoom (reset), else in or out by the zoom level in percent
    * (a tenth of it when fine).
    */
   final class ZoomOperation {
      private final boolean reset;
      private final boolean zoomIn;
      private final boolean fine;

      ZoomOperation(boolean reset, boolean zoomIn, boolean fine) {
         this.reset = reset;
         this.zoomIn = zoomIn;
         this.fine = fine;
      }

      void apply() {
         Context view = SmoothPanTool.this.camera;
         // Without a camera the operation does nothing.
         if(view == null) {
            return;
         }
         if(this.reset) {
            // Reset sets zoom to 1.0 whatever zoomIn is.
            view.setZoom(1.0D);
            return;
         }
         // With zoomLevel 5 the coarse step is 1.05 and the fine step is 1.005; zoom in multiplies
         // by the step and zoom out divides, so one in then one out restores the zoom.
         double step = 1.0D + (this.fine ? zoomLevel / 10.0D : zoomLevel) / 100.0D;
         view.setZoom(this.zoomIn ? view.getZoom() * step : view.getZoom() / step);
      }
   }
}
