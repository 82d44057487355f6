/*
 * Builds and publishes progress reports for a work item, each carrying a level count and an amount
 * taken from the data being processed. start creates a descriptor, copies the phase, state and
 * data onto it, fills in the amount and level from the data, then wraps it in a ValueHolder2 and
 * passes it to JobScheduler.dispatchEvent. describe later turns the descriptor into text: a header
 * chosen by phase, a body chosen by state and an optional label. It takes these text pieces from a
 * string table filled once in the static initializer.
 */
package unnamed;

public class LevelDescriptor extends ReportBase {
   /**
    * start sets this to one less than a Surface2's level count, or to 1 for other data.
    */
   private int level;
   private double amount;

   public LevelDescriptor(WorkItem item) {
      super(item);
   }

   public void setLevel(int level) {
      this.level = level;
   }

   public void setAmount(double amount) {
      this.amount = amount;
   }

   @Override
   public String describe(boolean withLabel) {
      // When the marker is non-null, control falls through after each phase's piece, so the
      // following phases' pieces are appended too.
      String marker = BaseNode2.currentTag();
      String header = "" + (new LocalizedString(strings[14])).toString() + "";
      // DETECT maps to case 1, PROPAG to 2 and TEXTURING to 3; a phase with no entry maps to 0 and
      // leaves the header unchanged.
      switch(phaseOrdinals()[this.mode.ordinal()]) {
      case 1:
         header = header + (new LocalizedString(strings[19])).toString();
         if (marker == null) {
            break;
         }
      case 2:
         header = header + (new LocalizedString(strings[17])).toString();
         if (marker == null) {
            break;
         }
      case 3:
         header = header + (new LocalizedString(strings[16])).toString();
      }

      String result = null;
      switch(stateOrdinals()[this.status.ordinal()]) {
      case 1:
         result = header + (new LocalizedString(strings[9])).toString();
         // The amount and level detail appears only when both are non-zero, so a Surface2 with one
         // level gives level 0 and omits it.
         if (this.amount != 0.0D && this.level != 0) {
            result = result + strings[6];
            result = result + strings[4] + String.format(strings[5], this.amount) + strings[15] + this.level + strings[2];
         }

         // The cast truncates, so a progress of 42.9 is shown as 42.
         if (this.progress > 0.0D) {
            result = result + strings[12] + (int)this.progress + strings[11];
         }
         break;
      case 2:
         result = header + (new LocalizedString(strings[13])).toString() + strings[18];
         result = result + strings[8] + String.format(strings[10], this.amount) + strings[7] + this.level + strings[3];
         break;
      case 3:
         result = header + (new LocalizedString(strings[0])).toString() + "";
         break;
      }

      // States mapped to 4 or 5 (PENDING, ABORT) match no case above, so result is still null when
      // control reaches here.
      if (withLabel && this.label != null) {
         result = result + strings[1] + this.label;
      }

      return result;
   }

   @Override
   public int getKind() {
      return 1;
   }

   public static void start(WorkItem item, Phase phase, State state, Entity2 data, String text) {
      LevelDescriptor descriptor;
      (descriptor = new LevelDescriptor(item)).setMode(phase);
      descriptor.setStatus(state);
      descriptor.setData(data);
      // With null data, amount and level stay 0, which hides the detail in the ongoing text.
      if (data != null) {
         double amount;
         int level;
         // A Surface2 gives its own amount and a level one below its level count, so 3 levels give
         // level 2. Any other data is cast to Entity3, its length read with false becomes the
         // amount, and the level is 1.
         if (data instanceof Surface2) {
            amount = ((Surface2)data).getAmount();
            level = ((Surface2)data).getLevelCount() - 1;
         } else {
            amount = ((Entity3)data).getLength(false);
            level = 1;
         }

         descriptor.setAmount(amount);
         descriptor.setLevel(level);
      }

      JobScheduler.dispatchEvent(new ValueHolder2(descriptor));
   }

   // Lazily built switch maps from enum ordinals to case numbers
   private static volatile int[] phaseOrdinals;
   private static volatile int[] stateOrdinals;
   private static final String[] strings;

   /**
    * Returns the cached map if it has been built; otherwise it fills a fresh one and publishes it
    * through the volatile field. Two threads calling at once may each build the map, with the same
    * contents. A NoSuchFieldError leaves that constant's slot at 0 instead of stopping the build.
    */
   static int[] phaseOrdinals() {
      int[] cached = phaseOrdinals;
      if (cached != null) {
         return cached;
      } else {
         int[] map = new int[Phase.values().length];

         try {
            map[Phase.DETECT.ordinal()] = 1;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            map[Phase.PROPAG.ordinal()] = 2;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            map[Phase.TEXTURING.ordinal()] = 3;
         } catch (NoSuchFieldError ignored) {
         }

         phaseOrdinals = map;
         return map;
      }
   }

   /**
    * Same scheme for State: ONGOING 1, DONE_SUCCESS 2, DONE_FAIL 3, PENDING 4, ABORT 5, although
    * describe handles only 1 to 3.
    */
   static int[] stateOrdinals() {
      int[] cached = stateOrdinals;
      if (cached != null) {
         return cached;
      } else {
         int[] map = new int[State.values().length];

         try {
            map[State.ABORT.ordinal()] = 5;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            map[State.DONE_FAIL.ordinal()] = 3;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            map[State.DONE_SUCCESS.ordinal()] = 2;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            map[State.ONGOING.ordinal()] = 1;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            map[State.PENDING.ordinal()] = 4;
         } catch (NoSuchFieldError ignored) {
         }

         stateOrdinals = map;
         return map;
      }
   }

   static {
      // Decodes the packed string table: length-prefixed chunks, each XOR-masked
      String[] decoded = new String[20];
      int count = 0;
      String packed = "";
      int packedLength = ""
            .length();
      // This gives the first chunk's length; each later length is read from the char right after
      // the previous chunk.
      int chunkLength = 26;
      // Starting at -1 makes the increment at the top of the loop land on 0 for the first chunk,
      // and later step past each length char.
      int offset = -1;
      int key = 43;
      boolean secondPart = false;

      while(true) {
         ++offset;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;

         do {
            int mask;
            switch(pos % 7) {
            case 0:
               mask = 48;
               break;
            case 1:
               mask = 86;
               break;
            case 2:
               mask = 9;
               break;
            case 3:
               mask = 102;
               break;
            case 4:
               mask = 104;
               break;
            case 5:
               mask = 32;
               break;
            default:
               mask = 103;
               break;
            }

            // Each char is XORed with the key combined with a mask that repeats every seven
            // positions, so position 7 uses the same mask as position 0.
            chars[pos] = (char)(chars[pos] ^ (key ^ mask));
            ++pos;
         } while(pos < chars.length);

         decoded[count++] = new String(chars).intern();
         offset += chunkLength;
         if (offset < packedLength) {
            chunkLength = packed.charAt(offset);
            continue;
         }

         // Once the first packed text runs out, the loop reloads with a second text, chunk length
         // and key, and stops when that one is used up too.
         if (secondPart) {
            break;
         }

         packed = "";
         packedLength = "".length();
         chunkLength = 2;
         offset = -1;
         key = 100;
         secondPart = true;
      }

      // The indices describe uses depend on this decoding order.
      strings = decoded;
   }
}
