/*
 * Groups a name and a localized key with an ordered list of modifier states, and converts that
 * list to and from a compact key form. toKeyString writes the name, a separator from the string
 * table, then each state's text. matches does the reverse: it checks the name against the first
 * key part and feeds each single character of the second part to the state at the same index via
 * parse. Loops read ModifierSet's class-wide strict/lenient mode, and sameStates and the duplicate
 * checks compare states by index or through Modifiers.hasDuplicates.
 */
package input.modifiers;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import unnamed.CollectionUtil;
import unnamed.Diagnostics;
import unnamed.LocalizedString;
import unnamed.Log;

public class ModifierChord {
   private String name;
   @NonNull
   protected List<Modifiers> states;
   @NonNull
   private final LocalizedString key;
   /**
    * Filled by the static initializer: entries 3 and 5 are null-check messages, 2 is the toString
    * format pattern, 4 the toKeyString separator, and 0 and 1 the messages matches logs.
    */
   private static final String[] strings;

   @NonNull
   public String getName() {
      return this.name;
   }

   @NonNull
   public List<Modifiers> getStates() {
      return this.states;
   }

   @NonNull
   public LocalizedString getKey() {
      return this.key;
   }

   @NonNull
   public LocalizedString getDerivedKey() {
      return this.key.child();
   }

   public ModifierChord(@NonNull String name, @NonNull LocalizedString key, ModifierSet... modifiers) {
      // A null name or key throws NullPointerException here, before any state is stored.
      this.name = Objects.requireNonNull(name, strings[3]);
      this.key = Objects.requireNonNull(key, strings[5]);
      // With no modifier sets passed, the varargs array is empty and the chord starts with no
      // states.
      this.states = CollectionUtil.toList(modifiers);
   }

   @Deprecated
   public ModifierChord(@NonNull ModifierChord chord) {
      this(chord.getName(), chord.getKey(), new ModifierSet[0]);
      // Only the references are added, so both chords share the same state objects and resetting
      // one chord's states also resets the other's.
      this.states.addAll(chord.getStates());
   }

   @Override
   public String toString() {
      boolean lenient = ModifierSet.isLenient();
      // The format receives two arguments, the key text first and the derived key text second.
      String str = String.format(strings[2], new Object[]{this.getKey().toString(), this.getDerivedKey().toString()});
      StringBuilder builder = new StringBuilder(str);
      Iterator<Modifiers> iterator = this.getStates().iterator();

      // while lenient, the first hasNext check is skipped
      for(boolean skipCheck = lenient; skipCheck || iterator.hasNext(); skipCheck = false) {
         Modifiers state = iterator.next();
         // Each state goes on its own line after the header.
         builder.append(state.toString() + "\n");
      }

      builder.append("");
      String text = builder.toString();
      if(Diagnostics.getInstance() == null) {
         // Writes back the mode read at the start of the method, and only when Diagnostics has no
         // instance.
         ModifierSet.setStrict(!lenient);
      }

      return text;
   }

   @NonNull
   public boolean hasUniqueStates() {
      List<Modifiers> states = this.getStates();
      // An empty chord counts as not unique, so the result is false rather than true.
      if(states.isEmpty()) {
         return false;
      } else {
         return !Modifiers.hasDuplicates(states);
      }
   }

   public static boolean hasDuplicateStates(ModifierChord... chords) {
      boolean lenient = ModifierSet.isLenient();
      // All chords' states go into one list, so a state equal to one in another chord counts as a
      // duplicate, as well as repeats within a single chord.
      List<Modifiers> stateList = new ArrayList<>();
      int count = chords.length;

      for(int i = 0; (lenient && i == 0) || i < count; ++i) {
         ModifierChord chord = chords[i];
         stateList.addAll(chord.getStates());
      }

      return Modifiers.hasDuplicates(stateList);
   }

