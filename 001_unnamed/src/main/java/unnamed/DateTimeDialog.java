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
 * dialog used to select date/time
 * 
 *
 */
@SuppressWarnings("serial")
public class DateTimeDialog extends JDialog {
	public static final int MODE_FROM = 0;
	public static final int MODE_TO = 1;
	public static final int MODE_BOTH = 2;

	private boolean confirmed;

	private Calendar calendar;

	private JSpinner hourSpinner;
	private JSpinner minuteSpinner;
	private JSpinner secondSpinner;

	private static final String[] strings;
	static {
		String[] array = new String[23];
		int count = 0;
		// two packed blocks of length-prefixed segments, each decoded with its own key
		String[] blocks = { "", "" };
		int[] firstLengths = { 10, 6 };
		int[] keys = { 40, 116 };

		for (int block = 0; block < blocks.length; block++) {
			String key = blocks[block];
			int keyLength = key.length();
			int ncode = firstLengths[block];
			int temp = -1;
			int mask = keys[block];

			while (true) {
				temp++;
				char[] chars = key.substring(temp, temp + ncode).toCharArray();
				char c;
				for (int d = 0, e = chars.length; e > d; d++) {
					c = chars[d];

					switch (d % 7) {
					case 0:
						c = (char) (c ^ (mask ^ 'l'));
						break;
					case 1:
						c = (char) (c ^ (mask ^ 'c'));
						break;
					case 2:
						c = (char) (c ^ (mask ^ 'x'));
						break;
					case 3:
						c = (char) (c ^ (mask ^ '4'));
						break;
					case 4:
						c = (char) (c ^ (mask ^ '\u0007'));
						break;
					case 5:
						c = (char) (c ^ (mask ^ '\u001e'));
						break;
					default:
						c = (char) (c ^ (mask ^ 'u'));
					}
					chars[d] = c;
				}
				array[count++] = new String(chars).intern();

				temp += ncode;
				if (temp >= keyLength) {
					break;
				}
				ncode = key.charAt(temp);
			}
		}
		strings = array;
	}

	/**
	 * selecting date and time
	 * @param mode
	 *            {@link #MODE_BOTH}, {@link #MODE_FROM}, or
	 *            {@link #MODE_TO}
	 */
	public DateTimeDialog(int mode) {
		this(mode, new Date());
	}
	
	public DateTimeDialog(int mode,boolean check) {
		this(mode, new Date(), check);
	}

	/**
	 * @param mode
	 *            {@link #MODE_BOTH}, {@link #MODE_FROM}, or
	 *            {@link #MODE_TO}
	 * @param date
	 *            initial date
	 */
	public DateTimeDialog(int mode, Date date) {
		this(mode,date,true);
	}
	
	public DateTimeDialog(int mode, Date date, boolean check) {
		final Diagnostics[] keys = ReservationFrame.getKeys();
		confirmed = false;

		if ((mode == MODE_FROM) && (keys != null)) {
			setTitle(strings[4]);
		} else if ((mode == MODE_TO) && (keys != null)) {
			setTitle(strings[9]);
		} else {
			setTitle(strings[5]);
		}

		setModal(true);

		JPanel mainPanel = new JPanel();
		String[] str = strings;
		mainPanel.setLayout(new MigLayout("", str[3], str[2]));
		setContentPane(mainPanel);

		JPanel datePanel = new JPanel();
		mainPanel.add(datePanel, str[6]);
		JButton setCurrentTimeButton = new JButton(str[12]);
		datePanel.setLayout(new MigLayout("", str[15], str[22]));
		datePanel.setBorder(
				new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), str[16], TitledBorder.CENTER, TitledBorder.TOP, null, null));

		calendar = Calendar.getInstance();
		calendar.setTime(date);

		JPanel datePickerPanel = new JPanel();
		final JXDatePicker datePicker = new JXDatePicker();
		datePicker.setDate(calendar.getTime());
		datePicker.setFormats(new SimpleDateFormat(str[0]));
		datePickerPanel.add(datePicker);
		if (mode != MODE_TO) {
			datePanel.add(datePickerPanel, str[14]);
		}

		JPanel timePanel = new JPanel();
		timePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		String[] arr = strings;
		timePanel.add(new JLabel(arr[7]));

		/* Hour spinner */
		HourSpinnerModel hourModel = new HourSpinnerModel(this, calendar.get(Calendar.HOUR_OF_DAY));
		hourSpinner = new JSpinner(hourModel);
		timePanel.add(hourSpinner);

		timePanel.add(new JLabel(arr[20]));

		/* Minute spinner */
		MinuteSpinnerModel minuteModel = new MinuteSpinnerModel(this, calendar.get(Calendar.MINUTE));
		minuteSpinner = new JSpinner(minuteModel);
		timePanel.add(minuteSpinner);

		timePanel.add(new JLabel(arr[18]));

		/* Second spinner */
		SecondSpinnerModel secondModel = new SecondSpinnerModel(this, calendar.get(Calendar.SECOND));
		secondSpinner = new JSpinner(secondModel);
		timePanel.add(secondSpinner);

		if (mode != MODE_FROM) {
			datePanel.add(timePanel, arr[8]);
		}

		JPanel controlPanel = new JPanel();
		String[] array = strings;
		mainPanel.add(controlPanel, array[11]);

		JButton confirmButton = new JButton(array[10]);
		confirmButton.addActionListener(e -> {
			confirmed = true;

			Calendar now = Calendar.getInstance();
			now.setTime(datePicker.getDate());
			calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), ((Number) hourSpinner.getValue()).intValue(),
					((Number) minuteSpinner.getValue()).intValue(), ((Number) secondSpinner.getValue()).intValue());

			dispose();
		});
		String arr2[] = array;
		controlPanel.setLayout(new MigLayout("", arr2[13], arr2[17]));
		controlPanel.add(confirmButton, arr2[19]);

		JButton cancelButton = new JButton(arr2[21]);
		cancelButton.addActionListener(e -> {
			confirmed = false;
			dispose();
		});
		controlPanel.add(cancelButton, arr2[1]);

		pack();

		/* Position the popup. */
		Dimension dialogSize = getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		setAlwaysOnTop(true);
		setVisible(check);

		if (Diagnostics.current() == null) {
			ReservationFrame.setKeys(new Diagnostics[2]);
		}
	}

	/**
	 * @return true if the selection was confirmed, false otherwise
	 */
	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * get the date
	 * @return date
	 */
	public Date getDate() {
		return calendar.getTime();
	}

	/** The date and time of the dialog, as {@link #getDate()} answers it; the dialog's fields change it. */
	public Calendar getCalendar() {
		return calendar;
	}
}
