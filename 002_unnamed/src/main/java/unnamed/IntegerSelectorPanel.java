/*
 * Integer chooser that pairs a JSlider with either a combo box of named choices, whose selected
 * index is the value, or a number spinner. The slider holds the live value: editor changes are
 * pushed into the slider, and the slider's change listener mirrors the value back into the editor.
 * If the new value differs from the stored one, that listener stores it and sends an ActionEvent
 * to the registered listeners. The ignoreEvents flag stops an echoed change from bouncing back.
 * The settingValue flag stops the slider listener from storing the value or notifying.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class IntegerSelectorPanel extends JPanel
{

	private static final long serialVersionUID = 1L;
	
	private JSlider slider;
	private JSpinner spinner; 
	private JLabel label;
	/**
	 * Set while one control's change is being copied into another, so the receiving listener does
	 * not copy it back.
	 */
	private boolean ignoreEvents;
	/**
	 * While set, the slider listener still mirrors the value but leaves the stored value alone and
	 * fires no event.
	 */
	private boolean settingValue;
	/**
	 * Holds the last value stored by the slider listener, or the clamped default. getValue returns
	 * this field, not the slider's live position.
	 */
	private int value;
	private JComboBox<String> combo;
	private JComponent editor;

	private final List<ActionListener> listeners = new ArrayList<ActionListener>();
	private static final String[] captions;

	// decodes the stored captions chunk by chunk
	static
	{
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\b';
		int position = -1;
		int key = 38;
		boolean lastPart = false;
		while ( true )
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			// the first character is processed before the length is checked
			do
			{
				int mask;
				switch ( index % 7 )
				{
					case 0:
						mask = 85;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 37;
						break;
					case 3:
						mask = 101;
						break;
					case 4:
						mask = 114;
						break;
					case 5:
						mask = 106;
						break;
					default:
						mask = 75;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while ( index < chars.length );
			
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if ( position < dataLength )
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if ( lastPart )
				break;
			
			data = "";
			dataLength = data.length();
			chunkLength = '\b';
			position = -1;
			key = 7;
			lastPart = true;
		}
		captions = decoded;
	}

	public IntegerSelectorPanel(String label, String[] values, int defaultValue)
	{
		// Combo mode: the slider ranges over the indices 0 to values.length - 1. The values array
		// must not be empty, because the slider model rejects a range whose maximum is below its
		// minimum.
		initSlider(label, 0, values.length - 1, defaultValue);

		combo = new JComboBox<String>(values);
		// Uses the raw defaultValue, not the clamped one, so it must already be a valid index.
		combo.setSelectedIndex(defaultValue);
		combo.addActionListener( evt -> 
		{
			int value = combo.getSelectedIndex();
			if ( value < values.length && value >= 0 && !ignoreEvents )
			{
				// Raising settingValue around this update means the slider listener mirrors the
				// index but does not store it or notify listeners.
				settingValue = true;
				slider.setValue(value);
				settingValue = false;
			}
		});
	
		// The combo's width is sized from the longest choice plus an extra caption, rather than by
		// measuring every item.
		String proto = "";
		for(String str : values)
		{
			if ( str.length() > proto.length() )
				proto = str;
		}
		
		combo.setPrototypeDisplayValue(proto + captions[3]);
		
		spinner = null;
		add(combo, captions[6]);
		editor = combo;
	}
	
	public IntegerSelectorPanel(String label, int min, int max, int defaultValue)
	{
		initSlider(label, min, max, defaultValue);
		
		// Starts from the value clamped in initSlider, so an out-of-range default never reaches
		// SpinnerNumberModel.
		SpinnerNumberModel model = new SpinnerNumberModel(value, min, max, 1);
		spinner = new JSpinner(model);
		spinner.addChangeListener( evt -> 
		{
			int value = (Integer)spinner.getValue();
			// While setValueQuietly writes the spinner, settingValue is true, so that write is not
			// forwarded here; setValueQuietly sets the slider itself.
			if ( value <= max && value >= min && !settingValue )
			{
				ignoreEvents = true;
				slider.setValue(value);
				ignoreEvents = false;
			}
		});
		spinner.setAlignmentY(JSpinner.CENTER_ALIGNMENT);
	
		combo = null;
		add(spinner, captions[0]);
		
		editor = spinner;
	}
	
	private void initSlider(String label, int min, int max, int defaultValue)
	{
		// Clamps the default into the range; for example, min 0, max 10 and default 15 give 10.
		if ( defaultValue > max )
			defaultValue = max;
		if ( defaultValue < min )
			defaultValue = min;

		value = defaultValue;
		slider = new JSlider(min, max, defaultValue);
		slider.addChangeListener( evt -> 
		{
			int value = slider.getValue();
			if ( !ignoreEvents )
			{
				ignoreEvents = true;
				if ( spinner != null )
					spinner.setValue(value);
				if ( combo != null )
					combo.setSelectedIndex(value);
				ignoreEvents = false;
			}
			
			// Comparing with the stored value means repeated change events for the same position
			// notify only once.
			if ( !settingValue && value != this.value )
			{
				this.value = value;
				
				if ( listeners.size() > 0 )
				{
					// The event id is 0, and the new value is carried in the modifiers field.
					ActionEvent e = new ActionEvent(this, 0, captions[4], value);
					for(ActionListener listener : listeners)
						listener.actionPerformed(e);
				}
			}
		});

		this.label = new JLabel(label);
		MigLayoutSpec spec = new MigLayoutSpec(captions[7], captions[1], captions[2]);
		setLayout(spec.createLayout());

		this.add(this.label);
		this.add(this.slider, captions[5]);
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		// Disabling a JPanel does not disable its children, so the state is forwarded to the
		// editor, slider and label.
		super.setEnabled(enabled);
		editor.setEnabled(enabled);
		slider.setEnabled(enabled);
		label.setEnabled(enabled);
	}

	public Integer getMaximum()
	{
		return slider.getMaximum();
	}

	public Integer getMinimum()
	{
		return slider.getMinimum();
	}	

	public Integer getValue()
	{
		return this.value;
	}	
	
	/**
	 * Moves the editor and slider without notifying anyone or updating the stored value. getValue
	 * keeps returning the old value until a later notified change.
	 */
	public void setValueQuietly(int value)
	{
		settingValue = true;
		if ( this.spinner != null )
			this.spinner.setValue(value);
		if ( this.combo != null )
			this.combo.setSelectedIndex(value);
		this.slider.setValue(value);
		settingValue = false;
	}

	public void setValue(int value)
	{
		// Goes through the slider listener, so the editor is mirrored and listeners fire if the
		// value differs from the stored one.
		this.slider.setValue(value);
	}

	public void setMaximum(int max)
	{
		// Only the slider's range changes; the spinner model and the combo keep their own bounds.
		this.slider.setMaximum(max);
	}

	public void setMinimum(int min)
	{
		this.slider.setMinimum(min);
	}
	
	public void addActionListener(ActionListener listener)
	{
		// A listener that is already registered is ignored, so each listener is notified at most
		// once per change.
		if ( !listeners.contains(listener) )
			listeners.add(listener);
	}
	
	public void removeActionListener(ActionListener listener)
	{
		listeners.remove(listener);
	}
}
