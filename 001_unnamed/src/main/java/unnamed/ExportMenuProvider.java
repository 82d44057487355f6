package unnamed;

import annotations.NonNull;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * popup menu builder
 */
public class ExportMenuProvider extends ObjectSettingsBuilder {
    static {
        // decode the string table from two encoded blocks
        String[] decodedStrings = new String[21];
        int count = 0;
        String sourceString = "";
        int sourceStringLength = sourceString.length();
        char c = '\f';
        int off = -1;
        int key = 2;
        boolean lastBlock = false;
        while (true) {
            off++;
            char[] chars = sourceString.substring(off, off + c).toCharArray();
            for (int loopIndex = 0; loopIndex < chars.length; loopIndex++) {
                int mask;
                switch (loopIndex % 7) {
                    case 0:
                        mask = 27;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 22;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[loopIndex] = (char) (chars[loopIndex] ^ (key ^ mask));
            }
            decodedStrings[count++] = new String(chars).intern();
            if ((off += c) < sourceStringLength) {
                c = sourceString.charAt(off);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // switch to the second block
            sourceString = "";
            sourceStringLength = sourceString.length();
            c = '\n';
            off = -1;
            key = 8;
            lastBlock = true;
        }
        strings = decodedStrings;
        unselectedFlag = new AtomicBoolean(false);
        selectedFlag = new AtomicBoolean(true);
        sharingBinding = Bindable.bind(PropertyType.BUTTON,
                ExportMenuProvider.strings[7], path -> new ButtonFactory(
                new LocalizedString(ExportMenuProvider.strings[3]),
                (LocalizedString) null,
                (String) null,
                32,
                path.isReadOnly() ? AccessLevel.READ_ONLY : AccessLevel.ENABLED,
                true,
                JButton.class),
                (change, form) -> {
                    SelectionManager.getInstance().startPointTool();
                    return true;
                },
                file -> file.isReadOnly() ? AccessLevel.DISABLED : AccessLevel.ENABLED);
    }


	private static AtomicBoolean unselectedFlag;
    private static AtomicBoolean selectedFlag;
	private static final WritableProperty<FileNode, ButtonFactory> sharingBinding;
	private static final String[] strings;

	/**
	 * Constructs the list of menu entries with respect to the given access levels
	 * and adds the export and share buttons for add-ons
	 * 
	 * @param bindable				add-on
	 * @param defaultAccess			access level passed to the superclass
	 * @param userAccess			access level passed to the superclass
	 * @param createdByAccess		access level passed to the superclass
	 * @param modifiedByAccess		access level passed to the superclass
	 * @return						list of menu entries
	 */
	@Override
	public List<ToolContext2> emptyItems(Bindable bindable, AccessLevel defaultAccess, AccessLevel userAccess, AccessLevel createdByAccess, AccessLevel modifiedByAccess) {
		List<ToolContext2> items = super.emptyItems(bindable, defaultAccess, userAccess, createdByAccess, modifiedByAccess);
		
		// no support for other types of bindables
		if (bindable instanceof FileNode == false)
			return items;

		// shared layout for the group
		FileNode fileNode = (FileNode)bindable;
		MigLayoutConfig widgetItem = null;
		MigLayoutConfig item = SwingStyles.createRefreshSpec();
		StaticDispatchAction alias = new StaticDispatchAction(this, "", fileNode);
		LocalizedString description = new LocalizedString(strings[13]);
		
		ButtonFactory factory = new ButtonFactory(description, LocalizedString.empty, (String) null, (String) null, 32,
				AccessLevel.ENABLED, true, JButton.class, (Cursor) null, (String) null, alias);
		LocalizedString caption = new LocalizedString(strings[14]);
		ButtonFactory sharingFactory = createSharingButton(fileNode);

		EditableItem primarySetting = new EditableItem(description, ListKey.EXPORT, bindable, factory, widgetItem),
				secondarySetting = new EditableItem(caption, ListKey.SHARE, bindable, sharingFactory, widgetItem);
		
		items.add(new ToggleGroup(null, 0, item, placeholder, primarySetting, secondarySetting));
		return items;
	}
	
	/**
	 * List of items to show in the pop-up menu
	 * 
	 * @param bindable		context binding
	 * @return				list of menu items, empty for other bindables than add-ons
	 */
	@Override
	public List<ToolContext2> buildGroups(Bindable bindable) {
		List<ToolContext2> groups = new ArrayList<>();
		if (bindable instanceof FileNode == false)
			return groups;
		
		// compose list of basic functions and other items
		groups.addAll(super.buildGroups(bindable));
		
		// append extra operations for status
		FileNode fileNode = (FileNode)bindable;
		addListAssemblyItem(bindable, groups, fileNode);
		return groups;
	}

	/**
	 * Adds the list assembly group when the add-on has a status
	 * 
	 * @param bindable		context binding
	 * @param groups		list of items
	 * @param fileNode		add-on
	 */
	private void addListAssemblyItem(Bindable bindable, List<ToolContext2> groups, FileNode fileNode) {
		// check applicability
		if (fileNode.getSyncStatus() == Status.NONE)
			return;
		
		// create toggleable group with switch
		MigLayoutConfig item = new MigLayoutConfig();
		List<PropertyKey> elements = collectColumns(fileNode);
		LocalizedString caption = new LocalizedString(strings[2]);
		ToolContext2 abstractItem = new ListAssemblyItem(caption, ListKey.LIST_ASSEMBLY, bindable, elements, item);
		ToggleGroup toggleGroup = new ToggleGroup(caption, abstractItem);
		groups.add(toggleGroup.withSelectedFlag(selectedFlag));
	}
	
	/**
	 * Collects the columns of the list: name, diameter and length, the
	 * configured settings that are not hidden and the columns defined by rules
	 * 
	 * @param fileNode add-on
	 * @return			current list of defined columns
	 */
	List<PropertyKey> collectColumns(FileNode fileNode) {
		// define mandatory columns
    	List<PropertyKey> elements = new ArrayList<>(Arrays.asList(ItemProperty.NAME,
    			DimensionProperty.DIAMETER, DimensionProperty.LENGTH));
    	
    	// add every setting that is not hidden
    	ConfigSetting.streamAll().forEach(element -> {
    		if (element.getExposure() != ElementVisibility.HIDE)
				elements.add(element);
    	});
    	
    	// add columns defined in lists
    	collectSublistColumns(fileNode, elements);
    	return elements;
	}


	/**
	 * Adds the properties named by the sub-list column definitions of the rules
	 * to the column definition list.
	 * 
	 * @param fileNode add-on
	 * @param elements	column definition list
	 * @return			result of the rule traversal, false if rules are not enabled
	 */
	private boolean collectSublistColumns(FileNode fileNode, List<PropertyKey> elements) {
		RuleManager rulesManager = RuleManager.getInstance();
		if (fileNode == null || rulesManager.isEnabled() == false)
			return false;

		// define visitor
		Consumer<TraversableNode> action = node -> {
			// only sub-list column definitions are of interest
			NodeWrapper primaryNode = (NodeWrapper)node;
			if (primaryNode.getPrimary() != OutType.SUBLIST_COLUMN)
				return;
			
			// fetch property name from first subordinate
			List<Node2> nameNodes = primaryNode.getChildren();
			if (CollectionUtil.isEmpty(nameNodes)) {
				Logs.logger.error(strings[5] + fileNode.getPath());
				return;
			}
			
			// add corresponding object property to column definition list
			PropertyKey element = rulesManager.findElement(nameNodes.get(0).getName(), fileNode);
			if (element == null)
				return;

			elements.add(element);
			Logs.logger.debug(strings[6] + element.name());
		};
		
		// traverse all elements of each rule looking for definitions of sub-list columns
		if (rulesManager.getVerbosity() > 1)
			Logs.logger.debug(strings[15] + fileNode.getPath());
				
		return rulesManager.forEachRule(action, fileNode);
	}

	/**
	 * Create a button for sharing
	 * 
	 * @param fileNode	current add-on
	 * @return			button factory with custom action handler
	 */
	public static ButtonFactory createSharingButton(FileNode fileNode) {
    	// define caption
		String prompt = fileNode.isShared() ? "" : FeatureFlags2.Sharing.getText();
		LocalizedString caption = new LocalizedString(null, prompt);
		SubmitItemAction alias = new SubmitItemAction("", fileNode);
		AccessLevel accessLevel = fileNode.isShared() ? AccessLevel.ENABLED : AccessLevel.DISABLED;
		
    	// define button with custom action
    	ButtonFactory factory = new ButtonFactory(new LocalizedString(strings[16]), caption,
    			strings[19], 15,
    			accessLevel, true, JButton.class);
    	
		factory.setAction(alias);
		return factory;
	}

	/**
	 * display the dialog for the add-on model
	 * 
	 * @param model	add-on model
	 */
	public static void showDialog(ActiveModel model) {
		if (model == null) {
			Logs.logger.error(strings[9]);
			return;
		}
    	
		Logs.logger.info(strings[20] + model.getDisplayName()+"");
		try {
        	FileUtils3 dialog = new FileUtils3(AppContext4.getContext().getMainFrame(), model);
        	dialog.setVisible(true);
		}
		catch(Exception e) {
			Logs.logger.error(strings[17] + Logs.describe(e));
		}
	}

	/**
	 * Builds action list for bindable context
	 * 
	 * @param bindable	context
	 * @return menu item list
	 */
	@Override
	public List<ToolContext2> buildGeneralItems(Bindable bindable) {
		// add global actions for add-on pop-up menu
		AccessLevel accessLevel = AccessLevel.READ_ONLY;
		if (bindable instanceof FileNode) {
			FileNode fileNode = (FileNode)bindable;
			accessLevel = fileNode.isLocked() || fileNode.isReadOnly() ? AccessLevel.DISABLED : AccessLevel.ENABLED;
		}
		
		List<ToolContext2> items = buildItems(bindable, AccessLevel.ENABLED, AccessLevel.ENABLED,
				AccessLevel.ENABLED, AccessLevel.ENABLED, AccessLevel.ENABLED, AccessLevel.ENABLED, AccessLevel.ENABLED, accessLevel);
		
		// only with debug flags on, add the ID setting
		if (DebugFlags.isEnabled()) {
			LocalizedString caption = new LocalizedString(strings[11]);
			BooleanSetting widget = new BooleanSetting(caption, ItemProperty.ID, bindable, SwingStyles.createDefaultSpec());
			items.add(widget);
		}
		
		return items;
	}
	
	/**
	 * Provides a toggle button to manage the lock
	 * 
	 * @param  bindable		current add-on or project
	 * @param  accessLevel	user access level under current context
	 * @return				new lock button
	 */
	@Override
	public BooleanSetting createLocalizeItem(Bindable bindable, AccessLevel accessLevel) {
		return buildLockToggle(bindable, accessLevel);
	}

	public BooleanSetting buildLockToggle(Bindable bindable, AccessLevel accessLevel) {
		List<String> titles = ButtonFactory.toList(strings[0], strings[12]);
		LocalizedString description = LocalizedString.empty;
		if (bindable instanceof FileNode) {
			FileNode fileNode = (FileNode)bindable;
			description = fileNode.isLocked() ? new LocalizedString(strings[8])
					: new LocalizedString(strings[10]);
		}
		
		ButtonFactory factory = new ButtonFactory(LocalizedString.empty, description, null, titles, fieldWidth,
				accessLevel, false, JToggleButton.class, null, null, (Action) null);
		return new EditableItem(description, ListKey.LOCK, bindable, factory, defaultInfo);
	}
	
	/**
	 * List of items to display in hidden mode
	 * 
	 * @param bindable		context binding
	 * @return				list of popup menu items
	 */
	@Override
	public List<ToolContext2> buildSecondaryItems(Bindable bindable) {
		AccessLevel accessLevel = bindable instanceof FileNode && ((FileNode)bindable).isReadOnly()
				? AccessLevel.READ_ONLY : AccessLevel.ENABLED;
		return emptyItems(bindable, AccessLevel.HIDDEN, accessLevel, AccessLevel.ENABLED, accessLevel);
	}

	/**
	 * Provides the default item
	 * 
	 * @param userAccess		user access level
	 * @param access			user access level
	 * @param bindable			target binding
	 * @return					default toolbar item
	 */
	public ToolContext2 getDefaultItem(AccessLevel userAccess, AccessLevel access, Bindable bindable) {
		return placeholder;
	}
	
	/**
	 * Adds the pivots group when the model has pivots, then the sharing
	 * button and the items of the superclass
	 * 
	 * @param bindable		binding context
	 * @param items			current list of menu items
	 */
	@Override
	public boolean addCustomItems(List<ToolContext2> items, Bindable bindable) {
    	FileNode model = (FileNode)bindable;
		if (model.hasPivots()) {
			BooleanSetting toggle = new BooleanSetting(new LocalizedString(strings[1]),
					ListKey.PIVOTS_DRAWN, bindable);
			EditableItem pivotSetting = new EditableItem(LocalizedString.empty, PivotSetting.pivotKey, model,
					PivotSetting.pivotKey.evaluate(model), null);

			LocalizedString description = new LocalizedString(strings[4]);
			items.add(new ToggleGroup(description, 0, toggle, pivotSetting)
					.withSelectedFlag(unselectedFlag));
		}

		addPrimaryButton(bindable, items);
		
		// super-class settings to follow
		return super.addCustomItems(items, bindable);
	}

	@SuppressWarnings("unchecked")
	private void addPrimaryButton(Bindable bindable, List<ToolContext2> items) {
		// additional support for FileNode specific
		if (bindable instanceof FileNode == false)
			return;
		
		// add button for sharing operation
		FileNode fileNode = (FileNode)bindable;
		ButtonFactory factory = sharingBinding.evaluate(fileNode);
		items.add(new EditableItem(null, sharingBinding, bindable, factory, null));
	}
	
    @NonNull
	public LocalizedString getLabel() {
		return new LocalizedString(strings[18]);
	}

	static ResourceLocator2 resourceLocator;

}
