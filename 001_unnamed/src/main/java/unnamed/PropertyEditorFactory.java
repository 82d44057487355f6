/*
 * Builds Swing property editors and their surrounding panels and labels for settings. createEditor
 * first asks the factory set through setEditorFactory and falls back to a switch on the setting's
 * PropertyType. parseSettings turns raw setting strings into three parallel collections keyed by
 * label. Labels, layout and messages use the strings table, which the static initializer fills
 * before the descriptor field is built, because static initialization runs in textual order.
 */
package unnamed;

import java.awt.Font;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class PropertyEditorFactory {

  private static Function<BooleanSetting, BasePropertyEditor<?>> editorFactory;

  private static final String[] strings;

  static {
    String[] decoded = new String[12];
    // The first call returns how many entries it wrote, so the second call appends after them in
    // the same twelve-slot array.
    int count = decodeBlob("", '\b', 30, decoded, 0);
    decodeBlob("", '\u001c', 17, decoded, count);
    strings = decoded;
  }

  // Unpacks the length-prefixed entries of a blob; the first entry's length is passed in.
  private static int decodeBlob(String packed, int length, int key, String[] out, int count) {
    int pos = 0;
    while (true) {
      // Each entry is read as the next length characters, starting at pos.
      char[] chars = packed.substring(pos, pos + length).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int mask;
        // The mask repeats every seven characters, so it depends only on the character's position
        // within its entry.
        switch (j % 7) {
          case 0:
            mask = 69;
            break;
          case 1:
            mask = 86;
            break;
          case 2:
            mask = 65;
            break;
          case 3:
            mask = 120;
            break;
          case 4:
            mask = 88;
            break;
          case 5:
            mask = 70;
            break;
          default:
            mask = 24;
            break;
        }
        // Each character is XORed with key combined with the positional mask.
        chars[j] = (char) (chars[j] ^ (key ^ mask));
      }
      out[count++] = new String(chars).intern();
      pos += length;
      if (pos >= packed.length()) {
        return count;
      }
      // Every entry after the first is preceded by one character whose numeric value is that
      // entry's length.
      length = packed.charAt(pos);
      pos++;
    }
  }

  public static void setEditorFactory(Function<BooleanSetting, BasePropertyEditor<?>> editorFactory) {
    PropertyEditorFactory.editorFactory = editorFactory;
  }

  /**
   * The panel argument only decides whether the current selection is fetched; for a null panel the
   * result is null.
   */
  private static Entity2 nullableValue(BasePanel panel) {
    Entity2 entity2 = null;
    if (panel != null) {
      entity2 = SelectionManager.getCurrentSelectedItem();
    }
    return entity2;
  }

  // Returns false if any of the named methods of base is not overridden by subclass.
  public static <T> boolean isSafeOverride(Class<T> base, Class<? extends T> subclass, String... whitelist){
    try {
      for (Method m: base.getMethods()){
        String name = m.getName();
        Class<?>[] cls = m.getParameterTypes();
        for (String key: whitelist){
          // getMethod also finds inherited public methods, so when the declaring class found
          // through the subclass matches the base method's, the subclass just inherits that
          // implementation. The lookup uses the name remapped by NameResolver.
          if (name.equals(key) && subclass.getMethod(NameResolver.remapMethod(name, subclass, cls), cls).getDeclaringClass() == m.getDeclaringClass()){
            return false;
          }
        }
      }
    } catch (NoSuchMethodException | SecurityException ex){
      // A method the subclass lookup cannot find, or a security failure during reflection, also
      // counts as unsafe.
      return false;
    }
    return true;
  }

  static BasePropertyEditor<?> createEditor(BooleanSetting model) {
    PropertyType type = model.getType();
    BasePropertyEditor<?> editor = null;
    // A registered factory takes priority, but a null result from it falls through to the built-in
    // choice by type.
    if (editorFactory != null && (editor = editorFactory.apply(model)) != null)
      return editor;
    switch (type) {
      case BOOLEAN:
        return new BooleanEditor(model);
      case LENGTH:
      case SURFACE:
      case VOLUME:
      case ANGLE:
      case TIME:
      case INTEGER:
      case SCALE:
      case PERCENTAGE:
      case PIPE_DIAM:
        return new ValueTextEditor(model);
      case DIRECTION3:
      case DIRECTION3_INVARIANT:
        return new PanelEditor(model, new ColorLineOverlay(Axis.W), null);
      // The three list types cast the model to ContextItem, so a setting of these types that is
      // not a ContextItem throws ClassCastException.
      case PROVIDER_LIST:
        return new CampaignTableView((ContextItem) model);
      case VERTEX_LIST:
        return new VertexTableView((ContextItem) model);
      case CAMPAIGN_LIST:
        return new TableEditor((ContextItem) model);
      case MATRIX3:
      case MATRIX4:
        return new Matrix3Editor(model);
      case POSITION3:
      case DISPLACEMENT3:
      case ANGLE3:
      case POSITION3_INVARIANT:
      case DISPLACEMENT3_INVARIANT:
      case ANGLE3_INVARIANT:
      case DISPLACEMENT3_LITERAL:
      case DISPLACEMENT2_LITERAL:
      case TUPLE2_LITERAL:
      case TUPLE2_INT:
        return new ClipboardPropertyEditor(model);
      case GENERIC_LIST:
        return new ListPropertyEditor<>(model);
      case STRING:
      case STRING_MULTILINE:
      case STRING_LOG:
      case HYPERPATH:
      case PATH:
      case FOLDER_PATH:
        return new ValueTextEditor(model);
      case EMPTY:
        return new EmptyEditor(model);
    }
    // Only a type not handled above reaches here; the error is logged and the caller gets null
    // instead of an editor.
    Log.Logs.error(strings[6] + model.getName() + " " + type + strings[8] + model.getValue().toString().getClass().getSimpleName());
    return null;
  }

  public static void parseSettings(String[] values, ConfigMap entries, ConfigMap extra, List<String> list) {
    // All three output collections are cleared first, so anything they held before is discarded
    // even if no entry parses.
    entries.clear();
    extra.clear();
    list.clear();

    for (String value : values){
      String label = null;
      String data = null;
      String units = null;
      boolean essential = false;

      value = value.replace("\t","").trim();
      String[] parts = value.split("");
      for (String str : parts) {
        String[] split = str.trim().split("");
        // Pieces without at least a key and a value are ignored.
        if (split.length < 2) continue;
        String key = split[0].trim();
        StringBuilder builder = new StringBuilder(split[1]);
        // Any pieces past the second are appended to the second, so the value keeps everything
        // that followed the key.
        for (int k = 2; k < split.length; k++) {
          builder.append("" + split[k]);
        }
        String str1 = builder.toString().trim();
        if (key.equals(strings[11])) {
          label = str1;
        } else if (key.equals(strings[1])) {
          data = str1;
        } else if (key.equals(strings[3])) {
          units = str1;
        } else if (key.equals(strings[0])) {
          // essential stays false unless the value matches strings[5], ignoring case.
          essential = strings[5].equalsIgnoreCase(str1);
        }
      }

      // An entry is kept only when label, data and units were all found. A later key in the same
      // string overwrites an earlier one.
      if (label != null && data != null && units != null){
        entries.putWithExtra(label, data, essential);
        extra.put(label, units);
        list.add(label);
      }
    }
  }

  public static JLabel createLabel(String label) {
    JLabel jLabel = new JLabel(label);
    Font defaultFont = jLabel.getFont();
    jLabel.setHorizontalAlignment(SwingConstants.LEFT);
    // The font is plain, from the family in the strings table, and one point smaller than the
    // label's default font.
    jLabel.setFont(new Font(strings[9], Font.PLAIN, defaultFont.getSize()-1));
    return jLabel;
  }

  public static final MigLayoutConfig descriptor = new MigLayoutConfig(strings[10], PropertyEditorFactory.strings[7], PropertyEditorFactory.strings[2]);


  public static ClipboardGuard createTableSpec(){
    return (new ClipboardGuard(null, null, null, NumberSpinner.class, 4, null));
  }

  /**
   * When the context supplies no component, a label naming its handler is shown instead and its
   * text is logged at debug level.
   */
  public static JComponent createComponent(ToolContext2 context2){
    JComponent input = context2.getComponent();
    if (input == null) {
      input = new JLabel(strings[4]+context2.getHandler());
      Log.Logs.debug(((JLabel) input).getText());
    }
    return input;
  }

  public static JComponent createPanel(ToolContext2[] panelContent) {
    JPanel panel = new JPanel();
    EmptyBorder eb = new EmptyBorder(5,5,5,5);
    EtchedBorder eb0 = new EtchedBorder();
    // The etched border is outside, with five pixels of empty padding inside it.
    CompoundBorder cb = new CompoundBorder(eb0,eb);
    panel.setLayout(descriptor.createLayout());
    panel.setBorder(cb);
    panel.setOpaque(true);
    panel.setVisible(true);
    for (ToolContext2 context : panelContent){
      // Null contexts are skipped, so the panel may hold fewer components than the array has
      // entries.
      if (context != null) panel.add(createComponent(context));
    }
    return panel;
  }

}
