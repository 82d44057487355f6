/*
 * Builds the context-menu entries for one node shown in a tab and reacts to background-task events
 * for that node. collectItems first looks for a custom menu registered under the owner tab's key
 * and returns that if there is one. Otherwise it builds the default entries: open actions, entries
 * for a related node, removal, and either detection, tag and pin entries or a single title entry,
 * depending on a feature flag. The execution callbacks select the node in its owner tab when a
 * task's target is this node. The remaining methods expose the node's properties and attributes,
 * falling back to null or an empty string when no node is set.
 */
package unnamed;

import annotations.Bindable;

import java.util.ArrayList;
import java.util.List;

@Bindable
public class ProjectMenuProvider implements ExecutionListener,ClickHandler,Evaluator,PropertyLookup,ExpandableNode {
	private NodeTab owner;
	/**
	 * May be null; every accessor and lookup checks it first, and collectItems returns an empty
	 * list for it unless a custom menu applies.
	 */
	private ContourData node;

	@Bindable
	public Object getProperty(String key) {
		if(node == null) { return null; }
		return Attributes2.lookup(key,node);
	}

	/**
	 * Turns a missing property into a fresh empty string; any other value is returned through its
	 * toString.
	 */
	public Object getPropertyString(String key) {
		Object value = getProperty(key);
		if(value == null) { return new String(EMPTY); }
		return value.toString();
	}

	public Object getAttribute(String key) {
		if(node == null) { return null; }
		if(node.getAttributes() == null) { return null; }
		return node.getAttributes().get(key);
	}

	public String getAttributeString(String key) {
		if(node == null) { return EMPTY; }
		if(node.getAttributes() == null) { return EMPTY; }
		// Objects.toString yields EMPTY both for an absent key and for a key mapped to null.
		return java.util.Objects.toString(node.getAttributes().get(key), EMPTY);
	}

	public ProjectMenuProvider(NodeTab owner,ContourData node) {
		this.owner = owner;
		this.node = node;
	}

