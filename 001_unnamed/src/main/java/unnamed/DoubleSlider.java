package unnamed;

import java.util.function.Function;

import javax.swing.JSlider;

/**
 * Linear mapping of an integer span to a double streak
 */
public class DoubleSlider extends JSlider {

	private static final long serialVersionUID = 1L;
	protected double step;
	protected DoubleRange range;
	protected Function<Integer, Double> valueMapper;

	/**
	 * Creates a slider from {@code aMin} to {@code aMax} in steps of {@code vStep}.
	 */
	public DoubleSlider(double aMin, double aMax, double vStep) {
		super(0, (int) ((aMax - aMin) / vStep));
		configure(aMin, aMax, vStep);
	}

	/**
	 * Creates a slider from {@code aMin} to {@code aMax} in steps of 0.1.
	 */
	public DoubleSlider(double aMin, double aMax) {
		this(aMin, aMax, 0.1);
	}

	public void configure(double aMin, double aMax, double vStep) {
		this.step = vStep;
		range = new DoubleRange(aMin, aMax);
		this.setSnapToTicks(true);
	}

	public Function<Integer, Double> getValueMapper() {
		return (valueMapper = (i) -> {
			return i * step + range.getMin();
		});
	}

	public void setDoubleValue(double aP) {
		super.setValue((int) Math.round((aP - range.getMin()) / step));
	}

	public double getDoubleValue() {
		return super.getValue() * step + range.getMin();
	}
}
