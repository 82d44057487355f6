/*
 * Shows a slider from 1 to 100, drawn by CustomSliderUI, beside an empty text field.
 */
package unnamed;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

public class SliderPanel extends JPanel
{
	private JSlider slider = new JSlider(1, 100);
	private JTextField valueField;
	
	public SliderPanel()
	{
		slider.setUI(new CustomSliderUI(slider));
		add(this.slider);
		valueField = new JTextField();
		add(this.valueField);
	}
}
