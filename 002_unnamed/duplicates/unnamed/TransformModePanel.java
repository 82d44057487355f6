/*
 * Toolbar of radio buttons that toggle project display modes, snap, translate and rotate, and keep
 * their selected and enabled states in step with the project, the manipulator and the active
 * target. The constructor calls initialize, which creates the buttons in a fixed order. Each add
 * method leaves its field null when touch screens are supported or when its feature or project
 * condition fails, so refreshButtons checks each field and updateModeButtons runs only when both
 * translate and rotate exist. refreshButtons copies project state into the mode buttons, then
 * calls updateModeButtons. That method enables translate and rotate from the active target's
 * elements and selects them from the manipulator's mode.
 */
package unnamed;

import annotations.Nullable2;

import java.util.List;

import javax.swing.JRadioButton;

public class TransformModePanel extends BaseToolbar {
	private static final long serialVersionUID = 1L;

	/**
	 * Each button field is null when its add method chose not to create it.
	 */
	private JRadioButton fourthModeButton;
	@Nullable2
	private JRadioButton snapButton;
	private JRadioButton thirdModeButton;
	private JRadioButton firstModeButton;
	private JRadioButton secondModeButton;

	/**
	 * Paired with translateButton: created and hidden together with it, and shown only while
	 * translate is selected.
	 */
	@Nullable2
	private ModeIndicator translatePanel;
	@Nullable2
	private JRadioButton rotateButton;
	@Nullable2
	private ModeIndicator rotatePanel;

	@Nullable2
	private JRadioButton translateButton;

	@Nullable2
	public JRadioButton getTranslateButton() {
		return translateButton;
	}

	TransformModePanel(AppContext5 appContext, int projectIndex) {
		super(appContext, projectIndex);
		initialize();
	}

	@Override
	public final boolean initialize() {
		addFirstModeButton();
		addSecondModeButton();
		addThirdModeButton();
		addFourthModeButton();
		addSnapButton();
		addTranslateButton();
		addRotateButton();
		return true;
	}

	public void addFirstModeButton() {
		// On touch-screen devices the button is not created and the field stays null.
		if (Feature.TOUCH_SCREEN.isSupported()) {
			firstModeButton = null;
		} else {
			// These label entries go to the factory as a list, alongside the LocalizedMessage
			// built from labels[26].
			List comps = ButtonFactory.toList(new String[]{
					labels[20],
					labels[29],
					labels[11]
			});
			firstModeButton = ButtonFactory.createRadioButton(LocalizedMessage.EMPTY, comps, getStyle(),
					null, null, new LocalizedMessage(labels[26]), getButtonSize());
			firstModeButton.addActionListener(e -> {
				Differ.toggleFirstMode();
			});
			add(firstModeButton);
		}
	}

	public void addSecondModeButton() {
		if (Feature.TOUCH_SCREEN.isSupported()) {
			secondModeButton = null;
		} else {
			List comps = ButtonFactory.toList(new String[]{
					labels[0],
					labels[16],
					labels[17]
			});
			secondModeButton = ButtonFactory.createRadioButton(LocalizedMessage.EMPTY, comps, getStyle(),
					null, null, new LocalizedMessage(labels[3]), getButtonSize());
			secondModeButton.addActionListener(e -> {
				Differ.toggleSecondMode();
			});
			add(secondModeButton);
		}
	}

	public void addThirdModeButton() {
		// Created only when rotation is available and touch screens are not supported.
		if (isRotationAvailable() && !Feature.TOUCH_SCREEN.isSupported()) {
			List comps = ButtonFactory.toList(new String[]{
					labels[21],
					labels[18],
					labels[1],
					labels[10]
			});
			thirdModeButton = ButtonFactory.createRadioButton(LocalizedMessage.EMPTY, comps, getStyle(), null, null,
					new LocalizedMessage(labels[5]), getButtonSize());
			thirdModeButton.addActionListener(e -> {
				Differ.toggleThirdMode();
			});
			add(thirdModeButton);
		} else {
			thirdModeButton = null;
		}
	}

	public void addFourthModeButton() {
		if (AppContext2.fourthModeAvailable && !Feature.TOUCH_SCREEN.isSupported()) {
			List comps = ButtonFactory.toList(new String[]{
					labels[19],
					labels[28],
					labels[12],
					labels[25]
			});
			fourthModeButton = ButtonFactory.createRadioButton(LocalizedMessage.EMPTY, comps, getStyle(), null, null,
					new LocalizedMessage(labels[6]), getButtonSize());
			fourthModeButton.addActionListener(e -> {
				Differ.toggleFourthMode();
			});
			fourthModeButton.setVisible(AppContext4.getSettings().isVisible());
			add(fourthModeButton);
		} else {
			fourthModeButton = null;
		}
	}

