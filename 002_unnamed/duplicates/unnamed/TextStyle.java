/*
 * Mutable holder for one styled text entry: selection flag, position, text, font and color.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

public class TextStyle {

    boolean selected = false;
    int index = 0;
    String text = "";
    Font font = UiDefaults.labelFont.deriveFont(Font.PLAIN);
    Color color = UiDefaults.labelForeground;
}
