package unnamed;

import geometry.Normal;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

public class VectorToolPanel extends Tuple3Panel {

	private AbstractButton firstButton;
	private AbstractButton secondButton;
	private AbstractButton thirdButton;
	private AbstractButton fourthButton;

	@Nullable2
	protected Action2 activeOperation;

	protected Point3dExt anchor;
	
	protected Axis target;
	
	protected ColorLineOverlay listener;
	
	/**
	 * @param listener the listener to set
	 */
	public void setListener(ColorLineOverlay listener) {
		this.listener = listener;
	}

	@Override
	public boolean isSelectable() {
		return activeOperation != null;
	}

	// Initialization

	/**
	 * Initializes this instance with the specified values.
	 *
	 * @param text the text passed to the base panel.
	 * @param propValue not used.
	 * @param propSelect not used.
	 * @param propType the property data type.
	 * @param accessLevel the access level; {@link AccessLevel#ENABLED} makes the panel editable.
	 * @param panel the panel passed to the base panel.
	 */
	public VectorToolPanel(@NonNull final LocalizedString text, final boolean propValue, final boolean propSelect, final PropertyType propType,
	        final AccessLevel accessLevel, final JPanel panel) {
		super(text, accessLevel == AccessLevel.ENABLED, propType, accessLevel, panel);
	}

	@Override
	protected void createLayout() {
		// Initialize
		final StringBuilder buffer = new StringBuilder();
		final String constraints = String.format(strings6[6], 100 / dimensions);

		// Create constraints
		for (int i = 0; i < dimensions; i++) {
			buffer.append(constraints);
		}

		// Initialize the layout
		layout = new MigLayoutConfig(strings6[18], buffer.toString(), strings6[14]);
		setLayout(layout.createLayout());
	}

	@Override
	protected void createButton() {
		super.createButton();
		createButtons(contentPanel, AccessLevel.ENABLED, AccessLevel.ENABLED, AccessLevel.ENABLED, AccessLevel.ENABLED);
	}

	@Override
	public void updateEnabled() {
		super.updateEnabled();
		if (firstButton != null)
			firstButton.setEnabled(state == AccessLevel.ENABLED ? true : false);
		if (secondButton != null)
			secondButton.setEnabled(state == AccessLevel.ENABLED ? true : false);
		if (thirdButton != null)
			thirdButton.setEnabled(state == AccessLevel.ENABLED ? true : false);
		if (fourthButton != null)
			fourthButton.setEnabled(state == AccessLevel.ENABLED ? true : false);
	}

	private void createButtons(JPanel addPanel, AccessLevel centerAccessLevel, AccessLevel flipAccessLevel, AccessLevel entryAccessLevel,
	        AccessLevel viewAccessLevel) {
		if (addPanel == null)
			addPanel = this;

		final String size = strings6[12];
		
		final int iconSize = 16;
		
		// Center view button
		if (centerAccessLevel != AccessLevel.HIDDEN) {

			final List viewSvg = ButtonFactory.listOf(strings6[0], strings6[2], strings6[17]);
			final CenterViewAction selectAction = new CenterViewAction(this, "");
			firstButton = new ButtonFactory(LocalizedString.EMPTY, new LocalizedString(strings6[5]), viewSvg, iconSize, centerAccessLevel, true, JButton.class).withSize(size).withAction(selectAction)
			        .build();
			addPanel.add(firstButton);
		}

		// Two-point pick button
		if (flipAccessLevel != AccessLevel.HIDDEN) {
			final List moveSvg = ButtonFactory.listOf(strings6[16]);
			final Action selectAction = ButtonFactory.createAction(this::activate);
			secondButton = new ButtonFactory(LocalizedString.EMPTY, new LocalizedString(strings6[1]), moveSvg, iconSize, flipAccessLevel, true, JButton.class).withSize(size).withAction(selectAction)
			        .build();
			addPanel.add(secondButton);
		}

		// Vector entry button
		if (entryAccessLevel != AccessLevel.HIDDEN) {
			final List editSvg = ButtonFactory.listOf(strings6[15]);
			final Action hideAction = ButtonFactory.createAction(VectorToolPanel.this::startVectorInput);
			thirdButton = new ButtonFactory(LocalizedString.EMPTY, new LocalizedString(strings6[3]), editSvg, iconSize, entryAccessLevel, true, JButton.class).withSize(size).withAction(hideAction)
			        .build();
			addPanel.add(thirdButton);
		}

		// Flip button
		if (viewAccessLevel != AccessLevel.HIDDEN) {
			final List swapSvg = ButtonFactory.listOf(strings6[9]);
			final Action showAction = ButtonFactory.createAction(this::flipDirection);
			fourthButton = new ButtonFactory(LocalizedString.EMPTY, new LocalizedString(strings6[7]), swapSvg, iconSize, viewAccessLevel, true, JButton.class).withSize(size).withAction(showAction)
			        .build();
			addPanel.add(fourthButton);
		}

	}

	/**
	 * Cancels the current operation.
	 *
	 * @param exit the flag passed to {@link #cancelEdit(boolean)}.
	 */
	protected void cancelOperation(final boolean exit) {

		// Clear the active operation
		final SelectionManager selMgr = SelectionManager.getInstance();
		if (activeOperation != null) {
			cancelEdit(exit);
			selMgr.cancelAction(true);
			return;
		}
		if (selMgr.getPendingAction() != null) {
			selMgr.cancelAction(true);
		}
	}

