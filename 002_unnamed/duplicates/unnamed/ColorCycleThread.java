/*
 * Animation thread for an EffectLabel. On each pass it advances the label's animation step or
 * blends the label's two gradient colors into its foreground. It then repaints, sleeps for the
 * label's delay, and ends once the label's animating flag is false.
 */
package unnamed;

import java.awt.Color;

class ColorCycleThread extends Thread {
	double phase = 0;
	final EffectLabel owner;
	ColorCycleThread(EffectLabel effectLabel) {
		super();
		owner = effectLabel;
	}
	@Override
	public void run() {
		Counter2[] counters = FileUtils2.getCounters();
		if (counters != null && !owner.animating) {
			return;
		}
		while (true) {
			// effect type 3 advances the animation step, effect type 4 cycles the gradient colors
			if (owner.effectType == 3) {
				owner.animationStep += 10;
			}
			if ((owner.effectType == 4)
				&&(owner.fillPaint != null))
			{
				// Each pass adds pi/10, so one full cosine cycle takes 20 passes. The modulo keeps
				// phase inside [0, 2π).
				phase += 0.3141592653589793;
				double phase1 = Math.cos(phase);
				// phase2 and phase3 always sum to 1. When cos is 1 the result is exactly color1,
				// and when cos is -1 it is exactly color2.
				double phase2 = (1.0 + phase1) / 2.0;
				double phase3 = (1.0 - phase1) / 2.0;
				phase %= 2.0 * Math.PI;
				Color color1 = owner.fillPaint.getColor1();
				Color color2 = owner.fillPaint.getColor2();
				// The clamp keeps each channel in 0..255, as the Color constructor requires.
				int red = Math.min(Math.max(
						(int) (color1.getRed() * phase2 +
								color2.getRed() * phase3),
						0), 255);
				int green = Math.min(Math.max(
						(int) (color1.getGreen() * phase2 +
								color2.getGreen() * phase3),
						0), 255);
				int blue = Math.min(Math.max(
						(int) (color1.getBlue() * phase2 +
								color2.getBlue() * phase3),
						0), 255);
				owner.setForeground(new Color(red, green, blue));
			}
			owner.repaint();
			try { sleep(owner.animationDelay); } catch (InterruptedException e) {
				if (counters != null) break;
			}
			if (!owner.animating) break;
		}
	}
}
