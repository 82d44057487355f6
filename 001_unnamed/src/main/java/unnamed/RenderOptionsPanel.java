/*
 * Builds a panel of up to seven radio buttons for render and transform options, each one made by
 * ButtonFactory from a few entries of DEFAULT_ITEM_KEYS and wired to a RenderOptionsActions
 * handler. The constructor calls initialize, which runs the add methods in a fixed order; each
 * method either creates and adds its button or leaves the field null when the touch-screen flag,
 * compact context or a mode switch rules it out. Later, refreshSelection copies the mode states
 * from the context into the buttons and then calls updateTransformVisibility. That method enables
 * the translate and rotate buttons from the current selection's transform modes and shows the
 * matching TransformControl according to the overlay mode.
 */
package unnamed;

import annotations.Nullable2;

import java.util.List;

import javax.swing.JRadioButton;

public class RenderOptionsPanel extends ButtonPanelBase {

  private static final long serialVersionUID = 1L;
  private JRadioButton defaultModeButton;
  private JRadioButton secondModeButton;
  private JRadioButton thirdModeButton;
  private JRadioButton fourthModeButton;
  /**
   * Null whenever the context is compact or the touch-screen flag is set; every use below checks
   * for null first.
   */
  @Nullable2
  private JRadioButton settingsButton;
  @Nullable2
  private JRadioButton translateButton;
  @Nullable2
  private JRadioButton rotateButton;
  /**
   * Created together with translateButton and null exactly when it is null; it starts hidden and
   * is shown and attached only by updateTransformVisibility.
   */
  @Nullable2
  private TransformControl translateControl;
  @Nullable2
  private TransformControl rotateControl;
  /**
   * Filled once by the static block into a 30-slot array; each add method reads its own fixed set
   * of indices from it.
   */
  private static final String[] DEFAULT_ITEM_KEYS;

  // Decodes the packed item keys: two packed strings, each a sequence of
  // chunks whose length is given by the character that follows the previous chunk.
  static {
    String[] keys = new String[30];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // Length of the first chunk; the length of each later chunk is read from the packed string
    // itself.
    char chunkLength = '$';
    int pos = -1;
    int key = 28;
    boolean secondPart = false;
    while (true) {
      // pos starts at -1, so this step lands on the first chunk's start; on later passes it steps
      // over the length character that sits between chunks.
      pos++;
      String chunk = packed.substring(pos, pos + chunkLength);
      // count keeps running across both packed strings, so the second string's keys follow the
      // first string's keys in the array.
      keys[count++] = decode(chunk, key);
      // Moves pos past the chunk; if data remains, the character there gives the next chunk's
      // length.
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      // The first time a string runs out, the loop switches to the second string with its own key
      // and first length; the second time, the loop stops.
      if (secondPart)
        break;
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0013';
      pos = -1;
      key = 119;
      secondPart = true;
    }
    DEFAULT_ITEM_KEYS = keys;
  }