	@Override
	public List<MenuItem> collectItems(InputContext context) {
		// Read once here and used only to choose the pin label near the end.
		boolean hasSharedText = ToolBarPanel.getSharedText() != null ? true : false;
		// When the tab key has a stored value that resolves to a ClickHandler, that handler's
		// items, built with this provider attached to the context, replace the whole default menu.
		Attributes2 menuAttributes = new Attributes2(strings[26],owner.getTabKey());
		if(menuAttributes.find(owner.getTabKey()) != null) {
			Object menuValue = menuAttributes.getValue();
			if(menuValue != null) {
				Attributes2 customMenu = new Attributes2(strings[30],menuValue);
				if(customMenu.getValue() instanceof ClickHandler customItems) { return new ArrayList<MenuItem>(customItems.collectItems(context.withProvider(this))); }
			}
		}
		List<MenuItem> items = new ArrayList<MenuItem>();
		// The null check comes after the custom-menu branch, so a custom menu still works without
		// a node.
		if(node == null) { return items; }
		// The related node may be absent; its block of entries is added only when one is found.
		ContourData otherNode = ChartConfig.findOtherItem(node);
		AppContext2 appContext = node.getAppContext();
		WalkFlyView walkView = appContext.getWalkFlyView();
		Runnable otherAction;
		Runnable selectAction;
		new PropertyMap().put(strings[27],node);
		Runnable action = () -> {
			appContext.open(node,null,false,UserSettings.DEFAULT_MODE);
		};
		items.add(new TextMenuItem(new LocalizedMessage(strings[16]),strings[11],action));
		FieldImageRenderer.addPrimaryAction(node,false,items);
		// The walk/fly entry needs both a ready context and a view; the related node's entry below
		// uses the same gate.
		if(appContext.isReady() && walkView != null) {
			action = () -> {
				appContext.open(node,walkView,null);
			};
			items.add(new TextMenuItem(new LocalizedMessage(strings[20]),strings[21],action));
			items.add(new SeparatorItem());
		}
		if(otherNode != null) {
			selectAction = () -> {
				Registry2.getInstance().select(otherNode);
			};
			items.add(new TextMenuItem(new LocalizedMessage(strings[23],otherNode.getDisplayName()),EMPTY,selectAction));
			new PropertyMap().put(strings[2],otherNode);
			otherAction = () -> {
				appContext.open(otherNode,null,false,UserSettings.DEFAULT_MODE);
			};
			items.add(new TextMenuItem(new LocalizedMessage(strings[3],otherNode.getDisplayName()),strings[6],otherAction));
			FieldImageRenderer.addPrimaryAction(otherNode,false,items);
			if(appContext.isReady() && walkView != null) {
				otherAction = () -> {
					appContext.open(otherNode,walkView,null);
				};
				items.add(new TextMenuItem(new LocalizedMessage(strings[18],otherNode.getDisplayName()),strings[1],otherAction));
			}
			items.add(new SeparatorItem());
		}
		// The removable check also gates the second detection entry further down.
		if(node.isRemovable()) {
			action = () -> {
				appContext.removeItem(node);
			};
			items.add(new TextMenuItem(new LocalizedMessage(strings[17]),strings[28],action));
			items.add(new SeparatorItem());
		}
		// With the flag on, the menu gets detection entries, tag entries and a pin toggle; with it
		// off, only the title entry.
		if(FeatureFlags2.PLATINE_DETECTION.isEnabled()) {
			List<ContourData> nodes = new ArrayList<ContourData>();
			nodes.add(node);
			TextMenuItem item = new TextMenuItem(new LocalizedMessage(strings[24]),strings[15],() -> {
				owner.getActions().addItems(nodes);
			});
			// Flag byte 2 on the node enables or disables the detection entries and every tag
			// entry alike.
			item.setEnabled(node.getFlag((byte) 2));
			items.add(item);
			if(node.isRemovable()) {
				item = new TextMenuItem(new LocalizedMessage(strings[25]),strings[19],() -> {
					owner.getActions().addNode(node);
				});
				item.setEnabled(node.getFlag((byte) 2));
				items.add(item);
			}
			items.add(new SeparatorItem());
			addPluginItems(items);
			items.add(new SeparatorItem());
			boolean pinned = node.isPinned();
			// Only pinned=true together with shared text picks strings[9]; the other three
			// combinations pick strings[12]. The action sets the opposite of the pinned value
			// captured here.
			LocalizedMessage pinLabel = !(pinned) || !(hasSharedText) ? new LocalizedMessage(strings[12]) : new LocalizedMessage(strings[9]);
			action = () -> {
				node.setPinned(!(pinned),true);
			};
			items.add(new TextMenuItem(pinLabel,null,action));
		} else {
			addTitleItem(items);
		}
		return items;
	}

	private void addTitleItem(List<MenuItem> items) {
		// No entry is added without a node or with an empty title.
		if(node == null || CollectionUtil.isEmpty(node.getTitle(false))) { return; }
		LocalizedMessage label = new LocalizedMessage(strings[14] + node.getTitle(false).trim());
		items.add(new TextMenuItem(label,true,strings[22],null));
	}

	/**
	 * Adds one entry per tag in the static ContourData.tags list; choosing an entry sets the label
	 * text as the node's tag.
	 */
	private void addPluginItems(List<MenuItem> items) {
		boolean hasSharedText = ToolBarPanel.getSharedText() != null ? true : false;
		String[] tags = ContourData.tags;
		if(tags == null) { return; }
		for(String tag : tags) {
			// An empty tag is skipped only while shared text exists.
			if(tag.equals(EMPTY) && hasSharedText) { continue; }
			String trimmed = tag.trim();
			LocalizedMessage label = new LocalizedMessage(strings[4] + trimmed);
			String style = strings[0];
			boolean selected = false;
			// An entry is marked selected, with the alternate style, only when its label equals
			// the node title and the trimmed tag is not empty.
			if(label.toString().equals(node.getTitle(false))) {
				Log.logger.debug(strings[29],node.getTitle(false));
				if(!trimmed.equals(EMPTY)) {
					style = strings[8];
					selected = true;
				}
			}
			TextMenuItem item = new TextMenuItem(label,selected,style,() -> {
				node.setTag(label.toString());
			});
			item.setEnabled(node.getFlag((byte) 2));
			items.add(item);
		}
	}

