/*
 * Keeps a drawing color and a PaletteState style, and forwards the level, offset and enabled reads
 * and writes to that style object, which setStyle replaces wholesale.
 */
package unnamed;

import java.awt.Color;

public class StyledElement implements Adjustable {

	protected PaletteState style = new PaletteState();
	protected Color color = Color.BLACK;

	@Override public int getLevel() {
		return this.style.getLevel();
	}

	@Override public int getOffset() {
		return this.style.getOffset();
	}

	@Override public boolean isEnabled() {
		return this.style.isEnabled();
	}

	// An enum style is replaced by a copy before it gets changed.
	@Override public void setLevel(int level) {
		// The check must come before the setter call, or the change would land on the enum
		// constant itself.
		if (this.style.getClass().isEnum())
			this.style = new PaletteState(this.style);
		this.style.setLevel(level);
	}

	@Override public void setOffset(int offset) {
		if (this.style.getClass().isEnum())
			this.style = new PaletteState(this.style);
		this.style.setOffset(offset);
	}

	@Override public void setEnabled(boolean enabled) {
		if (this.style.getClass().isEnum())
			this.style = new PaletteState(this.style);
		this.style.setEnabled(enabled);
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return this.color;
	}

	public void setStyle(Adjustable m) {
		// The field always gets a new PaletteState built from m, never m itself.
		this.style = new PaletteState(m);
	}
	
}
