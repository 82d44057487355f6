/*
 * Models one scheduled activity of a project, keeps the list of assignments that link it to items,
 * and draws it as a label and bars in a calendar chart. assignResource and unassignResource change
 * the list, tell the assignment with a true flag and, if asked, update the current session;
 * addAssignment and removeAssignment only touch the local list, or call back with a false flag.
 * The label, bar and segment methods each take a paint flag and a point, and treat a true result
 * from the Painter calls as a hit. A hit sets the hovered entry in the shared NodeState2 and, on a
 * single click, the selected one. Layout comes from CalendarView's static metrics through
 * getSlots, and texts and icon paths come from the static table s.
 */
package unnamed;

import annotations.Bindable;
import geometry.Point22;
import geometry.Point3;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * An activity entry of a project, with the assignments made to it.
 */
public class ActivityEntry
	extends Task
	implements Comparable<ActivityEntry>, Identified, ExpandableNode, ClickHandler
{		
	/** What the menu of an entry offers for a click; the application sets it, none until then. */
	private static java.util.function.Function<InputContext, List<MenuItem>> menuProvider =
			ClickHandler.defaultColumnProvider();

	public static void setMenuProvider(java.util.function.Function<InputContext, List<MenuItem>> provider) {
		// A null provider puts the default column provider back, so collectItems never calls
		// through a null function.
		menuProvider = provider == null ? ClickHandler.defaultColumnProvider() : provider;
	}

	/** The entry's menu: the items the menu provider gives for the click. */
	@Override
	public java.util.Collection<MenuItem> collectItems(InputContext context) {
		// The provider is read on each call, so a later setMenuProvider changes the menus of every
		// entry, including ones already built.
		return menuProvider.apply(context);
	}

	private Group3 project;
	@Override
	public Group3 getProject()
	{
		return project;
	}
	@Override
	public String getDisplayName()
	{
		return name;
	}
	
	@Override
	@Bindable
	public String getStatusText()
	{
		// The checks run in order, so an entry without assignments gets the first text even when
		// it is critical.
		if (!hasAssignments())
			return s[16];
		else if (critical)
			return s[0]; 
		else
			return s[8]; 
	}
	private String note = "";
	private MenuGroup owner;

	/** The session the entry is shown in: the current one. */
	public Session getSession() {
		// Each call looks the session up again, so two calls can return different sessions;
		// assignResource and unassignResource read it once into a local for that reason.
		return Session.getCurrent();
	}

	/** The chart's layout metrics, as the calendar view keeps them. */
	public Slots getSlots() {
		// A new Slots is built on each call from the current static values, so a change to
		// CalendarView's metrics shows on the next paint without notifying the entry.
		return new Slots(CalendarView.headerHeight, CalendarView.gridTop, CalendarView.headerWidth,
				CalendarView.eventSpacing, CalendarView.eventHeight, CalendarView.eventFontSize);
	}
	
	public String getNote() {return note;}
	public void setNote(String textNoteNodeList) {this.note = textNoteNodeList;}
	
	public MenuGroup getOwner() {return owner;}

	/** The planning whose show-all switch decides whether inactive entries are drawn; none shows them all. */
	private Project settings;
	public void setSettings(Project settings) {this.settings = settings;}
	/**
	 * With no planning set, every entry counts as shown; the paint and hit methods return false
	 * early for inactive entries only when this is false.
	 */
	private boolean showsAll() {return settings == null || settings.isShowAll();}

	/** The start and end dates of the entry. */
	public Calendar getStartDate() {return start;}
	public Calendar getEndDate() {return end;}
	
	private boolean critical = false;	
	public void setCritical(boolean critical) {this.critical = critical;}
	public boolean isCritical() {return this.critical;}
	
	@Override
	public boolean hasAssignments()
	{
		// Besides answering, this refreshes the inherited flag each time, so code that reads
		// hasAssignmentsFlag sees the state as of the last call here.
		this.hasAssignmentsFlag = assignments.size() > 0;
		return this.hasAssignmentsFlag;
	}
	/**
	 * Assignments for this activity.
	 */
	private ArrayList<Assignment> assignments = new ArrayList<Assignment>();
	
	private static final BufferedImage hatchPattern;
	    
	/**
	 * Texts looked up by position: status text, icon paths, the font name, the kind and the pieces
	 * of the identifier all come from this table, which the static initializer fills once.
	 */
	private static final String[] s;
	static {
		String[] table = new String[26];
		int count = 0;
		String data = "";
		int length = data.length();
		char partLength = '\u0013';
		int pos = -1;
		int key = 64;
		boolean lastBlock = false;
		// each part is preceded by its length and decoded by xor
		while (true)
		{
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do
			{
				int mask;
				switch (k % 7)
				{
					case 0: mask = 99; break;
					case 1: mask = 30; break;
					case 2: mask = 19; break;
					case 3: mask = 66; break;
					case 4: mask = 55; break;
					case 5: mask = 99; break;
					default: mask = 91; break;
				}
				chars[k] ^= key ^ mask;
				k++;
			}
			while (k < chars.length);
			table[count++] = new String(chars).intern();
			if ((pos += partLength) < length)
			{
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			length = data.length();
			partLength = '\u0018';
			pos = -1;
			key = 43;
			lastBlock = true;
		}
		s = table;

		// hatch pattern used to fill the slack bars
		hatchPattern = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		// A 16 by 16 tile, blue with one black diagonal from corner to corner; paintBar repeats it
		// through a TexturePaint over the slack bars.
		Graphics2D ig2 = hatchPattern.createGraphics();
		ig2.setColor(Color.BLUE);
		ig2.fillRect(0, 0, hatchPattern.getWidth(), hatchPattern.getHeight());
		ig2.setColor(Color.BLACK);
		ig2.drawLine(
			0, 
			0, 
			hatchPattern.getWidth(), 
			hatchPattern.getHeight()
		);
	}
	
	/**
	 * Returns all assignments of this ActivityEntry.
	 * @return All assignments of this ActivityEntry.
	 */
	public ArrayList<Assignment> getAssignments() {return this.assignments;}
	
	/**
	 * Adds the given assignment unless it is already present.
	 * @param assignment Assignment to add.
	 */
	public void addAssignment(Assignment assignment)
	{
		// contains goes by equals, so an equal assignment is not added twice, and addActivity runs
		// only when the assignment was really added.
		if (!this.assignments.contains(assignment)) 
		{
			this.assignments.add(assignment);
			assignment.addActivity(this, false);
		}
	}
    
	/**
	 * Creates an assignment of the given item to this entry, unless it is already assigned.
	 * @param owner		The item to assign.
	 * @param saveSession	Whether the session is updated afterwards.
	 * @return The new assignment, or null.
	 */
	public Assignment assignResource(final Item5 owner, final boolean saveSession)
	{
		// Without a current session no assignment can be created, so the method does nothing and
		// returns null.
		Session session = getSession();
		if (session == null) return null;
		
		for (Iterator<Assignment> iter = this.assignments.iterator(); iter.hasNext();)
		{
			// Items are compared by identity, not equals, so an equal but distinct item object
			// counts as not yet assigned.
			if (iter.next().getDocument() == owner)
				return null;
		}
		
		Assignment assignment = session.createAssignment(owner);
		this.assignments.add(assignment);
		// The true flag here differs from the false one in addAssignment; which side effect it
		// selects is up to Assignment.addActivity.
		assignment.addActivity(this, true);
		if (saveSession) 
			session.update(this);
		 
		return assignment;
	}
	
	/**
	 * Removes the assignment of the given item from this entry.
	 * @param owner Item to unassign
	 * @param saveEntryAndNextAndDeps Whether the session is updated afterwards.
	 * @return The removed assignment, or null.
	 */
	public Assignment unassignResource(final Item5 owner, final boolean saveEntryAndNextAndDeps)
	{
		Session session = getSession();
		if (session == null) return null;
		
        // Only the first assignment whose item is the same object is removed; matching is by
        // identity, as in assignResource.
        Assignment toUnassign = null;
        
		for (Iterator<Assignment> assignmentIter = this.assignments
            .iterator(); assignmentIter.hasNext();)
        {
            Assignment assignment = assignmentIter.next();

            if (assignment.getDocument() == owner)
            {
                toUnassign = assignment;
                
                break;
            }
        }
        
        if (toUnassign == null) return null;
        
		// remove the assignment from the list of 
		// assignments
	    this.assignments.remove(toUnassign);
	    
	    // remove the activity from the assignment
		toUnassign.removeActivity(this, true);

		// Within this method the session is already known to be non-null at this point, so only
		// the flag decides whether the update runs.
		if (saveEntryAndNextAndDeps && session != null) {
			session.update(this);
		}
		
		return toUnassign;
	}

	/**
	 * Remove an existing assignment from the list of assignments of this activity. This function does not update the assignment.
	 * @param a Assignment to remove.
	 * @return Whether or not the assignment was removed.
	 */
	public boolean removeAssignment(Assignment a) 
	{
		// Unlike unassignResource, removeActivity is not called, so the assignment may still refer
		// to this entry afterwards; remove drops only the first equal element.
		if (assignments.contains(a))
		{
			assignments.remove(a);
			return true;
		}
		return false;
	}

	/**
	 * Returns whether one of the assignments points to the given item.
	 * @param m Item to check.
	 * @return True when an assignment of this entry points to the given item.
	 */
	@Override
	public boolean isAssignedTo(Item5 m) 
	{
		for (Iterator<Assignment> iter = assignments.iterator(); iter.hasNext(); )
		{
			// Identity comparison, matching assignResource, so an equal but distinct item is
			// reported as not assigned.
			if (iter.next().getDocument() == m) return true;
		}
		return false;
	}
	
	@Override
	public boolean setTop(int top) 
	{
		// The row position is always accepted; paintLabel and paintBar place everything relative
		// to it.
		this.top = top;
		return true;
	}
	
	@Override
	public
	boolean 
	paintLabel(
		final boolean paint, 
		final Point3 u, 
		final Graphics2D g, 
		final Calendar base, 
		final Layout2 v, 
		final NodeState2 m, 
		final int left
	) 
	{
		// Inactive entries are neither drawn nor hit when the planning hides them, so they also
		// cannot become hovered or selected.
		if (!showsAll()) { if (!super.active) return false; }
		
		boolean paintedOnPoint = false;
		Color 
			blueDark 	= new Color(0, 0, 200);
		Stroke 
			noStroke 	= null,
			thickStroke	= new BasicStroke(2F);
		Composite 
			noComposite = null,
			enhanceComposite = null;
		AffineTransform 
			textTransform = new AffineTransform();
		// compose the text brush
		textTransform.setToIdentity();
		
		Slots slots = this.getSlots();
		
		int height = slots.fifth;
		
		Color center = new Color(0xff, 0xff, 0xff),
			border   = new Color(0, 0, 0);
		// A marked entry's border wins over the red of a highlighted one.
		if (super.marked)
		{
			border = new Color(0xc8, 0x64, 0x00); 		
		}
		else if (isHighlighted())
		{
			border = new Color(0xff, 0, 0);
		}

		if (m.selected == this)	
			center = (super.active) ? new Color(0xc8, 0xc8, 0xc8) : new Color(0xc8, 0xc8, 0xc8);
		
		// The label box runs from the document indent to the end of the label column, slots.third
		// wide in total, and its true result is taken as the point hitting it.
		if (Painter.paintBox(
			paint,
			u,
			g,
			new Point22(IndentDocument, top),
			slots.third - IndentDocument,
			height,
			FillStyle.FILLED,
			center,
			blueDark,
			noStroke,
			thickStroke,
			noComposite,
			enhanceComposite
		))
		{
			paintedOnPoint = true;
			m.hovered   = this;
			// Only a single click selects; a double click leaves the selection as it was.
			if (m.eventId == MouseEvent.MOUSE_CLICKED && m.clickCount == 1) 
				m.selected = this;
		}

		if (paint)
		{
			// Background
			String iconPath;
			int 
				leftMargin = slots.sixth,
				maxDim = leftMargin;
		
			// Inactive entries always get the same icon; for active ones the lack of assignments
			// is checked before the critical flag, as in getStatusText.
			if (super.active)
			{
				if (!hasAssignments())
					iconPath = s[14];
				else if (critical)
					iconPath = s[7];
				else
					iconPath = s[19];
			}
			else 
				iconPath = s[21];
			BufferedImage bgImg = null;
			if (iconPath != null) 
				bgImg = ConfigStore.loadImage(iconPath);
			// The icon is a square of slots.sixth pixels at the left edge, centred on the row:
			// with height 40 and sixth 20 its top is top + 20 - 10, that is top + 10.
			if (bgImg != null) 
				g.drawImage(
					bgImg, 
					0, 
					(int) ((this.top + (.5 * (height))) - (.5 * maxDim)),
					leftMargin, 
					maxDim, 
					null
				);
						
			// paint its name or title
			String text = new StringBuilder().append(name).toString();
			Font font = new Font(s[20], Font.PLAIN, 14);
			
			float maxWidth = Painter.measureText(g, text, font);
					
			// the text
			Painter.drawText(
				g,
				text,
				new Point22(IndentDocument, top + (.5 * (height)) + (.5 * (maxWidth))),
				font,
				false,
				border,
				border,
				2F,
				.5F,
				textTransform
			);
		}
		return paintedOnPoint;
	}
	
	@Override
	public
	boolean 
	checkHit(
		final boolean paint, 
		final Point3 u, 
		final Graphics2D g, 
		final Calendar base, 
		final Layout2 v, 
		final NodeState2 m, 
		final int left
	) 
	{
		boolean paintedOnPoint = false;
		if (!showsAll())
		{
			if (!super.active) return false;
		}
		int width = this.getSlots().third;
		// The bars get the width left of the view after the label column: with left 800 and third
		// 200 they have 600 pixels.
		width = left - width;
		if (paintBar(paint, u, g, m, base, v, width))
		{
			paintedOnPoint = true;
			m.hovered   = this;
			
			// select
			if (m.eventId == MouseEvent.MOUSE_CLICKED && m.clickCount == 1) m.selected = this;
		}
		
		return paintedOnPoint;
	}

	/**
	 * Paints the bars of this entry and tells whether the given point hits them.
	 * @param paint Whether to paint.
	 * @param u Point to test.
	 * @param g Graphics to paint on.
	 * @param m Hover and selection state.
	 * @param minutesToDateTime Base date of the view.
	 * @param v Layout of the view.
	 * @param width Available width.
	 * @return Whether the point hits the entry.
	 */
	public boolean paintBar(boolean paint, Point3 u, Graphics2D g, NodeState2 m,
			Calendar minutesToDateTime, Layout2 v,
			int width)
	{
			int uu = (m.hovered == this) ? 1 : 0;
			int su = (m.selected == this) ? 1 : 0;
			
			Slots slots = this.getSlots();
			
			int height = slots.fifth;
			int poseTop = 0;
			boolean corrected = false;
			Color 
				yellowRed = (super.marked) ? new Color(200, 100, 0) : new Color(0, 0, 200),
					 yellow  = new Color(200, 0, 0);
			Stroke 
				noStroke = null,
				l = new BasicStroke(1.0F),
				lL = new BasicStroke(1.0F);
			BasicStroke 
				nl, 
				bl;
			// Hover outranks selection: a hovered entry gets 4 and 8 pixel strokes, a selected one
			// 2 and 4, any other 1 and 2.
			if (uu != 0)
			{
				nl = new BasicStroke(4.0F); 
				bl = new BasicStroke(8.0F); 
			}
			else if (su != 0)
			{
				nl = new BasicStroke(2.0F); 
				bl = new BasicStroke(4.0F); 
			}
			else
			{
				nl = new BasicStroke(1.0F); 
				bl = new BasicStroke(2.0F); 
			}
			// Fills are half transparent normally and more transparent, at 30 percent, while
			// hovered or selected.
			Composite 
				enhanceComposite = (uu == 0 && su == 0)
					? AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .50F)
					: AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .30F),
				logoComposite = null;

			
			Color 
				blueLight = new Color(0, 0, 255),
				blueDark = new Color(0, 0, 100),
				redLight, redDark;
			if (super.active) 
			{
				redLight = (uu != 0) ? new Color(0, 0, 255) : new Color(0, 0, 200); 
				redDark = (uu != 0) ? new Color(0, 0, 100) : new Color(0, 0, 100);
			}
			else
			{ 
				redLight = (uu != 0) ? new Color(120, 120, 120) : new Color(100, 100, 100); 
				redDark = (uu != 0) ? new Color(60, 60, 60) : new Color(50, 50, 50);
			}
			
			if (isHighlighted()) 
			{
				redLight = (uu != 0) ? new Color(0xff, 0x00, 0x00) : new Color(0xff, 0x00, 0x00);
				yellowRed = new Color(0xff, 0x00, 0x00);
			}
			
			int labelHeight = 10;
			
			// Bars keep 10 pixels free above and below the row and grow by half when emphasised:
			// with fifth 40 a bar is 20 high, or 30 when hovered or selected.
			height = (uu != 0 || su != 0) ?
			 	(int)(1.5 * ((height) - (2 * labelHeight))) :
				height - (2 * labelHeight);
		
			// Centres the bar on the row: a 30 pixel bar in a 40 pixel row starts at top + 20 -
			// 15, that is top + 5.
			poseTop = (int) (0.0F + top + (0.5F * slots.fifth) - (.5 * height));
			
			double 
				rightLimitIncl = 0D, leftLimitIncl = width;
			
			// pixel positions of the entry's dates
			double 
				left = CalendarView.toPixels(start, minutesToDateTime, v.scale, width),
				startEarly = CalendarView.toPixels(earlyStart, minutesToDateTime, v.scale, width),
				endEarly = CalendarView.toPixels(earlyEnd, minutesToDateTime, v.scale, width),
				right = CalendarView.toPixels(end, minutesToDateTime, v.scale, width),
				startLate = CalendarView.toPixels(lateStart, minutesToDateTime, v.scale, width),
				endLate = CalendarView.toPixels(lateEnd, minutesToDateTime, v.scale, width),
				startSlack = CalendarView.toPixels(slackStart, minutesToDateTime, v.scale, width),
				endSlack = CalendarView.toPixels(slackEnd, minutesToDateTime, v.scale, width);
			
			// The visible part of the span from late start to slack start, clipped to between 0
			// and the available width; if nothing of it lies inside, the method returns false
			// before drawing anything.
			double 
				l2r_min = Math.max(startLate, rightLimitIncl) - rightLimitIncl,
				l2r_max = Math.min(startSlack, leftLimitIncl) - rightLimitIncl,
				l2r_wdth = l2r_max - l2r_min;	
			if (l2r_wdth < 0) return corrected;
			
			// Chart positions start at 0, so slots.third is added to move the bars past the label
			// column; the first segment runs from late start to start, the second from end to
			// slack start.
			double 
				l2r_displayingTask = slots.third + startLate - rightLimitIncl,
				taskWdth = left - startLate,
				l2r_displayingEarly = slots.third + right - rightLimitIncl,
				wdth = startSlack - right;
			
			float[] 
				le = {5F};				
			Stroke 
				slackBorderStroke = new BasicStroke(1.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0F, le, 0.0F);		
			
			boolean selecived = isHighlighted();
			if (!selecived)
			{
				for (Iterator<?> iter = successors.iterator(); iter.hasNext();)
				{
					if (((Task) iter.next()).isHighlighted())
					{
						selecived = true;
						break;
					}
				}
			}
			if (!selecived)
			{
				for (Iterator<?> iter = predecessors.iterator(); iter.hasNext();)
				{
					if (((Task) iter.next()).isHighlighted()) break;
				}
			}
			
			TexturePaint overlayTP 	= new TexturePaint(
				hatchPattern, 
				new Rectangle2D.Double(0, 0, hatchPattern.getWidth(), hatchPattern.getHeight())
			);

			// Each segment is drawn twice at the same place, first with the hatch texture and then
			// as a plain box outlined in yellowRed; a hit on either call counts.
			if(
				Painter.paintTexturedBox(
					paint,
					u,
					g,
					new Point22(l2r_displayingTask, poseTop),
					(int) taskWdth,
					height,
					FillStyle.FILLED_AND_HEDGE,
					redDark,
					overlayTP,
					noStroke,
					nl,
					enhanceComposite,
					logoComposite
				)
			)
				corrected = true;
			
			if(
				Painter.paintBox(
					paint,
					u,
					g,
					new Point22(l2r_displayingTask, poseTop),
					(int) taskWdth,
					height,
					FillStyle.FILLED_AND_HEDGE,
					redDark,
					yellowRed,
					noStroke,
					nl,
					enhanceComposite,
					logoComposite
				)
			)
				corrected = true;
			
			if(
				Painter.paintTexturedBox(
					paint,
					u,
					g,
					new Point22(l2r_displayingEarly, poseTop),
					(int) wdth,
					height,
					FillStyle.FILLED_AND_HEDGE,
					redDark,
					overlayTP,
					noStroke,
					nl,
					enhanceComposite,
					logoComposite
				)
			)
				corrected = true;
			
			if(
				Painter.paintBox(
					paint,
					u,
					g,
					new Point22(l2r_displayingEarly, poseTop),
					(int) wdth,
					height,
					FillStyle.FILLED_AND_HEDGE,
					redDark,
					yellowRed,
					noStroke,
					nl,
					enhanceComposite,
					logoComposite
				)
			)
				corrected = true;
			
			// An identifier of 0 is drawn as a diamond centred on the start position instead of a
			// bar; its size is 1.6 times the bar height, 32 pixels for a 20 pixel bar.
			if (super.identifier == 0)
			{
				float diamondSize = 1.6F * height;
				DiamondShape dot2 = new DiamondShape(this, diamondSize, diamondSize);
				Shape t = AffineTransform.getTranslateInstance(
					slots.third + left - rightLimitIncl - .5 * diamondSize, 
					(int) ((float) top - (.5 * (diamondSize)) + 1.5 * (float) labelHeight))
					.createTransformedShape(dot2);
				if (paint)
				{
					g.setColor(redLight);
					// The composite and stroke of the graphics are saved and put back, so the
					// diamond's settings do not leak into later drawing on the same graphics.
					Composite tmpC = g.getComposite();
					Stroke tmpS = g.getStroke();
					g.setComposite(enhanceComposite);
					g.fill(t);
					g.setComposite(tmpC);
					g.setStroke(nl);
					g.draw(t);
					g.setStroke(tmpS);
				}
				else if (t.contains(u.x, u.y))
				{
					// In hit mode the diamond's own outline decides the hit, not its bounding box.
					corrected = true;
				}
			}
			else
			{
				// Any other entry gets a bar from its start to its end with the thicker stroke.
				if (
					Painter.paintBox(
						paint,
						u,
						g,
						new Point22(slots.third + left - rightLimitIncl, poseTop),
						(int) (right - left),
						height,
						FillStyle.FILLED_AND_HEDGE,
						redLight,
						yellowRed,
						noStroke,
						bl,
						enhanceComposite,
						logoComposite
					)
				)
				{
					corrected = true;
				}
			}
		return corrected;
	}
	
	private static final int IndentSlack = 10;
	private static final int IndentDocument = 30;
	public
	boolean 
	paintSegment(
		final boolean paint, 
		final Point3 u, 
		final Graphics2D g, 
		final Conflict index, 
		final NodeState2 m, 
		final Calendar minutesToDateTime,
		final Layout2 v, 
		final int left, 
		final Calendar startA, 
		final Calendar endA
	) 
	{
		boolean paintedOnPoint = false;
		if (!showsAll())
		{
			if (!super.active) return false;
		}
		// A segment is emphasised when its conflict is among the selected notes; with no selection
		// set, nothing is emphasised.
		boolean uu = (m.selectedNotes != null) ? m.selectedNotes.contains(index) : false;
		Color 
			no = new Color(0, 0, 0);
		Stroke 
			l = null,
			nl = (uu) ? new BasicStroke(3F) : new BasicStroke(1F);
		Composite
			noComposite = null,
			enhanceComposite = null;
			Color yellowRed = (uu) ? new Color(250, 150, 0) : new Color(200, 100, 0);
		
		int height = getSlots().fifth;

		// Same sizing as paintBar but with IndentSlack as the margin: with fifth 40 the segment is
		// 20 high, or 30 when emphasised.
		height = (uu) ? (int)(1.5 * ((height) - (2 * IndentSlack))) : 
		height - (2 * IndentSlack);
		int poseTop = (int)(0F + top + (0.5F * getSlots().fifth) - (.5 * height));
		

		// Positions are taken over the width after the label column, and wdth is the part of the
		// segment between 0 and that width.
		double 
			rightLimitIncl = 0D, leftLimitIncl = left-getSlots().third,
			l2r_min = CalendarView.toPixels(startA, minutesToDateTime, v.scale, left-getSlots().third),
			l2r_max = CalendarView.toPixels(endA, minutesToDateTime, v.scale, left-getSlots().third),
			wdth = (Math.min(l2r_max, leftLimitIncl) - rightLimitIncl) - (Math.max(l2r_min, rightLimitIncl) - rightLimitIncl);
		
		// Only the clipped width decides whether anything is drawn; the box itself spans the
		// unclipped positions from startA to endA.
		if (wdth < 0) return paintedOnPoint;
		paintedOnPoint = Painter.paintBox(
			paint, 
			u,
			g, 
			new Point22(0 + getSlots().third + l2r_min - rightLimitIncl, poseTop),
			(int)(l2r_max - l2r_min), 
			height, 
			FillStyle.FILLED_AND_HEDGE,
			yellowRed,
			no,
			l,
			nl,
			noComposite,
			enhanceComposite
		) 
		|| paintedOnPoint;	
		return paintedOnPoint;
	}
	
	
	@Override
	public int compareTo(ActivityEntry compared) {
		// Orders entries by start time; Long.compare gives the sign without the overflow that
		// subtracting the millisecond values could cause.
		return Long.compare(super.start.getTimeInMillis(), compared.start.getTimeInMillis());
	}
	
	@Override
	public boolean writeTo(java.io.DataOutputStream outputStream) {
		// Only marked entries are written; a failed write is logged at debug level and still
		// reported as true, so callers cannot tell it from success.
		if (marked)
		{
			try
			{
				outputStream.writeBytes(getDescriptor());
			}
			catch (Exception e)
			{
				Log.logger.debug(Log.getStackTrace(e));
			}
			
			return true;
		}
		return false;
	}

    /**
     * Builds the identifier text of this entry, including its dates, its predecessors and successors.
     * @return The identifier text.
     */
    @Override
    public String getIdentifier()
	{
		// The text is built from table pieces around the name, the two formatted dates, the
		// identifier and the names of every predecessor and successor, each list only when
		// non-empty.
		String id = s[11] + name + s[25];
		    
	id += s[12];	           
	id += s[13] + DateUtil.formatDateWith(start.getTime(), s[4]) + s[3] + DateUtil.formatDateWith(end.getTime(), s[2]) + s[17];
	
	id += s[5] + this.identifier + s[6];
	
	if (predecessors != null && predecessors.size() > 0)
	{
		id += s[24];
		for (Iterator<?> it = getPredecessors().iterator(); it.hasNext();)
			{
			Task test = (Task) it.next();
			id += s[1] + test.name + s[6];
			}
	}
	
	if (successors != null && successors.size() > 0)
	{
		id += s[15];
	for (Iterator<?> it = getSuccessors().iterator(); it.hasNext();)
		{
		Task test = (Task) it.next();
		id += s[9] + test.name + s[6];
		}
	}

	// Highlighted entries get an extra part that ComponentFactory resolves for this entry.
	if (isHighlighted()) id += s[10] + ComponentFactory.resolve(s[23], this);
	
	return id;
	
	    }
	 

    @Override
    public String getKind()
    {
		return s[22];
    }
	
	@Override
	public TreeNode3 createMenu(boolean includeChildren)
	{
		TreeNode3 node = new TreeNode3();
		
		// The node carries this entry as a transferable, and below it one child per note found for
		// the entry.
		node.setElement(new NodeTransferable(this));
		
		Query2 noteStorage = null;
		List<Note> notes = null;
		// Either a missing session or a missing note storage leaves the node without children
		// instead of failing.
		if (getSession() != null)
			noteStorage = getSession().getNodeGroup();
		if (noteStorage != null)
			notes = noteStorage.findItems(this);
		if (notes != null && notes.size() > 0)
        {
			for (Iterator<Note> iterator = notes.iterator(); iterator.hasNext();)
            {
                Note current = iterator.next();
                // A note whose menu cannot be built is logged and skipped, so the other notes are
                // still added.
                try
                {
                	TreeNode3 noteNode = current.createMenu(false);
                    node.addChild(noteNode);
                }
                catch (Exception e)
                {
                	Log.logger.error(s[18]);
                    Log.logger.error(Log.getStackTrace(e));
                }
            }
		}

        if (includeChildren) node.getNodeCount();
        
        return node;
	}

	ActivityEntry(final Group3 project_, final String name_)
	{
		super();
		project = project_;
		name = name_;
		// Both dates start at the current time, so a new entry spans no time until they are set.
		start = Calendar.getInstance();
		end = Calendar.getInstance();
	}

	/**
	 * Leaves every field at its default, including null dates and project; getStartDate and
	 * compareTo rely on the dates being set first.
	 */
	ActivityEntry() {
	}

	ActivityEntry(Group3 project_, String[] descriptor, String name, ArrayList<String> prps, 
			String id, String version, String customerident,
			Calendar start, Calendar end, Calendar earlystart, Calendar earlyend,
			Calendar latestart, Calendar lateend, String nodeLocks, String stuff)
	{
		// Concatenating with an empty string passes a null version on as the text "null".
		super(
			descriptor, 
			name, 
			prps, 
			id, 
			version + "",
			customerident, 
			start,
			end,
			earlystart,
			earlyend,
			latestart,
			lateend,
			nodeLocks,
			stuff);
		// The project is the only field this class sets itself; all others go to the Task
		// constructor.
		project = project_;
	}
}