  /**
   * XORs each character with key XOR a mask that cycles through seven values by index modulo 7;
   * for example, index 9 gives 9 % 7 = 2, so it uses mask 26. The result is interned, so equal
   * keys share one String instance.
   */
  private static String decode(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 108;
          break;
        case 1:
          mask = 114;
          break;
        case 2:
          mask = 26;
          break;
        case 3:
          mask = 64;
          break;
        case 4:
          mask = 108;
          break;
        case 5:
          mask = 18;
          break;
        default:
          mask = 21;
          break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ mask));
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }


  /**
   * Field initializers run after super returns and before the constructor body calls initialize,
   * so the handler already exists when the listeners are wired.
   */
  private final RenderOptionsActions actionHandler = new RenderOptionsActions(this);

  RenderOptionsPanel(AppContext5 context, int size) {
    super(context, size);
    initialize();
  }


  
  
  /**
   * Returns null when the context is compact or the touch-screen flag is set, because
   * addTransformButton then creates no button.
   */
  @Nullable2
  public JRadioButton getTranslateButton() {
		return translateButton;
	}




	@Override
  public final boolean initialize() {
    // Each add call appends to this container, so this order sets the order of the buttons on
    // screen; the method always returns true.
    addFirstButton();
    addSecondButton();
    addThirdButton();
    addFourthButton();
    addSettingsButton();
    addTransformButton();
    addRotateButton();
    return true;
  }


  public void addFirstButton() {
    // On touch screens no button is created, and refreshSelection skips the null field.
    if (FeatureFlags2.TOUCH_SCREEN.isSet())
      defaultModeButton = null;
    else {
      List<String> EMPTY_CHOICES = ButtonFactory.toList(
          DEFAULT_ITEM_KEYS[22],
          DEFAULT_ITEM_KEYS[1],
          DEFAULT_ITEM_KEYS[7]);
      defaultModeButton = ButtonFactory.createRadioButton(
          LocalizedString.empty,
          EMPTY_CHOICES,
          getIcon(), null, null,
          new LocalizedString(DEFAULT_ITEM_KEYS[10]),
          getButtonSize(), null);
      // The listener only forwards the click; the handler decides what the mode change does.
      defaultModeButton.addActionListener(
          e -> actionHandler.onDefaultMode());
      this.add(defaultModeButton);
    }
  }


  public void addSecondButton() {
    if (FeatureFlags2.TOUCH_SCREEN.isSet())
      secondModeButton = null;
    else {
      List<String> SHOW_CHOICES = ButtonFactory.toList(
          DEFAULT_ITEM_KEYS[17],
          DEFAULT_ITEM_KEYS[13],
          DEFAULT_ITEM_KEYS[29]);
      secondModeButton = ButtonFactory.createRadioButton(
          LocalizedString.empty,
          SHOW_CHOICES,
          getIcon(), null, null,
          new LocalizedString(DEFAULT_ITEM_KEYS[4]),
          getButtonSize(), null);
      secondModeButton.addActionListener(
          e -> actionHandler.onSecondMode());
      this.add(secondModeButton);
    }
  }


  public void addThirdButton() {
    // isThirdButtonAllowed already tests the touch-screen flag, so the second test does not change
    // the result; the button needs extendedMode.
    if (isThirdButtonAllowed() && !FeatureFlags2.TOUCH_SCREEN.isSet()) {
      List<String> part_LIST = ButtonFactory.toList(
          DEFAULT_ITEM_KEYS[21],
          DEFAULT_ITEM_KEYS[26],
          DEFAULT_ITEM_KEYS[11],
          DEFAULT_ITEM_KEYS[28]);
      thirdModeButton = ButtonFactory.createRadioButton(
          LocalizedString.empty,
          part_LIST,
          getIcon(), null, null,
          new LocalizedString(DEFAULT_ITEM_KEYS[15]),
          getButtonSize(), null);
      thirdModeButton.addActionListener(
          e -> actionHandler.onThirdMode());
      this.add(thirdModeButton);
    }
    else
      thirdModeButton = null;
  }


  public void addFourthButton() {
    // Requires advancedMode. Visibility is taken from App.getContext().isShown() only at creation,
    // and refreshSelection does not change it later.
    if (AppContext3.advancedMode && !FeatureFlags2.TOUCH_SCREEN.isSet()) {
      List<String> VIEWS_CHOICES = ButtonFactory.toList(
          DEFAULT_ITEM_KEYS[12],
          DEFAULT_ITEM_KEYS[5],
          DEFAULT_ITEM_KEYS[2],
          DEFAULT_ITEM_KEYS[19]);
      fourthModeButton =
          ButtonFactory.createRadioButton(LocalizedString.empty,
              VIEWS_CHOICES,
              getIcon(), null, null,
              new LocalizedString(DEFAULT_ITEM_KEYS[0]),
              getButtonSize(), null);
      fourthModeButton.addActionListener(
          e -> actionHandler.onFourthMode());
      fourthModeButton
          .setVisible(App.getContext().isShown());
      this.add(fourthModeButton);
    }
    else
      fourthModeButton = null;
  }


  public void addSettingsButton() {
    // The settings, translate and rotate buttons share this condition, so all three are present
    // together or absent together.
    if (getContext().isCompact() ||
        FeatureFlags2.TOUCH_SCREEN.isSet()) {
      settingsButton = null;
    }
    else {
      List<String> VIEWS_CHOICES1 = ButtonFactory.toList(
          DEFAULT_ITEM_KEYS[14],
          DEFAULT_ITEM_KEYS[25],
          DEFAULT_ITEM_KEYS[6]);
      settingsButton =
          ButtonFactory.createRadioButton(LocalizedString.empty,
              VIEWS_CHOICES1,
              getIcon(),
              null, null,
              new LocalizedString(DEFAULT_ITEM_KEYS[24]),
              getButtonSize(), null);
      settingsButton.addActionListener(
          e -> actionHandler.onSettings());
      DimensionOverlay overlay =
          DimensionOverlay.getInstance();
      // The initial selection mirrors the overlay's flipped state, and refreshSelection reapplies
      // that state on each refresh.
      settingsButton.setSelected(overlay.getFlipped());
      this.add(settingsButton);
    }
  }


  public void addTransformButton() {
    if (getContext().isCompact() ||
        FeatureFlags2.TOUCH_SCREEN.isSet()) {
      translateButton = null;
      translateControl = null;
    }
    else {
      List<String> choices = ButtonFactory.toList(
          DEFAULT_ITEM_KEYS[27],
          DEFAULT_ITEM_KEYS[9],
          DEFAULT_ITEM_KEYS[8]);
      translateButton = ButtonFactory.createRadioButton(
          LocalizedString.empty,
          choices,
          getIcon(), null, null,
          new LocalizedString(DEFAULT_ITEM_KEYS[3]),
          getButtonSize(), null);
      translateButton
          .addActionListener(event -> actionHandler
              .onTranslate());
      // The control is not added to this panel here; it stays hidden until
      // updateTransformVisibility attaches it to the button.
      translateControl = new TransformControl(
          getContext(), TransformMode.TRANSLATE);
      translateControl.setVisible(false);
      this.add(translateButton);
    }
  }


  public void addRotateButton() {
    if (getContext().isCompact() ||
        FeatureFlags2.TOUCH_SCREEN.isSet()) {
      rotateButton = null;
      rotateControl = null;
    }
    else {
      List<String> choices = ButtonFactory.toList(
          DEFAULT_ITEM_KEYS[18],
          DEFAULT_ITEM_KEYS[16],
          DEFAULT_ITEM_KEYS[23]);
      rotateButton = ButtonFactory.createRadioButton(
          LocalizedString.empty,
          choices,
          getIcon(), null, null,
          new LocalizedString(DEFAULT_ITEM_KEYS[20]),
          getButtonSize(), null);
      rotateButton
          .addActionListener(event -> actionHandler
              .onRotate());
      rotateControl = new TransformControl(
          getContext(), TransformMode.ROTATE);
      rotateControl.setVisible(false);
      this.add(rotateButton);
    }
  }


  private boolean isThirdButtonAllowed() {
    return AppContext3.extendedMode &&
        !FeatureFlags2.TOUCH_SCREEN.isSet();
  }


  /** Applies the second mode option if its button is enabled,
   * then refreshes the button selection.
   * 
   * @param second the new state of the second mode */
  public void applyOption(boolean second) {
    // Does nothing while the button is disabled; passing a null label to refreshSelection skips
    // the lock-based enabling at its end.
    if (!secondModeButton.isEnabled())
      return;
    getContext().applyState(second);
    refreshSelection((String) null);
  }


  /**
   * Both buttons are created under the same condition, so this is true exactly when the panel is
   * neither compact nor in touch-screen mode.
   */
  private boolean bothTransformButtonsExist() {
    return translateButton != null &&
        rotateButton != null;
  }


  /** Update the button selection and enabled states. */
  public void refreshSelection(String label) {
    // Until the context is ready, no button state changes.
    if (!getContext().isReady())
      return;
    DimensionOverlay overlay =
        DimensionOverlay.getInstance();
    if (defaultModeButton != null)
      defaultModeButton
          .setSelected(getContext().isDefaultMode());
    if (secondModeButton != null) {
      secondModeButton
          .setSelected(getContext().isSecondMode());
      // Enabled only when the selection holds more than one item: a size of 1 disables it and a
      // size of 2 enables it.
      secondModeButton.setEnabled(
          getContext().getSelection().size() > 1);
    }
    if (thirdModeButton != null)
      thirdModeButton
          .setSelected(getContext().isThirdMode());
    if (fourthModeButton != null)
      fourthModeButton
          .setSelected(getContext().isFourthMode());
    if (settingsButton != null)
      settingsButton.setSelected(overlay.getFlipped());
    updateTransformVisibility();
    // With a non-null label, the enabled state is then replaced by !isLocked, which overrides the
    // selection-size rule above.
    if (label == null)
      return;
    if (secondModeButton != null)
      secondModeButton
          .setEnabled(!getContext().isLocked());
  }


  public void updateTransformVisibility() {
    int variant = ButtonPanelBase.getVariant();
    if (!bothTransformButtonsExist())
      return;
    DimensionOverlay overlay =
        DimensionOverlay.getInstance();
    ActiveModel current =
        SelectionManager.getCurrentSelection();
    // visible requires a current selection that has targets; without a selection, modes is an
    // empty array.
    boolean visible = current != null &&
        current.hasTargets();
    TransformMode[] modes = current != null ?
        current.getTransformModes() :
        new TransformMode[0];
    if (current != null)
      DebugFlags.logState();
    // With no targets or no modes, both buttons are cleared and disabled and both controls hidden;
    // with variant 0 that is the final state, otherwise the steps below still run.
    if (!visible || CollectionUtil.isEmpty(modes)) {
      translateButton.setSelected(false);
      translateButton.setEnabled(false);
      translateControl.setVisible(false);
      rotateButton.setSelected(false);
      rotateButton.setEnabled(false);
      rotateControl.setVisible(false);
      if (variant == 0)
        return;
    }

    // with a non-zero variant the first mode is handled before the bounds check
    int i = 0;
    // skipCheck lets the first pass run without the bounds test. The loop only enables buttons and
    // never disables them: with modes {ROTATE}, variant 0 enables only rotate, while a non-zero
    // variant enables translate too.
    boolean skipCheck = variant != 0;
    while (skipCheck || i < modes.length) {
      skipCheck = false;
      switch (modes[i]) {
        case TRANSLATE:
          translateButton.setEnabled(true);
          break;
        case ROTATE:
          rotateButton.setEnabled(true);
          if (variant != 0)
            translateButton.setEnabled(true);
          break;
        default:
          break;
      }
      i++;
    }

    boolean translateVisible = false;
    boolean rotateVisible = false;

    // The overlay mode chooses which control shows, and only when visible is true; a null overlay
    // leaves both hidden.
    if (overlay != null)
      switch (overlay.mode) {
        case TRANSLATE:
          translateVisible = visible;
          break;
        case ROTATE:
          rotateVisible = visible;
          if (variant != 0)
            translateVisible = visible;
          break;
        default:
          break;
      }

    // Selection and control visibility move together, and a control is attached to its button only
    // when it is about to be shown.
    translateButton.setSelected(translateVisible);
    if (translateVisible)
      translateControl.attach(translateButton);
    translateControl.setVisible(translateVisible);
    rotateButton.setSelected(rotateVisible);
    if (rotateVisible)
      rotateControl.attach(rotateButton);
    rotateControl.setVisible(rotateVisible);
  }
}
