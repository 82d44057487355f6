/*
 * Maps a double range onto an integer JSlider: each tick counts one step from min, so the double
 * value is tick*step + min, and setDoubleValue rounds back to the nearest tick.
 */
package unnamed;

import java.util.function.Function;

import javax.swing.JSlider;

public class DoubleSlider extends JSlider {
	
	private static final long serialVersionUID = 1L;
	
	protected double step;
	protected DoubleRange range;
	protected Function<Integer, Double> valueMapper;
	
	public DoubleSlider(double min, double max, double step) {
		// Example: min 0, max 1, step 0.1 gives ticks 0 to 10; the int cast truncates, so a max
		// off the step grid is cut to the last whole step.
		super(0, (int)((max - min) / step));
		configure(min, max, step);
	}
	
	public DoubleSlider(double min, double max) {
		this(min, max, 0.1);
	}
	
	public void configure(double min, double max, double step) {
		this.step = step;
		this.range = new DoubleRange(min, max);
		setSnapToTicks(true);
	}
	
	public Function<Integer, Double> createValueMapper() {
		valueMapper = sliderValue -> sliderValue*step + range.getMin();
		return valueMapper;
	}
	
	public void setDoubleValue(double value) {
		// Example: min 2, step 0.5, value 3.3 gives 1.3/0.5 = 2.6, rounded to tick 3, which reads
		// back as 3.5.
		super.setValue((int)Math.round((value - range.getMin()) / step));
	}
	
	public double getDoubleValue() {
		return super.getValue()*step + range.getMin();
	}
}
