/*
 * Panel holding a 1 to 100 JSlider, drawn by BubbleSliderUI, followed by an empty text field.
 */
package unnamed;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

public class SliderPanel extends JPanel
{

	private JSlider slider = new JSlider(1, 100);  
	
	private JTextField textField;  
	
	public SliderPanel()
	{
		super();  
		slider.setUI(new BubbleSliderUI(slider));
		
		add(slider);
		textField = new JTextField();
		add(textField); 
	}
}
