package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Provides a facade to the underlying {@link ConfigParser} class
 * to a higher level functionality and further encapsulation from low level details.
 * 
 */
public class RuleManager {

	final public static String settingsPath;

	/** Stores the single instance of this class. */
	private static RuleManager instance;
	
	/** Returns the instance of this class. */
	@NonNull
	public static RuleManager getInstance() {
		if (instance == null) 
			instance = new RuleManager();
			
		return instance;
	}
	
	@Nullable
	protected ConfigParser ruleSet = null;

	
	public RuleManager() {
		super();
		this.logger = new ProgressLogger(true);
		this.enabled = true;
	}

	/**
	 * Sets the value of the rule set.
	 * 
	 * @param ruleSet	the new rule set
	 */
	public void setRuleSet(ConfigParser ruleSet) { 
		this.ruleSet = ruleSet;
	}

	/**
	 * Returns the rule set.
	 */
	@Nullable
	public ConfigParser getRuleSet() { return this.ruleSet; }

	
	boolean hasRuleSet() {
		return this.getRuleSet() != null && this.getRuleSet().getSource() != null;
	}
	
	
	/**
	 * Returns a stream over the rule set's entries.
	 */	
	@NonNull
	public Stream<Setting> streamItems() {
		ConfigParser parser = this.getRuleSet();
		if(parser == null)
			return Stream.empty();
		else 
			return parser.entryStream();
	}

	
	/**
	 * Returns the rules if a rule set exists, otherwise empty rules. */
	@NonNull
	public Status getRules() {
		return hasRuleSet() ? this.getRuleSet().getSource().getStatus() : new StatusImpl();
	}


	/** The tree root of the rule set. */
	@Nullable
	public ErrorReport getRootNode() {
		return this.getRuleSet() == null ? null : this.getRuleSet().getSource();
	}

