package unnamed;

import cadex.ModelData_Appearance;
import cadex.ModelData_Color;

import java.awt.Color;

/**
 * Converts values between {@link Color} and {@link ModelData_Appearance}
 */
public class ColorConverter {
    private static final String errorMessage;

    static {
        // Decodes the logged error message.
        char[] chars = "".toCharArray();
        int index = 0;
        // a message of at most one character is decoded before the length check
        boolean skipCheck = chars.length <= 1;
        while (skipCheck || index < chars.length) {
            skipCheck = false;
            int mask;
            switch (index % 7) {
                case 0: mask = 80; break;
                case 1: mask = 96; break;
                case 2: mask = 87; break;
                case 3: mask = 39; break;
                case 4: mask = 16; break;
                case 5: mask = 2; break;
                default: mask = 60; break;
            }
            chars[index] = (char) (chars[index] ^ (7 ^ mask));
            index++;
        }
        errorMessage = new String(chars).intern();
    }

    public static ModelData_Appearance toAppearance(final ActiveTarget ac) {
        return (ac instanceof Analysis2) ? colorToAppearance(((Analysis2) ac).getColor()) : new ModelData_Appearance();
    }

    public static ModelData_Appearance colorToAppearance(final Color awt) {
        final ModelData_Appearance app = new ModelData_Appearance();
        if (awt != null) app.Set(toModelColor(awt));
        return app;
    }

    /**
     * Maps AWT {@link Color} to {@link ModelData_Color}
     *
     * @param awt AWT color to map
     * @return the AWT color presented via {@link ModelData_Color}
     */
    public static ModelData_Color toModelColor(final Color awt) {
        final Counter2[] counters = GeometryConverter.getPool();
        final ModelData_Color color = new ModelData_Color();
        for (; ; ) {
            if (awt != null) {
                color.Set(awt.getRed(), awt.getGreen(), awt.getBlue(), awt.getAlpha());
                if (counters != null) break;
            }
            Log.logger.error(errorMessage);
            break;
        }
        return color;
    }

    public static Color toAwtColor(final ModelData_Appearance appearance) {
        Color retVal = null;
        if (appearance != null) {
            final ModelData_Color cc = new ModelData_Color();
            appearance.ToColor(cc);
            if (cc != null) {
                retVal = new Color(cc.R(), cc.G(), cc.B(), cc.A());
            }
        }
        return retVal;
    }
}
