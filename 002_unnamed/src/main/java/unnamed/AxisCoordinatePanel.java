/*
 * Edits a 3x3 matrix property as three axis rows, each with a precedence combo box and a direction
 * editor for one matrix column. The stored value is read with fetchValue and pushed to the rows.
 * Setting an axis vector runs applyTransform, which rebuilds the matrix under the current
 * precedence slots, commits it and refreshes the other rows. Precedence changes swap slots in the
 * static axisMapping, which every panel instance shares, and can refresh the affected combos and
 * rows. The static initializer fills STRINGS, supportedTypes and axisMapping before any instance
 * exists.
 */
package unnamed;

import geometry.Vector3dExt;
import geometry.Vector3fExt;
import geometry.Matrix3f;
import geometry.Transform;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.Logger;
import org.jogamp.vecmath.Tuple3d;

/**
 * Allow the user to choose the precedence of the XYZ axis directions
 */
public class AxisCoordinatePanel extends ValueBinding<Matrix3f> implements Context3 {
   /**
    * Holds only PropertyType.MATRIX3, set in the static initializer; the constructor rejects every
    * other property type.
    */
   private static final List<PropertyType> supportedTypes;

	JPanel mainPanel;
	/**
	 * One combo per axis, index 0, 1, 2 for X, Y, Z; null until createComponent runs.
	 */
	JComboBox<AxisPrecedence>[] comboBoxes;
	/**
	 * Parallel to comboBoxes: row i edits column i of the matrix as a direction vector.
	 */
	DirectionPropertyEditor[] axisRows;

   /**
    * Set once by initContext and passed to each DirectionPropertyEditor; later initContext calls
    * leave it unchanged.
    */
   private EditorOptions editorOptions = null;

   /**
    * Static, so the precedence order is shared by every panel instance rather than kept per panel.
    */
   private static AxisMapping axisMapping;

   /** The observers of the panel's properties, by key. */
   private final ObserverRegistry observers = new ObserverRegistry();

   @Override
   public void addObserver(PropertyKey key, java.util.Observer observer) {
      observers.addObserver3(key, observer);
   }

   @Override
   public void removeObserver(PropertyKey key, java.util.Observer observer) {
      observers.removeObserver(key, observer);
   }

   public JPanel getMainPanel() {
		return mainPanel;
	}

   @Override
   public String getTitle() {
		return STRINGS[6];
	}

   /**
    * The type check runs after super(context); an unsupported type throws IllegalArgumentException
    * before initContext creates editorOptions.
    */
   protected AxisCoordinatePanel(ControlContext context) {
		super(context);
      if (!supportedTypes.contains(context.getPropertyType()))
         throw new IllegalArgumentException(STRINGS[9]);
		initContext();
	}

