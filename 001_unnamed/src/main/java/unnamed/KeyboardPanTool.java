/*
 * Pans and zooms a camera from the keyboard, or pans it by dragging while the pan chord is active.
 * The constructor binds the main and keypad arrow keys to direction steps. handleKey zooms by a
 * factor of 1.05 around the drag anchor and then decides whether the key counts as handled.
 * computeTransform builds a translation, from the key step or from the drag's world-space offset,
 * and multiplies it with a base matrix. The static initializer must fill decodedStrings before
 * handledKeys and panTool are built.
 */
package unnamed;

import input.modifiers.ModifierChord;
import input.modifiers.ModifierSet;

import geometry.EqualityTarget;
import geometry.Matrix4dExt;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Vector2Ext;
import geometry.Vector3Ext;

import annotations.NonNull;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class KeyboardPanTool extends KeyBinding {
   private static final double panSpeed = 10.0D;
   /**
    * Key codes that handleKey reports as handled without asking the superclass; the sorted set is
    * built once by keys() in the static initializer.
    */
   static final Set<Integer> handledKeys;
   private static final double zoomFactor = 1.05D;
   /**
    * While this chord is active, computeTransform pans by dragging and canHandle accepts touch
    * input; it is built from string-table entries 2 and 1 and modifier masks 1024 and 2048.
    */
   @NonNull
   public static final ModifierChord panTool;
   /**
    * String table filled by the static initializer; entry 0 feeds createHandle, and entries 1 and
    * 2 build panTool.
    */
   private static final String[] decodedStrings;

   public static List<ModifierChord> getTools() {
      return CollectionUtil.asList(new ModifierChord[]{panTool});
   }

   @NonNull
   public static LocalizedString createHandle() {
      return new LocalizedString(decodedStrings[0]);
   }

   static Set<Integer> keys() {
      // Holds the arrows, Shift, Control and both plus and both minus codes, but not the keypad
      // arrow codes bound in the constructor, so those count as handled only when super.handleKey
      // says so.
      return new TreeSet(CollectionUtil.asList(new Integer[]{Integer.valueOf(KeyEvent.VK_DOWN), Integer.valueOf(KeyEvent.VK_LEFT), Integer.valueOf(KeyEvent.VK_RIGHT), Integer.valueOf(KeyEvent.VK_UP), Integer.valueOf(KeyEvent.VK_ADD), Integer.valueOf(KeyEvent.VK_SUBTRACT), Integer.valueOf(KeyEvent.VK_PLUS), Integer.valueOf(KeyEvent.VK_MINUS), Integer.valueOf(KeyEvent.VK_SHIFT), Integer.valueOf(KeyEvent.VK_CONTROL)}));
   }

   KeyboardPanTool(AppContext context) {
      super(context);
      // Each direction is bound twice, to the main arrow and to its keypad twin; up and down use
      // vertical steps, left and right use horizontal ones.
      this.bindKey(KeyEvent.VK_UP, Direction.UP.verticalStep());
      this.bindKey(KeyEvent.VK_KP_UP, Direction.UP.verticalStep());
      this.bindKey(KeyEvent.VK_DOWN, Direction.DOWN.verticalStep());
      this.bindKey(KeyEvent.VK_KP_DOWN, Direction.DOWN.verticalStep());
      this.bindKey(KeyEvent.VK_LEFT, Direction.LEFT.horizontalStep());
      this.bindKey(KeyEvent.VK_KP_LEFT, Direction.LEFT.horizontalStep());
      this.bindKey(KeyEvent.VK_RIGHT, Direction.RIGHT.horizontalStep());
      this.bindKey(KeyEvent.VK_KP_RIGHT, Direction.RIGHT.horizontalStep());
   }

   @Override
   protected boolean handleKey(KeyEvent event) {
      // flag only decides whether the minus check below is skipped after a zoom in.
      int flag = AppContext.guardFlag();
      double zoom = this.camera.getZoom();
      zoomKeys: {
         if(event.getKeyCode() == KeyEvent.VK_PLUS || event.getKeyCode() == KeyEvent.VK_ADD) {
            // Zoom in multiplies the current zoom by 1.05 around the drag anchor, e.g. 2.0 becomes
            // 2.1.
            this.camera.zoomAround(drag.getAnchor(), zoom * 1.05D, false);
            if(flag == 0) {
               break zoomKeys;
            }
         }

         if(event.getKeyCode() == KeyEvent.VK_MINUS || event.getKeyCode() == KeyEvent.VK_SUBTRACT) {
            // Zoom out divides by the same factor, so one plus followed by one minus brings 2.1
            // back to 2.0.
            this.camera.zoomAround(drag.getAnchor(), zoom / 1.05D, false);
         }
      }

      // Zooming does not decide the result: any key in handledKeys returns true, and only other
      // keys fall through to the superclass.
      return handledKeys.contains(Integer.valueOf(event.getKeyCode())) || super.handleKey(event);
   }

   @Override
   public boolean paintOverlay(Graphics2D graphics, ViewType view, AppContext context) {
      // Paints no overlay and returns false.
      return false;
   }

   @Override
   protected Matrix4dExt computeTransform(Matrix4dExt transform, double elapsed) {
      int flag = AppContext.guardFlag();
      Vector2Ext delta = drag.getDelta();
      Vector3Ext offset;
      Matrix4dExt base;
      choose: {
         // With no drag delta, or with the pan chord inactive, the offset is the transform's
         // translation scaled by elapsed * 10, e.g. 0.1 s gives a factor of 1.0, and the incoming
         // transform is the base.
         if(delta == null || !this.isActive(panTool)) {
            offset = this.translationOf(transform);
            offset.scale(elapsed * 10.0D);
            base = transform;
            if(flag == 0) {
               break choose;
            }
         }

         // Drag case: the offset is drag start minus current point, both in world space; with no
         // start the code uses current, so the offset is zero. The base is baseTransform.
         Point3dExt current = this.camera.toWorld(drag.current);
         offset = VectorMath.subtract((Point2)((Point3dExt)drag.start.map(this.camera::toWorld).orElse(current)), (Point2)current);
         base = this.baseTransform;
      }

      // A null base, from a null incoming transform or a null baseTransform, yields no transform.
      if(base == null) {
         return null;
      }

      // Starts from identity and translates by the offset, then multiplies it with the base,
      // translation first.
      Matrix4dExt translation = ArrayUtil.identity();
      ArrayUtil.translate(translation, (EqualityTarget)offset);
      return ArrayUtil.multiply(new Matrix4dExt[]{translation, base});
   }

   @Override
   protected boolean handleTouch(TouchInput touch) {
      if(FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
         // With the touch feature on, zoom is divided by rate applied to 4.0 and the touch's own
         // handled state is returned; with it off, touch is ignored.
         this.camera.setZoom(this.camera.getZoom() / rate.apply(4.0D));
         return touch.isHandled();
      }

      return false;
   }

   @Override
   protected boolean canHandle(TouchInput touch) {
      return this.isActive(panTool);
   }

   static {
      // decodes the string table
      String[] strings = new String[3];
      int count = 0;
      String data = "";
      int length = "".length();
      int chunk = '\u0019';
      int key = 25;
      int pos = -1;

      while(true) {
         ++pos;
         // Each chunk's chars are XORed with key ^ mask, the mask cycling through seven values by
         // position; the first chunk is 25 chars long, and each later chunk's length comes from
         // the char just before it.
         char[] chars = data.substring(pos, pos + chunk).toCharArray();
         int charCount = chars.length;
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 31;
               break;
            case 1:
               mask = 114;
               break;
            case 2:
               mask = 28;
               break;
            case 3:
               mask = 79;
               break;
            case 4:
               mask = 60;
               break;
            case 5:
               mask = 117;
               break;
            default:
               mask = 124;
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
      // handledKeys and panTool are set only after the table, because panTool reads entries 1 and
      // 2.
      handledKeys = keys();
      String[] decoded = decodedStrings;
      panTool = new ModifierChord(decoded[2], new LocalizedString(decoded[1]), new ModifierSet(1024), new ModifierSet(2048));
   }
}
