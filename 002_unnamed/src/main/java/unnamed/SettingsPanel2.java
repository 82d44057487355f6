package unnamed;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class SettingsPanel2 extends JPanel {
   private static final long serialVersionUID = 1L;
   
   public SettingsPanel2() {
      setLayout(new MigLayout("",strings[0],strings[11]));
      
      JLabel nodesLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[13]));
      SpinnerNumberModel nodesModelModel = new SpinnerNumberModel(Constants2.sampleCount,3,10,1);
      JSpinner carriageField = new JSpinner();
      carriageField.setModel(nodesModelModel);
      
      add(nodesLabel,strings[9]);
      add(carriageField,strings[15]);
      
      JLabel stepSizeLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[18]));
      SpinnerNumberModel stepSizeModel = new SpinnerNumberModel((double)Constants2.stepSize,0.05,1.0,0.05);
      JSpinner stepSizeField = new JSpinner();
      stepSizeField.setModel(stepSizeModel);
      
      add(stepSizeLabel,strings[1]);
      add(stepSizeField,strings[10]);
      
      JLabel lineWidthLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[7]));
      JSpinner lineWidthField = new JSpinner();
      
      SpinnerNumberModel lineWidthModel = new SpinnerNumberModel((double)Constants2.lineScale,0.1,1.0,0.05);
      lineWidthField.setModel(lineWidthModel);
      
      add(lineWidthLabel,strings[8]);
      add(lineWidthField,strings[14]);
      
      JLabel maxIterationsLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[17]));
      JSpinner maxIterationsField = new JSpinner();
      
      SpinnerNumberModel maxIterationsModel = new SpinnerNumberModel(Constants2.maxIterations,1,50,1);
      maxIterationsField.setModel(maxIterationsModel);
      
      add(maxIterationsLabel,strings[2]);
      add(maxIterationsField,strings[16]);
      
      JLabel timeoutLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[3]));
      JSpinner timeoutField = new JSpinner();
      SpinnerNumberModel secondsModel = new SpinnerNumberModel((Constants2.timeoutSeconds * 1000.0),0.0,10.0,0.5);
      timeoutField.setModel(secondsModel);
      
      add(timeoutLabel,strings[5]);
      add(timeoutField,strings[4]);
      
      JButton button = new JButton(SwingLocalizedMessage.getLocalString(strings[6]));
      button.addActionListener(e -> {
         int swarmSize = (int)nodesModelModel.getValue();
         double stepSize = (double)stepSizeModel.getValue();
         double lineWidth = (double)lineWidthModel.getValue();
         int maxIterations = (int)maxIterationsModel.getValue();
         double timeoutSeconds = (double)secondsModel.getValue() / 1000;
         Constants2.sampleCount = swarmSize;
         Constants2.stepSize = (float)stepSize;
         Constants2.lineScale = (float)lineWidth;
         Constants2.timeoutSeconds = (float)timeoutSeconds;
      }); 
      
      
      add(button,strings[12]);
      
   }

   private static final String[] strings;
   // Decodes the string table from XOR-masked chunks; each following chunk length is stored in the data.
   static {
      String[] temp = new String[19];
      int tempIndex = 0;
      String s = "";
      int sLength = "".length();
      char ch = '\u000f';
      int index = -1;
      int key = 21;
      boolean secondBlock = false;
      while (true) {
         index++;
         char[] chars = s.substring(index, index + ch).toCharArray();
         int i1 = 0;
         do {
            int mask;
            switch (i1 % 7) {
               case 0:
                  mask = 98;
                  break;
               case 1:
                  mask = 91;
                  break;
               case 2:
                  mask = 120;
                  break;
               case 3:
                  mask = 23;
                  break;
               case 4:
                  mask = 41;
                  break;
               case 5:
                  mask = 43;
                  break;
               default:
                  mask = 14;
                  break;
            }
            chars[i1] = (char) (chars[i1] ^ (key ^ mask));
            i1++;
         } while (i1 < chars.length);
         temp[tempIndex++] = new String(chars).intern();
         index += ch;
         if (index < sLength) {
            ch = s.charAt(index);
            continue;
         }
         if (secondBlock) {
            break;
         }
         s = "";
         sLength = "".length();
         ch = '3';
         index = -1;
         key = 21;
         secondBlock = true;
      }
      strings = temp;
   }
}
