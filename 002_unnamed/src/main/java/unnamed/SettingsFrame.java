/*
 * Shows a small always-on-top window for editing one TimedEntry in an EntryStore2: a title field,
 * a start button that opens a DateTimeDialog, and Save, Cancel and help buttons. When the store
 * holds exactly one entry, that entry is edited; otherwise Save creates a new TimedEntry. Save
 * copies the typed title and the dialog's date into the entry, writes it to the store and hides
 * the window. The start dialog is the state shared between the two buttons, so Save reads whatever
 * dialog the start button created last. The help button's message is the text assembled by
 * describe().
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class SettingsFrame extends JFrame implements KeyFilter, MouseListener {
  private JPanel contentPanel;
  private Session owner = null;
  /**
   * Created by the start button and read by Save.
   */
  private DateTimeDialog dlgS;
  EntryStore2 store = null;
  /**
   * Stays null unless the store held exactly one entry when the window was built.
   */
  private TimedEntry entry = null;
  private static final String[] strings;
  public static void main(String[] args) {
    // Launching goes through AppLauncher2 on the Swing event thread.
    EventQueue.invokeLater(new AppLauncher2());
  }	
  
  public SettingsFrame(Session owner, EntryStore2 store) {
    setTitle(strings[10]);
    contentPanel = new JPanel();
    this.owner = owner;
    this.store = store;
    if (this.store == null) {
      // With no store only the title is set; the panel is never installed and the window is never
      // shown.
      return;
    }
    final JPanel topTab = new JPanel();
    contentPanel.setLayout(new MigLayout("", strings[35], strings[16]));
    contentPanel.add(topTab, strings[30]);
    setContentPane(contentPanel);

    // Listener for focus changes of this window
    this.addWindowFocusListener(new FocusRefresher2(this, owner));

    // If the store holds exactly one entry, edit that entry
    if (this.store.getEntryCount() == 1) {
      // Otherwise entry stays null and Save will create a new one.
      entry = store.getFirstEntry();
    }

    topTab.setLayout(new MigLayout("", strings[33], strings[24]));
    topTab.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[8],
        TitledBorder.CENTER, TitledBorder.TOP, null, null));
    topTab.add(new JLabel(strings[18]), strings[2]);
    final JTextField titleInputField = new JTextField();
    // The field is prefilled with the edited entry's title, or left empty.
    titleInputField.setText(entry == null ? "" : entry.getTitle());
    titleInputField.setColumns(10);
    topTab.add(titleInputField, strings[21]);
    topTab.add(new JLabel(strings[1]), strings[23]);
    final JButton btS = new JButton(strings[7]);
    btS.addActionListener(ee-> {
        Date dateS = null;
        if (entry != null) {
          // The dialog opens at the entry's start time, or at the current time when there is no
          // entry; each click replaces dlgS with a new dialog.
          dateS = entry.getStart().getTime();
        } else {
          dateS = new Date();
        }
        // Create a date dialog of type 2 for the start date
        dlgS = new DateTimeDialog(2, dateS);
    });
    topTab.add(btS, strings[31]);
    final JPanel northpanel = new JPanel();
    contentPanel.add(northpanel, strings[25]);
    final JButton btnSave = new JButton(strings[20]);
    btnSave.addActionListener(ee -> {
        String enteredTitle = titleInputField.getText();
        if (entry == null) {
          entry = new TimedEntry();
        }
        entry.setTitle(enteredTitle);
        // Start and end are both set to the same instant from the dialog.
        entry.getStart().setTime(dlgS.getDate());
        entry.getEnd().setTime(dlgS.getDate());
        store.save(entry);
        // Save and Cancel only hide the window; closing it through the window frame disposes it.
        setVisible(false);
    });
    northpanel.setLayout(new MigLayout("", strings[9], strings[32]));
    northpanel.add(btnSave, strings[19]);
    final JButton btCancel = new JButton(strings[15]);
    btCancel.addActionListener(ee->{
        setVisible(false);
    });
    northpanel.add(btCancel, strings[13]);
    // Button carrying the description text as its message
    final String name = strings[12];
    final String cmd = strings[22];
    // The help button carries the text built by describe() as its message.
    LocalizedMessage message = new LocalizedMessage(describe());
    JButton btHelp = ButtonFactory.create(null, strings[6], strings[6],
        strings[6], strings[6], name, null, new ViewPanelCPlaceholderAction(SettingsFrame.this,""), message, 32);
    btHelp.setSelected(false);
    northpanel.add(btHelp, cmd);

    setAlwaysOnTop(true);
    // setBounds places the frame first; pack, called last, resizes it to the 400 by 200 preferred
    // size, and setLocationRelativeTo(null) centres it on screen.
    this.setBounds(100, 100, 450, 300);
    this.setPreferredSize(new Dimension(400, 200));
    this.setLocationRelativeTo(null);
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    this.setVisible(true);
    pack();
  }
  
  /**
   * Joins fixed table strings in a set order; strings[11] is wrapped between two further fragments
   * when it is not null.
   */
  public String describe() {
    String it = strings[11];
    String s = strings[17];
    s += strings[14];
    if(it != null) {
      s += strings[3] + it + strings[28];
    }
    s += strings[34];
    s += strings[4];
    s += strings[0];
    s += strings[27];
    s += strings[29];
    s += strings[5];
    s += strings[36];
    s += strings[26];
    return s;
  }
  
  @Override
  public boolean accepts(KeyEvent ke) {
    int code = ke.getKeyCode();
    switch(code) {
      case 17:
        break;
    }
    return true;
  }
  
  /**
   * All mouse callbacks are empty, so mouse events have no effect here.
   */
  @Override
  public void mouseClicked(MouseEvent e) {
  }

  @Override
  public void mousePressed(MouseEvent e) {
  }

  @Override
  public void mouseReleased(MouseEvent e) {
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  // Decodes the string table of this class
  static {
    // Same scheme as in EntryPanel with other constants: first chunk length 7 and seed 108, then a
    // second source with length 6 and seed 69, filling 37 entries.
    final String[] decoded = new String[37];
    int count = 0;
    String source = "";
    int sourceLength = source.length();
    int partLength = 7;
    int pos = -1;
    int seed = 108;
    boolean lastSource = false;
    while (true) {
      pos++;
      final char[] chars = source.substring(pos, pos + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 106;
            break;
          case 1:
            mask = 87;
            break;
          case 2:
            mask = 93;
            break;
          case 3:
            mask = 68;
            break;
          case 4:
            mask = 81;
            break;
          case 5:
            mask = 88;
            break;
          default:
            mask = 25;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += partLength;
      if (pos < sourceLength) {
        partLength = source.charAt(pos);
      } else if (lastSource) {
        break;
      } else {
        source = "";
        sourceLength = source.length();
        partLength = 6;
        pos = -1;
        seed = 69;
        lastSource = true;
      }
    }
    // The table becomes visible to the rest of the class only once fully built.
    strings = decoded;
  }
  
}
