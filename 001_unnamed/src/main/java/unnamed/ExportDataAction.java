package unnamed;

import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class ExportDataAction
extends AbstractAction {
   final MainFrame owner;
   private final MainFrame parent;
   private static final String[] strings;

   ExportDataAction(MainFrame owner, String name, MainFrame parent) {
      super(name);
      this.owner = owner;
      this.parent = parent;
   }

   @Override
   public void actionPerformed(ActionEvent actionEvent) {
      PathChooser pathChooser = new PathChooser();
      pathChooser.setDialogTitle(Messages.format(strings[3], new Object[0]));
      pathChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      pathChooser.setAcceptAllFileFilterUsed(false);
      pathChooser.addChoosableFileFilter(MainFrame.videoFilter);
      pathChooser.addChoosableFileFilter(MainFrame.textFilter);
      Diagnostics[] diagnostics = Project.getDiagnostics();
      pathChooser.setFileFilter(MainFrame.videoFilter);
      int choice = pathChooser.showDialog(this.parent, Messages.format(strings[6], new Object[0]));
      if (choice != 0) {
         return;
      }
      String fileName = pathChooser.getSelectedFile().getAbsolutePath() + "" + (pathChooser.getFileFilter().getDescription().equals(strings[1]) ? strings[5] : strings[4]);
      try {
         try (FileOutputStream fileOutputStream = new FileOutputStream(fileName)) {
            DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
            Dialogs.writeHeader(dataOutputStream, this.owner.session.getHeader());
            Iterator iterator = this.owner.session.getRecordTree().getItems().iterator();
            // Without diagnostics each record is checked with hasNext before it is written
            boolean checkNext = diagnostics == null;
            while (true) {
               if (checkNext) {
                  if (!iterator.hasNext()) break;
                  checkNext = false;
               } else {
                  ((ExportRecord)iterator.next()).write(dataOutputStream);
                  checkNext = true;
               }
            }
            dataOutputStream.flush();
            dataOutputStream.close();
            BlinkingFolderButton blinkingFolderButton = BlinkingFolderButton.getInstance();
            blinkingFolderButton.detach(blinkingFolderButton.build(strings[2]));
         }
      }
      catch (Exception exception) {
         Log.Logs.error(new StringBuilder().insert(0, strings[0]).append(Log.describe(exception)).toString());
      }
      this.owner.setVisible(true);
   }

   // Decodes the string table from two blocks of length-prefixed entries
   static {
      String[] decoded = new String[7];
      int count = 0;
      String block = "";
      int length = '\u001e';
      int key = 45;
      boolean secondBlock = false;
      int position = 0;
      while (true) {
         char[] chars = block.substring(position, position + length).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 108;
                  break;
               case 1:
                  mask = 93;
                  break;
               case 2:
                  mask = 66;
                  break;
               case 3:
                  mask = 108;
                  break;
               case 4:
                  mask = 37;
                  break;
               case 5:
                  mask = 105;
                  break;
               default:
                  mask = 108;
                  break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         position += length;
         if (position < block.length()) {
            length = block.charAt(position);
            position++;
            continue;
         }
         if (secondBlock) {
            break;
         }
         secondBlock = true;
         block = "";
         length = '\u0003';
         key = 81;
         position = 0;
      }
      strings = decoded;
   }
}
