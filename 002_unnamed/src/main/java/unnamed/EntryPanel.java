/*
 * Builds the entry form of a booking frame, where the user enters a new reservation for a room and
 * sees that room's reservations in a table. buildDetailsRow lays out a DeltaPanel for title and
 * duration, a recurring check box and buttons that show the start and end pickers. Its add button
 * turns the current inputs into a Reservation2, appends it to the room's reservation list and
 * mirrors it as a table row. loadRows fills the table from the same list. All texts and layout
 * constraints come from strings7, which is filled when the class loads.
 */
package unnamed;

import java.awt.Color;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geometry.Transform;
import net.miginfocom.swing.MigLayout;

public class EntryPanel  extends BookingFrame {


  /**
   * UI texts and MigLayout constraint strings, looked up by index throughout the class; the static
   * initializer fills all 27 entries before any constructor runs.
   */
  private static final String[] strings7;
  /**
   * Creates the panel, sets the borders of the title and details panels and
   * builds the layout.
   * <p>
   * 
   * @param title
   *          of the BookingFrame
   * @param parent
   *          (MainFrame4)
   * @param mode
   *          (ColumnCell mode) passed to the BookingFrame
   */
  public EntryPanel(final String title, final MainFrame4 parent, final ColumnCell mode) {
    
    super(title, parent, mode);
    // The inherited titlePanel and detailsPanel both get a centred, titled etched border before
    // build() lays out the frame.
    titlePanel.setBorder(new TitledBorder(
        new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings7[13], TitledBorder.CENTER,
        TitledBorder.TOP, null, null));
    detailsPanel.setBorder(new TitledBorder(
        new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings7[18], TitledBorder.CENTER,
        TitledBorder.TOP, null, null));
    build();
  }

  /**
   * Define fields for the Booking detail input: layout for the headers and data
   * fields and for the Recurring flag. We also provide buttons that show the
   * start and end pickers and a button that stores a new booking in the room's
   * reservations and adds it to the table
   */
  @Override
  protected void buildDetailsRow() {
    // The room schedule's Transform is handed to the delta panel as its time format.
    final Transform timeFormat = room.getSchedule().getTransform();
    // Mutable column counter starting at 5, shared by the delta panel, ToggleListener and the
    // constraint strings below; each constraint reads its value at the moment it is concatenated.
    final AtomicInteger col = new AtomicInteger(5);
    final DeltaPanel dp = TimeFormat.createDeltaPanel(detailsPanel, strings7[11], strings7[3], timeFormat, col);
    dp.attachListeners();
    dp.setFieldsVisible(true);
    dp.setFieldsEnabled(true);
    final JPanel buttonpanel = new JPanel();
    buttonpanel.setLayout(new MigLayout("", strings7[26], strings7[1]));
    final JLabel recurringLabel = new JLabel(strings7[2]);
    // The current column number is spliced between fixed constraint fragments, so the label and
    // check box sit at whatever column col holds then.
    detailsPanel.add(recurringLabel, strings7[9] + col + strings7[4]);
    recurringLabel.setToolTipText(buildHelpText());
    // The recurring box starts checked.
    recurringBox = new JCheckBox(strings7[17], true);
    detailsPanel.add(recurringBox, strings7[12] + col + strings7[16]);
    recurringBox.addActionListener(new ToggleListener(this, buttonpanel, col));
    final JButton itemButton1 = new JButton(strings7[14]);
    // The start and end buttons only show their pickers; the chosen dates are read later, when the
    // add button is pressed.
    itemButton1.addActionListener(e-> {
         startPicker.setVisible(true);
    });
    buttonpanel.add(itemButton1, strings7[5]);
    final JButton itemButton2 = new JButton(strings7[21]);
    itemButton2.addActionListener(e-> {
        endPicker.setVisible(true);
    });
    buttonpanel.add(itemButton2, strings7[0]);
    final JButton itemButton3 = new JButton(strings7[6]);
    itemButton3.addActionListener( e -> {
        // Every click reads the title, recurring flag, both picker dates and the delta panel's
        // duration afresh.
        final String title = dp.titleLabel.getText();
        final boolean recur = recurringBox.isSelected();
        final Date s = startPicker.getDate();
        final Date e2 = endPicker.getDate();
        final Transform duration = dp.delta;
        // The id is the list size plus one: with three reservations stored, the new one gets "4".
        final Reservation2 r = new Reservation2(
            ""+(room.getReservations().size() + 1),
            title,
            duration,
            room.getCalendar().getTimeInMillis(),
            recur,
            s.getTime(),
            e2.getTime());
        // The reservation is stored in the room's list first, then a row with the same six values,
        // in getColumnNames order, is appended to the table.
        room.getReservations().add(r);
        Object newRow[] = new Object[]{
        		(Object) r.getId(), (Object) r.getTitle(),
                (Object) r.getKind().toString(),
                (Object) TimeFormat.formatDuration(r.getDuration()),
                (Object) DateUtil.formatDateWith(new Date(r.getStart()), strings7[23]),
                (Object) DateUtil.formatDateWith(new Date(r.getEnd()), strings7[24])
        };
        tableModel.addRow(newRow);
    });
    // col moves two past its current value, for example from 5 to 7 if nothing else has advanced
    // it, before the add button is placed.
    col.set((col.get()) + 2);
    detailsPanel.add(itemButton3, strings7[25] + col + strings7[15] + col + strings7[16]);
  }
  
