/*
 * Holds per-draw interaction and antialiasing flags that reset clears and refreshes from a scene.
 */
package unnamed;

public class RenderFlags {
	public boolean hovered = false;
	public boolean pressed = false;
	public boolean dragging = false;
	public boolean antialiased = Scene2.DEFAULT_ANTIALIASED;
	public boolean initialized = false;
	
	/**
	 * A null scene keeps the current antialiasing value but still marks the flags initialized.
	 */
	public void reset(Scene2 scene) {
		hovered = false;
		pressed = false;
		dragging = false;
		if (scene != null) {
			antialiased = scene.isAntialiased();
		}
		
		initialized = true;
	}	
}
