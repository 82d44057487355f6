/*
 * Holds one text note for a 2D capture canvas. Characters arrive through handleKey, and the note
 * is placed by addPoint or configure. draw maps the position through the given AffineTransform and
 * renders the text with GeometryUtil, using the font family, the colours and a scaled size. draw
 * also stores the transform and screen position that transformPoint, drawHandles and
 * intersectsBounds rely on, so those need an earlier draw. saveState and restoreState copy the
 * colours and font size between the note and the dialog, in opposite directions.
 */
package unnamed;

import geometry.Point3;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

public class TextAnnotation implements PointedAnnotation
{
	/**
	 * Source of width, colours, font size, tool selection and graphics for this note.
	 */
	private CaptureDialog canvas;	
	
	/** 
	 * Текст аннотации.
	 */
	String text = "";
	
	// местоположение аннотации на изображении
	private Point2D anchorPoint;
	
	// позиция аннотации на моделе
	public Point2D position;
	/**
	 * Reused across draw calls; each draw overwrites the family, colours and size.
	 */
	private Hashtable<TextAttribute, Object> textAttributes = new Hashtable<TextAttribute, Object>();
	
	// параметры отображения текста
	private int fontSize = 15;
	private Color foreground = Color.WHITE;
	private Color background = Color.BLACK;
	/**
	 * Last transform passed to draw; transformPoint maps points with it.
	 */
	private AffineTransform transform;
	/**
	 * Screen-space position computed by draw; drawHandles and intersectsBounds read it.
	 */
	private Point2D screenPosition;
	
	private static final String fontFamily;

	/**
	 * Конструктор.
	 */
	public TextAnnotation(CaptureDialog aCanvas)
	{
		canvas = aCanvas;
	}

	/**
	 * Возвращает true, если аннотация есть.
	 */
	public boolean hasText()
	{
		// True once at least one character has been entered.
		return !text.equals(""); 
	}
	
	@Override
	public void setPointer(Point2D anchor)
	{
		anchorPoint = anchor;
	}

	@Override
	public void saveState()
	{
		if (canvas != null)
		{
			foreground = canvas.getColor1();
			background = canvas.getColor2();
			fontSize = canvas.getFontSize();
		}
	}
	
	/**
	 * The position is cloned, so later changes to the caller's point do not move the note.
	 */
	public void configure(String text, Point2D position, Color foreground, Color background)
	{
		this.text = text;
		this.position = (Point2D)position.clone();
		this.foreground = foreground;
		this.background = background;
	}
	
	
	@Override
	public int getLayer()
	{
		return 2;
	}

	@Override
	public void restoreState()
	{		
		if (canvas != null)
		{
			canvas.setColor1(foreground);
			canvas.setColor2(background);
			canvas.setFontSize(fontSize);
		}		
	}
	
	
	@Override
	public void draw(Graphics g, AffineTransform transform, boolean isSelected)
	{				
		final boolean drawFlag = Mode.isDrawFlag();
		
		// Nothing is drawn until an earlier draw has set a screen position or setPointer has set
		// an anchor.
		if (screenPosition == null && anchorPoint == null)
			return;
		
		Graphics2D g2d = (Graphics2D)g;			
		float maxWidth = (float)canvas.getWidth();
		
		this.transform = transform;
		screenPosition = transformPoint(position);
		
		// The font size follows the horizontal zoom with a floor of 10: fontSize 15 at scale 0.5
		// gives 7.5, which is raised to 10, and at scale 2 it gives 30.
		double transformedFontSize = fontSize * transform.getScaleX();
		if (transformedFontSize < 10)
			transformedFontSize = 10;
		
		// задание свойств текста
		String fontFamily = TextAnnotation.fontFamily;
		textAttributes.put(TextAttribute.FAMILY, fontFamily);
		textAttributes.put(TextAttribute.FOREGROUND, foreground);
		textAttributes.put(TextAttribute.BACKGROUND, background);
		textAttributes.put(TextAttribute.SIZE, transformedFontSize);
		
		
		// A null screen position means the note has no position yet, so the text is drawn at the
		// transformed anchor.
		if (screenPosition == null)
		{
			// текст
			GeometryUtil.drawText(g2d, text, CaptureDialog.toDoublePoint(transformPoint(anchorPoint)), maxWidth, textAttributes);
			
			if (!drawFlag)
				GeometryUtil.drawText(g2d, text, CaptureDialog.toDoublePoint(screenPosition), maxWidth, textAttributes);
		}
		else
			GeometryUtil.drawText(g2d, text, CaptureDialog.toDoublePoint(screenPosition), maxWidth, textAttributes);
		
		
		// Handles are drawn only for a selected note, and without forced redraw.
		if (isSelected)
			drawHandles(g2d, transform, false);
	}
	
