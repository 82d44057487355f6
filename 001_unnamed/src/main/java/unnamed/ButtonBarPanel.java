package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A component with a single button which carries the action of the most recently
 * chosen item out of multiple actions. When an item is chosen, the
 * button is updated and, if enabled, the item's action is fired.
 */
public class ButtonBarPanel extends JPanel implements ActionListener {



	protected JButton                 primaryButton;
	protected JButton                 arrowButton;
	protected List<ButtonFactory>        items;
	protected List<Action>            actions;

	/** popup listing the available items */
	protected MouseTarget popup;

	/** whether choosing an item also fires its action */
	protected boolean                 notifyOnSelect;
	/** width reserved for the dropdown arrow button */
	public static int                    buttonWidth = 16;

	private static final String[] strings;

	// decodes the string table used below
	static {
		String[] decoded = new String[15];
		int index = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0010';
		int pos = -1;
		int key = 112;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 57;
					break;
				case 1:
					mask = 28;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 48;
					break;
				case 4:
					mask = 11;
					break;
				case 5:
					mask = 56;
					break;
				default:
					mask = 111;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[index++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// second block, decoded with another key
			lastBlock = true;
			packed = "";
			packedLength = packed.length();
			partLength = '\u000f';
			pos = -1;
			key = 14;
		}
		strings = decoded;
	}


	public JButton getPrimaryButton() {
		return primaryButton;
	}

	public JButton getArrowButton() {
		return arrowButton;
	}

	/**
	 * create a panel with a list of actions to choose from
	 * 
	 * @param items
	 *            the available commands to choose from.
	 */
	public ButtonBarPanel(List<ButtonFactory> items) {
		this(items, true);
	}

	/**
	 * create a panel with a list of actions to choose from
	 * 
	 * @param items
	 *            the available commands to choose from.
	 * @param notify
	 *            true to fire the chosen item's action when it is chosen.
	 */
	public ButtonBarPanel(List<ButtonFactory> items, boolean notify) {
		this(items, notify, new Dimension(51, 35));
	}
	
	public ButtonBarPanel(List<ButtonFactory> items, Dimension bounds) {
		this(items, true, bounds);
	}
	
	
	/**
	 * create a panel with a list of actions to choose from
	 * 
	 * @param items
	 *            the available commands to choose from.
	 * @param notify
	 *            true to fire the chosen item's action when it is chosen.
	 * @param bounds
	 *            the maximum size of the component
	 */
	public ButtonBarPanel(List<ButtonFactory> items, boolean notify, Dimension bounds) {
		this.notifyOnSelect = notify;
		this.items = items;
		this.setMaximumSize(bounds);
		init();
	}

	// --------------------
	// Creation
	// --------------------

	/**
	 * Initializes the component.
	 */
	protected void init() {
		this.initActions(this.items);
		this.createPopup(this.items);

		setLayout(new MigLayoutConfig(strings[4], strings[1], strings[10]).createLayout());

		this.showItem(items.get(0));

		arrowButton = new BasicArrowButton(BasicArrowButton.SOUTH);
		arrowButton.addActionListener(this);

		Dimension arrowMaxBounds = new Dimension(buttonWidth, getMaximumSize().height);
		arrowButton.setMaximumSize(arrowMaxBounds);
		this.add(arrowButton, 1);
		
		this.setAlignmentY(0.5f);
	}

	private void createPopup(List<ButtonFactory> items2) {
		List<Action> itemList = new ArrayList<>();

		for (int i = 0; i < items2.size(); i++) {
			Action action = items2.get(i).bindAction(actions.get(i));

			itemList.add(action);
		}

		popup = new MouseTarget(this, ActionProvider.of(itemList), new Point());
	}

	// -----------------
	// Events
	// -----------------

	/**
	 * Creates an action for each item.
	 */
	private void initActions( List<ButtonFactory> items) {
		this.items = items;

		// create one action per item
		this.actions = new ArrayList<Action>();

		for (ButtonFactory bq : this.items) {
			Action a = ButtonFactory.createAction(() -> {

				showItem(bq);

				if (notifyOnSelect) {
					bq.getAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
				}
			});
		
			this.actions.add(a);
		}
	}

	/**
	 * Shows the chosen item's action in the main button.
	 */
	private void showItem(ButtonFactory bq) {


		//remove existing button
		if (primaryButton != null) {
			this.remove(primaryButton);
		}
		if(bq==null){
			Log.Logs.error(strings[12]);
			primaryButton=new JButton();
		}else{
			primaryButton = (JButton) bq.createComponent();
			primaryButton.setText("");
		}
		
		this.add(primaryButton, 0);
		// put space for arrow button
		Dimension buttonBounds = this.getMaximumSize();
		buttonBounds.width -= buttonWidth;
		primaryButton.setMaximumSize(buttonBounds);
		primaryButton.setMinimumSize(buttonBounds);
		primaryButton.setEnabled(true);

		this.invalidate();
		this.updateUI();
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		SwingUtilities.invokeLater(() -> {
			
			Point pos = getPopupLocation();
			popup.withComponent((Component) null).withMousePos(pos).dispatch();
			
		});
		
	}

	public Point getPopupLocation() {
		Point location = this.getLocationOnScreen();
		Point popupLocation = new Point(location.x, location.y + this.getHeight());
		return popupLocation;
	}
public static void showDemo()
	{
		JFrame  frame = new JFrame(strings[7]);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout());
        

JPanel content = new JPanel();
		

	
		content.setLayout(new BorderLayout());


		
		JToolBar toolBar = new JToolBar(strings[8]);

List<ButtonFactory> items = new ArrayList<>();
		
		LocalizedString text = new LocalizedString(strings[13]);
		
		items.add(new ButtonFactory(text, LocalizedString.empty, strings[2], 32, AccessLevel.ENABLED, true, JButton.class));
		
		items.add(new ButtonFactory(text, LocalizedString.empty, strings[2], 32, AccessLevel.ENABLED, true, JButton.class));
		
		ButtonBarPanel buttonPanel = new ButtonBarPanel(items, true, new Dimension(32 + buttonWidth, 32));
		
		toolBar.add(new JButton(strings[3]));
		toolBar.add(buttonPanel);

MigLayoutConfig toolbarCfg = new MigLayoutConfig(strings[11], "", strings[6]);
		toolbarCfg.setEnabled(true);
		toolBar.setLayout(toolbarCfg.createLayout());

		
		
		content.add(new JLabel(strings[0]), strings[14]);
		
		

		frame.getContentPane().add(toolBar, strings[9]);

		
		
	

		frame.getContentPane().add(content, strings[5]);

		frame.setSize(200, 100);
		frame.show();	}

	public static void main(String[] args) {
showDemo();
	
	
	
	}


}
