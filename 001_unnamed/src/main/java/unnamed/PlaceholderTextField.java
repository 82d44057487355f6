package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextField;

/** An extension of {@link JTextField} when the text box is empty and not selected shows a placeholder text */
class PlaceholderTextField extends JTextField {

	private static final long serialVersionUID = 1L;
	private final String placeholder;

	PlaceholderTextField(String placeholder)
	{
		super();
		this.placeholder=placeholder;
	}

	@Override
	protected void paintComponent(Graphics pG) {
		super.paintComponent(pG);

		if (getText().isEmpty() && !isFocusOwner()) {
			Graphics2D g = (Graphics2D)pG.create();
			g.setColor(Color.GRAY);
			g.setFont(getFont().deriveFont(Font.ITALIC));
			g.drawString(placeholder, getInsets().left, pG.getFontMetrics().getMaxAscent() + getInsets().top);
			g.dispose();
		}
	}

}