   @SuppressWarnings("unchecked")
	@Override
   protected JComponent createComponent() {
      mainPanel = new JPanel();
		axisRows = new DirectionPropertyEditor[3];
		comboBoxes = new JComboBox[3];

		MigLayoutSpec layoutSpec = new MigLayoutSpec(STRINGS[4], STRINGS[10], STRINGS[19]);
      for (int i = 0; i < 3; i++) {
			JPanel linePanel = new JPanel();
			linePanel.setLayout(layoutSpec.createLayout());

			final PropertyKey key;
			if (getModel() instanceof EditableItem) {
				key = i == 0 ? CoordinateSystem.CS_AXISX : i == 1 ? CoordinateSystem.CS_AXISY
						: CoordinateSystem.CS_AXISZ;
			}
			else {
				key = i == 0 ? Anchor.AXISX : i == 1 ? Anchor.AXISY : Anchor.AXISZ;
			}
         String nameBase = STRINGS[3];

			comboBoxes[i] = new JComboBox<>();
         for (AxisPrecedence ap : AxisPrecedence.values()) {
				comboBoxes[i].addItem(ap);
			}

         // A combo is editable only when the model reports the key as ENABLED for a null person;
         // any other state disables it.
         ComponentState2 effictiveMode = getModel().getAvailability(key, null);
			comboBoxes[i].setEnabled(effictiveMode == ComponentState2.ENABLED);
			// Preselects the precedence held by the shared mapping for slot i.
			comboBoxes[i].setSelectedItem(axisMapping.getSlot(i));
			comboBoxes[i].setToolTipText(LocalizedMessage.format(STRINGS[15]));
			// The localized key is nameBase with the row index appended, so row 1 uses nameBase +
			// "1".
			JLabel label = new JLabel(STRINGS[20] + LocalizedMessage.format(nameBase + i) + STRINGS[13]);
			label.setToolTipText(new LocalizedMessage(nameBase + i).getDefault().toString());

			// 设置各个label的前景色，按XYZ顺序显示为红绿蓝3原色
			switch (i) {
            case 0:
					label.setForeground(Color.RED);
					break;
            case 1:
					label.setForeground(UiStyles.deriveColor(Color.GREEN, ColorChannel.BLUE));
					break;
            default:
					label.setForeground(Color.BLUE);
					break;
			}
			linePanel.add(label);
			linePanel.add(comboBoxes[i]);

			// 添加每一行
			mainPanel.add(linePanel);

         // The binding gets this panel as its context, so the row editor reads and writes through
         // this class.
         AxisBinding binding = new AxisBinding(LocalizedMessage.EMPTY, key, this);
			axisRows[i] = new DirectionPropertyEditor(binding, editorOptions, linePanel);
			mainPanel.add(axisRows[i].getComponent());
		}

		addComboListeners();

		MigLayoutSpec editorSpec = new MigLayoutSpec(STRINGS[11], STRINGS[5], STRINGS[17]);
		mainPanel.setLayout(editorSpec.createLayout());

		return mainPanel;
	}

	protected void addComboListeners() {
		comboBoxes[0].addActionListener(new AxisXSelectionListener(this));
		comboBoxes[1].addActionListener(new AxisYSelectionListener(this));
		comboBoxes[2].addActionListener(new AxisZSelectionListener(this));
	}

	@Override
   public JPanel getComponent() {
		return (JPanel) super.getComponent();
	}

	@Override
   protected void updateState(final Binding4 context) {
		super.updateState(context);
		// Re-reads the stored property after the base refresh; a missing or non-Matrix3f property
		// passes null on to setValue.
		setValue(fetchValue());
	}

	@Override
   Matrix3f toModelValue(Matrix3f value) {
		if (value == null) {
			Log.LOGGER.error(getClass() + "" + getProperty()
               + STRINGS[16] + value);
			return null;
		}
      switch (getValueType()) {
         case MATRIX3:
            return TransformUtil.rotateColumns3f(value, true);
      }
		Log.LOGGER.error(STRINGS[14]);
		return value;
	}

	@Override
   Matrix3f toPropertyValue(Matrix3f value) {
      switch (getValueType()) {
         case MATRIX3:
            return TransformUtil.rotateColumns3f(value, true);
      }
		Log.LOGGER.error(STRINGS[7]);
		return value;
	}

	@Override
   protected Matrix3f fetchValue() {
		Object recovered = readProperty();
		if (recovered instanceof Matrix3f)
			return (Matrix3f) recovered;
		return null;
	}

	@Override
   public void applyValue(Matrix3f matrix) {
		for (int i = 0; i < 3; i++) {
         // transformFor derives row i's vector from the matrix; convertForEditor then adapts it to
         // the editor's own value form.
         Vector3dExt vec = CoordTransform.transformFor(i, matrix);
			axisRows[i].setTypedValue(axisRows[i].convertForEditor(vec));
		}
   } // end applyValue()

