/*
 * Maps a scalar onto a hue wheel and draws a matching legend image. The constructor fills red,
 * green and blue tables with ramps from red through yellow, green, cyan, blue and purple back
 * toward red. It then pins seven wheel positions to seven thresholds and renders the legend at
 * once. colorAt clamps the value, finds the threshold pair around it and interpolates linearly
 * between the two pinned positions, wrapping around the table.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.jogamp.vecmath.Point2f;

public class ColorScale {

  private float[] thresholds = new float[7];
   private int[] red, green, blue;
   /**
    * Six ramps of 255 steps each give 1530 entries, numbered 0 to 1529.
    */
   private int size = 255*6;
   private int zeroIndex, rampEnd1, rampEnd2, rampEnd3, rampEnd4, rampEnd5;

   private int[] indices = new int[7];
    private BufferedImage image;

    public BufferedImage getImage() {
        return image;
    }

    public ColorScale(float maxRed, float midOrange, float setYellow, float set0, float minGreen, float minBlue, float minPurple) {
      red = new int[size];
      green = new int[size];
      blue = new int[size];

      int idx = 0;

      // red.
      red[idx] = 0xFF;
      green[idx] = 0;
      blue[idx] = 0;

      zeroIndex = idx;

      for(int i = 1; i <= 0xFF; i++) {
         idx++;

         // ramp up to yellow
         red[idx] = 0xFF;
         green[idx] = i;
         blue[idx] = 0;
      }

      rampEnd1 = idx;
      for(int i = 1; i <= 0xFF; i++) {
         idx++;

         // ramp up to green
         red[idx] = 0xFF - i;
         green[idx] = 0xFF;
         blue[idx] = 0;
      }

      rampEnd2 = idx;
      for(int i = 1; i <= 0xFF; i++) {
         idx++;

         // ramp up to cyan
         red[idx] = 0;
         green[idx] = 0xFF;
         blue[idx] = i;
      }

      rampEnd3 = idx;
      for(int i = 1; i <= 0xFF; i++) {
         idx++;

         // ramp up to blue
         red[idx] = 0;
         green[idx] = 0xFF - i;
         blue[idx] = 0xFF;
      }

      rampEnd4 = idx;
      for(int i = 1; i <= 0xFF; i++) {
         idx++;

         // ramp up to purple
         red[idx] = i;
         green[idx] = 0;
         blue[idx] = 0xFF;
      }

      rampEnd5 = idx;
      // The loop stops at 254 so the last entry (blue 1) sits just before pure red at index 0.
      // This fills exactly 1530 entries and lets indices wrap without a repeated color.
      for(int i = 1; i <= 0xFE; i++) {
         idx++;

         // ramp up to red
         red[idx] = 0xFF;
         green[idx] = 0;
         blue[idx] = 0xFF - i;
      }

      // rampEnd5-size is 1275-1530 = -255, so the first segment runs from -255 to 0. Reduced
      // modulo size, -255 is the same purple as indices[6].
      indices[0] = rampEnd5-size; // purple (negative, wraps around)
      indices[1] = zeroIndex; // red
      indices[2] = rampEnd1; // yellow
      indices[3] = rampEnd2; // green
      indices[4] = rampEnd3; // cyan
      indices[5] = rampEnd4; // blue
      indices[6] = rampEnd5; // purple

      // Thresholds pair with indices by position and are read as descending. With the sensitivity
      // constructor and s = 1 they are 30, 10, 1, 0, -1, -10, -30.
      thresholds[0] = minPurple;
      thresholds[1] = minBlue;
      thresholds[2] = minGreen;
      thresholds[3] = set0;
      thresholds[4] = setYellow;
      thresholds[5] = midOrange;
      thresholds[6] = maxRed;

      image = createLegend(500);
   }

   public ColorScale(float sensitivity) {
      this(-30*sensitivity, -10*sensitivity, -sensitivity, 0, sensitivity, 10*sensitivity, 30*sensitivity);
   }

   public Color colorAt(double voltage) {
      boolean accessAllowed = ColorChannel.isEnabled();

      float eV = (float) voltage;
      // Clamps to the range from thresholds[6] to thresholds[0]. A NaN input stays NaN, matches no
      // segment and yields null.
      eV = Math.min(Math.max(eV, thresholds[6]), thresholds[0]);

      int checkRed = accessAllowed ? 1 : 0;

      // Whatever ColorChannel.isEnabled() returns, the first pass is i = 0, which is in range.
      // Every later pass checks the bound, so null comes back only after all six segments fail.
      int i = 0;
      while(true) {
         if(checkRed != 0) {
            if(i >= thresholds.length-1)
               return null;

            checkRed = 0;
            continue;
         }
         float minExpected = thresholds[i+1];
         float maxExpected = thresholds[i];
         float range = maxExpected-minExpected;
         int endIdx = indices[i+1];
         int startIdx = indices[i];

         if(eV >= minExpected && eV <= maxExpected) {
            // With s = 1 and a value of 5, segment 1 spans 10 down to 1 and percent is 5/9. The
            // offset is then 141 of 255 steps from index 0, giving red 255, green 141, blue 0.
            // When both thresholds are equal, the division gives NaN, which casts to offset 0.
            float percent01 = (maxExpected-eV)/range;
            int offset =  (int) (percent01*(endIdx-startIdx));
            int idx = startIdx + offset;
            // Adding size before the modulo turns the negative indices of the first segment into
            // table positions.
            idx = (idx+size)%size;

            return new Color(red[idx], green[idx], blue[idx]);
         }

         i++;
         checkRed = 1;
      }
   }

    /**
     * Paints the whole wheel from indices[0] to indices[6] as a strip one pixel wide and stretches
     * it into a 10-pixel column below a 10-pixel top margin. Each threshold is then labelled
     * beside its pinned position.
     */
    public BufferedImage createLegend(int scaleHeight) {
       int startIdx = indices[0];
       int endIdx = indices[6];
       // The span from -255 to 1275 inclusive is 1531 rows, so purple appears at both ends.
       int length = (endIdx-startIdx)+1;

       scaleHeight -= 10;

       // With the constructor's 500, 490 pixels over 1531 colors is about 0.32 pixels per color.
       // The label for indices[6] therefore lands near y = 10 + 0.32·1530 ≈ 499.
       float pixelPerColor = scaleHeight/(float)length;
       int colorAlpha = 0xFF;
       BufferedImage colorScale = new BufferedImage(1, length, BufferedImage.TYPE_INT_RGB);
       for (int i = 0; i < length; ++i) {
          int idx = (i+startIdx+size)%size;
          colorScale.setRGB(0, i, (colorAlpha << 24) | (red[idx] << 16) | (green[idx] << 8) | blue[idx]);
       }
       int scaleWidth = 100;
       BufferedImage image = new BufferedImage(scaleWidth, scaleHeight+10, BufferedImage.TYPE_INT_ARGB);
       Graphics2D g2d = image.createGraphics();
       int topMargin = 10;
       int scaleInnerWidth = 10;
       int relX = 0;
       g2d.drawImage(colorScale, relX, topMargin, scaleInnerWidth, scaleHeight, null);

       Font font = new Font(fontName, Font.PLAIN, 15);
       g2d.setFont(font);

       int xOffset = 5;
       AffineTransform backup = new AffineTransform();
       backup.setToIdentity();
       for (int i = 0; i < indices.length; i++) {
          String valueString = LengthUnit2.MILLIMETER.format(LengthUnit2.convert(thresholds[i], LengthUnit2.MILLIMETER, LengthUnit2.METRE), 0);
          int relY = topMargin + (int)(pixelPerColor*(indices[i]-startIdx));
          GeometryUtil.drawText(g2d, valueString, new Point2f(relX+xOffset+scaleInnerWidth, relY), font, false, Color.WHITE,
                Color.BLACK, 1.0f, 0.0f, backup);
       }

       g2d.dispose();
       return image;
    }

    private static final String fontName;

    // XOR-decodes the string constant
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean checkEnd = length > 1;
        while (true) {
            if (!checkEnd) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 26;
                        break;
                    case 1:
                        key = 59;
                        break;
                    case 2:
                        key = 71;
                        break;
                    case 3:
                        key = 87;
                        break;
                    case 4:
                        key = 66;
                        break;
                    case 5:
                        key = 36;
                        break;
                    default:
                        key = 99;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (90 ^ key));
                index++;
                checkEnd = true;
                continue;
            }
            if (length <= index) {
                fontName = new String(chars).intern();
                break;
            }
            checkEnd = false;
        }
    }
}
