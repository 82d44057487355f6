/*
 * Box whose layout pass reacts to the owner's closing flag. When the flag is set it is cleared, a
 * layout runs between beginLayout and endLayout, and the panel is refreshed with the owner's
 * status; a normal layout then always follows, and the flag is cleared again. Decoded labels are
 * printed before and after as trace output.
 */
package unnamed;

import javax.swing.Box;

class LayoutBox extends Box
{
   final SearchPanel owner;

   LayoutBox(SearchPanel searchPanel, int bucketsNth)
   {
      super( bucketsNth );
      owner = searchPanel;
   }

   @Override
   public void doLayout()
   {
      System.out.println( labels[0] );
      System.out.println( labels[2] );
      // In the closing case super.doLayout runs twice: once inside the begin/end bracket and once
      // below.
      if( SearchPanel.getOwner( owner ).closing )
      {
         SearchPanel.getOwner( owner ).closing = false;
         SearchPanel.getOwner( owner ).beginLayout();
         super.doLayout();
         SearchPanel.getOwner( owner ).endLayout();
         owner.refresh( SearchPanel.getOwner( owner ).status );
      }
      super.doLayout();
      SearchPanel.getOwner( owner ).closing = false;
      System.out.println( labels[1] );
   }

private static final String[] labels;
// XOR-decoded constants from a packed, length-prefixed source
static
{
   // Three strings are decoded by XOR from length-prefixed segments, the first 22 characters long.
   String[] decoded = new String[3];
   int count = 0;
   String packed = "";
   int segmentLength = 22;
   int position = 0;
   while (true)
   {
      char[] chars = packed.substring( position, position + segmentLength ).toCharArray();
      int index = 0;
      do
      {
         int mask = switch (index % 7)
         {  case 0 -> 49;
            case 1 -> 35;
            case 2 -> 63;
            case 3 -> 26;
            case 4 -> 73;
            case 5 -> 91;
            default -> 90;
         };
         chars[index] = (char)(chars[index] ^ (49 ^ mask));
         index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += segmentLength;
      if (position >= packed.length())
         break;
      segmentLength = packed.charAt(position);
      position++;
   }
   labels = decoded;
}
}
