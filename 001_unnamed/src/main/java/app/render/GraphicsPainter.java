/*
 * Hit-tests shapes against the position reported by a PointerSource and paints them on a
 * Graphics2D. A shape not under the pointer gets the disabled paint, and one under it gets the
 * pressed or normal paint depending on the press state. A hovered shape also gets a label box at
 * its lower-right corner. Shapes are placed by a stack of translations built with pushTranslation
 * and pop. Callers set the graphics first, then the paints and label (drawComponentShape does
 * both), then call processShape; setGraphics and close put the held graphics back to its saved
 * paint and an identity transform.
 */
package app.render;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

import org.apache.logging.log4j.Level;

import annotations.NonNull;
import unnamed.AppContext;
import unnamed.CollectionUtil;
import unnamed.ColorRole;
import unnamed.GeometryUtil;
import unnamed.Log;

public class GraphicsPainter implements AutoCloseable
{
	/**
	 * The top of the deque is the active transform, and an empty stack means identity. Each
	 * pushTranslation must be matched by a pop, since pop on an empty ArrayDeque throws
	 * NoSuchElementException.
	 */
	private final Deque<AffineTransform> transformStack = new ArrayDeque<>();
	private Paint defaultPaint, pressedPaint, disabledPaint;
	private StyledItem label;
	/**
	 * This is the paint the graphics had when it was adopted; restoreGraphics puts it back.
	 */
	private Paint savedPaint;
	@NonNull
	private PointerSource pointer;
	private Graphics2D graphics;
	
	AffineTransform currentTransform()
	{
		if (CollectionUtil.isEmpty(transformStack))
		{
			return identityTransform();
		}
		return transformStack.peek();
	}
	
	AffineTransform inverseTransform()
	{
		AffineTransform at = currentTransform();
		// On a singular transform the warning is logged and the current, non-inverted transform is
		// returned instead.
		try
		{
			at = at.createInverse();
		}
		catch (NoninvertibleTransformException e)
		{
			Log.LOGGER.printf(Level.WARN, messages[0]);
		}
		return at;
	}

	public GraphicsPainter(Graphics2D g, @NonNull PointerSource ps)
	{
		setGraphics(g);
		setPointer(ps);
	}

	public final void setPointer(@NonNull PointerSource pointer)
	{
		Objects.requireNonNull(pointer, messages[1]);
		this.pointer = pointer;
	}

	public final void setGraphics(Graphics2D g)
	{
		// The previous graphics is restored before switching; passing null leaves no graphics
		// held, and hasGraphics then returns false.
		restoreGraphics();
		if (g != null)
		{
			graphics = g;
			savedPaint = g.getPaint();
		}
	}

	public boolean hasGraphics()
	{
		return graphics != null;
	}

	public boolean hitRect(int x, int y, int w, int h)
	{
		// The rectangle is given in local coordinates and is moved by the current transform before
		// the test.
		return processShape(GeometryUtil.rectangle(x, y, w, h), true);
	}

