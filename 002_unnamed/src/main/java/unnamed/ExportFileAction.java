/*
 * Swing action that asks the user for one file to save to, with a single JavaFX extension filter,
 * and writes a text description of its item into that file. The three dialog texts come from a
 * static block that runs once when the class loads. If no file is selected, nothing is written,
 * and the item's details are gathered only after a file has been chosen.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.FileChooser;

import javax.swing.AbstractAction;

class ExportFileAction extends AbstractAction {

   private final Object item;
   /**
    * Index 0 is the filter description, index 2 its single extension pattern, and index 1 is given
    * to the chooser factory as its third argument.
    */
   private static final String[] dialogTexts;
   final BaseElementEditor owner;

   static {
      // Decode the obfuscated texts; each part's length precedes the next part
      String[] texts = new String[3];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // Length of the first part; each later part length is taken from the char right after the
      // previous part.
      int partLength = 18;
      int offset = -1;

      while(true) {
         ++offset;
         // offset was pre-incremented, so the first part starts at 0 and each later one starts
         // just past its length char.
         char[] chars = packed.substring(offset, offset + partLength).toCharArray();
         int length = chars.length;
         int index = 0;
         boolean checkBounds = length > 1;

         while(true) {
            if(!checkBounds) {
               int key;
               switch(index % 7) {
               case 0:
                  key = 50;
                  break;
               case 1:
                  key = 1;
                  break;
               case 2:
                  key = 41;
                  break;
               case 3:
                  key = 19;
                  break;
               case 4:
                  key = 47;
                  break;
               case 5:
                  key = 111;
                  break;
               default:
                  key = 110;
               }

               // Each char is XORed with 80 mixed with a position key that cycles every seven
               // chars.
               chars[index] = (char)(chars[index] ^ (80 ^ key));
               ++index;
               checkBounds = true;
               continue;
            }

            if(length <= index) {
               break;
            }
            checkBounds = false;
         }

         // Parts are stored in order, and the array has room for exactly three.
         texts[count++] = new String(chars).intern();
         if((offset += partLength) < packedLength) {
            partLength = packed.charAt(offset);
            continue;
         }
         break;
      }

      dialogTexts = texts;
   }

   ExportFileAction(BaseElementEditor owner, String text, Object item) {
      super(text);
      this.owner = owner;
      this.item = item;
   }

   public void actionPerformed(ActionEvent e) {
      List<FileChooser.ExtensionFilter> extensions = new ArrayList<FileChooser.ExtensionFilter>();
      // The filter list holds just one entry, so the chooser offers a single file type.
      extensions.add(new FileChooser.ExtensionFilter(dialogTexts[0], new String[]{dialogTexts[2]}));
      FileSelection selection = FileChooserFactory.create(ChooserMode.SAVE_ONE, (File)null, dialogTexts[1], extensions);
      // With no file selected, the method returns without building details or writing anything.
      if(selection.hasFile()) {
         File file = selection.getFirstFile();
         StringBuilder details = DetailPanelFactory.detailsOf(this.item);
         // The builder's whole contents become the file text.
         TextUtil.writeToFile(details.toString(), file);
      }

   }
}
