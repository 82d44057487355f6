/*
 * Pair of a name and an AWT color on the JavaFX Pair, reading key as name, value as color.
 */
package unnamed;

import java.awt.Color;

import javafx.util.Pair;

public class NamedColorPair extends Pair<String,Color>{
	public NamedColorPair(String name, Color color) {
		super(name, color);
	}
	public String getName() {
		return getKey();
	}
	public Color getColor() {
		return getValue();
	}
}