   /**
     * {@inheritDoc}
     */
	@Override
	public Matrix3f currentValue() {
		Matrix3f matrix = new Matrix3f();
      for (int i = 0; i < 3; i++) {
			// Columns are built from the rows' current points, so this reflects what the editors
			// show, not the stored property.
			matrix.setColumn(i, new Vector3fExt(axisRows[i].getComponent().getPoint()));
		}
		return matrix;
	} // end currentValue()


	public void initContext() {
		if (editorOptions != null)
			return;
      // Options are always built for AxisIndex.U.
      AxisIndex index = AxisIndex.U;
      editorOptions = new EditorOptions(index);
	} // end initContext()


   /**
     * {@inheritDoc}
     */
	@Override
	public Stream<PropertyKey> getAxes() {
		// Anchor keys come before CoordinateSystem keys in the stream.
		return Stream.concat(Stream.of(Anchor.values()), Stream.of(CoordinateSystem.values()));
	}

   /**
     * Return the value of the input property key.
     */
	@Override
	public Object getValue(PropertyKey key) {
		// Axis keys return the matching column of the converted matrix (X to 0, Y to 1, Z to 2);
		// precedence keys return the shared mapping's slot for U, V or W. Unmatched keys are
		// logged and get the untouched result vector.
		Matrix3f matrix = toModelValue(fetchValue());

      Vector3fExt result = new Vector3fExt();

		// Case 1:
		Anchor anchorKey = key.as(Anchor.class);
		if (anchorKey != null) {
			switch (anchorKey) {

            case AXISX:
					matrix.getColumn(0, result);
					return result;

            case AXISY:
					matrix.getColumn(1, result);
					return result;

            case AXISZ:
					matrix.getColumn(2, result);
					return result;

            case AXISX_PRECEDENCE:
					return getOrder(AxisIndex.U);

            case AXISY_PRECEDENCE:
					return getOrder(AxisIndex.V);

            case AXISZ_PRECEDENCE:
					return getOrder(AxisIndex.W);

				}
		}

		// Case 2:
		CoordinateSystem cs = key.as(CoordinateSystem.class);
		if (cs != null) {
			switch (cs) {

            case CS_AXISX:
					matrix.getColumn(0, result);
					return result;

            case CS_AXISY:
					matrix.getColumn(1, result);
					return result;

            case CS_AXISZ:
					matrix.getColumn(2, result);
					return result;

			}
		}

		// Neither case matches
      Logger logger = Log.LOGGER;
      logger.error(STRINGS[2] + getClass().getSimpleName() + STRINGS[0] + key + "");

		return result;
	} // end getValue()


