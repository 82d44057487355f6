/*
 * Builds and publishes detection reports for a work item that carry one amount. startFail and
 * startSuccess each create a descriptor in the DETECT phase with a finished state, and the success
 * path also stores the amount. Each wraps the descriptor in a ValueHolder2 and passes it to
 * JobScheduler.dispatchEvent. describe turns a descriptor into text from a phase header, a state
 * body and an optional label, taking the pieces from a string table filled once by the static
 * initializer.
 */
package unnamed;

public class PowerDescriptor extends ReportBase {
   private double amount;

   public PowerDescriptor(WorkItem item) {
      super(item);
   }

   public void setAmount(double amount) {
      this.amount = amount;
   }

   @Override
   public String describe(boolean withLabel) {
      // When the marker is non-null, case 1 falls through into case 3, so the TEXTURING piece
      // follows the DETECT piece.
      String marker = Environment.getFlag();
      String header = "" + (new LocalizedString(strings[14])).toString() + "";
      // PROPAG maps to 2, which has no case here, so its header is only the base text.
      switch(phaseOrdinals()[this.mode.ordinal()]) {
      case 1:
         header = header + (new LocalizedString(strings[8])).toString();
         if (marker == null) {
            break;
         }
      case 3:
         header = header + (new LocalizedString(strings[16])).toString();
      }

      String result = null;
      switch(stateOrdinals()[this.status.ordinal()]) {
      case 1:
         result = header + (new LocalizedString(strings[10])).toString();
         // The amount detail appears only when it is non-zero; startFail never sets the amount, so
         // it stays 0 there.
         if (this.amount != 0.0D) {
            result = result + strings[13];
            result = result + strings[2] + String.format(strings[4], this.amount) + strings[6];
         }

         if (this.progress > 0.0D) {
            // The cast truncates, so a progress of 99.6 shows as 99.
            result = result + strings[3] + (int)this.progress + strings[7];
         }
         break;
      case 2:
         // DONE_SUCCESS, as set by startSuccess, always formats the amount, even when it is 0.
         result = header + (new LocalizedString(strings[15])).toString() + strings[11];
         result = result + strings[1] + String.format(strings[9], this.amount) + strings[5];
         break;
      case 3:
         result = header + (new LocalizedString(strings[0])).toString() + "";
         break;
      }

      // PENDING and ABORT map to 4 and 5 and have no case above, so result is still null when
      // control reaches here.
      if (withLabel && this.label != null) {
         result = result + strings[12] + this.label;
      }

      return result;
   }

   public static void startFail(WorkItem item) {
      PowerDescriptor descriptor;
      (descriptor = new PowerDescriptor(item)).setMode(Phase.DETECT);
      descriptor.setStatus(State.DONE_FAIL);
      JobScheduler.dispatchEvent(new ValueHolder2(descriptor));
   }

   public static void startSuccess(WorkItem item, double amount) {
      PowerDescriptor descriptor;
      (descriptor = new PowerDescriptor(item)).setMode(Phase.DETECT);
      descriptor.setStatus(State.DONE_SUCCESS);
      descriptor.setAmount(amount);
      JobScheduler.dispatchEvent(new ValueHolder2(descriptor));
   }

   @Override
   public int getKind() {
      // Returns 3, whereas LevelDescriptor returns 1.
      return 3;
   }

   // Lazily built switch maps from enum ordinals to case numbers
   private static volatile int[] phaseOrdinals;
   private static volatile int[] stateOrdinals;
   private static final String[] strings;

   /**
    * Cached on the first call through the volatile field; a concurrent first call may build a
    * second, identical map. A NoSuchFieldError leaves that constant's slot at 0 instead of
    * stopping the build.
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
    * Maps ONGOING to 1, DONE_SUCCESS to 2, DONE_FAIL to 3, PENDING to 4 and ABORT to 5.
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
      String[] decoded = new String[17];
      int count = 0;
      String packed = "";
      int packedLength = ""
            .length();
      int chunkLength = 26;
      // The increment at the loop top moves this to 0 for the first chunk and later past each
      // length char.
      int offset = -1;
      int key = 40;
      boolean secondPart = false;

      while(true) {
         ++offset;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;

         do {
            int mask;
            switch(pos % 7) {
            case 0:
               mask = 71;
               break;
            case 1:
               mask = 58;
               break;
            case 2:
               mask = 48;
               break;
            case 3:
               mask = 10;
               break;
            case 4:
               mask = 4;
               break;
            case 5:
               mask = 76;
               break;
            default:
               mask = 55;
               break;
            }

            // XORs each char with the key combined with a mask that cycles every seven positions.
            chars[pos] = (char)(chars[pos] ^ (key ^ mask));
            ++pos;
         } while(pos < chars.length);

         decoded[count++] = new String(chars).intern();
         offset += chunkLength;
         if (offset < packedLength) {
            // The char just after a chunk holds the next chunk's length.
            chunkLength = packed.charAt(offset);
            continue;
         }

         // The second pass ends the loop; the first pass instead reloads with a new text, chunk
         // length and key.
         if (secondPart) {
            break;
         }

         packed = "";
         packedLength = ""
               .length();
         chunkLength = 24;
         offset = -1;
         key = 91;
         secondPart = true;
      }

      // The indices describe uses depend on this decoding order.
      strings = decoded;
   }
}