	/** The configuration file that is currently applied. */	
	@Nullable
	public File getFile() {
		return this.getRootNode() == null ? null : this.getRootNode().getFile();
	}
	
	
	protected boolean enabled;
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if(!enabled) {
			this.reset();
			return;
		}
		loadRules(null);
	}

	
	private ActionResult logger;														// logger for the user interface

	/** Returns the logger for showing user messages in the user interface. */
	@NonNull
	public ActionResult getLogger() { return logger; }

	
	private List<ActionListener> listeners = new ArrayList<>();											// listeners notified after rules were loaded
	
	/**
	 * Adds the specified action listener to receive action events from this RuleManager.
	 *
	 * @param listener the action listener.
	 */
	public void addActionListener(ActionListener listener) {
		if(listener != null)
			listeners.add(listener);
	}

	
	/**
	 * Removes an ActionListener from this RuleManager.
	 * 
	 * @param listener the ActionListener to be removed.
	 */
	public void removeActionListener(ActionListener listener) {
		if(!listeners.isEmpty() && listeners.contains(listener))
			listeners.remove(listener);
	}


	/**
	 * Returns the version number of the rule set.
	 */
	public int getVersion() {
		return ruleSet == null ? 1 : ruleSet.version;
	}
	

	/**
	 * Visits all the rules in the rule set using the given consumer.
	 * 
	 * @param consumer the consumer  
	 * @param context the execution context
	 */
	public boolean visitRules(@NonNull Consumer<Status> consumer, @Nullable RuleContext context) {
		return consumer == null ? false: this.getRules().visit(consumer, context);
	}


	/**
	 * Returns the category's or item's handle by imported alias name.
	 * 
	 * @param settingName the categories's alias name
	 * @return the item category or null if not found
	 */
	public PropertyKey findItem(@Nullable String settingName, @NonNull RuleContext context) {
		
		PropertyKey result = PropertyKey.lookup(settingName, context);
		if(result == null)
			Log.logger.debug(strings[11], settingName, context.getName());

		return result;
	}
	

	
	/**
	 * Initializes the rule manager by a given file that contains the rule set.
	 * 
	 * @param file
	 */
	public boolean loadRules(@Nullable File file) {

		if(!Feature.CUSTOM_RULES.isActive() || !this.isEnabled()) {
			logger.warn(strings[13]);
			return false;
		}
		
		// first clear any old rules
		reset();

		if(file == null && this.hasRuleSet())
			file = this.getRootNode().getFile();
		
		// sanity check
		if(file == null) {
			logger.error(strings[0]);
			return false;
		}

		if(!file.exists()) {
			logger.warn(strings[1] + file);
			return false;
		}
		
		ConfigParser ruleSet = ConfigParser.parse(file, this.getLogger());
		if(ruleSet == null) {
			Log.logger.error(strings[2] + file);
			return false;
		}

		this.setRuleSet(ruleSet);

		if(ruleSet.hasMore() && !ruleSet.hasFailed())
			logger.warn(strings[5] + file);

		ErrorReport root = ruleSet.getSource();
		if(root == null) return false;
			
		boolean okay = root.isOk();
		if(!okay) {
			root.report((MultiValueStore) null);			
			ruleSet.clearEntries();					// on error stop further processing
		} else
			logger.info(strings[4]);

		// notify all listeners
		if(okay) {
			ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_FIRST, strings[10]);
			for(ActionListener listener : listeners) {
				listener.actionPerformed(event);
			}
		}

		return okay;
	}


	/**
	 * Creates a rule result from an OUT_PM token or null.
	 *
	 * @param node the PM node for the output to the log panel.
	 * @param context the current execution context
	 * @return the rule result.
	 */
	@Nullable
	public static RuleResult createOutPmResult(@NonNull RuleNode node, @NonNull RuleContext context) {
		
		if(node.getToken() != NameToken.OUT_PM)
			return null;
		
		List<Expression> exprList = node.getArguments();
		if(exprList.isEmpty()) 
			return null;
		
		String listName = exprList.get(0).getText();
		
		RuleResult result = new RuleResult();

		// search for the category's alias name
		result.item = getInstance().findItem(listName, context);
		if(result.item == null) {
			Log.logger.error(strings[3] + listName);
			return null;			
		}
		
		// a second parameter is only logged
		if(exprList.size() > 1) {
			Log.logger.debug(strings[6] + exprList.get(1));
		}

			Object value = context.getValue(result.item);
			if(value != null)
				result.value = value.toString();
		
		return result;
	}


	/**
	 * Creates a rule result for a bubble node or null.
	 * Neglects anything but bubbles.
	 *  
	 * @param node the bubble node for the output to the log panel.
	 * @param context the current execution context
	 * @param dialog
	 * @return the rule result.
	 */
	@Nullable
	public static RuleResult createBubbleResult(@NonNull RuleNode node, @NonNull RuleContext context, @NonNull ActionResult dialog) {
		
		if(node.getToken() != NameToken.OUT_BUBBLE)
			return null;
		
		RuleResult result = new RuleResult();

		List<Expression> exprList = node.getArgumentNode().getChildren();
		if(exprList.isEmpty()) 
			return null;
		
		String listName = exprList.get(0).getText();
		
		// search for the category's alias name
		result.item = getInstance().findItem(listName, context);
		if(result.item == null) {
			return null;			
		}
		
		if(result.item == PropertyKey.PLACEHOLDER) {
			result.collapsed = true;
			return result;
		} else if(result.item instanceof Setting) {
			Setting para = (Setting) result.item;
			if(para.getDisplayMode() == ItemVisibility.HIDE) {
				dialog.warn(strings[8] + para.name());
				return null;
			}
			result.collapsed = para.getDisplayMode() == ItemVisibility.COLLAPSED;
		}
		
		// second param is a template
		if(exprList.size() > 1) {
			result.value = ConfigParser.resolveValue(exprList.get(1), context).getText();
		} else {
			result.value = context.getDisplayValue(result.item);
		}
		
		return shouldShowBubble(result.value) ? result : null;
	}

	
	
	/**
	 * Determines if an empty bubble should be shown.
	 */
	public static boolean shouldShowBubble(@Nullable String content) {
		return shouldShow(content, ImportOption.SHOW_EMPTY_BUBBLES); 
	}


	/**
	 * Determines if an empty PM should be shown.
	 * 
	 * @param content the value to be evaluated
	 * @return boolean value
	 */
	public static boolean shouldShowPm(@Nullable String content) {
		return shouldShow(content, ImportOption.SHOW_EMPTY_PM); 
	}


	/**
	 * Determines if an empty bubble should be shown.
	 * 
	 * @param itemValue to be evaluated
	 * @param option to which node type the check should be applied
	 * @return boolean value
	 */
	public static boolean shouldShow(@Nullable String itemValue, @NonNull ImportOption option) {
		
		if(CollectionUtil.isEmpty(itemValue)) {
			itemValue = ConfigParser.normalizeName(option.name()); 
			return strings[7].equals(itemValue); 
		}
		
		return true;
	}

	
	/**
	 * Creates a user flag from a SET_FLAG token or null.
	 * Creates a new user flag.
	 *  
	 * @param node the flag node.
	 * @return the rule result.
	 */
	@Nullable
	public static RuleResult createFlagResult(@NonNull RuleNode node) {
		
		if(node.getToken() != NameToken.SET_FLAG)
			return null;
		
		RuleResult result = new RuleResult();

		List<Expression> exprList = node.getArgumentNode().getChildren();
		
		// flag name and value
		if(exprList.size() < 2)
			return null;
		
		String flagName = exprList.get(0).getText();
		if(CollectionUtil.isEmpty(flagName))
			return null;
			
			String strValue = exprList.get(1).getText();
			if(strValue == null)
				strValue = "";										// value cannot be null
		ConfigParser.addSymbol(flagName, strValue);

		result.value = strValue;
		return result; 
	}


	/**
	 * Resets the logger and rule state.
	 */
	public void reset() {
		this.getLogger().clear();
		ConfigParser set = this.getRuleSet();
		if(set != null) {
			set.reset();
			this.getLogger().info(strings[12]);
		}
	}


	private static final String[] strings;

	// decodes the message strings from two encoded blocks of length-prefixed chunks
	static {
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int key = 42;
		int chunkLength = '$';
		int position = -1;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 72;
						break;
					case 1:
						mask = 49;
						break;
					case 2:
						mask = 76;
						break;
					case 3:
						mask = 50;
						break;
					case 4:
						mask = 10;
						break;
					case 5:
						mask = 83;
						break;
					default:
						mask = 89;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < data.length()) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			key = 115;
			chunkLength = '\u0015';
			position = -1;
			lastBlock = true;
		}
		strings = decoded;
		settingsPath = ReportExporter.forceFormat.format(strings[9], false);
	}

}