   /**
     * {@inheritDoc}
    * <p>
    * <b> Input value must be of type appropriate for the input {@link PropertyKey}, the
    * following scenarios are supported:</b>
    * <ul>
    * <li>{@link Anchor#AXISX_PRECEDENCE}, {@link Anchor#AXISY_PRECEDENCE} and {@link
    * Anchor#AXISZ_PRECEDENCE}: Expects an input of type {@link AxisPrecedence}. Sets the
    * order in the underlying {@link AxisMapping}.</li>
    * <li>{@link Anchor#AXISX}, {@link Anchor#AXISY} and {@link Anchor#AXISZ}: Expects an
    * input of a subclass of type {@link org.jogamp.vecmath.Tuple3d}. Uses the input value to
    * reset the direction axes vectors</li>
    * <li>{@link Anchor#ROTATION}: Refreshes the direction axes from the stored matrix.</li>
    * </ul>
    */
   @SuppressWarnings("incomplete-switch")
	@Override
   public boolean setValue(PropertyKey key, Object value, boolean isTransaction) {
		// The Anchor branch casts the stored property to Matrix3f and precedence values to
		// AxisPrecedence without checks.
		Anchor anchor = key.as(Anchor.class);
		if (anchor != null) {
			Matrix3f matrix = (Matrix3f) readProperty();
			switch (anchor) {
            case AXISX_PRECEDENCE:
					// isTransaction decides whether combos and rows are refreshed after the
					// mapping changes.
					updateSelection(AxisIndex.U, (AxisPrecedence) value, isTransaction);
					return true;
            case AXISY_PRECEDENCE:
					updateSelection(AxisIndex.V, (AxisPrecedence) value, isTransaction);
					return true;
            case AXISZ_PRECEDENCE:
					updateSelection(AxisIndex.W, (AxisPrecedence) value, isTransaction);
					return true;
            // ROTATION ignores value and reloads all three rows from the stored matrix.
            case ROTATION:
               // Refresh every axis row from the stored matrix
               for (int i = 0; i < 3; i++) {
                  axisRows[i].setVector(CoordTransform.transformFor(i, matrix));
               }
               return true;
            case AXISX:
            case AXISY:
            case AXISZ:
               // In this case, the stored vectors are changed.
               if (!(value instanceof Tuple3d)) {
						Log.LOGGER.warn(MessageFormat.format(STRINGS[12],
                        key.getClass().getSimpleName()));
						return true;
               }
               AxisIndex index = (key == Anchor.AXISX ? AxisIndex.U
                     : key == Anchor.AXISY ? AxisIndex.V : AxisIndex.W);
               // anchor is passed as the key so applyTransform can skip refreshing the row being
               // edited.
               applyTransform(index, value, anchor, matrix);
					return true;
			}
			Log.LOGGER.warn(MessageFormat.format(STRINGS[21], key));
			return false;
		}
		// Not an anchor key: could it be a CS key?
		CoordinateSystem cs = key.as(CoordinateSystem.class);
		if (cs != null) {
			Matrix3f matrix = (Matrix3f) readProperty();
      switch (cs) {
               case CS_AXISX:
               case CS_AXISY:
               case CS_AXISZ:
                  // In this case, the stored vectors are changed.
                  if (!(value instanceof Tuple3d)) {
                     Log.LOGGER.warn(MessageFormat.format(STRINGS[1],
                           key.getClass().getSimpleName()));
                     return false;
                  }
                  AxisIndex index = (key == CoordinateSystem.CS_AXISX ? AxisIndex.U
                        : key == CoordinateSystem.CS_AXISY ? AxisIndex.V : AxisIndex.W);
                  // In this branch anchor is null, so none of applyTransform's key checks match
                  // and all three rows are refreshed.
                  applyTransform(index, value, anchor, matrix);
                  return true;
            }
            // CoordinateSystem keys other than the three axes are accepted with true and change
            // nothing.
            return true;
         }
      Logger logger = Log.LOGGER; // Unknown type: log and skip ...
      String[] strings = STRINGS;
      logger.error(strings[18] + getClass().getSimpleName() //
            + strings[8] + key + "");
      // Keys that are neither Anchor nor CoordinateSystem are logged and rejected.
      return false;
   }

		/**
		 * See {@link #setValue(PropertyKey, Object, boolean)} in this class.
		 */
   private void applyTransform(AxisIndex index, Object value, PropertyKey key,
         Matrix3f initial) {
      Transform transform = new Transform();

      // The stored matrix is converted to model form, copied into a Transform, changed by the new
      // axis under the current precedence slots, read back and committed.
      Matrix3f matrix = toModelValue(initial);
      CoordTransform.writeMatrix(transform, matrix);

		Vector3fExt v = new Vector3fExt((Tuple3d) value);

      Material2.applyAxis(v, index, axisMapping.getSlots(), transform);

      CoordTransform.readMatrix(matrix, transform);

      commitValue(matrix);

      // Every row except the edited one is refreshed; for AXISY only rows 0 and 2 are reset, so
      // the edited editor keeps its input.
      if (key != Anchor.AXISX)
         axisRows[0].setVector(CoordTransform.transformFor(0, matrix));
      if (key != Anchor.AXISY)
         axisRows[1].setVector(CoordTransform.transformFor(1, matrix));
      if (key != Anchor.AXISZ)
         axisRows[2].setVector(CoordTransform.transformFor(2, matrix));
	} // end applyTransform()