  /**
   * 
   * @return an array of Strings to define the table headers
   */
  @Override
  protected Object[] getColumnNames() {
  	  // Six headers; their order must match the row arrays built in buildDetailsRow and loadRows.
  	  return new Object[]{strings7[10], strings7[19], strings7[7], strings7[20], strings7[8], strings7[22] };
  }
  
  @Override
  protected void loadRows() {
	    final String username = BookingFrame.getCurrentUser();
	    if (room.getReservations().size() > 0) {
	      // One row per stored reservation, in list order; an empty list leaves the table
	      // unchanged.
	      for (final Reservation2 r : room.getReservations()) {
	        Object newRow[] = new Object[]{
	            (Object) r.getId(), (Object) r.getTitle(), (Object) r.getKind().toString(),
	            (Object) TimeFormat.formatDuration(r.getDuration()),
	            (Object) DateUtil.formatDateWith(new Date(r.getStart()), strings7[24]),
	            (Object) DateUtil.formatDateWith(new Date(r.getEnd()), strings7[24])
	        };
	        tableModel.addRow(newRow);
	      }
	    }
	  }
  
  // Decodes the string table of this class
  static {
    // Each chunk of the source is XORed character by character with seed ^ mask, where the mask
    // cycles through seven values by index % 7.
    final String[] decoded = new String[27];
    int count = 0;
    String source = "";
    int sourceLength = source.length();
    int partLength = 20;
    int pos = -1;
    int seed = 68;
    boolean lastSource = false;
    while (true) {
      pos++;
      // pos skips the length character, so each chunk begins right after it.
      final char[] chars = source.substring(pos, pos + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 81;
            break;
          case 1:
            mask = 125;
            break;
          case 2:
            mask = 106;
            break;
          case 3:
            mask = 23;
            break;
          case 4:
            mask = 3;
            break;
          case 5:
            mask = 70;
            break;
          default:
            mask = 46;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += partLength;
      // The character just after a chunk gives the next chunk's length; once the first source is
      // used up, the loop switches to a second one with length 7 and seed 69, and ends after that
      // one.
      if (pos < sourceLength) {
        partLength = source.charAt(pos);
      } else if (lastSource) {
        break;
      } else {
        source = "";
        sourceLength = source.length();
        partLength = 7;
        pos = -1;
        seed = 69;
        lastSource = true;
      }
    }
    // The filled table is published only after the loop ends.
    strings7 = decoded;
  }

}
