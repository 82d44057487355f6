/*
 * Holds a set of input modifiers as one int whose bits follow java.awt.event.InputEvent extended
 * modifier masks: 64 Shift, 128 Ctrl, 256 Meta, 512 Alt, 8192 Alt Graph, plus button bits from
 * getMaskForButton. parse fills these bits from text, and getModifiersText renders them through
 * InputEvent.getModifiersExText. buttonMask, built once in the static initializer, lets the button
 * bits be tested or cleared apart from the keyboard bits. A class-wide strict flag, set true at
 * class load and changed through setStrict, is read by loops here as well as in ModifierChord and
 * Modifiers.
 */
package input.modifiers;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CollectionUtil;
import unnamed.Diagnostics;

public class ModifierSet implements Modifiers {
   public static final String SHIFT_NAME;
   public static final String ALT_NAME;
   public static final String CTRL_NAME;
   public static final String META_NAME;
   public static final String ALT_GRAPH_NAME;
   /**
    * Bit field combining keyboard modifier bits and mouse button bits.
    */
   protected int flags;
   /**
    * Union of the twenty button bits; its complement selects every non-button bit.
    */
   public static final int buttonMask;
   /**
    * Shared by every instance and by ModifierChord and Modifiers, so setStrict changes behaviour
    * across all of them.
    */
   private static boolean strict;
   private static final String[] strings;

   public ModifierSet() {
      // reset is final, so a subclass cannot change what runs here.
      this.reset();
   }

   public ModifierSet(int flags) {
      this();
      // The value is stored as given, with no masking, so unknown bits are kept.
      this.flags = flags;
   }

   public ModifierSet(@NonNull ModifierSet modifierSet) {
      this();
      this.flags = modifierSet.flags;
   }

   @Override
   @NonNull
   public String toString() {
      return strings[2] + this.getModifiersText();
   }

   @Override
   @NonNull
   public String getModifiersText() {
      return InputEvent.getModifiersExText(this.flags);
   }

   @Override
   public boolean parse(String text) {
      boolean lenient = isLenient();
      // The token list is copied into an ArrayList because Arrays.asList gives a fixed-size list
      // that would not support remove.
      List<String> tokens = new ArrayList<>(Arrays.asList(text.split(strings[9])));
      // Old flags are dropped first, so the result reflects only this text.
      this.reset();
      // remove returns true when the named token was present and deletes one copy of it, so each
      // call both tests and consumes a token; Alt Graph is not read here.
      this.setMeta(tokens.remove(strings[8]));
      this.setCtrl(tokens.remove(strings[11]));
      this.setShift(tokens.remove(strings[0]));
      this.setAlt(tokens.remove(strings[6]));
      Pattern digitPattern = Pattern.compile(strings[1]);
      Iterator<String> iterator = tokens.iterator();
      if (lenient) {
         Diagnostics.process(new String[3]);
      }

      // while lenient, the first hasNext check is skipped
      for (boolean skipCheck = lenient; skipCheck || iterator.hasNext(); skipCheck = false) {
         Matcher matcher = digitPattern.matcher(iterator.next());
         if (matcher.find() || lenient) {
            // Whatever the pattern found has the characters matching strings[3] removed, then is
            // read as a button number, added without clearing earlier buttons.
            int buttonNumber = Integer.parseInt((matcher.group(0)).replaceAll(strings[3], ""));
            this.setButton(buttonNumber, true, false);
         }
      }

      // Text with no recognised token leaves flags at zero and returns false.
      return this.hasAnyFlag();
   }

   public boolean hasAnyButton(@Nullable2 Integer... buttons) {
      boolean strict = isStrict();
      if(buttons == null) {
         return false;
      } else if(buttons.length == 0) {
         // An empty argument list asks whether any button at all is down.
         return this.hasButtonFlags();
      } else {
         int count = buttons.length;

         for(int index = 0; (!strict && index == 0) || index < count; ++index) {
            Integer i = buttons[index];
            // Null entries are ignored, so (null, 2) with button 2 down gives true.
            if(i != null && this.isButtonDown(i.intValue())) {
               return true;
            }
         }

         return false;
      }
   }

   public boolean hasButtonFlags() {
      return (this.flags & buttonMask) != 0;
   }

   @Override
   public boolean hasExtraFlags() {
      // XOR with -1 is the bitwise complement, so this tests every bit that is not a button.
      return (this.flags & (buttonMask ^ -1)) != 0;
   }

   public void clearButtons() {
      // Keyboard modifier bits survive; only button bits are cleared.
      this.flags &= buttonMask ^ -1;
   }

   public boolean hasAnyFlag() {
      // Uses > 0, so a value with only the sign bit set counts as having no flags.
      return this.flags > 0;
   }

   public boolean hasAllButtons(@Nullable2 Integer... buttons) {
      boolean strict = isStrict();
      if(buttons == null) {
         return false;
      } else {
         int count = buttons.length;

         for(int index = 0; (!strict && index == 0) || index < count; ++index) {
            Integer i = buttons[index];
            // Any null entry makes the result false; an empty list gives true in strict mode
            // because nothing fails.
            if(i == null || !this.isButtonDown(i.intValue())) {
               return false;
            }
         }

         return true;
      }
   }

