package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXDatePicker;

/**
 * A dialog which allows the user to select date and/or time. The selected
 * values are stored once the OK button is clicked; otherwise the initial
 * date is kept.
 */
public class DateTimeDialog extends JDialog {

	/**
	 * A mode of the dialog. This one means that only date is displayed for
	 * selection.
	 */
	public static final int DATE_ONLY = 0;

	/**
	 * A mode of the dialog. This one means that only time is displayed for
	 * selection.
	 */
	public static final int TIME_ONLY = 1;

	/** A mode of the dialog. This one means that both date and time are displayed for
	 * selection. */
	public static final int DATE_AND_TIME = 2;


	private boolean confirmed;


	private Calendar calendar;

	/** Spinner for hours. */
	private JSpinner hourSpinner;

	/** Spinner for minutes. */
	private JSpinner minuteSpinner;

	/** Spinner for seconds. */
	private JSpinner secondSpinner;


	/**
	 * Creates a visible dialog, initializing the date and time widgets to
	 * current time.
	 * @param mode Describes if the date and/or time should be selected.
	 */
	public DateTimeDialog(int mode) {
		this(mode, new Date());
	}

	/**
	 * Constructor allowing to specify the visibility directly. Otherwise, it is
	 * same as the one with the 1 argument. Default date used is the current date.
	 * @param mode Describes if the date and/or time should be selected.
	 * @param visible Whether the dialog should be visible.
	 */
	public DateTimeDialog(int mode, boolean visible) {
		this(mode, new Date(), visible);
	}

	/**
	 * Parameter-allowing constructor. The dialog will be visible.
	 * @param mode Describes if the date and/or time should be selected.
	 * @param defaultDate Date used to initialize the date and time widgets.
	 */
	public DateTimeDialog(int mode, Date defaultDate) {
		this(mode, defaultDate, true);
	}

	/**
	 * Parameter-allowing constructor.
	 *
	 * @param mode Describes if the date and/or time should be selected.
	 * @param defaultDate Date used to initialize the date and time widgets.
	 * @param visible Whether the dialog should be visible.
	 */
	public DateTimeDialog(int mode, Date defaultDate, boolean visible) {
		super();
		String flag = Util.getFlag();
		confirmed = false;
		titleSelection: {
			if (mode == DATE_ONLY) {
				setTitle(DateTimeDialog.strings[6]);
				if (flag != null) {
					break titleSelection;
				}
			}
			if (mode == TIME_ONLY) {
				setTitle(DateTimeDialog.strings[10]);
				if (flag == null) {
					setTitle(DateTimeDialog.strings[11]);
				}
			} else {
				setTitle(DateTimeDialog.strings[11]);
			}
		}
		setModal(true);

		JPanel panelMain = new JPanel();
        String[] strings = DateTimeDialog.strings;
        panelMain.setLayout(new MigLayout("", strings[5], strings[12]));
		setContentPane(panelMain);

		// date picking part
		JPanel panelDate = new JPanel();
		panelMain.add(panelDate, strings[15]);
		JButton okbut=new JButton(strings[3]);
        panelDate.setLayout(new MigLayout("", strings[13], strings[16]));
		panelDate.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[18],
				TitledBorder.CENTER, TitledBorder.TOP, null, null));

		calendar = Calendar.getInstance();
		calendar.setTime(defaultDate);

		JPanel panelDatePicker = new JPanel();
		JXDatePicker datePicker = new JXDatePicker();
		datePicker.setDate(calendar.getTime());
		datePicker.setFormats(new SimpleDateFormat(strings[7]));

		panelDatePicker.add(datePicker);
		if (mode != TIME_ONLY) {
			panelDate.add(panelDatePicker, strings[14]);
		}


		// spinner part
		JPanel panelTime = new JPanel();

		panelTime.setLayout(new FlowLayout(FlowLayout.CENTER));

        panelTime.add(new JLabel(strings[4]));

		HourModel hourModel = new HourModel(this, calendar.get(Calendar.HOUR_OF_DAY));
		hourSpinner = new JSpinner(hourModel);
		panelTime.add(hourSpinner);

        panelTime.add(new JLabel(strings[8]));

		MinuteModel minuteModel = new MinuteModel(this, calendar.get(Calendar.MINUTE));
		minuteSpinner = new JSpinner(minuteModel);
		panelTime.add(minuteSpinner);

        panelTime.add(new JLabel(strings[2]));

		SecondModel secondModel = new SecondModel(this, calendar.get(Calendar.SECOND));
		secondSpinner = new JSpinner(secondModel);
		panelTime.add(secondSpinner);

        if (mode != DATE_ONLY) {
			panelDate.add(panelTime, strings[9]);
		}

		// buttons part
		JPanel panelButtons = new JPanel();


		panelMain.add(panelButtons, strings[0]);

		JButton buttonOK = new JButton(strings[22]);
		buttonOK.addActionListener(event -> {
			confirmed = true;

			// set date and time
			Calendar date = Calendar.getInstance();
			date.setTime(datePicker.getDate());

			calendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
					((Number)hourSpinner.getValue()).intValue(), ((Number)minuteSpinner.getValue()).intValue(),
					((Number)secondSpinner.getValue()).intValue());
			dispose();
		});
        panelButtons.setLayout(new MigLayout("", strings[19], strings[21]));

		panelButtons.add(buttonOK, strings[1]);

		JButton buttonCancel = new JButton(strings[20]);
		buttonCancel.addActionListener(event -> {
			confirmed = false;
			dispose();
		});



		panelButtons.add(buttonCancel,strings[17]);


		pack();

		// center the dialog
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		final int x = (screenSize.width - this.getWidth()) / 2;
		final int y = (screenSize.height - this.getHeight()) / 2;
		setLocation(x, y);
		setAlwaysOnTop(true);
		setVisible(visible);
		if(Counter3.getCount()==0)Util.setFlag("");
	}


	/**
	 * Returns if the date/time was confirmed (by OK button) or not (Cancel).
	 * @return If the date/time was confirmed (by OK button) or not (Cancel).
	 */
	public boolean isConfirmed() {
		return confirmed;
	}


    /**
	 * Returns the selected date/time.
	 * @return The selected date/time.
	 */
	public Date getSelectedDate() {
		return calendar.getTime();
	}

    private static final String[] strings;

    static {
        String[] string = new String[23];
        int index = 0;
        String s = "";
        int length = s.length();
        char c = 27;
        int i = -1;
        int key = 92;
        boolean secondPart = false;
        // each encoded part is prefixed by its length; two blocks with different keys
        while (true) {
            i++;
            String s2 = s.substring(i, i + c);
            char[] charArray = s2.toCharArray();
            for (int j = 0, n = charArray.length; j < n; j++) {
                charArray[j] ^= key;
                switch (j % 7) {
                    case 0:
                        charArray[j] ^= 39;
                        break;
                    case 1:
                        charArray[j] ^= 11;
                        break;
                    case 2:
                        charArray[j] ^= 87;
                        break;
                    case 3:
                        charArray[j] ^= 6;
                        break;
                    case 4:
                        charArray[j] ^= 125;
                        break;
                    case 5:
                        charArray[j] ^= 31;
                        break;
                    default:
                        charArray[j] ^= 12;
                        break;
                }
            }
            string[index++] = new String(charArray).intern();
            if ((i += c) < length) {
                c = s.charAt(i);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            s = "";
            length = s.length();
            c = 6;
            i = -1;
            key = 1;
        }
        strings = string;
    }
}
