/*
 * Chooses between two paints by reading a BooleanSupplier on every call, and hands transparency
 * and context creation to whichever paint is chosen. Because the condition is read again each
 * time, getTransparency and createContext can see different paints if the condition flips between
 * the calls.
 */
package app.render;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.util.function.BooleanSupplier;

import annotations.NonNull;
import unnamed.CollectionUtil;

final class ConditionalPaint implements Paint
{
	private final BooleanSupplier condition;
	private final Paint ifTrue;
	private final Paint ifFalse;

	/**
	 * The parameters run condition, paint for true, paint for false; PaintUtils.conditionalPaint
	 * passes its second paint here as the true case.
	 */
	ConditionalPaint(BooleanSupplier b, Paint P2, Paint P)
	{
		condition = b;
		ifTrue = P2;
		ifFalse = P;
	}

	@Override
	public int getTransparency()
	{
		Paint P = current();
		if (P != null)
		{
			return P.getTransparency();
		}
		return 3;
	}

	@Override
	public PaintContext createContext(ColorModel cm, Rectangle dr, Rectangle2D r2d, AffineTransform xform, RenderingHints h)
	{
		return current().createContext(cm, dr, r2d, xform, h);
	}

	@NonNull
	public Paint current()
	{
		boolean truth = condition.getAsBoolean();
		Paint P = truth ? ifTrue : ifFalse;
		return CollectionUtil.defaultIfNull(P, PaintUtils.TRANSPARENT);
	}
}
