package unnamed;

import java.awt.event.ActionEvent;
import java.io.FileOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class ExportReportAction2
extends AbstractAction {
   final MainFrame owner;
   private final MainFrame parent;
   private static final String[] strings;

   ExportReportAction2(MainFrame owner, String name, MainFrame parent) {
      super(name);
      this.owner = owner;
      this.parent = parent;
   }

   @Override
   public void actionPerformed(ActionEvent actionEvent) {
      Diagnostics[] diagnostics = Project.getDiagnostics();
      PathChooser pathChooser = new PathChooser();
      pathChooser.setDialogTitle(Messages.format(strings[6], new Object[0]));
      pathChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      pathChooser.setAcceptAllFileFilterUsed(false);
      pathChooser.addChoosableFileFilter(MainFrame.imageFilter);
      pathChooser.setFileFilter(MainFrame.imageFilter);
      if (pathChooser.showDialog(this.parent, Messages.format(strings[7], new Object[0])) == JFileChooser.APPROVE_OPTION) {
         String fileName = pathChooser.getSelectedFile().getAbsolutePath() + strings[8];
         try {
            try (FileOutputStream fileOutputStream = new FileOutputStream(fileName)) {
               CountingDataOutput countingDataOutput = new CountingDataOutput(fileOutputStream);
               BlinkingFolderButton blinkingFolderButton = BlinkingFolderButton.getInstance();
               blinkingFolderButton.detach(blinkingFolderButton.build(strings[2]));
               this.owner.session.writeReport(countingDataOutput, strings[3], strings[0], null, false, null, null);
               Log.Logs.info(strings[1]);
               blinkingFolderButton = BlinkingFolderButton.getInstance();
               blinkingFolderButton.detach(blinkingFolderButton.build(strings[5]));
            }
         }
         catch (Exception exception) {
            Log.Logs.error(new StringBuilder().insert(0, strings[4]).append(Log.describe(exception)).toString());
         }
         this.owner.setVisible(true);
      }
   }

   // Decodes the string table from two blocks of length-prefixed entries
   static {
      String[] decoded = new String[9];
      int count = 0;
      String block = "";
      int length = '\u0004';
      int key = 87;
      boolean secondBlock = false;
      int position = 0;
      while (true) {
         char[] chars = block.substring(position, position + length).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 101;
                  break;
               case 1:
                  mask = 3;
                  break;
               case 2:
                  mask = 1;
                  break;
               case 3:
                  mask = 64;
                  break;
               case 4:
                  mask = 6;
                  break;
               case 5:
                  mask = 4;
                  break;
               default:
                  mask = 63;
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
         length = '\u001b';
         key = 93;
         position = 0;
      }
      strings = decoded;
   }
}
