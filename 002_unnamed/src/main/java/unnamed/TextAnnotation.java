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

public class TextAnnotation implements Annotation
{
	private CaptureDialog canvas;	
	
	/** 
	 * Текст аннотации.
	 */
	String text = "";
	
	// местоположение аннотации на изображении
	private Point2D anchorPoint;
	
	// позиция аннотации на моделе
	public Point2D position;
	private Hashtable<TextAttribute, Object> textAttributes = new Hashtable<TextAttribute, Object>();
	
	// параметры отображения текста
	private int fontSize = 15;
	private Color foreground = Color.WHITE;
	private Color background = Color.BLACK;
	private AffineTransform transform;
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
		return !text.equals(""); 
	}
	
	@Override
	public void setAnchorPoint(Point2D anchor)
	{
		anchorPoint = anchor;
	}

	@Override
	public void loadStyle()
	{
		if (canvas != null)
		{
			foreground = canvas.getPrimaryColor();
			background = canvas.getSecondaryColor();
			fontSize = canvas.getFontSize();
		}
	}
	
	public void configure(String text, Point2D position, Color foreground, Color background)
	{
		this.text = text;
		this.position = (Point2D)position.clone();
		this.foreground = foreground;
		this.background = background;
	}
	
	
	@Override
	public int getKind()
	{
		return 2;
	}

	@Override
	public void saveStyle()
	{		
		if (canvas != null)
		{
			canvas.setPrimaryColor(foreground);
			canvas.setSecondaryColor(background);
			canvas.setFontSize(fontSize);
		}		
	}
	
	
	@Override
	public void draw(Graphics g, AffineTransform transform, boolean isSelected)
	{				
		final boolean drawFlag = Mode.isDrawFlag();
		
		if (screenPosition == null && anchorPoint == null)
			return;
		
		Graphics2D g2d = (Graphics2D)g;			
		float maxWidth = (float)canvas.getWidth();
		
		this.transform = transform;
		screenPosition = transformPoint(position);
		
		double transformedFontSize = fontSize * transform.getScaleX();
		if (transformedFontSize < 10)
			transformedFontSize = 10;
		
		// задание свойств текста
		String fontFamily = TextAnnotation.fontFamily;
		textAttributes.put(TextAttribute.FAMILY, fontFamily);
		textAttributes.put(TextAttribute.FOREGROUND, foreground);
		textAttributes.put(TextAttribute.BACKGROUND, background);
		textAttributes.put(TextAttribute.SIZE, transformedFontSize);
		
		
		if (screenPosition == null)
		{
			// текст
			Painter.drawText(g2d, text, CaptureDialog.toPoint(transformPoint(anchorPoint)), maxWidth, textAttributes);
			
			if (!drawFlag)
				Painter.drawText(g2d, text, CaptureDialog.toPoint(screenPosition), maxWidth, textAttributes);
		}
		else
			Painter.drawText(g2d, text, CaptureDialog.toPoint(screenPosition), maxWidth, textAttributes);
		
		
		if (isSelected)
			drawHighlight(g2d, transform, false);
	}
	
	@Override
	public boolean drawHighlight(Graphics2D g2d, AffineTransform transform, boolean forceRedraw)
	{
		final boolean highlightFlag = Mode.isHighlightFlag();
			
		AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
		PaintStyle paintStyle = new PaintStyle(Color.GREEN, Color.BLACK, null, new BasicStroke(1.0f), alphaComposite, null, null);
		float radius = 15;
		Point3 position = new Point3((float)screenPosition.getX(), (float)screenPosition.getY());
			
		if (forceRedraw)
		{
			return Painter.drawMarker(true, null, g2d, position, paintStyle, radius, transform);					
		}
		else
		{
			Painter.drawMarker(true, null, g2d, position, paintStyle, radius, transform);
			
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
		if (point != null)
			return transform.transform(point, null);
		else
			return point;
	}

	/**
	 * Возвращает true, если аннотация размещена на чертеже.
	 */
	@Override
	public boolean hasPosition()
	{
		if (position != null)
			return true;
		
		return false;
	}

	/**
	 * Возвращает режим рисования.
	 */
	@Override
	public Mode getCategory()
	{
		return Mode.TEXTS;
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
	public void place(Point2D point)
	{
		if (position == null)
			position = point;
		
		canvas.setMode(getCategory());
	}
	
	@Override
	public boolean isOnScreen()
	{
		// если не размещена на чертеже
		if (!hasPosition())
			return false;
		
		// размер экрана
		Rectangle2D screenRect = canvas.getCursorRect();
		Graphics2D g2d = (Graphics2D)canvas.getGraphics();
		Font font = g2d.getFont();
		
		// размеры текста
		int textWidth = (int)Painter.getTextWidth(g2d, text, font);
		int textHeight = (int)Painter.getTextHeight(g2d, text, font);
		
		Rectangle2D textRect = new Rectangle2D.Double(
				screenPosition.getX(), screenPosition.getY(), textWidth, textHeight);
		
		// проверка границ
		if (screenRect != null && (textRect.intersects(screenRect) || textRect.contains(screenRect)))
			return true;
		else
			return false;
	}
	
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
