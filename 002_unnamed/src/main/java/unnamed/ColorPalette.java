/*
 * Defines fixed RGB colour constants, a few role names that point at them, and two helpers that
 * shift all three channels of a colour by the same amount. darken and lighten subtract or add
 * shade to red, green and blue, clamp each channel at one end of 0..255, and return a new Color
 * that keeps the input's alpha.
 */
package unnamed;

import java.awt.Color;

public class ColorPalette {
	
	// Basic Colors
	public static final Color orange = new Color(0xf2, 0x79, 0x00);
	public static final Color gold = new Color(0xff, 0xc8, 0x00); 

	public static final Color paleYellow = new Color(0xff, 0xe4, 0x8a);
	public static final Color red = new Color(0xdc, 0x00, 0x00);
	public static final Color dustyRose = new Color(0xc8, 0xaa, 0xaa);
	public static final Color darkGreen = new Color(0x00, 0xa0, 0x00);
	public static final Color green = new Color(0x00, 0xdc, 0x00);
	public static final Color sage = new Color(0xaa, 0xc8, 0xaa);
	public static final Color purple = new Color(0x70, 0x55, 0xa4);
	public static final Color lavender = new Color(0xcd, 0xaf, 0xf8);
	public static final Color cyan = new Color(0x00, 0xFF, 0xFF);
	public static final Color magenta = new Color(0xFF, 0x00, 0xFF);
	public static final Color yellow = new Color(0xFF, 0xFF, 0x00);
	public static final Color blue = new Color(0x00, 0x00, 0xFF);
	public static final Color lightSkyBlue = new Color(0x87, 0xCE, 0xFA);
	public static final Color darkBlue = new Color(0x00, 0x00, 0x8b);

	public static final Color lightGray = new Color(0xE1, 0xE1, 0xE1);

	// current pallet
	public static final Color selectionHighlight = paleYellow;
	public static final float darkenFactor = 0.05f;
	public static final Color accent = orange;
	public static final float lightenFactor = 0.1f;
	public static final Color focusColor = selectionHighlight;
	
	/**
	 * Only the lower bound is clamped, so shade should be non-negative. For example, (10, 128,
	 * 255) darkened by 20 gives (-10→0, 108, 235).
	 */
	public static Color darken(Color input, int shade) {
		int red = input.getRed() - shade;
		int green = input.getGreen() - shade;
		int blue = input.getBlue() - shade;
		
		if (red < 0) red = 0;
		if (green < 0) green = 0;
		if (blue < 0) blue = 0;

		return new Color(red, green, blue, input.getAlpha());
		
	}
	
	/**
	 * Only the upper bound is clamped. For example, orange (242, 121, 0) lightened by 20 gives
	 * (262→255, 141, 20).
	 */
	public static Color lighten(Color input, int shade) {
		int red = input.getRed() + shade;
		int green = input.getGreen() + shade;
		int blue = input.getBlue() + shade;
		
		if (red > 255) red = 255;
		if (green > 255) green = 255;
		if (blue > 255) blue = 255;

		return new Color(red, green, blue, input.getAlpha());
		
	}
}