   public boolean matches(List<String> keyParts) {
      boolean lenient = ModifierSet.isLenient();
      // keyParts needs at least two entries: index 0 is compared with the name and index 1 holds
      // the state characters.
      if(!Objects.equals(this.getName(), keyParts.get(0))) {
         return false;
      } else {
         String flags = keyParts.get(1);
         // Splitting on the empty pattern yields one string per character, so "ab" becomes "a" and
         // "b", parsed by states 0 and 1.
         String[] stateTexts = flags.split("");

         for(int i = 0; (lenient && i == 0) || i < stateTexts.length; ++i) {
            String stateText = stateTexts[i];
            // A character with no matching state is logged; in strict mode it is then skipped.
            if(i >= this.getStates().size()) {
               Log.Logs.error(strings[0]);
               if(!lenient) {
                  continue;
               }
            }

            if(!this.getStates().get(i).parse(stateText)) {
               // A failed parse is only logged and does not change the result.
               Log.Logs.error(strings[1]);
            }
         }

         // Once the name matches, the result is true whatever the individual parses returned.
         return true;
      }
   }

   public String toKeyString() {
      boolean strict = ModifierSet.isStrict();
      String str = String.valueOf(this.getName());
      // The name is followed by the separator, then each state's modifier text with nothing
      // between them.
      StringBuilder builder = new StringBuilder(str + strings[4]);

      for(int i = 0; (!strict && i == 0) || i < this.getStates().size(); ++i) {
         if(i > 0) {
            builder.append("");
         }

         builder.append(this.getStates().get(i).getModifiersText());
      }

      return builder.toString();
   }

   public boolean sameStates(ModifierChord chord) {
      boolean strict = ModifierSet.isStrict();
      // Chords of different lengths never compare equal, so the index loop below only runs on
      // equal sizes.
      if(this.getStates().size() != chord.getStates().size()) {
         return false;
      } else {
         for(int i = 0; (!strict && i == 0) || i < this.getStates().size(); ++i) {
            // Uses the other chord's state's equals, so the comparison follows that state's class.
            if(!chord.stateAt(i).equals(this.stateAt(i))) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Returns null for an index past the end instead of throwing.
    */
   private Modifiers stateAt(int index) {
      return index >= this.getStates().size()?null:this.states.get(index);
   }

   public void clearStates() {
      boolean strict = ModifierSet.isStrict();
      Iterator<Modifiers> iterator = this.getStates().iterator();

      for(boolean skipCheck = !strict; skipCheck || iterator.hasNext(); skipCheck = false) {
         // States are reset in place and stay in the list, so the chord keeps its length with
         // every flag cleared.
         iterator.next().reset();
      }

   }

   // decodes the string table
   static {
      String[] names = new String[6];
      int namesIdx = 0;
      String input = "";
      int inputLen = "".length();
      char partLen = 38;
      int pos = -1;
      int seed = 82;
      boolean secondInput = false;

      while(true) {
         ++pos;
         char[] chars = input.substring(pos, pos + partLen).toCharArray();
         int k = 0;

         do {
            int mask;
            switch(k % 7) {
            case 0:
               mask = 8;
               break;
            case 1:
               mask = 29;
               break;
            case 2:
               mask = 7;
               break;
            case 3:
               mask = 78;
               break;
            case 4:
               mask = 86;
               break;
            case 5:
               mask = 90;
               break;
            default:
               mask = 13;
               break;
            }

            chars[k] = (char)(chars[k] ^ (seed ^ mask));
            ++k;
         } while(k < chars.length);

         names[namesIdx++] = new String(chars).intern();
         pos += partLen;
         // A char after each entry holds the next entry's length; when the first input is used up
         // the loop switches once to a second input with its own seed and first length, then
         // stops.
         if(pos < inputLen) {
            partLen = input.charAt(pos);
            continue;
         }

         if(secondInput) {
            break;
         }

         input = "";
         inputLen = "".length();
         partLen = 2;
         pos = -1;
         seed = 60;
         secondInput = true;
      }

      strings = names;
   }
}
