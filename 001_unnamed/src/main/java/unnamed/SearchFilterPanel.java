package unnamed;

import annotations.NonNull;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

public class SearchFilterPanel extends JPanel {
	
	private static final String[] strings;
	
	// decodes the obfuscated string table
	static {
		String[] decoded = new String[41];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0006';
		setFlag(0);
		int pos = -1;
		int key = 50;
		boolean secondPart = false;
		while (true) {
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 85;
						break;
					case 1:
						mask = 75;
						break;
					case 2:
						mask = 66;
						break;
					case 3:
						mask = 73;
						break;
					case 4:
						mask = 61;
						break;
					case 5:
						mask = 43;
						break;
					default:
						mask = 18;
						break;
				}
				chars[j] ^= (char) (key ^ mask);
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\r';
			pos = -1;
			key = 94;
			secondPart = true;
		}
		strings = decoded;
	}
	
	private static int flag;
	
	AppContext3 listener;
	
	String placeholder = LocalizedString.format(strings[35], new Object[0]);
	JTextField searchField;
	private JButton clearButton;
	Color foregroundOverride = null;
	private Color placeholderColor = Color.GRAY;
    private Color activeColor = Color.BLUE;
    private boolean edited = false;
    private ArrayList<ConfigMap> filters = null;
    private final EventListenerList listeners = new EventListenerList();
    private String[] selectedValues = null;
    
    private static final String labelKey = strings[0];
	private static final String valueKey = strings[14];
	private static final String iconKey = strings[19];
	private static final String typeKey = strings[3];
	private static final String rangeKey = strings[17];
	private static final String checkKey = strings[22];
	private static final Font fieldFont;
	
	static {
		fieldFont = new Font(SearchFilterPanel.strings[6], Font.PLAIN, 11);
	}
	
	public SearchFilterPanel(AppContext3 listener, @NonNull String[] filters) {
		this(listener, filters, null);
	}

	public SearchFilterPanel(AppContext3 listener, @NonNull String[] filters, String[] selectedValues) {
		super();
		
		this.listener = listener;
		this.filters = parseFields(filters);
		this.selectedValues = selectedValues;
		buildLayout();
		
		if(getFlag() != 0) {
			Diagnostics.report(new String[4]);
		}
	}
	
	private static ArrayList<ConfigMap> parseFields(@NonNull String[] filters) {
		ArrayList<ConfigMap> filterDefs = new ArrayList<>();
		
		for(int i = 0; i < filters.length; i++) {
			String[] params = filters[i].trim()
									.split("");
			ConfigMap filterAttribs = new ConfigMap();
			
			for(int j = 0; j < params.length; j++) {
				String[] paramPair = params[j].trim()
										.split("");
				
				// skip entries that are not a name/value pair
				if(paramPair.length != 2) {
					continue;
				}
				
				String varName = paramPair[0].trim();
				String varValue = paramPair[1].trim();
				
				if(varName.equals(strings[28])) {
					String label = LocalizedString.format(strings[7] + varValue, new Object[0]);
					filterAttribs.put((Object) labelKey, 
									(Object) (label.startsWith("")
											? varValue
											: label));
				} else if(varName.equals(strings[25])) {
					filterAttribs.put((Object) valueKey, (Object) varValue);
				} else if(varName.equals(strings[1])) {
					filterAttribs.put(rangeKey, Criterion.parseRange(varValue));
				} else if(varName.equals(strings[23])) {
					filterAttribs.put(typeKey, Criterion.parseType(varValue));
				} else {
					Log.Logs.warn(strings[13], varName);
				}
			}
			
			filterDefs.add(filterAttribs);
		}
		
		return filterDefs;
	}

	private void buildLayout() {
		this.setLayout(new MigLayout(strings[36], strings[24], strings[4]));
		
		JPanel searchPanel = new JPanel();
		this.add(searchPanel, strings[18]);
		searchPanel.setLayout(new MigLayout(strings[29], strings[32], strings[10]));
		
		buildSearchField(searchPanel);
		buildFilterBoxes(searchPanel);
		buildClearButton(searchPanel);
	}

	private void buildSearchField(JPanel mainPanel) {
		searchField = new JTextField();
		searchField.setFont(fieldFont);
		searchField.setText(placeholder);
		searchField.setForeground(placeholderColor);
		mainPanel.add(searchField, strings[40]);
		searchField.setColumns(10);
		
		searchField.addFocusListener(createFocusHandler());

		searchField.addKeyListener(new SearchFieldKeyListener(this));
	}
	
	private FocusAdapter createFocusHandler() {
		return new HintFocusListener(this);
	}

	private void buildClearButton(JPanel mainPanel) {
		clearButton = new JButton();
		clearButton.setFocusPainted(false);
		clearButton.setIcon(IconLoader.loadIcon(strings[19], strings[12], 12));
		clearButton.setEnabled(false);
		
		clearButton.addActionListener(
				event -> {
						reset();
					
						searchField.setText(placeholder);
						searchField.setForeground(placeholderColor);
					}
				);
		
		mainPanel.add(clearButton, strings[39]);
	}

	private void buildFilterBoxes(JPanel parentPanel) {
		JPanel innerPanel = new JPanel();
		innerPanel.setBorder(null);
		innerPanel.setVisible(false);
		innerPanel.setLayout(new MigLayout("", strings[16], strings[15]));
		
		this.add(innerPanel, strings[27]);
		JCheckBox[] otherFields = new JCheckBox[filters.size()];
		
		// checkboxes for specified columns
		int checkBoxIndex = 0;
		for(ConfigMap config : filters) {
			
			String label = (String) config.get((Object) strings[26]);
			String column = (String) config.get((Object) valueKey);
			
			otherFields[checkBoxIndex] = new JCheckBox(label);
			
			config.put(strings[22], otherFields[checkBoxIndex]);
			
			otherFields[checkBoxIndex].addActionListener(event -> onTextChanged());
			
			boolean preset = isPreselected(column);
			otherFields[checkBoxIndex].setSelected(preset);
			
			innerPanel.add(otherFields[checkBoxIndex], new StringBuilder(strings[38])
															.append(checkBoxIndex)
															.append(strings[37])
															.toString());
			checkBoxIndex++;
		}
		
		JToggleButton expandPanelButton = new JToggleButton();
		expandPanelButton.setFocusPainted(false);
		expandPanelButton.setIcon(IconLoader.loadIcon(strings[33], strings[9], 12));
		expandPanelButton.setRolloverIcon(IconLoader.loadIcon(strings[19], strings[11], 12));
		expandPanelButton.setSelectedIcon(IconLoader.loadIcon(strings[19], strings[5], 12));
		
		expandPanelButton.addActionListener(
				f -> innerPanel.setVisible(expandPanelButton.isSelected()));
		
		
		parentPanel.add(expandPanelButton, strings[30]);
	}

	private boolean isPreselected(String column) {
		if (!CollectionUtil.isEmpty(selectedValues)) {
			if (Arrays.asList(selectedValues).indexOf(column) != -1) {
				return true;
			}
		} else {
			return true;
		}
		
		return false;
	}

	final void onTextChanged() {
		if(!searchField.getText().equals(placeholder)) {
			
			String searchTerm = searchField.getText().trim();
			applyFilter(searchTerm);
			
			if(!edited) {
				searchField.setForeground(activeColor);
				searchField.setFont(new Font(strings[2], Font.BOLD, 11));
				edited = true;
				bindEscapeKey();
				
				clearButton.setEnabled(true);
			}
			
			if(listener != null) {
				listener.refresh((Object) null);
			}
		}
	}

	public void reset() {
		clearFilter();
		
		edited = false;
		searchField.setText(placeholder);
		unbindEscapeKey();
		clearButton.setEnabled(false);
		searchField.setForeground(placeholderColor);
		searchField.setFont(fieldFont);
		
		Cursor oldCursor = new Cursor(Cursor.DEFAULT_CURSOR);
		
		if(listener != null && listener.getComponent() != null) {
			listener.getComponent().setCursor(oldCursor);
		}
		
		this.setCursor(oldCursor);
		
		
		if(Diagnostics.current() == null) {
			flag++;
		}
	}

	private void applyFilter(String expression) {
		FilterNode2 logicNode = null;
		
		FilterNode2 lastNode = null;
		FilterNode2 nextNode;
		
		// chain the criteria of all checked columns with OR
		if(!CollectionUtil.isEmpty(expression)) {
			for(ConfigMap filterDef : filters) {
				
				String column = (String) filterDef.get((Object) strings[20]);
				ComparisonOperator operator = (ComparisonOperator) filterDef.get((Object) strings[34]);
				ValueType valueType = (ValueType) filterDef.get((Object) strings[31]);
				JCheckBox checkBox = (JCheckBox) filterDef.get((Object) strings[8]);
				
				if(checkBox == null || !checkBox.isSelected()) {
					continue;
				}
				
				Criterion criterion = new Criterion(column, operator, expression, valueType);
				
				nextNode = new FilterNode2(criterion);
				
				if(logicNode == null) {
					logicNode = nextNode;
					lastNode = logicNode;
					
					if(getSpacing() != 0) {
						continue;
					}
				}
				
				lastNode.combine(nextNode, LogicOperator.L_OR);
				lastNode = nextNode;
			}
		}
		
		SelectionEvent evt = null;
		
		for(Refreshable refreshable : getFilterListeners()) {
			if(evt == null) {
				PropertyMap config = new PropertyMap();
				config.put(strings[21], logicNode);
				
				evt = new SelectionEvent(config);
			}
			
			refreshable.onFilterChanged(evt);
		}
	}

	private void clearFilter() {
		SelectionEvent evt = null;
		
		for(Refreshable refresh : getFilterListeners()) {
			if(evt == null) {
				evt = new SelectionEvent(null);
			}
			
			refresh.onFilterCleared(evt);
		}
	}
	
	public void enableEditing() {
		searchField.setEditable(true);
	}
	
	public void disableEditing() {
		searchField.setEditable(false);
	}

	
	public void addFilterListener(Refreshable parentTab) {
		Refreshable[] refreshables = listeners.getListeners(Refreshable.class);
		
		for(int i = 0; i < refreshables.length; i++) {
			if(refreshables[i] == parentTab) {
				return;// listener was already added
			}
		}
		
		listeners.add(Refreshable.class, parentTab);
	}
	
	public void removeFilterListener(Refreshable refreshable) {
		listeners.remove(Refreshable.class, refreshable);
	}
	
	public Refreshable[] getFilterListeners() {
		return listeners.getListeners(Refreshable.class);
	}
	
	private void bindEscapeKey() {
		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		this.registerKeyboardAction(escapeAction, escapeKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	private ActionListener escapeAction = (ActionEvent e) -> {
			if(!searchField.getText().equals(placeholder)) {
				reset();
				searchField.setText(placeholder);
			}
			
			if(listener != null) {
				listener.onEscape();
			}
		};
		
	private void unbindEscapeKey() {
		this.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
	}
	
	public static void setFlag(int flag) {
		SearchFilterPanel.flag = flag;
	}

	public static int getFlag() {
		return flag;
	}
	
	public static int getSpacing() {
		if(getFlag() == 0) {
			return 20;
		}
		
		return 0;
	}

}
