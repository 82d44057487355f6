/*
 * Edits a 3×3 matrix as three column vectors, one row per column, each with a combo box that ranks
 * the column against the others. The ranks live in one static SlotTable, so every instance of the
 * editor shares them. When a column is set through setValue, the stored matrix is re-aligned by
 * Projector.alignAxis using those ranks, and the other rows are then refreshed from the result.
 * Column indices 0 to 2 and the ordinals of Axis U, V and W are used interchangeably throughout.
 * The editor is its own Bindable: each row's PanelEditor reads and writes through getValue,
 * setValue and stateFor.
 */
package unnamed;

import geometry.Matrix3d;
import geometry.Normal;
import geometry.Transform;
import geometry.Vector3Ext;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jogamp.vecmath.Tuple3d;

public class Matrix3Editor extends BasePropertyEditor<Matrix3d> implements Bindable {
   /**
    * Holds PropertyType.MATRIX3 alone, and the constructor throws for any property of another
    * type.
    */
   private static final List<PropertyType> supportedTypes;
   JPanel panel;
   /**
    * Entry i selects the rank of column i. updateColumn indexes it both by axis ordinal and by the
    * swapped slot that SlotTable returns.
    */
   JComboBox<ChoiceValue>[] axisCombos;
   PanelEditor[] axisRows;
   private ColorLineOverlay model = null;
   /**
    * Set while a user's combo choice is being handled. updateColumn calls setSelectedIndex, which
    * makes Swing fire the listeners again, and this flag keeps onColumnChosen from re-entering
    * during that.
    */
   private final java.util.concurrent.atomic.AtomicBoolean choosing = new java.util.concurrent.atomic.AtomicBoolean();
   /**
    * Static, so a rank swap made in one editor is seen by every other Matrix3Editor.
    */
   private static SlotTable modeMapper;
   private static final String[] strings;

