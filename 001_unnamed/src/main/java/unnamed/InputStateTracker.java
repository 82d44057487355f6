package unnamed;

import annotations.NonNull;
import annotations.Nullable;
import geometry.Point22;
import geometry.Point2iExt;
import geometry.PointA;
import geometry.Vector2Ext;
import input.modifiers.ModifierSet;
import input.modifiers.Modifiers;

import java.awt.event.MouseEvent;
import java.util.Optional;

/** @noinspection SpellCheckingInspection*/
public class InputStateTracker
{
	/**
	 * The point at which the most recent button press happened.
	 * <p>
	 * Cleared once a release leaves no button held.
	 */
	
	@NonNull Optional<Point22> pendingPoint = Optional.empty();
	
	/**
	 * The most recent point received from an input event.
	 */
	
	@Nullable Point22 lastPoint;
	
	private boolean primaryHeld;
	private boolean secondaryHeld;
	private boolean tertiaryHeld;
	
	@Override
	public String toString()
	{
		final int mark = AppContext.controlFlag();
		StringBuilder builder = new StringBuilder();
		
		builder.append(strings[2]).append(primaryHeld)
			.append(strings[3]).append(secondaryHeld)
			.append(strings[1]).append(tertiaryHeld)
			.append(strings[5]);
		
		if(lastPoint != null) {
			builder.append(lastPoint);
			
			if(0 != mark) {
				builder.append(strings[4]);
			}
		}
		else {
			builder.append(strings[4]);
		}
		
		builder.append(strings[0]).append(pendingPoint.toString());
		
		return builder.toString();
	}
	
	public void handleEvent(EventContext e)
	{
		switch(e.getTag()) {
			case EVT_TYPE_MOUSE_ENTER:
			case EVT_TYPE_MOUSE_LEAVE:
				if(! isActive()) {
					lastPoint = null;
				}
				
				return;
			
			default: return;
		}
	}
	
	protected boolean isActive()
	{
		return primaryHeld || secondaryHeld || tertiaryHeld;
	}
	
	protected boolean matchesState(Modifiers modifiers)
	{
		if(! (modifiers instanceof ModifierSet)) {
			return false;
		}
		
		ModifierSet flags = (ModifierSet)modifiers;
		return matchesFlags(flags);
	}
	
	private boolean matchesFlags(ModifierSet flags)
	{
		if(primaryHeld != flags.isButtonDown(MouseEvent.BUTTON1)) {
			return false;
		}
		else if(secondaryHeld != flags.isButtonDown(MouseEvent.BUTTON2)) {
			return false;
		}
		else if(tertiaryHeld != flags.isButtonDown(MouseEvent.BUTTON3)) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Handle an incoming hardware event. Does not retain the event - data is copied out.
	 */
	
	public void handleInput(KeyAction action)
	{
		final int mark = AppContext.controlFlag();
		
		lastPoint = new Point22(action.x, action.y);
		
		done:
		{
			release:
			{
				switch(action.type) {
					case MOUSE_PRESSED:
						setFlags(action, true);
						pendingPoint = Optional.of(lastPoint);
						
						if(0 != mark) {
							break release;
						}
						break done; // pressing
					
					case MOUSE_RELEASED: break;
					default: break done; // other mouse events
				}
			}
			
			setFlags(action, false);
			
			if(! isActive()) {
				pendingPoint = Optional.empty();
			}
		}
	}
	
	private void setFlags(KeyAction action, boolean v)
	{
		if(action.isSecondaryButton()) {
			secondaryHeld = v;
		}
		
		if(action.isTertiaryButton()) {
			tertiaryHeld = v;
		}
		
		if(action.isPrimaryButton()) {
			primaryHeld = v;
		}
	}
	
	public void reset()
	{
		primaryHeld = false;
		secondaryHeld = false;
		tertiaryHeld = false;
	}
	
	Vector2Ext toResult()
	{
		Optional<? extends PointA> pending = pendingPoint;
		Point22 current = lastPoint;
		
		if(pending.isPresent() && current != null) {
			return VectorMath.between(current, pending.get());
		}
		else {
			return null;
		}
	}
	
	public Point2iExt getPosition()
	{
		if(lastPoint != null) {
			int x = (int)lastPoint.x;
			int y = (int)lastPoint.y;
			
			return new Point2iExt(x, y);
		}
		else {
			return null;
		}
	}
	
	private static final String[] strings;
	
	static
	{
		String[] decoded = new String[6];
		int di = 0;
		String encoded = "";
		int chars = encoded.length();
		char segmentLength = '\u0015';
		int i = -1;
		int key = 0b1010000;
		boolean secondPart = false;
		
		// the strings are stored as length-prefixed segments of two encoded blocks
		while(true) {
			i++;
			char[] chars1 = encoded.substring(i, i + segmentLength).toCharArray();
			int index = 0;
			
			do {
				int mask = switch(index % 7) {
					case 0 -> 0b11111;
					case 1 -> 0b111110;
					case 2 -> 0b11010;
					case 3 -> 0b101100;
					case 4 -> 0b1101;
					case 5 -> 0b1001001;
					default -> 0b101010;
				};
				
				chars1[index] = (char)(chars1[index] ^ (key ^ mask));
				index++;
			} while(index < chars1.length);
			
			decoded[di++] = new String(chars1).intern();
			
			if((i += segmentLength) < chars) {
				segmentLength = encoded.charAt(i);
				continue;
			}
			
			if(secondPart) {
				break;
			}
			
			encoded = "";
			chars = encoded.length();
			segmentLength = '\u0004';
			i = -1;
			key = 0b11101;
			secondPart = true;
		}
		
		strings = decoded;
	}
}