	@Override
	public void onFinish(ExecutionEvent event) {
		// onFinish and onError read the same context and property keys, while onStart reads
		// different ones; the target is compared by reference.
		BackgroundTask task = (BackgroundTask)event.getContext().get(strings[13]);
		if(task == null) { return; }
		PropertyMap properties = task.getProperties();
		if(properties == null) { return; }
		ContourData target = (ContourData)properties.get(strings[5]);
		if(target != node) { return; }
		owner.select(node);
	}

	@Override
	public void onComplete(ExecutionEvent event) {}

	@Override
	public void onCancel(ExecutionEvent event) {}

	@Override
	public void onStart(ExecutionEvent event) {
		BackgroundTask task = (BackgroundTask)event.getContext().get(strings[10]);
		if(task == null) { return; }
		PropertyMap properties = task.getProperties();
		if(properties == null) { return; }
		ContourData target = (ContourData)properties.get(strings[7]);
		if(target != node) { return; }
		owner.select(node);
	}

	@Override
	public void onError(ExecutionEvent event) {
		BackgroundTask task = (BackgroundTask)event.getContext().get(strings[13]);
		if(task == null) { return; }
		PropertyMap properties = task.getProperties();
		if(properties == null) { return; }
		ContourData target = (ContourData)properties.get(strings[5]);
		if(target != node) { return; }
		owner.select(node);
	}

	@Override
	public void onSkip(ExecutionEvent event) {}

	@Override
	public void onRetry(ExecutionEvent event) {}

	@Override
	public Object lookup(String name,String... args) {
		// Unlike getProperty, this returns EMPTY rather than null when there is no node.
		if(node == null) { return EMPTY; }
		return node.lookup(name,args);
	}

	public boolean isVisible() {
		return true;
	}

	public NodeTab getOwner() {
		return owner;
	}

	public ContourData getNode() {
		return node;
	}

	@Override
	public boolean equals(Object other) {
		// Against a ContourData, equality means identity with the wrapped node; any other argument
		// falls back to Object.equals.
		if(other instanceof ContourData) {
			ContourData otherNode = (ContourData)other;
			return node == otherNode;
		}
		return super.equals(other);
	}

	private static final String[] strings;

	private static final String EMPTY = "";

	static {
		// the strings are stored XOR-masked in two pools of length-prefixed blocks
		String[] decoded = new String[31];
		int stringCount = 0;
		String currentKey = "";
		int currentKeyLength = currentKey.length();
		// The first block's length is fixed here; each later block's length is read from the
		// character that follows the previous block.
		char BLOCKSIZE = 28;
		int nextDelimiterPosition = -1;
		int xorKey = 2;
		while(true) {
			nextDelimiterPosition++;
			String blockString = currentKey.substring(nextDelimiterPosition, nextDelimiterPosition + BLOCKSIZE);
			char[] chars = blockString.toCharArray();
			int i = 0;
			do {
				// Each character is masked with the pool's key combined with a seven-character key
				// that repeats as i goes up.
				chars[i] ^= xorKey ^ "~2U-bHj".charAt(i % 7);
				i++;
			} while(i < chars.length);
			decoded[stringCount++] = new String(chars).intern();
			nextDelimiterPosition += BLOCKSIZE;
			if(nextDelimiterPosition < currentKeyLength) {
				BLOCKSIZE = currentKey.charAt(nextDelimiterPosition);
				continue;
			}
			// The key differs from 2 only after the switch, so running out of the second pool ends
			// the loop; decoded entries keep their order as indexes into strings.
			if(xorKey != 2) { break; }
			// first pool used up: go on with the second pool and its mask
			currentKey = "";
			currentKeyLength = currentKey.length();
			BLOCKSIZE = 12;
			nextDelimiterPosition = -1;
			xorKey = 87;
		}
		strings = decoded;
	}
}