   /**
     * {@inheritDoc}
     */
	@Override
	public ComponentState2 getAvailability(PropertyKey key, Object person) {
      // A non-ENABLED model state wins; keys without an axis stay enabled; an axis whose
      // precedence is TERTIARY is disabled, so if Z is TERTIARY its key reports DISABLED.
      AxisIndex index = Geometry2.axisOf(key);
      ComponentState2 state = getModel().getAvailability(key, person);

		if (state != ComponentState2.ENABLED)
			return state;

      if (index == null)
			// Second case: not a coordinate
			return ComponentState2.ENABLED;

      if (getOrder(index) == AxisPrecedence.TERTIARY)
			return ComponentState2.DISABLED;

		return ComponentState2.ENABLED;
	} // end getAvailability()

	public AxisPrecedence getOrder(AxisIndex index) {
      return axisMapping.getSlot(index);
	}

   private void updateSelection(AxisIndex axisIndex, AxisPrecedence order, boolean flag) {
      // The returned index names a second row, alongside the edited axis, whose combo and editor
      // are refreshed below.
      int index = axisMapping.swapSlot(axisIndex, order);
		// Without the flag only the shared mapping changes; combos and rows keep showing the old
		// order.
		if (!flag)
			return;
		// Selection by ordinal works because createComponent adds the items in
		// AxisPrecedence.values() order.
		comboBoxes[index].setSelectedIndex(axisMapping.getSlot(index).ordinal());
		comboBoxes[axisIndex.ordinal()].setSelectedIndex(order.ordinal());
		axisRows[index].updateState(null);
		axisRows[axisIndex.ordinal()].updateState(null);
	}


   /**
    * Twenty-two entries, filled by the static initializer and read by fixed index throughout the
    * class.
    */
   private static final String[] STRINGS;

   static {
      // Strings are built segment by segment: each character is XORed with base ^ mask, the mask
      // cycling through seven values by position within the segment, and each result is interned
      // and stored in order. The first block starts with segment length 10 and base 9; the second
      // block starts with length 9 and base 29.
      String[] unscrambledStrings = new String[22];
      int offset = 0;
      String encoded = "";
      int encodedLength = "".length();
      char charOffset = '\n';
      int i = -1;
      int base = 9;
      boolean lastBlock = false;

      while (true) {
         i++;
         char[] encryptedChars = encoded.substring(i, i + charOffset).toCharArray();
         int j = 0;
         // The first character is decoded before the length is checked
         do {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 25;
                  break;
               case 1:
                  mask = 11;
                  break;
               case 2:
                  mask = 119;
                  break;
               case 3:
                  mask = 23;
                  break;
               case 4:
                  mask = 118;
                  break;
               case 5:
                  mask = 15;
                  break;
               default:
                  mask = 119;
                  break;
            }
            // The key for position j is base XOR the mask chosen for j mod 7, so the same position
            // uses a different key in each block.
            encryptedChars[j] = (char) (encryptedChars[j] ^ (base ^ mask));
            j++;
         } while (j < encryptedChars.length);

         unscrambledStrings[offset++] = new String(encryptedChars).intern();
         // i moves past the segment; the character there gives the next segment's length, and the
         // i++ at the loop top skips over it.
         if ((i += charOffset) < encodedLength) {
            charOffset = encoded.charAt(i);
            continue;
         }
         if (lastBlock) {
            break;
         }
         // Continue with the second block, which uses another key
         encoded = "";
         encodedLength = "".length();
         charOffset = '\t';
         i = -1;
         base = 29;
         lastBlock = true;
      }

      STRINGS = unscrambledStrings;
      // supportedTypes and axisMapping are set here, during class initialization, so both exist
      // before any constructor or static use.
      supportedTypes = CollectionUtil.listOf(PropertyType.MATRIX3);
      axisMapping = new AxisMapping();
   }

}
