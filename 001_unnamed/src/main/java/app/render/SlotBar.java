/*
 * A bar component with a dark grey foreground and border on a translucent black background, placed
 * just right of its parent and shifted down by fillFraction. create builds a sample tree: a
 * half-way bar that holds a hidden child bar. One policy toggles the child and refreshes the
 * layout, and the others log text or carry image paints loaded with a hue shift of 40.
 */
package app.render;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.nio.file.Paths;

import unnamed.AppContext;
import unnamed.CollectionUtil;
import unnamed.EventType;
import unnamed.GeometryUtil;
import unnamed.Log;

public class SlotBar extends Cached
{
	private float fillFraction = .0f;
	private static final boolean verbose = false;

	SlotBar(AppContext ct)
	{
		super(ct);
		this.foreground = Color.DARK_GRAY;
		this.border = Color.DARK_GRAY;
		// An alpha of 150 out of 255 makes the background partly see-through.
		this.background = new Color(0, 0, 0, 150);
	}

	public static ClassNames create(AppContext ci)
	{
		SlotBar sb = new SlotBar(ci);
		sb.fillFraction = .5f;

		SlotBar st2 = new SlotBar(ci);
		// The child starts hidden; mc2's action below toggles it.
		st2.setVisible(false);
				
		PaintUtils.setForeground(st2, Color.PINK);
		sb.add(st2);

		CachePolicy mc1 = new CachePolicy(0xf);
		mc1.setAction(u -> Log.LOGGER.debug(labels[0]));
		sb.add(mc1);

		CachePolicy mc2 = new CachePolicy(50);
		mc2.setAction(u -> {
			st2.setVisible(!st2.isVisible());
			// The layout is refreshed so that the toggled child's new visibility takes effect.
			ci.refreshLayout();
		});
		sb.add(mc2);

		mc2 = new CachePolicy(PaintUtils.loadImagePaint(Paths.get(labels[2]), 40, sb), PaintUtils.loadImagePaint(Paths.get(labels[4]), 40, sb), Color.YELLOW, null);
		mc2.setAction(u -> Log.LOGGER.debug(labels[1]));

		sb.add(mc2);
		mc2 = new CachePolicy(50);
		mc2.setAction(u -> Log.LOGGER.debug(labels[3]));

		st2.add(mc2);
		return sb;
	}

	@Override
	protected int getEventMask()
	{
		return mouseEventMask;
	}

	@Override
	public Rectangle2D getShape(Dimension bounds)
	{
		int height = getHeight();
		int width = getWidth();
		// With fillFraction 0.5, a bounds height of 300 and a bar height of 100, y is 0.5 * 200 /
		// 2 = 50. x is 5 plus the parent's width, or 5 when there is no parent.
		Rectangle2D r = GeometryUtil.rectangle(5 + selectedIndex(), (int) (fillFraction * (bounds.height - height) / 2), width, height);
		return r;
	}

	private Integer selectedIndex()
	{
		return CollectionUtil.mapOrDefault(parent, ClassNames::getWidth, 0);
	}
	
	@Override
	public int getHeight()
	{
		// Integer math caps the height at two thirds of the context height, for example 301 * 2 /
		// 3 = 200.
		return Math.min(context.getHeight()*2/3, super.getHeight());
	}

	@Override
	protected boolean isActive()
	{
		return false;
	}

	/**
	 * Holds the log text and image paths used by create, filled by the static initializer.
	 */
	private static final String[] labels;

	/**
	 * This is the mask of mouse press and release events that getEventMask returns.
	 */
	public static final int mouseEventMask;
	
	static
	{
		// decodes the packed string table in two passes with different keys
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 4;
		int offset = -1;
		int key = 12;
		boolean lastPass = false;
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
					mask = 41;
					break;
				case 1:
					mask = 40;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 96;
					break;
				case 4:
					mask = 68;
					break;
				case 5:
					mask = 79;
					break;
				default:
					mask = 77;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += segmentLength) < packedLength)
			{
				segmentLength = packed.charAt(offset);
				continue;
			}
			if (lastPass)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = 5;
			offset = -1;
			key = 62;
			lastPass = true;
		}

		labels = decoded;

		mouseEventMask = EventType.EVT_TYPE_MOUSE_PRESSED.mask(EventType.EVT_TYPE_MOUSE_RELEASED);
				
	}
}