	@Override
	public boolean drawHandles(Graphics2D g2d, AffineTransform transform, boolean forceRedraw)
	{
		final boolean highlightFlag = Mode.isHighlightFlag();
			
		// Handles are drawn as a half-transparent green indicator of radius 15 at the screen
		// position.
		AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
		DrawStyle paintStyle = new DrawStyle(Color.GREEN, Color.BLACK, null, new BasicStroke(1.0f), alphaComposite, null, null);
		float radius = 15;
		Point3 position = new Point3((float)screenPosition.getX(), (float)screenPosition.getY());
			
		if (forceRedraw)
		{
			return GeometryUtil.drawIndicator(true, null, g2d, position, paintStyle, radius, transform);					
		}
		else
		{
			GeometryUtil.drawIndicator(true, null, g2d, position, paintStyle, radius, transform);
			
			// When Counter2 reports zero, each non-forced handle draw inverts the global highlight
			// flag.
			if (Counter2.getCount() == 0)
			{
				Mode.setHighlightFlag(!highlightFlag);
			}
		}
		
		return false;			
	}
	
	/**
	 * Преобразовать точку.
	 */
	private Point2D transformPoint(Point2D point)
	{
		// A null point passes through as null; otherwise the stored transform creates a new
		// destination point.
		if (point != null)
			return transform.transform(point, null);
		else
			return point;
	}

	/**
	 * Возвращает true, если аннотация размещена на чертеже.
	 */
	@Override
	public boolean isComplete()
	{
		if (position != null)
			return true;
		
		return false;
	}

	/**
	 * Возвращает режим рисования.
	 */
	@Override
	public Layer getType()
	{
		return Layer.TEXTS;
	}
	
	/**
	 * Добавить символ.
	 */
	public void appendChar(char c)
	{
		text += c;
	}
	
	/**
	 * Удалить последний символ.
	 */
	public void deleteLastChar()
	{
		if (text.length() > 0)
			text = text.substring(0, text.length() - 1);		
	}
	
	/**
	 * Зафиксировать аннотацию.
	 * @param point
	 */
	@Override
	public void addPoint(Point2D point)
	{
		// Only the first point fixes the position; later calls keep it but still select the texts
		// tool.
		if (position == null)
			position = point;
		
		canvas.selectTool(getType());
	}
	
	@Override
	public boolean intersectsBounds()
	{
		// если не размещена на чертеже
		if (!isComplete())
			return false;
		
		// размер экрана
		Rectangle2D screenRect = canvas.getCursorRegion();
		Graphics2D g2d = (Graphics2D)canvas.getGraphics();
		Font font = g2d.getFont();
		
		// размеры текста
		int textWidth = (int)GeometryUtil.getTextWidth(g2d, text, font);
		int textHeight = (int)GeometryUtil.getTextHeight(g2d, text, font);
		
		// The text box starts at the screen position, with a width and height measured in the
		// canvas's current font rather than the note's scaled font.
		Rectangle2D textRect = new Rectangle2D.Double(
				screenPosition.getX(), screenPosition.getY(), textWidth, textHeight);
		
		// проверка границ
		if (screenRect != null && (textRect.intersects(screenRect) || textRect.contains(screenRect)))
			return true;
		else
			return false;
	}
	
	/**
	 * Keys are checked in this order: backspace removes the last character, enter adds a newline,
	 * space adds a space, and any other defined character is appended; the result says whether the
	 * key was used.
	 */
	public boolean handleKey(KeyEvent e)
	{
		boolean isHandled = false;
		char key = e.getKeyChar();
		
		// backspace
		if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
		{
			deleteLastChar();
			isHandled = true;
		}
		// новая строка
		else if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			appendChar('\n');
			isHandled = true;
		}
		// пробел
		else if (e.getKeyCode() == KeyEvent.VK_SPACE)
		{
			appendChar(' ');
			isHandled = true;
		}
		// буква
		else if (Character.isDefined(key))
		{
			appendChar(key);
			isHandled = true;
		}
		
		return isHandled;
	}
	
	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}
	
	static
	{
		// Restores fontFamily at class load: each character is XORed with 64 combined with one of
		// seven keys chosen by its index modulo 7.
		char[] chars = "".toCharArray();
		int curIndex = 0;
		
		// восстановление хранимой строки
		do
		{
			int xorKey;
			switch (curIndex % 7)
			{
			case 0:
				xorKey = 105;
				break;
			case 1:
				xorKey = 95;
				break;
			case 2:
				xorKey = 7;
				break;
			case 3:
				xorKey = 37;
				break;
			case 4:
				xorKey = 7;
				break;
			case 5:
				xorKey = 23;
				break;
			default:
				xorKey = 118;
				break;
			}
			
			chars[curIndex] = (char)(chars[curIndex] ^ (64 ^ xorKey));
			curIndex++;
		}
		while (curIndex < chars.length);
		
		fontFamily = new String(chars).intern();
	}
}