	public void addSnapButton() {
		// Snap, translate and rotate are also skipped for limited projects.
		if (getProject().isLimited() || Feature.TOUCH_SCREEN.isSupported()) {
			snapButton = null;
		} else {
			List buttons = ButtonFactory.toList(new String[]{
					labels[24],
					labels[2],
					labels[27]
			});
			snapButton = ButtonFactory.createRadioButton(LocalizedMessage.EMPTY, buttons,
					getStyle(), null, null, new LocalizedMessage(labels[4]), getButtonSize());
			snapButton.addActionListener(e -> {
				Differ.toggleSnap();
			});
			Manipulator manipulator = Manipulator.getInstance();
			// The initial selection mirrors the manipulator's snap state; refreshButtons syncs it
			// again later.
			snapButton.setSelected(manipulator.isSnapEnabled());
			add(snapButton);
		}
	}

	public void addTranslateButton() {
		if (getProject().isLimited() || Feature.TOUCH_SCREEN.isSupported()) {
			translateButton = null;
			translatePanel = null;
		} else {
			List comps = ButtonFactory.toList(new String[]{
					labels[9],
					labels[7],
					labels[14]
			});
			translateButton = ButtonFactory.createRadioButton(LocalizedMessage.EMPTY, comps, getStyle(),
					null, null, new LocalizedMessage(labels[13]), getButtonSize());
			translateButton.addActionListener(e -> {
				Differ.toggleTranslate();
			});

			Project project = getProject();
			// Hidden until updateModeButtons finds translate selected.
			translatePanel = new ModeIndicator(project, Element2.TRANSLATE);
			translatePanel.setVisible(false);
			add(translateButton);
		}
	}

	public void addRotateButton() {
		if (getProject().isLimited() || Feature.TOUCH_SCREEN.isSupported()) {
			rotateButton = null;
			rotatePanel = null;
		} else {
			List comps = ButtonFactory.toList(new String[]{
					labels[8],
					labels[15],
					labels[23]
			});
			rotateButton = ButtonFactory.createRadioButton(LocalizedMessage.EMPTY, comps, getStyle(),
					null, null, new LocalizedMessage(labels[22]), getButtonSize());
			rotateButton.addActionListener(e -> {
				Differ.toggleRotate();
			});

			Project project = getProject();
			rotatePanel = new ModeIndicator(project, Element2.ROTATE);
			rotatePanel.setVisible(false);
			add(rotateButton);
		}
	}

	private boolean isRotationAvailable() {
		return AppContext2.rotationAvailable && !Feature.TOUCH_SCREEN.isSupported();
	}

	public void setPanelEnabled(boolean enabled) {
		// Does nothing unless the second mode button is enabled. Otherwise it activates or
		// deactivates the project and refreshes with a null event type, which skips the frozen
		// check at the end of refreshButtons.
		if (secondModeButton.isEnabled()) {
			Project project = getProject();
			project.activate(enabled);
			refreshButtons(null);
		}
	}

	private boolean hasBothModeButtons() {
		// The translate and rotate buttons and their panels are created or skipped together, so
		// this single check guards every use of all four in updateModeButtons.
		return translateButton != null && rotateButton != null;
	}

	public void refreshButtons(String eventType) {
		// For a non-editable project nothing is refreshed, and the buttons keep their previous
		// states.
		if (getProject().isEditable()) {
			Manipulator manipulator = Manipulator.getInstance();
			if (firstModeButton != null) {
				firstModeButton.setSelected(getProject().isDisplayed());
			}
			if (secondModeButton != null) {
				secondModeButton.setSelected(getProject().toggleUnlocked());
				Project project = getProject();
				ItemList layers = project.getTracks();
				// Enabled only when there is more than one track; with 1 track the button is
				// disabled.
				secondModeButton.setEnabled(layers.count() > 1);
			}
			if (thirdModeButton != null) {
				thirdModeButton.setSelected(getProject().getOrdinalMap());
			}
			if (fourthModeButton != null) {
				fourthModeButton.setSelected(getProject().isMirrored());
			}
			if (snapButton != null) {
				snapButton.setSelected(manipulator.isSnapEnabled());
			}

			updateModeButtons();
			// A non-null event type lets the frozen state override the track-count rule: a project
			// with 3 tracks that is frozen ends with the button disabled.
			if (eventType != null) {
				if (secondModeButton != null) {
					secondModeButton.setEnabled(!getProject().isFrozen());
				}
			}
		}
	}

