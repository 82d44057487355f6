/*
 * Background thread that animates an EffectLabel. Each pass either advances its animation step or
 * moves its foreground colour between the two gradient colours. It then repaints the label and
 * sleeps for the label's period, repeating while the label's animating flag stays set.
 */
package unnamed;

import java.awt.Color;

class ColorCycleThread extends Thread
{
    @Override
    public void run()
    {
        int state = FileUtils2.getFlag();
        // a non-zero state checks the flag before the first pass and stops on interrupt
        if(state != 0 && !view.animating)
            return;
        do
        {
            if(view.effectMode == 3)
                view.animationStep += 10;
            if(view.effectMode == 4 && view.gradientPaint != null)
            {
                // Adds pi/10 per pass, so one full cosine cycle takes 20 passes before the phase
                // wraps.
                phase += 0.31415926535897931D;
                double d = Math.cos(phase);
                // d1 and d2 always sum to 1 and weight color1 against color2: at phase 0 d1 is 1,
                // giving exactly color1, and at pi d2 is 1, giving color2.
                double d1 = (1.0D + d) / 2D;
                double d2 = (1.0D - d) / 2D;
                phase %= 6.2831853071795862D;
                Color color = view.gradientPaint.getColor1();
                Color color1 = view.gradientPaint.getColor2();
                int i = Math.min(Math.max((int)(color.getRed() * d1 + color1.getRed() * d2), 0), 0xff);
                int j = Math.min(Math.max((int)(color.getGreen() * d1 + color1.getGreen() * d2), 0), 0xff);
                int k = Math.min(Math.max((int)(color.getBlue() * d1 + color1.getBlue() * d2), 0), 0xff);
                view.setForeground(new Color(i, j, k));
            }
            view.repaint();
            try
            {
                sleep(view.animationPeriod);
            }
            catch(InterruptedException e)
            {
                if(state != 0)
                    return;
            }
        } while(view.animating);
    }

    ColorCycleThread(EffectLabel effectLabel)
    {
        super();
        phase = 0.0D;
        view = effectLabel;
    }

    double phase;
    final EffectLabel view;
}
