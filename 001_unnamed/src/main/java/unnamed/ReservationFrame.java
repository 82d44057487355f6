/*
 * Builds a Swing window for viewing and adding reservations of one customer item. The constructor
 * takes the session project and its context from the MainFrame. It lays out scrollable name, date
 * and table panels and seeds both date pickers from the customer's bond calendar when a bond
 * exists. buildUi must be called afterwards to fill those panels, load the customer's existing
 * reservations into the table and add the button bar. The add button builds a Reservation from the
 * note, the confirm box and the picker dates, appends it to the customer's list and shows it as a
 * new table row. Labels, layout constraints and date formats come from the static strings table,
 * which is filled once when the class loads.
 */
package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class ReservationFrame extends JFrame implements KeyFilter, MouseListener {

	private JPanel contentPanel;
	private JTextField headerField;
	protected JTable table;
	/**
	 * Session project taken from the MainFrame in the constructor; its context becomes service.
	 */
	protected Project property = null;
	protected AppContext3 service = null;
	protected DefaultTableModel tableModel;
	protected MainFrame context;
	/**
	 * Bond of the customer passed to the constructor; stays null when no customer is given, and
	 * the pickers then start without a preset date.
	 */
	protected Bond room;
	protected Item customer;
	protected HashMap<String, Item> customers = new HashMap<String, Item>();

	protected JComboBox typeCombo;
	protected JTextField nameField;
	protected DateTimeDialog startPicker;
	protected DateTimeDialog endPicker;
	protected JTextField noteField;
	protected JPanel buttonPanel = new JPanel();
	protected JPanel nameSection;
	protected JPanel dateSection;
	protected JPanel tableSection;
	protected JScrollPane tableScroll;
	protected JPanel formPanel;
	private JScrollPane rootScroll;
	protected JCheckBox confirmBox;

	public static void main(String[] args) {
		// Builds the UI from the Swing event thread rather than the main thread.
		EventQueue.invokeLater(new LauncherTask());
	}

	public Project getProperty() {
		return property;
	}

	public void setProperty(Project property) {
		this.property = property;
	}

	public HashMap<String, Item> getCustomers() {
		return customers;
	}

	public List<Bond> getRooms() {
		List<Bond> roomsList = property.getBonds();
		return roomsList;
	}

	public ReservationFrame(String title, MainFrame context, Item c) {
		super();

		this.context = context;
		// context must be non-null, and its session must be non-null too, since getContext is
		// called on it right away.
		property = this.context.getSession();
		service = property.getContext();

		customer = c;
		if (customer != null) {
			room = (Bond) customer.getBond();	
		}
		setTitle(title);
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		contentPanel = new JPanel();

		rootScroll = new JScrollPane(contentPanel); // wrap content in scroll pane
		setContentPane(rootScroll);

		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.setLayout(new MigLayout("", strings[10], strings[20]));

		// Both pickers start from the bond's calendar time when a room is known, so start and end
		// open on the same moment.
		startPicker = (room != null) ? new DateTimeDialog(2, room.getCalendar().getTime(), false)
				: new DateTimeDialog(2, false);
		endPicker = (room != null) ? new DateTimeDialog(2, room.getCalendar().getTime(), false)
				: new DateTimeDialog(2, false);

		// --- inner vertical container inside scroll pane ---
		formPanel = new JPanel();
		contentPanel.add(formPanel, strings[34]);
		formPanel.setLayout(new MigLayout("", strings[10], strings[60]));

		nameSection = new JPanel();
		nameSection.setLayout(new MigLayout("", strings[10], strings[60]));
		nameSection.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
				strings[24], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		formPanel.add(nameSection, strings[31]);

		dateSection = new JPanel();
		dateSection.setLayout(new MigLayout("", strings[10], strings[60]));
		dateSection.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
				strings[32], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		formPanel.add(dateSection, strings[64]);

		// === Table Section ===
		tableSection = new JPanel();
		tableSection.setLayout(new MigLayout("", strings[10], strings[60]));
		tableSection.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
				strings[16], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		
		tableScroll = new JScrollPane();
		tableSection.add(tableScroll, strings[31]);
		formPanel.add(tableSection, strings[38]);

		buttonPanel.setLayout(new MigLayout("", strings[52], strings[7]));
		contentPanel.add(buttonPanel, strings[19]);

		// The focus listener gets this frame so it can work on its fields whenever the window
		// regains focus.
		this.addWindowFocusListener(new FocusRefresher(this));
		validate();
		repaint(50);
	}

	public void buildUi() {
		buildPanels(); // Adds all input fields and logic
		buildButtonBar(); // Adds the bottom buttons
	}

	protected void buildPanels() {
		buildNameSection();
		buildDateSection();
		buildTable();
	}

	protected void buildNameSection() {
		JLabel nameLabel = new JLabel(strings[56]);
		nameSection.add(nameLabel, strings[23]);

		nameField = new JTextField();

		nameField.setText(customer != null ? customer.getName() : "");
		nameSection.add(nameField, strings[63]);
		nameField.setColumns(10);
	}

	protected void buildDateSection() {
		JLabel noteLabel = new JLabel(strings[62]);
		dateSection.add(noteLabel, strings[21]);

		noteField = new JTextField();
		noteField.setText("");
		dateSection.add(noteField, strings[42]);
		noteField.setColumns(10);

		// === Date & Time Pickers ===
		JPanel pickerPanel = new JPanel();
		pickerPanel.setLayout(new MigLayout("", strings[41], strings[61]));

		JLabel splitLabel = new JLabel(strings[57]);
		dateSection.add(splitLabel, strings[47]);

		confirmBox = new JCheckBox(strings[2], true);
		dateSection.add(confirmBox, strings[6]);

		// The toggle listener is handed the picker panel so that switching the confirm box can act
		// on the start and end buttons it holds.
		confirmBox.addActionListener(new ToggleListener(this, pickerPanel));

		JButton startBtn = new JButton(strings[65]);
		startBtn.addActionListener((e) -> {
			startPicker.setVisible(true);
		});
		pickerPanel.add(startBtn, strings[69]);

		JButton endBtn = new JButton(strings[71]);
		endBtn.addActionListener((e) -> {
			endPicker.setVisible(true);
		});
		pickerPanel.add(endBtn, strings[22]);

		JButton addBtn = new JButton(strings[36]);
		// Reads the note, confirm state and both picker dates at click time, so later picker
		// changes do not affect rows already added.
		addBtn.addActionListener((ae) -> {
			String note = noteField.getText();
			boolean isConfirmed = confirmBox.isSelected();
			Date startDate = startPicker.getDate();
			Date endDate = endPicker.getDate();
			long duration = endDate.getTime() - startDate.getTime();
			// The id is the list size plus one, taken before the add; with three reservations
			// already stored the new one gets id "4".
			Reservation c2 = new Reservation(
					(customer.getReservations().size() + 1) + "",
					note,
					customer.getCalendar().getTimeInMillis(),
					isConfirmed,
					startDate.getTime(),
					endDate.getTime()
					);
			
			customer.getReservations().add(c2);
			// Row values follow the five headers from columnNames: id, note, formatted duration,
			// start and end.
			Object row[] = { c2.getId(), c2.getNote(), Dialogs.formatDelta(c2.getDuration()),
					DateUtils.formatDateWith(new Date(c2.getStartMillis()), strings[39]),
					DateUtils.formatDateWith(new Date(c2.getEndMillis()), strings[39]), };
			tableModel.addRow(row);
		});
		dateSection.add(addBtn, strings[1]);
		
		JSeparator sep1 = new JSeparator();
		dateSection.add(sep1, strings[67]);
		
		JSeparator sep2 = new JSeparator();
		dateSection.add(sep2, strings[37]);
	}

	protected void buildTable() {
		Object[] columns = columnNames();

		// The model starts with headers only; rows are appended by loadRows, so the model must
		// exist before that call.
		tableModel = new ReservationTableModel(this, null /* no row data */, columns);

		loadRows();

		table = new ReservationTable(this, tableModel);
		tableScroll.setViewportView(table);
		attachTableListener();
	}

	protected void attachTableListener() {
		table.addMouseListener(new TableClickListener(this));
	}

	/**
	 * Dereferences customer, so buildUi needs a frame built with a non-null customer; an empty
	 * reservation list leaves the table with headers only.
	 */
	protected void loadRows() {
		if (customer.getReservations().size() > 0) {
			for (Reservation c : customer.getReservations()) {
				Object row2[] = { c.getId(), c.getNote(), Dialogs.formatDelta(c.getDuration()),
						DateUtils.formatDateWith(new Date(c.getStartMillis()), strings[66]),
						DateUtils.formatDateWith(new Date(c.getEndMillis()), strings[39]), };

				tableModel.addRow(row2);
			}
		}
	}

	protected Object[] columnNames() {
		return new Object[] { strings[4], strings[15], strings[30], strings[27], strings[13] };
	}

	protected void buildButtonBar() {
		// buttonPanel was already added in the constructor; Container.add removes a component from
		// its current parent first, so this re-inserts it with the new constraint.
		contentPanel.add(buttonPanel, strings[18]);

		buildBottomButtons();
		buildSubmitButton();
	}

	protected void buildBottomButtons() {
		JButton closeButton = new JButton(strings[44]);
		closeButton.addActionListener((ae) -> {
			this.setVisible(false);
		});
		buttonPanel.add(closeButton, strings[3]);

		JButton dismissButton = new JButton(strings[46]);
		dismissButton.addActionListener((ae) -> {
			this.setVisible(false);
		});
		
		buttonPanel.add(dismissButton, strings[50]);
	}

	private void buildSubmitButton() {
		String iconPath = "";
		String slot = "";

		int slotTo = 32;

		LocalizedString footer = new LocalizedString(null, buildFooterText());
		// The submit button uses the footer text built below and slot value 32; its action is a
		// ReservationNoOpAction bound to this frame.
		JButton submitBtn = ButtonFactory.create(null,
				strings[55], strings[55],
				strings[55], strings[55], strings[33],
				null,
				new ReservationNoOpAction(this, ""),
				footer, slotTo

		);

		submitBtn.setSelected(false);

		buttonPanel.add(submitBtn, strings[58]);
	}

	public String buildFooterText() {
		String name = strings[51];

		// Joins fixed pieces of the strings table in a set order, with strings[28] appended five
		// times between groups.
		String footerText = strings[5] + strings[29];

		// Append the name first (if present)
		if (name != null) {
			// The name piece is wrapped by strings[8] before and strings[14] after.
			footerText += strings[8] + name + strings[14];
		}

		footerText += strings[9];
		footerText += strings[25];
		footerText += strings[12];
		footerText += strings[68];
		footerText += strings[48];
		footerText += strings[11];
		footerText += strings[59];
		footerText += strings[28];
		footerText += strings[54];
		footerText += strings[26];
		footerText += strings[53];
		footerText += strings[28];
		footerText += strings[0];
		footerText += strings[17];
		footerText += strings[70];
		footerText += strings[28];
		footerText += strings[35];
		footerText += strings[40];
		footerText += strings[28];
		footerText += strings[45];
		footerText += strings[72];
		footerText += strings[28];
		footerText += strings[49];
		footerText += strings[43];

		return footerText;
	}

	@Override
	public boolean matchesKey(KeyEvent event) {
		// Both branches return true, so every key code, Control included, is reported as a match.
		switch (event.getKeyCode()) {
		case KeyEvent.VK_CONTROL:
			return true;
		default:
			return true;
		}
	}
	
	public static void setKeys(Diagnostics[] keys) {
		ReservationFrame.keys = keys;
	}
	
	/**
	 * Set during class loading by the static block to a new array of five null entries.
	 */
	private static Diagnostics[] keys = null;

	public static Diagnostics[] getKeys() {
		return keys;
	}

	/**
	 * These MouseListener callbacks do nothing; table clicks are handled by the TableClickListener
	 * attached in attachTableListener.
	 */
	@Override
	public void mouseClicked(MouseEvent arg0) {
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}
	
	/**
	 * Filled by the static block below before any constructor runs, so the layout code can index
	 * it freely.
	 */
	private static final String[] strings;
	static {
		String[] ss = new String[73];
		Diagnostics[] diagArray = new Diagnostics[5];
		int keyNumber = 0;
		int stripNumber = -1;
		String subtext = "";
		int subtextLength = subtext.length();
		int stripLength = 27;

		setKeys(diagArray);
		int key = 8;
		boolean lastBlock = false;
		// Splits the encoded text into segments: the first has a preset length, and each later
		// length is read from the character just after the previous segment. Every decoded segment
		// goes into the next slot of ss.
		for (;;) {
			stripNumber++;
			char[] characterNumbersArray = subtext.substring(
					stripNumber,
					stripNumber + stripLength).toCharArray();
			int unitNumber = 0;
			// each character is xor-ed with the block key and a rotating mask
			do {
				int mask;
				switch (unitNumber % 7) {
				case 0:
					mask = 27;
					break;
				case 1:
					mask = 56;
					break;
				case 2:
					mask = 31;
					break;
				case 3:
					mask = 99;
					break;
				case 4:
					mask = 102;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 65;
					break;
				}
				// The key and the mask are combined before the XOR; with key 8 and unit 3 (mask
				// 99) each character is XOR-ed with 107.
				characterNumbersArray[unitNumber] = (char) (characterNumbersArray[unitNumber] ^ (key ^ mask));
				unitNumber++;
			} while (unitNumber < characterNumbersArray.length);

			// Interning makes equal decoded strings share one instance.
			ss[keyNumber++] = new String(characterNumbersArray).intern();
			stripNumber = stripNumber + stripLength;
			if (stripNumber < subtextLength) {
				// The character at this position holds the next segment's length and is skipped by
				// the increment at the top of the loop.
				stripLength = subtext.charAt(stripNumber);
				continue;
			}
			// Two passes run in turn; strings is assigned only once the second pass has run out of
			// text.
			if (lastBlock) {
				strings = ss;
				break;
			}
			// Second pass setup: new text, a first segment length of 19 and key 107, with slots
			// continuing after the first pass's entries.
			subtext = "";
			subtextLength = subtext.length();
			stripLength = 19;
			stripNumber = -1;
			key = 107;
			lastBlock = true;
		}
	}

}