	public void updateModeButtons() {
		// In expanded mode, rotation also drives the translate button, and the early return for an
		// invalid target is skipped.
		boolean leftMode = BaseToolbar.isExpanded();
		if (hasBothModeButtons()) {
			Manipulator manipulator = Manipulator.getInstance();
			ActiveTarget activeTarget = Registry2.getActiveTarget();
			boolean isTargetValid = activeTarget != null && activeTarget.isValid();
			Element2[] elements;
			if (activeTarget != null) {
				elements = activeTarget.getElements();
			} else {
				// An empty array lets the element loop below run with no effect when there is no
				// active target.
				elements = new Element2[0];
			}
			if (activeTarget != null) {
				DebugMode.dump();
			}
			// With no valid target or no elements, both buttons are cleared and disabled and both
			// panels hidden; outside expanded mode that is the final state.
			if (!isTargetValid || CollectionUtil.isEmpty(elements)) {
				translateButton.setSelected(false);
				translateButton.setEnabled(false);
				translatePanel.setVisible(false);
				rotateButton.setSelected(false);
				rotateButton.setEnabled(false);
				rotatePanel.setVisible(false);
				if (!leftMode) {
					return;
				}
			}

			// This loop only ever turns enabling on; a button whose element is absent keeps its
			// earlier enabled state unless the block above disabled it.
			for (Element2 element2 : elements) {
				switch (element2) {
					case TRANSLATE:
						translateButton.setEnabled(true);
						break;

					case ROTATE:
						rotateButton.setEnabled(true);
						if (leftMode) {
							translateButton.setEnabled(true);
						}
						break;
				}
			}

			boolean shouldTranslate = false;
			boolean shouldRotate = false;

			if (manipulator != null) {
				// Modes other than TRANSLATE and ROTATE leave both flags false and so deselect
				// both buttons. For example, mode ROTATE with a valid target selects both buttons
				// when expanded and only rotate otherwise.
				switch (manipulator.mode) {
					case TRANSLATE:
						shouldTranslate = isTargetValid;
						break;

					case ROTATE:
						shouldRotate = isTargetValid;
						if (leftMode) {
							shouldTranslate = isTargetValid;
						}
						break;
				}
			}
			translateButton.setSelected(shouldTranslate);
			if (shouldTranslate) {
				// The panel is given its button before it is made visible.
				translatePanel.select(translateButton);
			}
			translatePanel.setVisible(shouldTranslate);
			rotateButton.setSelected(shouldRotate);
			if (shouldRotate) {
				rotatePanel.select(rotateButton);
			}
			rotatePanel.setVisible(shouldRotate);
		}
	}

	/**
	 * Lazily built table from Element2 ordinals to small codes; volatile, so a map written by one
	 * thread is seen complete by others.
	 */
	private static volatile int[] enumOrdinalMap;
	/**
	 * Strings indexed by the add methods; filled once by the static initializer into 30 slots.
	 */
	private static final String[] labels;

	/**
	 * Returns the cached map, or builds one mapping TRANSLATE to 1, ROTATE to 2, DEFAULT to 3 and
	 * every other ordinal to 0. Each entry has its own NoSuchFieldError catch, so a constant
	 * missing at run time leaves its slot at 0 instead of failing the whole build.
	 */
	static int[] getEnumOrdinalMap() {
		try {
			int[] cached = enumOrdinalMap;

			if (null != cached) {
				return cached;
			}
		} catch (NoSuchFieldError error) {
			// rethrowError returns its argument, so this throws the same error it caught.
			throw rethrowError(error);
		}

		int[] map = new int[Element2.values().length];

		try {
			map[Element2.DEFAULT.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			map[Element2.ROTATE.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			map[Element2.TRANSLATE.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}

		enumOrdinalMap = map;
		return map;
	}

	private static NoSuchFieldError rethrowError(NoSuchFieldError error) {
		return error;
	}

	// Builds the label table from the encoded chunks
	static {
		// Reads each encoded string as a series of chunks, each preceded by one character that
		// gives the chunk's length. Each chunk is decoded and appended to decoded in order.
		String[] decoded = new String[30];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\f';
		int position = -1;
		outer: while (true) {
			int key = 1;
			position++;
			// position is first advanced past the length character, and then chunkLength
			// characters are cut out as the chunk.
			String chunk = encoded.substring(position, position + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int chunkKey = key;
				boolean checkDone = charCount > 1;
				while (true) {
					if (checkDone) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							// Phase -1 handles the first encoded string with key 1. When that
							// string runs out, the second string is set up with key 94, a starting
							// chunk length of 22 and phase 0. When the second string runs out,
							// labels is assigned and the outer loop ends.
							switch (phase) {
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										break;
									}
									labels = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										continue outer;
									}
									encoded = "";
									encodedLength = ""
											.length();
									chunkLength = '\u0016';
									position = -1;
									break;
							}
							key = 94;
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							phase = 0;
							break;
						}
						checkDone = false;
						continue;
					}
					int keyValue = chunkKey;
					char[] target = chars;
					int targetIndex = index;
					while (true) {
						char current = target[targetIndex];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 50;
								break;
							case 1:
								mask = 11;
								break;
							case 2:
								mask = 41;
								break;
							case 3:
								mask = 125;
								break;
							case 4:
								mask = 94;
								break;
							case 5:
								mask = 119;
								break;
							default:
								mask = 13;
								break;
						}
						// Each character is XORed with the chunk key combined with a mask from a
						// 7-entry cycle by index, the same scheme as the RoundedToolTip
						// initializer but with different masks.
						target[targetIndex] = (char) (current ^ (keyValue ^ mask));
						index++;
						// chunkKey is 1 or 94, never 0, so each pass handles one character and
						// then sets checkDone to test for the end of the chunk.
						if (chunkKey != 0) {
							checkDone = true;
							break;
						}
						keyValue = chunkKey;
						target = chars;
						targetIndex = chunkKey;
					}
				}
			}
		}
	}
}
