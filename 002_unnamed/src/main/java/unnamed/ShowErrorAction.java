/*
 * Swing action that writes one fixed error message to the application log each time it fires. The
 * message is built once in the static block when the class loads and is shared by every instance,
 * so firing the action does no string work.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowErrorAction extends AbstractAction {

   /**
    * Interned result of the static block, so all instances log the same String object.
    */
   private static final String errorMessage;

   final BaseElementEditor owner;

   static {
      // Decode the obfuscated message in place
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;
      // checkBounds false means the current char is transformed next and true means the index is
      // tested first; more than one char starts with the test.
      boolean checkBounds = length > 1;

      while(true) {
         if(!checkBounds) {
            int key;
            switch(index % 7) {
            case 0:
               key = 27;
               break;
            case 1:
               key = 87;
               break;
            case 2:
               key = 21;
               break;
            case 3:
               key = 83;
               break;
            case 4:
               key = 126;
               break;
            case 5:
               key = 101;
               break;
            default:
               key = 106;
            }

            // The key for each char is 110 XOR a value chosen by index modulo 7, so the pattern
            // repeats every seven characters.
            chars[index] = (char)(chars[index] ^ (110 ^ key));
            ++index;
            checkBounds = true;
            continue;
         }

         if(length <= index) {
            break;
         }
         checkBounds = false;
      }

      errorMessage = new String(chars).intern();
   }

   ShowErrorAction(BaseElementEditor owner, String text) {
      super(text);
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      Log.logger.error(errorMessage);
   }
}
