/*
 * Provides zoom and pan control. Plus and minus keys zoom the camera about the mouse screen
 * position, the arrow keys translate the view, and holding the zoom binding with the mouse over
 * the view moves toward the point under the mouse. handleKeyEvent applies zoom at once when a key
 * event arrives. computeTransform builds a translation for each frame and composes it with either
 * the view platform or the pending transform. The static initializer fills stringTable before it
 * builds zoomBinding.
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

import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ZoomKeyboardControl extends ViewControl {

	/**
	 * Key motion per frame is the direction times 10 times deltaT; for example, a unit direction
	 * with deltaT 0.016 moves 0.16.
	 */
	private static final double motionScale = 10D;

	/**
	 * The factor the zoom is multiplied or divided by on each zoom key press.
	 */
	private static final double zoomFactor = 1.05;

	/**
	 * handleKeyEvent reports these codes, including Shift and Control, as handled without calling
	 * the superclass.
	 */
	static final Set<Integer> zoomKeyCodes;

	static Set<Integer> buildKeyCodes() {
		return new TreeSet<Integer>(CollectionUtil.listOf(new Integer[]{KeyEvent.VK_DOWN, KeyEvent.VK_LEFT,
				KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_ADD, 
				KeyEvent.VK_SUBTRACT, KeyEvent.VK_PLUS, KeyEvent.VK_MINUS,
				KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL
				}));
	}

	private static final String[] stringTable;

	static {
		// decodes the string table from its encoded source
		String[] parts = new String[3];
		int partIndex = 0;
		String source = "";
		int sourceLength = source.length();
		char chunk = 25;
		int chunkOffset = -1;
		for (;;) {
			chunkOffset++;
			char[] characters = source.substring(chunkOffset, chunkOffset + chunk).toCharArray();
			int min = 0;
			do {
				characters[min] ^= (char) (26 ^ (min % 7 == 0 ? 63 : min % 7 == 1 ? 42 : min % 7 == 2 ? 63
						: min % 7 == 3 ? 38 : min % 7 == 4 ? 1 : min % 7 == 5 ? 114 : 122));
				min++;
			} while (min < characters.length);
			String deobfuscatedString = new String(characters).intern();
			parts[partIndex++] = deobfuscatedString;
			if ((chunkOffset += chunk) < sourceLength) {
				chunk = source.charAt(chunkOffset);
				continue;
			}
			break;
		}

		// This must be set before the zoomBinding line below reads indices 1 and 2.
		stringTable = parts;
		zoomKeyCodes = buildKeyCodes();
		
		zoomBinding = new KeyBinding(stringTable[1], new LocalizedMessage(stringTable[2]), new ModifierSet(InputEvent.BUTTON1_DOWN_MASK), new ModifierSet(InputEvent.BUTTON2_DOWN_MASK));
	}

	public static final @NonNull KeyBinding zoomBinding;
	
	public static List<KeyBinding> getBindings() {
		return CollectionUtil.listOf(new KeyBinding[]{zoomBinding});
	}
	
	public static @NonNull LocalizedMessage getPrimaryKey() {
		return new LocalizedMessage(stringTable[0]);
	}

	/**
	 * The vertical arrows map to Direction.UP and DOWN, where AbstractKeyboardControl uses FRONT
	 * and BACK; no page or modifier keys are mapped.
	 */
	ZoomKeyboardControl(final Listenable instance) {
		super(instance);
		mapKey(KeyEvent.VK_UP, Direction.UP.getVector());
		mapKey(KeyEvent.VK_KP_UP, Direction.UP.getVector());
		mapKey(KeyEvent.VK_DOWN, Direction.DOWN.getVector());
		mapKey(KeyEvent.VK_KP_DOWN, Direction.DOWN.getVector());
		mapKey(KeyEvent.VK_LEFT, Direction.LEFT.getSideVector());
		mapKey(KeyEvent.VK_KP_LEFT, Direction.LEFT.getSideVector());
		mapKey(KeyEvent.VK_RIGHT, Direction.RIGHT.getSideVector());
		mapKey(KeyEvent.VK_KP_RIGHT, Direction.RIGHT.getSideVector());
	}
	
	@Override
	protected boolean handleKeyEvent(final KeyEvent param1) {
		boolean eventReset = false;
		
		{
			final double renewedInverseFactor =
					 camera.getZoom();
			if (param1.getKeyCode() == KeyEvent.VK_PLUS
					|| param1.getKeyCode() == KeyEvent.VK_ADD) {
				camera.zoomAt(
						mouse.getScreenPosition(),
						renewedInverseFactor * (zoomFactor),
						false);
			}

			if (param1.getKeyCode() == KeyEvent.VK_MINUS
					|| param1.getKeyCode() == KeyEvent.VK_SUBTRACT) {
				camera.zoomAt(
						mouse.getScreenPosition(),
						renewedInverseFactor
								/ zoomFactor, false);
			}
		}
		
		
		{
			if (zoomKeyCodes.contains(param1.getKeyCode())
					|| super.handleKeyEvent(param1)) {
				eventReset = true;
			}
		}
		return eventReset;
	}
	
	@Override
	public boolean paint(final Graphics2D unusedParam1,
			final Attachment2 unusedParam2, final Listenable unusedParam3) {
		return false;
	}
	
	@Override
	protected Matrix4dExt computeTransform(final Matrix4dExt viewPlatform, final double deltaT) {
		StateFlag[] flags = Listenable.getStateFlags();
		Matrix4dExt zoomTransForm;
		Vector3dExt translation;
		translation = null;
		zoomTransForm = null;
		
		Vector2dExt unitPos;
		unitPos = mouse.getNormalizedPosition();
		boolean keyboardMotion = unitPos == null || !isActive(zoomBinding);
		if (keyboardMotion) {
			translation = getKeyDirection(viewPlatform);
			translation.scale(motionScale * deltaT);
			zoomTransForm = viewPlatform;
		}
		// with the zoom binding held, the view moves towards the point under the mouse
		if (!keyboardMotion || flags != null) {
			Point3dExt perfectRotationCenter = camera.toWorldPoint(mouse.position);
			// With no hover point, both points are the same world point, so the translation is the
			// zero vector.
			Point3dExt defaultRotationCenter = (Point3dExt) mouse.hoverPoint
					.map(camera::toWorldPoint)
					.orElse(perfectRotationCenter);
			translation = Geometry2.between((Tuple3) defaultRotationCenter,
					(Tuple3) perfectRotationCenter);
			zoomTransForm = pendingTransform;
		}
		Matrix4dExt motion;
		if (zoomTransForm == null) {
			motion = null;
		} else {
			Matrix4dExt intermediate = CoordTransform.identity();
			CoordTransform.translate(intermediate, (Tuple3) translation);
			motion = CoordTransform.multiply(new Matrix4dExt[]{intermediate,
					zoomTransForm});
		}
		return motion;
	}

	@Override
	protected boolean handleTouch(final HitInfo unusedParam1) {
		// Only with touch enabled does this divide the zoom by viewer.scaleFactor(4.0) and return
		// whether the hit was consumed; otherwise it returns false.
		if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
			camera.setZoom(
					camera.getZoom()
							/ viewer.scaleFactor(4.0));
			return unusedParam1.isConsumed();
		}
		return false;
	}

	@Override
	protected boolean acceptsDrag(HitInfo info) {
		return isActive(zoomBinding);
	}

}
