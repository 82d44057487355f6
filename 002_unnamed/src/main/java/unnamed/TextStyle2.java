package unnamed;

import java.awt.Color;

public class TextStyle2 
{
	/**
	 * Ширина линии аннотации 
	 */
	public int borderWidth = 8;
	
	/** 
	 * Радиус скругления углов рамки. 
	 */
	public int cornerRadius = 50;
	
	/**
	 * Цвет линии аннотации
	 */
	public Color borderColor = Color.RED;
	/** 
	 * Цвет закраски рамки 
	 */
	public Color fillColor = new Color(1f, 1f, 1f, 0f);
}
