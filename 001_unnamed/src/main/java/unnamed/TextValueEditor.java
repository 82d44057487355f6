/*
 * Edits a value either through a NumberSpinner or through a non-editable JTextField, picked by the
 * setting's access level and created lazily in getComponent. The spinner reads the current value
 * through getValue, which converts the raw value with Debug.from, and hands edits back through
 * acceptValue, which stores them only when the model's formatter accepts them. updateView
 * refreshes whichever component is in use and adds or removes a resize drag listener on the
 * inherited drag component as the access level changes. getActions appends one extra menu action
 * that calls handleAction(1).
 */
package unnamed;

import java.awt.Font;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Editor that edits the value with a NumberSpinner, or shows it in a read-only
 * text field. It also adds the mouse handlers for the resize drag area.
 */
public class TextValueEditor extends BaseEditor<Debug<ListItem>>
{
	/**
	 * Stays null until getComponent creates it, so refreshView and selectAllText check for null
	 * before touching it.
	 */
	private NumberSpinner editor;

	/**
	 * Filled once by the static initializer; index 0 labels the menu action, 1 and 3 wrap the
	 * conversion error log, 2 is the read-only placeholder for a null value, and 4 is passed to
	 * the action item.
	 */
	private static final String[] strings;

	//Decodes the string constants of this class.
	static
	{
		String[] decoded = new String[5];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '!';
		int offset = -1;
		outer: while (true)
		{
			int key = 4;
			offset++;
			String chunk = source.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true)
			{
				int currentMode = mode;
				int modeCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				int limit = charCount;
				char[] buffer = chars;
				int currentKey = key;
				int pass;
				if (charCount <= 1)
				{
					pass = 0;
				}
				else
				{
					pass = 1;
				}
				while (true)
				{
					if (pass != 0)
					{
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int keyCopy = currentKey;
						limit = limitCopy;
						if (limitCopy <= charIndex)
						{
							String text = new String(buffer).intern();
							int limitSnapshot = limit;
							switch (currentMode)
							{
								case 0:
									decoded[count++] = text;
									if ((offset += chunkLength) < sourceLength)
									{
										chunkLength = source.charAt(offset);
										break;
									}
									strings = decoded;
									break outer;
								default:
									decoded[count++] = text;
									if ((offset += chunkLength) < sourceLength)
									{
										chunkLength = source.charAt(offset);
										continue outer;
									}
									source = "";
									sourceLength = ""
											.length();
									chunkLength = '+';
									offset = -1;
									break;
							}
							key = 76;
							offset++;
							chunk = source.substring(offset, offset + chunkLength);
							mode = 0;
							break;
						}
						pass = 0;
						continue;
					}
					int loopKey = currentKey;
					char[] target = buffer;
					int position = charIndex;
					while (true)
					{
						char[] targetCopy = target;
						int positionCopy = position;
						int xorKey = loopKey;
						char original = target[position];
						int salt;
						switch (charIndex % 7)
						{
							case 0:
								salt = 81;
								break;
							case 1:
								salt = 1;
								break;
							case 2:
								salt = 93;
								break;
							case 3:
								salt = 24;
								break;
							case 4:
								salt = 36;
								break;
							case 5:
								salt = 109;
								break;
							default:
								salt = 96;
								break;
						}
						targetCopy[positionCopy] = (char) (original ^ (xorKey ^ salt));
						charIndex++;
						if (currentKey != 0)
						{
							pass = 1;
							break;
						}
						loopKey = currentKey;
						target = buffer;
						position = currentKey;
					}
				}
			}
		}
	}

	//===========================================
	//               Constructors
	//===========================================

	public TextValueEditor(Model model)
	{
		super(model);
	}

	//===========================================
	//               Properties
	//===========================================

	@Override
	@SuppressWarnings("unchecked")
	protected Debug<ListItem> getValue()
	{
		Object o = getRawValue();
		// The result is returned even when null; the error log names the setting and the raw
		// object so the failed conversion can be traced.
		Debug<ListItem> v = Debug.from(o);

		if (v == null)
			Logs.LOGGER.error(strings[1] + getDisplayName() + strings[3] + o);

		return v;
	}

	@Override
	protected void refreshView(Debug<ListItem> value)
	{
		// Only the spinner is updated here; the read-only text field is refreshed in updateView
		// instead.
		if (editor != null)
		{
			editor.setValue(value);
		}
	}

	public void setFont2(Font font)
	{
		getDisplayComponent().setFont(font);
	}

	@Override
	public Debug<ListItem> getSelectedValue()
	{
		return editor.getCurrentValue();
	}

	public Formatter getFormatter()
	{
		return getModel().getFormatter();
	}

	public Link getValidator()
	{
		return getModel().getValidator();
	}

	@Override
	protected Model getModel()
	{
		return model;
	}

	//===========================================
	//                Core Methods
	//===========================================

	void selectAllText()
	{
		if (editor != null)
		{
			editor.getEditor().selectAll();
		}
	}

	public void commit()
	{
		editor.commitText();
	}

	public void acceptValue(Debug<ListItem> value)
	{
		// Used as the spinner's write-back callback. A value the formatter rejects is dropped
		// without notice, so the stored value stays as it was.
		if (value.isValid(getFormatter()))
			storeValue(value);
	}

	/**
	 * Returns a non-editable text field when the setting is read-only, otherwise the
	 * NumberSpinner, creating either on first use.
	 */
	@Override
	public JComponent getComponent()
	{
		// On the first read-only call, the text field is built and returned before any spinner
		// exists. A later read-only call falls through, creates the spinner if it is still
		// missing, but still returns the text field.
		AccessLevel t = getAccessLevel();
		boolean readOnly = t == AccessLevel.READ_ONLY;

		if (readOnlyComponent == null && readOnly)
		{
			JTextField field = new JTextField();
			getModel().group.bindEditor(field);
			field.setEditable(false);
			readOnlyComponent = field;
			setupComponent(readOnlyComponent);
			return readOnlyComponent;
		}

		if (editor == null)
		{
			// The validator and the group are taken from the model, so the spinner checks input
			// against the same rules the model uses.
			editor = new NumberSpinner(getValidator(), getModel().group, this::getValue, this::acceptValue);

			if (t == AccessLevel.ENABLED)
			{
				// The drag listener is attached only when the editor is fully enabled; updateView
				// adds or removes it again when the access level changes.
				updateMouseHandler(true);
			}

			// The spinner is enabled only if both this setting and its group are ENABLED; either
			// one being lower disables it.
			editor.setEnabled(getAccessLevel() == AccessLevel.ENABLED && getModel().group.accessLevel == AccessLevel.ENABLED);
		}

		return readOnly ? readOnlyComponent : editor;
	}

	//===========================================
	//       	    updateView()
	//===========================================

	@Override
	@Deprecated
	protected void updateView(ValuePair3 valuePair)
	{		
		super.updateView(valuePair);

		AccessLevel t = getAccessLevel();

		// Any level other than READ_ONLY goes through the spinner, so getComponent must already
		// have created it before this runs.
		if (t != AccessLevel.READ_ONLY)
		{
			editor.updateEditorText();
			updateMouseHandler(t == AccessLevel.ENABLED);
			return;
		}

		if (readOnlyComponent != null)
		{
			String s;
			
			Debug<ListItem> d = get();
			
			// A null value shows the stored placeholder text instead of calling getText.
			if (d == null)
				s = strings[2];
			else
				s = d.getText(); 
			
			((JTextField) readOnlyComponent).setText(s);
			updateMouseHandler(false);
		}
	}

	//===========================================
	//              Resizing
	//===========================================

	private ResizeDragListener mouseHandler = null;
	
	/**
	 * Adds or removes the resize drag listener on the drag component.
	 */
	private void updateMouseHandler(boolean add)
	{
		// Without a drag component, neither adding nor removing the listener has any effect.
		if (dragComponent == null) return;
		
		if (add)
		{
			// This guard keeps the same listener from being registered twice. Removing it sets the
			// field back to null, so the next add creates a fresh ResizeDragListener.
			if (mouseHandler != null) return;

			mouseHandler = new ResizeDragListener(editor, dragComponent);
			dragComponent.addMouseListener(mouseHandler);
			dragComponent.addMouseMotionListener(mouseHandler);
		}
		else
		{
			if (mouseHandler == null) return;
			
			dragComponent.removeMouseListener(mouseHandler);
			dragComponent.removeMouseMotionListener(mouseHandler);
			mouseHandler = null;
		}
	}
	
	//===========================================
	//               getActions()
	//===========================================

	@Override
	public List<MenuEntry2> getActions()
	{
		List<MenuEntry2> actions = super.getActions();
		
		// The label combines a stored string with the definition's name. The action is added after
		// the inherited entries, so it appears last in the list.
		LocalizedString ls = new LocalizedString(strings[0], getModel().getDefinition().getName());
		ActionItem2 action = new ActionItem2(ls, true, strings[4],
		() ->
		{
			handleAction(1);
		});

		actions.add(action);
		return actions;
	}
}