   @Override
   public final void reset() {
      this.flags = 0;
   }

   public void setButton(int button, boolean down, boolean clear) {
      // Button 0 clears all buttons and returns without setting any bit; with clear true, e.g.
      // setButton(3, true, true), only button 3 is left among the buttons.
      if(clear || button == 0) {
         this.clearButtons();
         if(button == 0) {
            return;
         }
      }

      // InputEvent.getMaskForButton throws IllegalArgumentException for a button below zero or
      // beyond the masks it defines.
      this.setFlag(InputEvent.getMaskForButton(button), down);
   }

   @Override
   public void setShift(boolean down) {
      this.setFlag(64, down);
   }

   @Override
   public void setCtrl(boolean down) {
      this.setFlag(128, down);
   }

   @Override
   public void setMeta(boolean down) {
      this.setFlag(256, down);
   }

   @Override
   public void setAlt(boolean down) {
      this.setFlag(512, down);
   }

   @Override
   public void setAltGraph(boolean down) {
      // 2 << 12 is 8192, the Alt Graph bit.
      this.setFlag(2 << 12, down);
   }

   public void setFlag(int flag, boolean down) {
      // The current flags and the requested bit go to CollectionUtil.setFlag, and the int it
      // returns replaces flags.
      this.flags = CollectionUtil.setFlag(this.flags, flag, down);
   }

   public boolean isButtonDown(int button) {
      return (InputEvent.getMaskForButton(button) & this.flags) != 0;
   }

   @Override
   public boolean isShift() {
      return (this.flags & 64) != 0;
   }

   @Override
   public boolean isCtrl() {
      return (this.flags & 128) != 0;
   }

   @Override
   public boolean isMeta() {
      return (this.flags & 256) != 0;
   }

   @Override
   public boolean isAlt() {
      return (this.flags & 512) != 0;
   }

   @Override
   public boolean isAltGraph() {
      return (this.flags & 2 << 12) != 0;
   }

   public boolean isShiftDown() {
      return isShift();
   }

   public boolean isControlDown() {
      return isCtrl();
   }

   public boolean isMetaDown() {
      return isMeta();
   }

   public boolean isAltDown() {
      return isAlt();
   }

   public boolean isAltGraphDown() {
      return isAltGraph();
   }

   protected static final int buildButtonMask() {
      // 8192 is missing from the list because that bit is Alt Graph; button 4 and above start at
      // 16384.
      int[] buttonFlags = new int[]{1024, 2048, 4096, 16384, 32768, 65536, 131072, 262144, 524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432, 67108864, 134217728, 268435456, 536870912, 1073741824};
      int mask = 0;

      for(int i = 0; i < buttonFlags.length; ++i) {
         mask |= buttonFlags[i];
      }

      return mask;
   }

   public int firstPressedButton() {
      boolean strict = isStrict();

      // Scans buttons 1 to 20 and returns the lowest pressed one, so flags holding 2048 and 16384
      // give 2; with none down it returns 0.
      for(int i = 1; (!strict && i == 1) || i < 21; ++i) {
         if(this.isButtonDown(i)) {
            return i;
         }
      }

      return 0;
   }

   public boolean sameFlags(Object object) {
      // A null or non-ModifierSet argument gives false; otherwise the raw ints are compared,
      // buttons included.
      if(object instanceof ModifierSet) {
         ModifierSet modifierSet = (ModifierSet)object;
         return this.flags == modifierSet.flags;
      } else {
         return false;
      }
   }

   public static void setStrict(boolean strict) {
      ModifierSet.strict = strict;
   }

   public static boolean isStrict() {
      return strict;
   }

   public static boolean isLenient() {
      return !isStrict();
   }

   // decodes the string table
   static {
      String[] names = new String[13];
      int namesIdx = 0;
      // Strict mode is switched on before anything else so every loop starts in strict mode.
      setStrict(true);
      String input = "";
      int inputLen = "".length();
      char partLen = 5;
      int pos = -1;
      int seed = 7;
      boolean secondInput = false;

      while(true) {
         ++pos;
         char[] chars = input.substring(pos, pos + partLen).toCharArray();
         int k = 0;

         do {
            int mask;
            switch(k % 7) {
            case 0:
               mask = 117;
               break;
            case 1:
               mask = 98;
               break;
            case 2:
               mask = 68;
               break;
            case 3:
               mask = 35;
               break;
            case 4:
               mask = 74;
               break;
            case 5:
               mask = 21;
               break;
            default:
               mask = 124;
               break;
            }

            chars[k] = (char)(chars[k] ^ (seed ^ mask));
            ++k;
         } while(k < chars.length);

         names[namesIdx++] = new String(chars).intern();
         pos += partLen;
         if(pos < inputLen) {
            partLen = input.charAt(pos);
            continue;
         }

         if(secondInput) {
            break;
         }

         input = "";
         inputLen = "".length();
         partLen = 4;
         pos = -1;
         seed = 30;
         secondInput = true;
      }

      strings = names;
      SHIFT_NAME = strings[7];
      ALT_GRAPH_NAME = strings[5];
      CTRL_NAME = strings[4];
      META_NAME = strings[10];
      ALT_NAME = strings[12];
      // Computed last, after the name constants are read from the table.
      buttonMask = buildButtonMask();
   }
}