   static {
      // decodes the string table, stored as length-prefixed chunks in two parts
      String[] decoded = new String[22];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\f';
      int position = -1;
      int key = 39;
      boolean secondPart = false;
      while (true) {
         position++;
         char[] chars = data.substring(position, position + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 23;
                  break;
               case 1:
                  mask = 110;
                  break;
               case 2:
                  mask = 35;
                  break;
               case 3:
                  mask = 109;
                  break;
               case 4:
                  mask = 2;
                  break;
               case 5:
                  mask = 71;
                  break;
               default:
                  mask = 69;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         if ((position += chunkLength) < dataLength) {
            chunkLength = data.charAt(position);
            continue;
         }
         if (secondPart) {
            break;
         }
         data = "";
         dataLength = "".length();
         chunkLength = '\u0016';
         position = -1;
         key = 94;
         secondPart = true;
      }
      strings = decoded;

      // The type list and modeMapper are created after strings is filled. Nothing else in this
      // block depends on that order.
      supportedTypes = CollectionUtil.listOf(new PropertyType[]{PropertyType.MATRIX3});
      modeMapper = new SlotTable();
   }

   public JPanel getPanel() {
      return this.panel;
   }

   public String getTypeName() {
      return strings[21];
   }

   protected Matrix3Editor(PropertySpec property) {
      super(property);
      if (!supportedTypes.contains(property.getType())) {
         throw new IllegalArgumentException(strings[16]);
      }
      // Runs in the constructor so that model is set once the constructor returns. createComponent
      // passes model to each PanelEditor.
      this.ensureModel();
   }

   @Override
   protected JComponent createComponent() {
      this.panel = new JPanel();
      this.axisRows = new PanelEditor[3];
      this.axisCombos = new JComboBox[3];
      MigLayoutConfig rowLayout = new MigLayoutConfig(strings[14], strings[10], strings[3]);

      for (int column = 0; column < 3; column++) {
         JPanel row = new JPanel();
         row.setLayout(rowLayout.createLayout());
         PropertyKey axisKey;
         // If the accessor exposes any CoordSystem key, the rows bind to the CS_AXIS keys;
         // otherwise they bind to the Alignment axis keys.
         if (this.getAccessor().keys().anyMatch(k -> k instanceof CoordSystem)) {
            axisKey = column == 0 ? CoordSystem.CS_AXISX : (column == 1 ? CoordSystem.CS_AXISY : CoordSystem.CS_AXISZ);
         } else {
            axisKey = column == 0 ? Alignment.AXISX : (column == 1 ? Alignment.AXISY : Alignment.AXISZ);
         }

         String keyPrefix = strings[1];
         this.axisCombos[column] = new JComboBox<>();
         for (ChoiceValue choice : ChoiceValue.values()) {
            this.axisCombos[column].addItem(choice);
         }

         AccessLevel state = this.getAccessor().stateFor(axisKey, (Object) null);
         this.axisCombos[column].setEnabled(state == AccessLevel.ENABLED);
         // Each combo starts on the rank the shared mapper holds for that column, not on a default
         // value.
         this.axisCombos[column].setSelectedItem(modeMapper.getSlot(column));
         this.axisCombos[column].setToolTipText(LocalizedString.format(strings[2], new Object[0]));
         JLabel label = new JLabel(strings[4] + LocalizedString.format(keyPrefix + column, new Object[0]) + strings[19]);
         label.setToolTipText((new LocalizedString(keyPrefix + column)).child().toString());
         switch (column) {
            case 0:
               label.setForeground(Color.RED);
               break;
            case 1:
               label.setForeground(SwingStyles.adjustColor(Color.GREEN, ColorChannel.BLUE));
               break;
            default:
               label.setForeground(Color.BLUE);
         }

         row.add(label);
         row.add(this.axisCombos[column]);
         this.panel.add(row);
         // The setting takes this editor as its Bindable, so the row's value and enabled state
         // come back through getValue, setValue and stateFor for axisKey.
         BooleanSetting setting = new BooleanSetting(LocalizedString.empty, axisKey, this);
         this.axisRows[column] = new PanelEditor(setting, this.model, row);
         this.panel.add(this.axisRows[column].getComponent());
      }

      // Listeners are added only after all three combos exist, because each lambda indexes
      // axisCombos.
      this.addListeners();
      MigLayoutConfig panelLayout = new MigLayoutConfig(strings[17], strings[0], strings[11]);
      this.panel.setLayout(panelLayout.createLayout());
      return this.panel;
   }

   protected void addListeners() {
      this.axisCombos[0].addActionListener(e -> this.onColumnChosen(0));
      this.axisCombos[1].addActionListener(e -> this.onColumnChosen(1));
      this.axisCombos[2].addActionListener(e -> this.onColumnChosen(2));
   }

   /** The user picked a rank in a column's box: the column takes it, the column that had it takes the old one. */
   private void onColumnChosen(int column) {
      Object choice = this.axisCombos[column].getSelectedItem();
      // The flag is tried last, so it is taken only when the choice is a real change. A re-entrant
      // event then exits here instead of swapping a second time.
      if (!(choice instanceof ChoiceValue) || choice == modeMapper.getSlot(column) || !this.choosing.compareAndSet(false, true)) {
         return;
      }
      try {
         this.updateColumn(Axis.values()[column], (ChoiceValue) choice, true);
      } finally {
         this.choosing.set(false);
      }
   }

   /** Shows the column vector, given in the model's frame, in the column's row. */
   private void showColumn(int column, Vector3Ext vector) {
      // Goes through convertToEditor so the row gets its own value type, not the raw Vector3Ext.
      this.axisRows[column].setTypedValue(this.axisRows[column].convertToEditor(vector));
   }

   /** The column an axis key names, null for other keys. */
   private static Axis axisOf(PropertyKey key) {
      if (key == Alignment.AXISX || key == CoordSystem.CS_AXISX) {
         return Axis.U;
      }
      if (key == Alignment.AXISY || key == CoordSystem.CS_AXISY) {
         return Axis.V;
      }
      if (key == Alignment.AXISZ || key == CoordSystem.CS_AXISZ) {
         return Axis.W;
      }
      return null;
   }

   @Override
   public JPanel getComponent() {
      return (JPanel)super.getComponent();
   }

   @Override
   protected void applyState(ValuePair3 state) {
      super.applyState(state);
      // Re-reads the stored value after the base class has applied the state, so the display
      // follows the store.
      this.push(this.readValue());
   }

   Matrix3d validateValue(Matrix3d value) {
      // On null input it logs and returns null instead of flipping.
      if (value == null) {
         Log.Logs.error(new StringBuilder().append(this.getClass()).append("").append(this.getPropertyId())
               .append(strings[5]).append(value).toString());
         return null;
      }
      // For MATRIX3 the result is the matrix returned by flipColumns. Any other setting is logged
      // and returns the input unchanged.
      switch (this.getSettings()) {
         case MATRIX3:
            return TransformUtils.flipColumns(value, true);
         default:
            break;
      }
      Log.Logs.error(strings[12]);
      return value;
   }

   Matrix3d adjustValue(Matrix3d value) {
      switch (this.getSettings()) {
         case MATRIX3:
            return TransformUtils.flipColumns(value, true);
         default:
            break;
      }
      Log.Logs.error(strings[20]);
      return value;
   }

   @Override
   protected Matrix3d readValue() {
      Object stored = this.readStored();
      // A missing or non-matrix stored value becomes null.
      return stored instanceof Matrix3d ? (Matrix3d)stored : null;
   }

   @Override
   protected void apply(Matrix3d newValue) {
      for (int column = 0; column < 3; column++) {
         this.showColumn(column, MatrixConversions.columnVector(column, newValue));
      }
   }

   @Override
   public Matrix3d currentValue() {
      Matrix3d value = new Matrix3d();
      for (int column = 0; column < 3; column++) {
         // Column i of the result is taken from row i's point, so the matrix reflects what is on
         // screen rather than the stored value.
         value.setColumn(column, new Vector3Ext(this.axisRows[column].getComponent().getPoint()));
      }
      return value;
   }

   public void ensureModel() {
      if (this.model != null) {
         return;
      }
      Axis axis = Axis.U;
      this.model = new ColorLineOverlay(axis);
   }

   @Override
   public Stream<PropertyKey> keys() {
      // All Alignment constants come first, then all CoordSystem constants.
      return Stream.concat(Stream.of(Alignment.values()), Stream.of(CoordSystem.values()));
   }

   @Override
   public Object getValue(PropertyKey key) {
      Matrix3d value = this.validateValue(this.readValue());
      // This is the vector returned when the key matches no case below, after the error is logged.
      Vector3Ext column = new Vector3Ext();
      // The AXIS keys copy the matching column of the validated matrix into a new vector. The
      // PRECEDENCE keys return the column's rank from the shared mapper instead.
      Alignment alignment = key.asType(Alignment.class);
      if (alignment != null) {
         switch (alignment) {
            case AXISX:
               value.getColumn(0, column);
               return column;
            case AXISY:
               value.getColumn(1, column);
               return column;
            case AXISZ:
               value.getColumn(2, column);
               return column;
            case AXISX_PRECEDENCE:
               return this.getMode(Axis.U);
            case AXISY_PRECEDENCE:
               return this.getMode(Axis.V);
            case AXISZ_PRECEDENCE:
               return this.getMode(Axis.W);
            default:
               break;
         }
      }

      CoordSystem coordSystem = key.asType(CoordSystem.class);
      if (coordSystem != null) {
         switch (coordSystem) {
            case CS_AXISX:
               value.getColumn(0, column);
               return column;
            case CS_AXISY:
               value.getColumn(1, column);
               return column;
            case CS_AXISZ:
               value.getColumn(2, column);
               return column;
            default:
               break;
         }
      }

      Log.Logs.error(new StringBuilder(strings[15]).append(this.getClass().getSimpleName()).append(strings[13])
            .append(key).append("").toString());
      return column;
   }

   @Override
   public boolean setValue(PropertyKey key, Object value, boolean updateCombos) {
      Alignment alignment = key.asType(Alignment.class);
      if (alignment != null) {
         // The matrix is read before the switch, so ROTATION redisplays the stored value without
         // validating it.
         Matrix3d matrix = (Matrix3d)this.readStored();
         switch (alignment) {
            case AXISX:
            case AXISY:
            case AXISZ:
               // For example, AXISY with a Tuple3d maps to Axis.V, so applyValue refreshes rows 0
               // and 2 but leaves row 1 as the user typed it.
               if (value instanceof Tuple3d) {
                  Axis axis;
                  if (key == Alignment.AXISX) {
                     axis = Axis.U;
                  } else if (key == Alignment.AXISY) {
                     axis = Axis.V;
                  } else {
                     axis = Axis.W;
                  }
                  this.applyValue(axis, value, alignment, matrix);
                  return true;
               }
               Log.Logs.warn(MessageFormat.format(strings[9], key.getClass().getSimpleName()));
               // A value that is not a tuple is only warned about, and the call still reports
               // success. The CoordSystem branch below reports false for the same case.
               return true;
            case AXISX_PRECEDENCE:
               // The value is cast without a check, so a value of another type throws
               // ClassCastException.
               this.updateColumn(Axis.U, (ChoiceValue)value, updateCombos);
               return true;
            case AXISY_PRECEDENCE:
               this.updateColumn(Axis.V, (ChoiceValue)value, updateCombos);
               return true;
            case AXISZ_PRECEDENCE:
               this.updateColumn(Axis.W, (ChoiceValue)value, updateCombos);
               return true;
            case ROTATION:
               for (int column = 0; column < 3; column++) {
                  this.showColumn(column, MatrixConversions.columnVector(column, matrix));
               }
               return true;
            default:
               break;
         }
         // Alignment constants with no case here are rejected with false.
         Log.Logs.warn(MessageFormat.format(strings[18], key));
         return false;
      }

      CoordSystem coordSystem = key.asType(CoordSystem.class);
      if (coordSystem != null) {
         Matrix3d matrix = (Matrix3d)this.readStored();
         switch (coordSystem) {
            case CS_AXISX:
            case CS_AXISY:
            case CS_AXISZ:
               if (value instanceof Tuple3d) {
                  Axis axis;
                  if (key == CoordSystem.CS_AXISX) {
                     axis = Axis.U;
                  } else if (key == CoordSystem.CS_AXISY) {
                     axis = Axis.V;
                  } else {
                     axis = Axis.W;
                  }
                  // no alignment key here, so every row is refreshed
                  this.applyValue(axis, value, alignment, matrix);
                  return true;
               }
               Log.Logs.warn(MessageFormat.format(strings[7], key.getClass().getSimpleName()));
               return false;
            default:
               // CoordSystem constants other than the three axes are accepted as a no-op.
               return true;
         }
      }

      // Reached only for keys that are neither Alignment nor CoordSystem.
      Log.Logs.error(new StringBuilder(strings[6]).append(this.getClass().getSimpleName()).append(strings[8])
            .append(key).append("").toString());
      return false;
   }

   private void applyValue(Axis axis, Object value, PropertyKey changedKey, Matrix3d matrix) {
      // The stored matrix is validated, then loaded into a fresh Transform as its rotation.
      // alignAxis turns that rotation so the given axis points along value, with the shared ranks
      // deciding how the other axes adjust.
      Transform transform = new Transform();
      Matrix3d adjusted = this.validateValue(matrix);
      MatrixConversions.writeRotation(transform, adjusted);
      Normal direction = new Normal((Tuple3d)value);
      Projector.alignAxis(direction, axis, modeMapper.getSlots(), transform);
      MatrixConversions.readRotation(adjusted, transform);
      // The re-aligned matrix is stored before the rows are redrawn, so the refreshed rows show
      // the new stored value.
      this.store(adjusted);
      // refresh every row except the one that was just edited
      if (changedKey != Alignment.AXISX) {
         this.showColumn(0, MatrixConversions.columnVector(0, adjusted));
      }
      if (changedKey != Alignment.AXISY) {
         this.showColumn(1, MatrixConversions.columnVector(1, adjusted));
      }
      if (changedKey != Alignment.AXISZ) {
         this.showColumn(2, MatrixConversions.columnVector(2, adjusted));
      }
   }

   @Override
   public AccessLevel stateFor(PropertyKey key, Object value) {
      Axis axis = axisOf(key);
      AccessLevel state = this.getAccessor().stateFor(key, value);
      // A restriction from the accessor always wins over the rank rule.
      if (state != AccessLevel.ENABLED) {
         return state;
      }
      if (axis == null) {
         return AccessLevel.ENABLED;
      }
      // Only the rank of the key's column matters. For example, if column 2 holds TERTIARY, AXISZ
      // and CS_AXISZ are disabled while the other axis keys stay enabled.
      if (this.getMode(axis) == ChoiceValue.TERTIARY) {
         return AccessLevel.DISABLED;
      }
      return AccessLevel.ENABLED;
   }

   public ChoiceValue getMode(Axis axis) {
      return modeMapper.getSlotFor(axis);
   }

   private void updateColumn(Axis axis, ChoiceValue choice, boolean updateCombos) {
      // Gives the axis the chosen rank and returns the index of the column that held it before;
      // that column takes the axis's old rank.
      int swappedSlot = modeMapper.swapSlotFor(axis, choice);
      // When setValue passes false, only the shared mapper changes and the combos and rows are
      // left as they are.
      if (!updateCombos) {
         return;
      }
      // Each combo is set to the rank the mapper now holds. The listener this fires then sees
      // choice equal to the slot and returns early, even when the choosing flag is clear.
      this.axisCombos[swappedSlot].setSelectedIndex(modeMapper.getSlot(swappedSlot).ordinal());
      this.axisCombos[axis.ordinal()].setSelectedIndex(choice.ordinal());
      // Both affected rows have their state re-applied because their ranks, and so what stateFor
      // returns for them, have just changed.
      this.axisRows[swappedSlot].applyState((ValuePair3)null);
      this.axisRows[axis.ordinal()].applyState((ValuePair3)null);
   }
}
