package unnamed;

import e.Bindable;

import java.util.ArrayList;
import java.util.List;

@Bindable
public class ModuleActionSource implements ExecutionListener, ClickHandler, Evaluator, PropertyLookup, ExpandableNode {
	private static final String EMPTY = "";

	private ModulePresenter context;

	public ModulePresenter getContext() {
		return context;
	}

	private Item5 target;

	public Item5 getTarget() {
		return target;
	}

	public boolean isActive() {
		return true;
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof Item5) {
			if (target == (Item5) other) {
				return true;
			}

			return false;
		}

		return super.equals(other);
	}

	private static final String[] LABELS;

	static {
		String[] decoded = new String[18];
		int count = 0;
		String encoded = "";
		int length = ""
				.length();
		char chunkLength = '*';
		int offset = -1;
		outer: while (true) {
			int key = 4;
			offset++;
			String chunk = encoded.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true) {
				int pass = mode;
				int passCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				int limit = charCount;
				char[] buffer = chars;
				int salt = key;
				int ready;
				if (charCount <= 1) {
					ready = 0;
				} else {
					ready = 1;
				}
				while (true) {
					if (ready != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int saltCopy = salt;
						limit = limitCopy;
						if (limitCopy <= pos) {
							String value = new String(buffer).intern();
							int limitValue = limit;
							switch (pass) {
								case 0:
									decoded[count++] = value;
									if ((offset += chunkLength) < length) {
										chunkLength = encoded.charAt(offset);
										break;
									}
									LABELS = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < length) {
										chunkLength = encoded.charAt(offset);
										continue outer;
									}
									encoded = "";
									length = ""
											.length();
									chunkLength = '\u0006';
									offset = -1;
									break;
							}
							key = 30;
							offset++;
							chunk = encoded.substring(offset, offset + chunkLength);
							mode = 0;
							break;
						}
						ready = 0;
						continue;
					}
					int saltValue = salt;
					char[] work = buffer;
					int charIndex = pos;
					while (true) {
						char[] workChars = work;
						int workIndex = charIndex;
						int saltHeld = saltValue;
						char original = work[charIndex];
						int mask;
						switch (pos % 7) {
							case 0:
								mask = 85;
								break;
							case 1:
								mask = 56;
								break;
							case 2:
								mask = 34;
								break;
							case 3:
								mask = 126;
								break;
							case 4:
								mask = 73;
								break;
							case 5:
								mask = 1;
								break;
							default:
								mask = 38;
								break;
						}
						workChars[workIndex] = (char) (original ^ (saltHeld ^ mask));
						pos++;
						if (salt != 0) {
							ready = 1;
							break;
						}
						saltValue = salt;
						work = buffer;
						charIndex = salt;
					}
				}
			}
		}
	}

	public ModuleActionSource(ModulePresenter context, Item5 target) {
		super();
		this.context = context;
		this.target = target;
	}

	@Override
	public List<MenuItem> collectItems(InputContext input) {
		ArrayList items = new ArrayList();
		if (this.target == null) {
			return items;
		}

		AppContext2 appContext = this.target.getAppContext();
		WalkFlyView walkView = appContext.getWalkFlyView();
		String text = ModuleActionSource.LABELS[17];
		String hint = ModuleActionSource.LABELS[5];
		new PropertyMap().put(ModuleActionSource.LABELS[3], this.target);
		items.add(new TextMenuItem(new LocalizedMessage(text), hint, (() -> {
			appContext.open(this.target, null, false, UserSettings.OPEN_MODE);
		})));
		FieldImageRenderer.addPrimaryAction(this.target, false, items);
		if (appContext.isReady() && walkView != null) {
			text = ModuleActionSource.LABELS[12];
			hint = ModuleActionSource.LABELS[2];
			items.add(new TextMenuItem(new LocalizedMessage(text), hint, (() -> {
				appContext.open(this.target, walkView, null);
			})));
			items.add(new SeparatorItem());
		}

		if (!this.target.isSelected()) {
			return items;
		}

		text = ModuleActionSource.LABELS[8];
		hint = null;
		items.add(new TextMenuItem(new LocalizedMessage(text), hint, (() -> {
			Exporter exporter = SliceBuilder.createSection(this.target, 0.5);
			if (exporter != null) {
				exporter.export();
			}
		})));
		return items;
	}

	@Override
	public void onStart(ExecutionEvent event) {
		BackgroundTask task = ((BackgroundTask) event.getContext().get(ModuleActionSource.LABELS[9]));
		if (task == null) {
			return;
		}

		PropertyMap properties = task.getProperties();
		if (properties == null) {
			return;
		}

		if (properties.get(ModuleActionSource.LABELS[16]) != this.target) {
			return;
		}

		this.context.select(this.target);
	}

	@Override
	public void onFinish(ExecutionEvent event) {
		BackgroundTask task = ((BackgroundTask) event.getContext().get(ModuleActionSource.LABELS[15]));
		if (task == null) {
			return;
		}

		PropertyMap properties = task.getProperties();
		if (properties == null) {
			return;
		}

		if (properties.get(ModuleActionSource.LABELS[1]) != this.target) {
			return;
		}

		this.context.select(this.target);
	}

	@Override
	public void onError(ExecutionEvent event) {
		BackgroundTask task = ((BackgroundTask) event.getContext().get(ModuleActionSource.LABELS[15]));
		if (task == null) {
			return;
		}

		PropertyMap properties = task.getProperties();
		if (properties == null) {
			return;
		}

		if (properties.get(ModuleActionSource.LABELS[1]) != this.target) {
			return;
		}

		this.context.select(this.target);
	}

	@Override
	public void onComplete(ExecutionEvent event) {
	}

	@Override
	public void onCancel(ExecutionEvent event) {
	}

	@Override
	public void onSkip(ExecutionEvent event) {
	}

	@Override
	public void onRetry(ExecutionEvent event) {
	}

	@Override
	public Object lookup(String name, String... args) {
		int option = -1;
		if (this.target == null) {
			return "";
		}

		switch (name.hashCode()) {
			default: {
				break;
			}
			case -1715963411: {
				if (!name.equals(ModuleActionSource.LABELS[10])) {
					break;
				}

				option = 5;
				break;
			}
			case 1319700408: {
				if (!name.equals(ModuleActionSource.LABELS[0])) {
					break;
				}

				option = 4;
				break;
			}
			case 3433509: {
				if (!name.equals(ModuleActionSource.LABELS[11])) {
					break;
				}

				option = 3;
				break;
			}
			case 3373707: {
				if (!name.equals(ModuleActionSource.LABELS[4])) {
					break;
				}

				option = 2;
				break;
			}
			case 1074746414: {
				if (!name.equals(ModuleActionSource.LABELS[6])) {
					break;
				}

				option = 1;
				break;
			}
			case 1600490637: {
				if (!name.equals(ModuleActionSource.LABELS[7])) {
					break;
				}

				option = 0;
			}
		}

		double missing = -1;
		double value;
		switch (option) {
			case 0: {
				value = this.target.getTertiaryValue();
				if (value != missing && value != 0) {
					return String.format(ModuleActionSource.LABELS[13], Double.valueOf(100.0 * value)) + "";
				}

				return "";
			}
			case 1: {
				return Integer.valueOf((this.target.isSelected() ? 1 : 0));
			}
			case 2: {
				return this.target.getLabel();
			}
			case 3: {
				return this.target.getTitle(false);
			}
			case 4: {
				value = this.target.getSecondaryValue();
				if (value != missing && value != 0) {
					return String.format(ModuleActionSource.LABELS[14], Double.valueOf(100.0 * value)) + "";
				}

				return "";
			}
			case 5: {
				value = this.target.getPrimaryValue();
				if (value != missing && value != 0) {
					return String.format(ModuleActionSource.LABELS[13], Double.valueOf(100.0 * value)) + "";
				}

				return "";
			}
		}

		return this.target.lookup(name, args);
	}

	@Bindable
	@Override
	public Object getAttribute(String name) {
		return lookupValue(name);
	}

	public Object lookupValue(String name) {
		if (this.target == null) {
			return null;
		}

		return Attributes2.lookupAttribute(name, this.target);
	}

	public Object lookupString(String name) {
		Object value = this.lookupValue(name);
		if (value == null) {
			return new String("");
		}

		return value.toString();
	}

	public Object lookupObject(String name) {
		if (this.target == null) {
			return null;
		}

		if (this.target.getAttributes() == null) {
			return null;
		}

		return this.target.getAttributes().get(name);
	}

	public String lookupText(String name) {
		if (this.target == null) {
			return "";
		}

		if (this.target.getAttributes() == null) {
			return "";
		}

		return java.util.Objects.toString(this.target.getAttributes().get(name), "");
	}
}