	/**
	 * Activates this editor.
	 */
	@Override
	protected void activate() {

		// Clear the active operation
		cancelOperation(false);
		super.activate();

		// Initialize the operation
		activeOperation = new PointPairOperation();

		// Prepare the action
		final Function<Object, ActionResult> callback = o -> {
			ActionResult re;
			if ((o instanceof Vector3Ext)) {

				// Apply the resulting vector
				final Vector3Ext vector = (Vector3Ext) o;
				applyVector(vector);

				re = ActionResult.SUCCESS;

			} else {
				Log.Logs.error(strings6[10] + (o == null ? strings6[11] : (o.getClass().getSimpleName())));
				re = ActionResult.FAILED;
			}

			// End the operation
			deactivate();
			return re;
		};

		// Start the operation
		SelectionManager.getInstance().startAction(activeOperation, anchor, callback);
	}

	/**
	 * Activates or deactivates this editor.
	 *
	 * @param value <code>true</code> for activating this editor; otherwise <code>false</code>.
	 */
	@Override
	protected synchronized void setActive(final boolean value) {

		// Update the status
		super.setActive(value);
		anchor = null;

		// Clear the active operation
		SelectionManager.getInstance().cancelAction(value);
		activeOperation = null;
		if (listener != null)
			listener.reset();
	}

	/**
	 * Flips the direction.
	 */
	protected void flipDirection() {

		// Flip the current direction
		final Point3dExt p = new Point3dExt(point);
		p.negate();
		setValue(AxisKey.DIR3, p, true);
	}

	/**
	 * Applies the specified vector as the direction vector.
	 *
	 * @param vector the vector.
	 */
	protected void applyVector(final Vector3Ext vector) {

		// Validate the vector
		if (vector.lengthSquared() == 0) {
			return;
		}

		// Transform and normalize a copy of the vector
		final Vector3Ext vec = new Vector3Ext(vector);
		TransformUtils.applyFlipXVector(vec);
		vec.normalize();

		// Update the value
		setValue(AxisKey.DIR3, vec, true);
	}

	@Override
	protected synchronized boolean handleClickHit(@Nullable2 final RenderState context) {

		// Validate
		if (activeOperation == null) {
			Log.Logs.error(strings6[13]);
			return false;
		}
		if ((context != null) && (context.getBinding() != null)) {

			// Register the point to the action
			final Point3dExt shape = context.getBinding().getShape();
			final PickResult2 selection = new PickResult2(shape, PickMode.MOUSE_CLICK);
			activeOperation.select(selection);
			if (activeOperation.isFinished()) {

				// End the operation
				deactivate();
				return true;
			}

			if (activeOperation.getCurrentIndex() == 1 && listener != null) {
				listener.setAxis(target);
				listener.setStart(shape);
			}

			// Done
			return true;
		}
		return false;
	}

	@Override
	protected boolean handleHit(@Nullable2 final RenderState context) {

		// Validate
		if (activeOperation == null) {
			Log.Logs.error(strings6[4]);
			return false;
		}
		if (activeOperation.getCurrentIndex() == 1) {
			if ((context != null) && (context.getBinding() != null)) {

				// Register the point to the action
				final Point3dExt shape0 = ((PointPairOperation) activeOperation).getPoint(0);
				final Point3dExt shape = context.getBinding().getShape();

				if (listener != null)
					listener.setEnd(shape);
				// Derive a direction vector
				final Vector3Ext value = VectorMath.vectorBetween(shape0, shape);
				applyVector(value);

				// Done
				return true;
			}
			return false;

		} else {
			return false;
		}
	}

	/**
	 * Starts entry of vector coordinates.
	 */
	protected void startVectorInput() {

		// Clear the active operation
		cancelOperation(false);

		// Initialize the operation
		activeOperation = new VectorInputOperation();

		// Prepare the action
		final Function<Object, ActionResult> callback = o -> {
			ActionResult re;
			if (o instanceof Normal) {

				// Apply entered coordinates
				final Vector3Ext vector = new Vector3Ext((Normal) o);
				applyVector(vector);
				re = ActionResult.SUCCESS;

			} else {
				Log.Logs.error(strings6[8] + o.getClass().getSimpleName());
				re = ActionResult.FAILED;
			}

			// End the operation
			deactivate();
			return re;
		};

		// Start the operation
		SelectionManager.getInstance().startAction(activeOperation, null, callback);
	}
	
	public Axis getTarget() {
		return target;
	}
	
	public void setTarget(Axis target) {
		this.target = target;
	}

	private static final String[] strings6;

	static {
		// Decodes the packed string table: each part is a run of length-prefixed chunks
		final String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		int key = 20;
		boolean secondPart = false;
		while (true) {
			position++;
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
				case 0:
					mask = 115;
					break;
				case 1:
					mask = 91;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 22;
					break;
				case 4:
					mask = 12;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 67;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\n';
			position = -1;
			key = 104;
			secondPart = true;
		}
		strings6 = decoded;
	}
}