	public boolean processShape(Shape s, boolean transform)
	{
		if (transform)
		{
			// The pointer position is not transformed, so the shape is moved into the pointer's
			// coordinate space instead.
			s = currentTransform().createTransformedShape(s);
		}
		boolean b = containsPointer(s);

		// The fill comes before the outline and the label so that both are drawn on top of it.
		fillShape(s, b);
		drawOutline(s, b);

		if (b)
		{
			drawLabel(s);

			// The hand cursor is set only when the pointer source is also an AppContext.
			if (pointer instanceof AppContext)
			{
				((AppContext) pointer).setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
		}
		return b;
	}

	private void drawLabel(Shape s)
	{
		if (label != null)
		{
			// The font is set before drawLabelBox so that its FontMetrics measure the label's
			// font.
			graphics.setFont(label.getTheme().getFont());
			Rectangle bounds = s.getBounds();
			drawLabelBox(bounds);
			graphics.setColor(label.getColor(ColorRole.TEXT));
			// The text baseline sits at the bottom-right corner of the shape's bounds.
			graphics.drawString(label.getLabel(), bounds.x + bounds.width, bounds.height + bounds.y);
		}
	}
	
	private void drawLabelBox(Rectangle bounds)
	{
		FontMetrics fm = graphics.getFontMetrics();
		// Worked numbers: bounds (10,10,40,20) and a font height of 12 give a box at x 49 and y
		// 18, with height 16 (12 * 1.4 = 16.8, truncated) and a width of the text width plus 2.
		int x = bounds.x + bounds.width - 1;
		int y = bounds.y + bounds.height - fm.getHeight();
		int width = fm.stringWidth(label.getLabel()) + 2;
		int height = (int) ((fm.getHeight() * 1.4));
		int corners = 10;
		graphics.setColor(label.getColor(ColorRole.BACKGROUND));
		graphics.fillRoundRect(x, y, width, height, corners, corners);
		graphics.setColor(label.getColor(ColorRole.FOREGROUND));
		graphics.setStroke(new BasicStroke(1f));

		int offset = 1;
		// The outline starts one pixel up and to the left and is one pixel larger, so it frames
		// the filled box.
		graphics.drawRoundRect(x - offset, y - offset, width + offset, height + offset, corners, corners);
	}

	private void drawOutline(Shape s, boolean truth)
	{
		Stroke stroke = strokeFor(truth);
		if (stroke != null)
		{
			graphics.setColor(Color.black);
			graphics.setStroke(stroke);
			graphics.draw(s);
		}
	}

	private Stroke strokeFor(boolean truth)
	{
		if (!truth)
		{
			return null;
		}
		
		if (pointer.isPressed())
		{
			return null;
		}
		return null;
	}

	private void fillShape(Shape s, boolean truth)
	{
		Paint P = paintFor(truth);
		if (P != null)
		{
			graphics.setPaint(P);
			ImagePaint ip = toImagePaint(P);
			// An image paint, including one reached through a ConditionalPaint, is drawn unscaled
			// with its top-left at the bounds' corner instead of filling the shape, because
			// ImagePaint.createContext throws.
			if (ip != null)
			{
				Rectangle b = s.getBounds();
				TexturePaint texture = new TexturePaint(ip.getImage(), b);
				graphics.drawImage(texture.getImage(), b.x, b.y, null);
				return;
			}
			graphics.fill(s);
		}
	}
	private ImagePaint toImagePaint(@NonNull Paint p)
	{
		if (p instanceof ImagePaint)
		{
			return (ImagePaint) p;
		}
		else if (p instanceof ConditionalPaint)
		{
			// The recursion unwraps nested ConditionalPaints until it reaches a paint that is not
			// conditional.
			return toImagePaint(((ConditionalPaint) p).current());
		}
		return null;
	}
	
	public boolean containsPointer(Shape s)
	{
		Point2D pp = pointer.getPointer();
		// A null position counts as outside every shape.
		return pp != null && s.contains(pp);
	}

	private Paint paintFor(boolean truth)
	{
		// Any shape not under the pointer takes the disabled paint.
		if (!truth)
		{
			return disabledPaint;
		}

		if (pointer.isPressed())
		{
			return pressedPaint;
		}
		return defaultPaint;
	}

	@Override
	public void close()
	{
		restoreGraphics();
		pointer = null;
	}

	private void restoreGraphics()
	{
		if (graphics == null)
		{
			return;
		}
		
		graphics.setPaint(savedPaint);
		// The transform is reset to identity, not to the transform the graphics had when it was
		// adopted.
		graphics.setTransform(identityTransform());
		graphics = null;
	}
	
	private AffineTransform identityTransform()
	{
		AffineTransform at = new AffineTransform();
		at.setToIdentity();
		return at;
	}

	public void setPaints(Paint disabled, Paint normal, Paint pressed)
	{
		defaultPaint = normal;
		pressedPaint = pressed;
		disabledPaint = disabled;
	}
	
	private void setLabel(StyledItem i)
	{
		label =i;
	}

	public void setPaint(Color P)
	{
		setPaints(P, P, P);
	}

	public AffineTransform pushTranslation(Shape s)
	{
		AffineTransform current = currentTransform();
		Rectangle r = s.getBounds();
		// Only the current translation is carried over, so any scale or rotation is dropped. For
		// example, a current translate of (10,20) and bounds at (5,5) push a translate of (15,25).
		AffineTransform at = AffineTransform.getTranslateInstance(current.getTranslateX() + r.getX(), current.getTranslateY() + r.getY());
		transformStack.push(at);
		return at;
	}
	
	public void pop()
	{
		transformStack.pop();
	}

	protected void drawComponent(ClassNames c, Dimension bounds)
	{
		if (c.isVisible())
		{
			drawComponentShape(c, c.getShape(bounds), true);
		}
	}
	
	void drawComponentShape(ClassNames c, Shape s, boolean transform)
	{
		if (c.isVisible())
		{
			// The paints and label are taken from the component on every call, replacing whatever
			// the previous component set.
			setPaints(c.getDisabledPaint(), c.getNormalPaint(), c.getPressedPaint());
			setLabel(c.getStyledItem());
			processShape(s, transform);
		}
	}
	
	public Dimension getCanvasSize()
	{
		return pointer.getSize();
	}
	
	public Shape transformShape(ClassNames c)
	{
		return currentTransform().createTransformedShape(c.getShape(getCanvasSize()));
	}
 	/**
 	 * Holds the text for the inverseTransform warning (index 0) and the setPointer null-check
 	 * message (index 1), filled once by the static initializer.
 	 */
 	private static final String messages[];
	static
	{
		// decodes the packed string table
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 41;
		int offset = -1;
		while (true)
		{
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 95;
					break;
				case 1:
					mask = 108;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 84;
					break;
				case 4:
					mask = 22;
					break;
				case 5:
					mask = 114;
					break;
				default:
					mask = 89;
					break;
				}
				chars[index] = (char) (chars[index] ^ (57 ^ mask));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += segmentLength) < packedLength)
			{
				segmentLength = packed.charAt(offset);
				continue;
			}
			break;
		}

		messages = decoded;
	}
}
