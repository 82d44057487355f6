/*
 * Provides keyboard and mouse camera navigation for subclasses that differ only in how held keys
 * become a direction, through computeDirection. The constructor maps the arrow and keypad keys to
 * direction vectors. On each frame, computeTransform asks computeMotion for a mouse-binding
 * motion: a rotation in fast mode, otherwise a pan, an anchored pan or an orbit, depending on the
 * active binding. It then scales the key direction by elapsed time and speed and composes it in
 * front of that motion as a translation. The static initializer builds the shared state once: the
 * bindings, the navigation key set, the axes and rotationSpeed, which every instance shares.
 */
package unnamed;

import input.keys.KeyBinding;
import input.keys.ModifierSet;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.StateFlag;
import geometry.Tuple3;
import geometry.Vector2dExt;
import geometry.Vector3dExt;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractKeyboardControl extends ViewControl {

	private static final boolean debugMode = false;

	private static final double unitScale = 1;
	public static final double halfFactor = 0.5d;

	/**
	 * Subclasses map the page keys to these two axes; sideAxis is the negation of forwardAxis.
	 */
	protected static final Vector3dExt forwardAxis;
	protected static final Vector3dExt sideAxis;

	public static final @NonNull KeyBinding firstBinding;
	public static final @NonNull KeyBinding secondBinding;
	public static final @NonNull KeyBinding thirdBinding;
	public static final @NonNull KeyBinding fourthBinding;
	
	
	/**
	 * Builds a new list on each call, holding the four bindings in declaration order.
	 */
	public static @NonNull List<KeyBinding> getBindings() {
		return CollectionUtil.listOf(new KeyBinding[]{firstBinding, secondBinding, thirdBinding, fourthBinding});
	}

	
	public static @NonNull LocalizedMessage getPrimaryKey() {
		return new LocalizedMessage(stringTable[7]);
	}
	
	
	/**
	 * In fast mode, handleKeyEvent reports these codes as handled and never passes them to the
	 * superclass.
	 */
	private static final Set<Integer> navigationKeyCodes;
	
	static Set<Integer> buildKeyCodes() {
		return new TreeSet<Integer>(CollectionUtil.listOf(new Integer[]{KeyEvent.VK_DOWN, 
				KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT,
				KeyEvent.VK_UP, KeyEvent.VK_ADD, 
				KeyEvent.VK_SUBTRACT, KeyEvent.VK_PAGE_DOWN,
				KeyEvent.VK_PAGE_UP
				}));
	}

	/**
	 * Set only by the constructor. It switches computeMotion to rotation and makes handleKeyEvent
	 * swallow the navigation keys.
	 */
	private boolean fastMode;


	boolean isFastMode() {
		return fastMode;
	}

	/**
	 * Shared by every instance and set to 5 in the static initializer; the accessors below
	 * exchange it as an int.
	 */
	static double rotationSpeed;

	private static final String[] stringTable;

	static {
		// decodes the string table from two encoded sources, each with its own key
		String[] parts = new String[9];
		int partIndex = 0;
		String source = "";
		int sourceLength = source.length();
		char chunk = 23;
		int chunkOffset = -1;
		int key = 67;
		boolean firstSource = true;
		for (;;) {
			chunkOffset++;
			char[] characters = source.substring(chunkOffset, chunkOffset + chunk).toCharArray();
			int min = 0;
			do {
				characters[min] ^= (char) (key ^ (min % 7 == 0 ? 106 : min % 7 == 1 ? 46 : min % 7 == 2 ? 91
						: min % 7 == 3 ? 2 : min % 7 == 4 ? 32 : min % 7 == 5 ? 14 : 21));
				min++;
			} while (min < characters.length);
			String deobfuscatedString = new String(characters).intern();
			parts[partIndex++] = deobfuscatedString;
			if ((chunkOffset += chunk) < sourceLength) {
				chunk = source.charAt(chunkOffset);
				continue;
			}
			if (!firstSource) {
				break;
			}
			source = "";
			sourceLength = source.length();
			chunk = 24;
			chunkOffset = -1;
			key = 27;
			firstSource = false;
		}

		// This must come before the bindings below, because they read the table by index.
		stringTable = parts;
		forwardAxis = Geometry2.defaultAxis();
		// This is derived from forwardAxis, so it must follow that assignment.
		sideAxis = Geometry2.negated(forwardAxis);

		firstBinding = new KeyBinding(stringTable[4], new LocalizedMessage(stringTable[8]), new ModifierSet(InputEvent.BUTTON1_DOWN_MASK));
		secondBinding = new KeyBinding(stringTable[3], new LocalizedMessage(stringTable[1]), new ModifierSet(InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));
		thirdBinding = new KeyBinding(stringTable[2], new LocalizedMessage(stringTable[6]), new ModifierSet(InputEvent.BUTTON3_DOWN_MASK));
		fourthBinding = new KeyBinding(stringTable[5], new LocalizedMessage(stringTable[0]), new ModifierSet(InputEvent.BUTTON2_DOWN_MASK));
		navigationKeyCodes = buildKeyCodes();
		rotationSpeed = 5d;
	}

	/**
	 * Both the main and keypad arrow codes get the same vectors, so either key moves the view
	 * identically. Control and Shift are mapped with a zero vector, so any direction they add has
	 * zero length.
	 */
	AbstractKeyboardControl(final Listenable param1, boolean fast) {
		super(param1);
		fastMode = fast;
		mapKey(KeyEvent.VK_UP, Direction.FRONT.getVector());
		mapKey(KeyEvent.VK_KP_UP, Direction.FRONT.getVector());
		mapKey(KeyEvent.VK_DOWN, Direction.BACK.getVector());
		mapKey(KeyEvent.VK_KP_DOWN, Direction.BACK.getVector());
		mapKey(KeyEvent.VK_LEFT, Direction.LEFT.getSideVector());
		mapKey(KeyEvent.VK_KP_LEFT, Direction.LEFT.getSideVector());
		mapKey(KeyEvent.VK_RIGHT, Direction.RIGHT.getSideVector());
		mapKey(KeyEvent.VK_KP_RIGHT, Direction.RIGHT.getSideVector());        
		mapAuxiliaryKey(KeyEvent.VK_CONTROL, Vector3dExt.zero());
		mapAuxiliaryKey(KeyEvent.VK_SHIFT, Vector3dExt.zero());
	}

	@Override
	protected Matrix4dExt computeTransform(final Matrix4dExt viewPlatform, final double deltaT) {
		Matrix4dExt motion, parallel, scale;
		Vector3dExt baseScale;
		Point3dExt translation;
		
		motion = computeMotion(deltaT);
		baseScale = computeDirection(viewPlatform);

		if (motion == null) {
			if (baseScale.lengthSquared() == 0D) {
				return null;
			} else {
				motion = CoordTransform.copyOf(camera.getCameraTransform());
			}
		}
		baseScale.scale(deltaT * adjustSpeed(NavigationSupport.baseSpeed));

		if (CollectionUtil.isNotEmpty(CoordTransform.getComponents(motion))) {
			translation = new Point3dExt();
			camera.getViewVectors(null, translation, null, null);

			baseScale.add(translation);
		}

		scale = CoordTransform.identity();
		CoordTransform.translate(scale, (Tuple3) baseScale);

		parallel = CoordTransform.multiply(new Matrix4dExt[]{scale, motion});
		return parallel;
	}

	/**
	 * computeTransform scales and adds to the returned vector in place, so return a vector the
	 * caller may change.
	 */
	protected abstract Vector3dExt computeDirection(Matrix4dExt viewPlatform);

	@Override
	public boolean paint(final Graphics2D param1, final Attachment2 unusedParam2,
			final Listenable unusedParam3) {
		isFastMode();
		return super.paint(param1, unusedParam2, unusedParam3);
	}


	@Override
	protected boolean handleKeyEvent(final KeyEvent param1) {
		boolean eventReset = false;
		final int keyCode = param1.getKeyCode();
		if ((isFastMode()
				&& navigationKeyCodes.contains(keyCode))) {
			eventReset = true;
		} else if (super.isMappedKey(keyCode) || super.handleKeyEvent(param1)) {
			eventReset = true;
		}
		return eventReset;
	}

	@Nullable2
	protected final Matrix4dExt computeMotion(final double deltaT) {
		if (isFastMode()) {
			if (!hasMovementKey()) {
				return null;
			}
			double angle;
			angle = adjustSpeed(getSpeed(viewer));
			return NavigationSupport.computeRotation(camera, mouse, getActiveDirection(),
					angle);
		} 
		return resolveMotion(deltaT, pendingTransform);
	}

	@Nullable2
	private Matrix4dExt resolveMotion(double deltaT, Matrix4dExt updatedMotion) {
		Matrix4dExt resolved;
		if (hasMovementKey()) {
			final PanMode mode;
			Vector2dExt scale;
			mode = NavigationSupport.getPanMode();
			scale = NavigationSupport.computePanVector(camera,
					mouse, mode);
			if (scale == null) {
				resolved = null;
			} else {
				resolved = computeScaledMotion(deltaT, updatedMotion, mode, scale, viewer.pickState.marker
						.getPosition());
			}
		} else if(isActive(fourthBinding)) {
			resolved = computeAnchoredMotion(deltaT, updatedMotion, mouse
					.getNormalizedPosition());
		} else if (isActive(thirdBinding)) {
			resolved = computeOrbitMotion(deltaT);
		} else {
			resolved = null;
		}
		return resolved;
	}

	private boolean hasMovementKey() {
		return isActive(firstBinding) || isActive(secondBinding);
	}

	/**
	 * In MANUAL mode with no state flags, the pan uses the raw speed on the given matrix without
	 * scaling by time. In every other case it uses adjusted speed times deltaT on the camera
	 * transform; for example, speed 20 and deltaT 0.05 give a factor of 1. unitPos is scaled in
	 * place.
	 */
	private Matrix4dExt computeScaledMotion(final double deltaT,
			final Matrix4dExt updatedMotion, final PanMode outVec,
			final Vector2dExt unitPos, final Point3dExt unusedParam6) {
		double amount;
		Matrix4dExt motion;
		
		StateFlag[] flags = Listenable.getStateFlags();
		if (outVec == PanMode.MANUAL) {
			amount = getSpeed(viewer);
			motion = updatedMotion;
			if (flags != null) {
				amount =
						adjustSpeed(getSpeed(viewer)) * deltaT;
				motion = camera.getCameraTransform();
			}
		} else {
	
			amount = adjustSpeed(getSpeed(viewer)) * deltaT;
			motion = camera.getCameraTransform();
		}
		unitPos.scale(amount);
		return Context.pan(motion, unitPos.getX(), unitPos.getY(), false);
	}


	/**
	 * Converts the normalized mouse position into a world distance. The angle per pixel is the
	 * field of view divided by the pixel width, and its tangent times the camera distance is the
	 * world size of one pixel. For example, a field of view of 1 radian, 1000 pixels and distance
	 * 100 give tan(0.001) times 100, about 0.1.
	 */
	private Matrix4dExt computeAnchoredMotion(final double deltaT,
			final Matrix4dExt updatedMotion, final Vector2dExt unitPos) {
		Matrix4dExt motion;
		final double dist =
				camera.getDistance();
		final double radians =
				camera.getFieldOfView() / camera.getPixelWidth();
		final double displacement = Math.tan(radians) * dist;

		Vector2dExt scaledUnitPos = Geometry2.scaled(unitPos,
				displacement);
		motion = Context.pan(updatedMotion, scaledUnitPos.getX(),
				scaledUnitPos.getY(), false);
		return motion;
	}


	/**
	 * Rotates by adjusted speed times deltaT. The rotation is placed between a translation to the
	 * pivot and one back from it, so it turns about the pivot rather than the origin. If the
	 * rotation is null, so is the result.
	 */
	private Matrix4dExt computeOrbitMotion(final double deltaT) {
		double angle;
		Matrix4dExt motion;
		angle =
				adjustSpeed(getSpeed(viewer))
						* deltaT;
		motion =
				NavigationSupport.computeRotation(camera,
					mouse, getActiveDirection(), angle);
		Point3dExt fixedPoint = camera.getPivotPoint(null);
		Matrix4dExt temp = CoordTransform.identity();
		temp.setTranslation(fixedPoint.toVector());

		if (motion != null) {
			Matrix4dExt trasToOrigin, rotation;
			trasToOrigin = temp;
			rotation = motion;
			Matrix4dExt trasBack = CoordTransform.identity();
			trasBack.setTranslation(Geometry2.negated(fixedPoint.toVector()));
			motion = CoordTransform.multiply(new Matrix4dExt[]{trasToOrigin, rotation, trasBack});
		} else {
			motion = null;
		}
		return motion;
	}

	@Override
	protected boolean acceptsDrag(HitInfo info) {
		return isActive(firstBinding) || 
				isActive(secondBinding) || 
				isActive(thirdBinding) || 
				isActive(fourthBinding);
	}
	
	/* Basic accessors and modifiers */

	public static int getRotationSpeed() {
		// Truncates the shared value, so a speed of 5.9 is reported as 5.
		return (int) rotationSpeed;
	}

	public static void setRotationSpeed(int rotationSpeed) {
		AbstractKeyboardControl.rotationSpeed = rotationSpeed;
	}

}
