/*
 * Draws a scrollable calendar timeline and lets the mouse select, move, resize and pan across
 * scheduled items. Painting and mouse hit-testing share one routine, paintCursorLines, which hands
 * the scene controller the pointer position, the time cursor and the layout, and records what lies
 * under the pointer in the shared TrackState. A click runs that routine without drawing to fill
 * the state, then copies the hit segment's start and end into selectionStart and selectionEnd.
 * mousePressed stores the press point and the cursor time, and mouseDragged measures every move
 * from those saved values. The wheel scrolls the enclosing scroll pane unless accepts has just
 * seen the Control key; in that case it changes the time scale once and clears the key again.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;

import geometry.Point22;
import geometry.Point3;

public class TimelinePanel extends CalendarView
{
    /**
     * Hit-test result shared by painting, clicks and drags; paintCursorLines fills it and
     * getSelection exposes it.
     */
    private TrackState mouseState = new TrackState();

    @Override
    public Refreshable getSelection()
    {
        return mouseState; 
    }
    
    /**
     * Item the wheel zoom re-centres on; it is set from the current selection on each zoom and
     * cleared by a double click on empty space.
     */
    ShotBase focusedEvent = null;
        
    /**
     * When set, the panel shows only this node's items and getContentHeight counts only them; when
     * null, paintCursorLines clears the scene's root node.
     */
    ItemView sourceNode = null;

    public TimelinePanel(MainFrame4 mainFrameIn, ItemView convertedNode)
    {
        super(mainFrameIn);
        
        sourceNode = convertedNode;
    }

    /**
     * Repaints the visible clip: fills the background, shifts the origin by the clip's top-left
     * corner, turns on antialiasing and bicubic interpolation, draws through paintCursorLines,
     * then restores an identity transform.
     */
    @Override
    public void update(Graphics g)
    {
        Image imageBuffer = null;
        Rectangle b = g.getClipBounds();

        Graphics g2 = g;
        g2.setColor(getBackground());
        g2.fillRect(0, 0, b.width, b.height);
        g2.setColor(getForeground());
        g2.translate(-b.x, -b.y);

        Graphics2D g2d = (Graphics2D)g2;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
			RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        // A drawing pass zeroes these two fields; mouseClicked sets the code to 500 and the level
        // from the event before its own hit-test pass.
        mouseState.defaultCode = 0;
        mouseState.defaultLevel = 0;

        // Passes the live pointer position, which Swing reports as null when the pointer is
        // outside the panel, so the crosshair follows the mouse.
        paintCursorLines(true, getMousePosition(), g2d, mouseState);

        // Drops the clip translation and anything the painters left on the transform.
        g2d.setTransform(new AffineTransform());

        g.drawImage(imageBuffer, b.x, b.y, this);
    }
    
    /**
     * Draws when b is true and only hit-tests when it is false, as mouseClicked does with a null
     * graphics context; ticks, crosshair, range markers and grid are drawn only in the first case.
     * Returns true when any of the four scene painting calls reports a hit, and false at once
     * unless refreshable is a TrackState and Scene3.getFlags() is null.
     */
    @Override
    protected boolean paintCursorLines(boolean b, Point mouse, Graphics2D imageContext, Refreshable refreshable)
    {
        int[] flags = Scene3.getFlags();

        if (!(refreshable instanceof TrackState) || (flags != null))
        {
            Log.logger.error(STRINGS[0]);

            return false;
        }

        TrackState state = (TrackState) refreshable;

        // Brings the layout up to date before any coordinates are computed from it.
        updateLayout();

        Scene3 scene3 = this.host != null ? this.host.getController() : null;

        boolean hit = false;

        if (scene3 != null)
        {
            // Offsets come from clipArea, which mouseWheelMoved refreshes from the scroll pane's
            // view rectangle; they stay zero when clipArea is null.
            int offsetX = 0;
            int offsetY = 0;

            if (this.clipArea != null)
            {
                offsetX = this.clipArea.x;
                offsetY = this.clipArea.y;
            }

            Point3 point = null;

            if (mouse != null)
            {
                point = new Point3(mouse);
            }
            else
            {
                point = new Point3();
            }

            // Shifts the pointer into content coordinates: a pointer at (40, 10) with the view
            // scrolled to (0, 300) becomes (40, 310).
            point.add(new Point3(offsetX, offsetY));

            Color darkCyan = new Color(100,150,0);

            BasicStroke stroke = new BasicStroke(1);
            
            Composite composite = null;

            float[] dash = new float[1];

            dash[0] = 5.0F;

            // Width 1, round caps, mitre joins with limit 10 and a single dash length, so dashes
            // and gaps are both 5 units long; this replaces the plain stroke made above.
            stroke = new BasicStroke(1, 1, 0, 10.0F,
                dash, 0.0F);

            // Without a source node, the root node is cleared before the source node, here null,
            // is passed on.
            if (this.sourceNode == null)
            {
                scene3.setRootNode((ItemView)null);
            }

            scene3.setSourceNode(this.sourceNode);

            // Ticks go first and the grid last, so rows, links, bars and labels sit between them.
            if (b)
            {
                paintTicks(imageContext, this.cursor);
            }

            // Each call sits in its own if, so all four run on every pass even after an earlier
            // one reports a hit.
            if (scene3.paintRows(b, point, imageContext, this.cursor, this.layout, state, getWidth(), this.sourceNode))
            {
                hit = true;
            }

            if (scene3.paintLinks(b, point, imageContext, this.cursor, this.layout, state, getWidth(), this.sourceNode))
            {
                hit = true;
            }

            if (scene3.paintBars(b, point, imageContext, this.cursor, this.layout, state, getWidth(), this.sourceNode))
            {
                hit = true;
            }

            if (scene3.paintLabels(b, point, imageContext, this.cursor, this.layout, state, getWidth(), this.sourceNode))
            {
                hit = true;
            }

            if (b)
            {
                // The dashed crosshair is drawn only when the pointer is right of the gutter: a
                // vertical line from the grid top down to the pointer and a horizontal line from
                // the left edge across to it.
                if ((int)point.x >= gutterWidth)
                {
                    Painter.drawLine(imageContext, new Point22(offsetX + (int)point.x, offsetY + this.gridTop), new Point22(offsetX + (int)point.x, (int)point.y), darkCyan, stroke, composite);

                        Painter.drawLine(imageContext, new Point22(offsetX, (int)point.y), new Point22(offsetX + (int)point.x, (int)point.y), darkCyan, stroke, composite);
                }

                BasicStroke basicStroke = new BasicStroke(2.0F);

                // Converts the range end to a pixel column over the plot width and adds the gutter
                // back; the solid 2-pixel blue marker is skipped when the column lands left of the
                // gutter edge.
                int i = gutterWidth + timeToX(this.rangeEnd, this.cursor, this.layout.scale, getWidth() - gutterWidth);

                if (i >= gutterWidth)
                {
Color lineColor = new Color(0, 0, 255);

                    Painter.drawLine(imageContext, new Point22(offsetX + i, offsetY + this.gridTop), new Point22(offsetX + i, getHeight()), lineColor, basicStroke, composite);
				}

                // Same test for the range start, drawn in a reddish colour.
                i = gutterWidth + timeToX(this.rangeStart, this.cursor, this.layout.scale, getWidth() - gutterWidth);

                if (i >= gutterWidth)
                {
                	
                                  Color lineColor = new Color(200, 100, 100);

                    Painter.drawLine(imageContext, new Point22(offsetX + i, offsetY + this.gridTop), new Point22(offsetX + i, getHeight()), lineColor, basicStroke, composite);
                }

            }

            if (b)
            {
                paintGrid(imageContext, this.cursor);
            }

        }

        return hit;
    }

    /**
     * Sums the header and sub-header heights, then adds one itemGap plus itemHeight per item for
     * each shown item view; a null item list counts as empty. With header 30, sub-header 20, gap
     * 10, item height 16 and two views holding 3 and 0 items, the result is 50 + (10 + 48) + (10 +
     * 0) = 118.
     */
    @Override
    public int getContentHeight()
    {
        int[] flags = Scene3.getFlags();

        int i = 0;

        i += this.headerHeight;
        i += this.subHeaderHeight;

        Scene3 scene3 = host.getController();

        // With no controller, only the header heights are counted.
        if (scene3 == null)
        {
            return i;
        }

        // A single source node contributes one gap plus its own items.
        if (sourceNode != null)
        {
            i += itemGap;

            List list = sourceNode.getItems();

            i += ((list != null ? list.size() : 0) * itemHeight);
        }
        else
        {
            // Otherwise every item view the controller lists adds its gap and its items.
            Iterator iterator = scene3.getItemViews().iterator();

            // With the flag set, the first element is taken without checking.
            boolean skipCheck = flags != null;

            while (skipCheck || iterator.hasNext())
            {
                skipCheck = false;

                ItemView itemView = (ItemView) iterator.next();

                i += itemGap;

                List list = itemView.getItems();

                i += ((list != null ? list.size()
                    : 0) * itemHeight);
            }
        }

        return i;
    }

    @Override
    public void componentHidden(ComponentEvent arg0)
    {
    }

    @Override
    public void componentMoved(ComponentEvent arg0)
    {
    }

    @Override
    public void componentResized(ComponentEvent arg0)
    {
    }

    @Override
    public void componentShown(ComponentEvent arg0)
    {
    }

    /**
     * The switch has no cases, so every key press only triggers a repaint; keyReleased below does
     * the same.
     */
    @Override
    public void keyPressed(KeyEvent keyEvent)
    {
        switch (keyEvent.getKeyCode())
        {
        }
        repaint();
    }

    @Override
    public void keyReleased(KeyEvent keyEvent)
    {
        switch (keyEvent.getKeyCode())
        {
        }
        repaint();
    }

    @Override
    public void keyTyped(KeyEvent keyEvent)
    {
    }

    /**
     * Scrolls or zooms depending on pendingModifier, which accepts sets to the Control key code,
     * 17.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent event) {

        int[] flags = Scene3.getFlags();

        // Without Control, the event is re-targeted at the scroll pane and dispatched there, and
        // clipArea is refreshed so painting uses the new view offset.
        if (this.pendingModifier != 17)
        {
        	event.setSource(this.scrollPane);
            this.scrollPane.dispatchEvent(event);
            this.clipArea = this.scrollPane.getViewport().getViewRect();

            if (flags == null)
            {
                return;
            }
        }

        // Keeps the scale in effect before the change for the re-centring arithmetic at the end.
        TimeFormatter scale = this.layout.scale;
        int rotation = event.getWheelRotation();

        TimeFormatter scaleLevelNew;

        // A negative rotation, the wheel turned away from the user, moves to a coarser scale, but
        // a result of YEAR is replaced by MONTHLY.
        if (rotation < 0)
        {
            String str = STRINGS[8];
            new StringBuilder(str).append(-rotation).append(STRINGS[13]).toString();

            scaleLevelNew = coarserScale(this.layout.scale);

            if (TimeFormatter.YEAR == scaleLevelNew)
            {
                scaleLevelNew = TimeFormatter.MONTHLY;
            }

            this.layout.scale = scaleLevelNew;
        }

        // Zero or positive rotation moves to a finer scale.
        if (rotation >= 0 || flags != null)
        {
            String str = STRINGS[12];
            new StringBuilder(str).append(rotation).append(STRINGS[14]).toString();

            scaleLevelNew = finerScale(this.layout.scale);
            this.layout.scale = scaleLevelNew;
        }

        // The layout is rebuilt with the new scale before any x-to-time conversion below.
        updateLayout();

        // A current selection becomes the focus, and a focused item takes precedence over keeping
        // the view centre.
        ShotBase selected = this.mouseState.selectedItem;

        if (selected != null)
        {
            this.focusedEvent = selected;
        }

        if (this.focusedEvent != null)
        {
            // Moves the cursor to the focused item's start, then asks offsetDate for minus half
            // the visible units from there, for example -10 with 20 visible units, and returns
            // after repainting.
            this.cursor.setTime(this.focusedEvent.getStartTime().getTime());

            Calendar centeredCal = offsetDate(this.cursor, this.layout.scale, -this.layout.visibleUnits / 2);

            this.cursor.setTime(centeredCal.getTime());

            if (flags == null)
            {
                repaint();

                // Clearing the modifier makes the next wheel turn scroll again until Control is
                // seen once more.
                this.pendingModifier = -1;

                return;
            }
        }

        // Keeps the view centre in place: both calendars are the time at the plot's right edge,
        // under the old and the new scale. Moving the cursor back by half the change in span keeps
        // the midpoint fixed; for a span growing from 10 days to 20 days, the cursor moves 5 days
        // earlier and the midpoint stays 5 days after the old cursor.
        Calendar scaleLevelOldCal = xToTime(getWidth() - gutterWidth, this.cursor, scale, getWidth());
        Calendar scaleLevelNewCal = xToTime(getWidth() - gutterWidth, this.cursor, this.layout.scale, getWidth());

        long divisor = scaleLevelOldCal.getTimeInMillis() - this.cursor.getTimeInMillis();
        long dividend = scaleLevelNewCal.getTimeInMillis() - this.cursor.getTimeInMillis();

        long dividend2 = dividend - divisor;

        long shift = dividend2 / 2;

        this.cursor.setTimeInMillis(this.cursor.getTimeInMillis() - shift);

        repaint();

        this.pendingModifier = -1;
    }
    
    /**
     * Handles one drag step: edits the selected item relative to the press point saved in
     * mousePressed, or pans the view with the left button.
     */
    @Override
    public void mouseDragged(MouseEvent event)
    {
        int deltaX = (int)(event.getX() - this.dragOrigin.x);
        int deltaY = (int)(event.getY() - this.dragOrigin.y);

        TimelinePanel canvas = this;

        String mode = "";

        int[] flags = Scene3.getFlags();

        ShotBase selected = this.mouseState.selectedItem;
        Calendar startX = Calendar.getInstance();
        Calendar x2 = Calendar.getInstance();

        if (this.mouseState.selectedItem != null)
        {
            startX = this.mouseState.selectedItem.getStartTime();
            x2 = this.mouseState.selectedItem.getEndTime();
        }

        // Edge tests run only when the selected item is the hit segment; otherwise the mode is
        // entry 15 of the table.
        if ((selected != null) && (this.mouseState.selectedItem == this.mouseState.selectedSegment))
        {
            // Pixel columns of the selection's start and end within the plot area, compared
            // against the press point with the gutter subtracted.
            int startPx = timeToX(this.selectionStart, this.cursor, this.layout.scale, getWidth() - gutterWidth);
            int endPx = timeToX(this.selectionEnd, this.cursor, this.layout.scale, getWidth() - gutterWidth);

            // A press within 2 pixels either side of the start or end column hits that edge; the
            // interior test is strict, so a press in the start band never also counts as inside.
            int tolerance = 2;

            int pressX = (int)this.dragOrigin.x - gutterWidth;

            // Once a handle has been hit, the remaining tests are skipped.
            boolean handled = false;

            if ((pressX >= startPx - tolerance) && (pressX <= startPx + tolerance))
            {
                System.out.println(STRINGS[4]);

                mode = STRINGS[5];

                handled = flags == null;
            }

            if (!handled && (pressX >= endPx - tolerance) && (pressX <= endPx + tolerance))
            {
                System.out.println(STRINGS[6]);

                mode = STRINGS[16];

                handled = flags == null;
            }

            if (!handled && (pressX > startPx + tolerance) && (pressX < endPx - tolerance))
            {
                System.out.println(STRINGS[2]);

                mode = STRINGS[16];

                if (flags != null)
                {
                    mode = STRINGS[15];
                }
            }

        }
        else
        {
            mode = STRINGS[15];
        }

        long clampedDelta;
        long delta, minDelta;

        long maxDelta;

        clampedDelta = 0L;
        delta = 0L;

        minDelta = 0L;
        maxDelta = 0L;

        int constraintMode = 0;

        TimeSpan span = null;

        // The drag becomes a time difference between the press column and the current column at
        // the current scale, so it does not depend on how far the item has already moved.
        if (this.mouseState.selectedItem != null)
        {
            Calendar pressTime = xToTime(this.dragOrigin.x, this.cursor, this.layout.scale, getWidth());
            Calendar dragTime = xToTime(event.getX(), this.cursor, this.layout.scale, getWidth());

            delta = dragTime.getTimeInMillis() - pressTime.getTimeInMillis();

            long duration = this.mouseState.selectedItem.getDuration();

            if (this.mouseState.selectedItem.getParent() != null)
            {
                span = this.mouseState.selectedItem.getParent().getSpan();
                constraintMode = this.mouseState.selectedItem.getParent().getConstraintMode();
            }

            // With constraint mode 0 and a parent span, the move is clamped so that the item,
            // starting at selectionStart and lasting its duration, stays inside the span. For a
            // span from 10:00 to 12:00, selectionStart 11:00 and a duration of 30 minutes, the
            // limits are -60 and +30 minutes, so a drag of +45 minutes becomes +30. Any other
            // constraint mode takes the raw delta.
            if (constraintMode == 0)
            {
                if (span != null)
                {
                    minDelta = span.getStart().getTimeInMillis() - this.selectionStart.getTimeInMillis();
                    maxDelta = span.getEnd().getTimeInMillis() - (this.selectionStart.getTimeInMillis() + duration);
                    clampedDelta = Math.min(Math.max(delta, minDelta), maxDelta);

                    if (flags != null)
                    {
                        clampedDelta = delta;
                    }

                }

            }
            else
            {
                clampedDelta = delta;
            }

        }

        int linkCount = 0;

        if ((this.mouseState.selectedItem != null) && (this.mouseState.selectedItem.getLinks() != null))
        {
            linkCount = this.mouseState.selectedItem.getLinks().size();
        }

        // Entry 16 of the table leads to the branch that shifts the whole item, entry 17 to the
        // one that changes its start, and entry 3 to the one that changes its end.
        String action = mode; 

        // Moving continues with the start resize, and that with the end resize, only while the flag is set.
        boolean moveItem = action.equals(STRINGS[16]);
        boolean moveStart = moveItem || action.equals(STRINGS[17]);
        boolean moveEnd = moveStart || action.equals(STRINGS[3]);

        // The shift is the target start, selectionStart plus the clamped delta, minus the item's
        // current start, so repeated drag events land on the same target instead of adding up.
        // Children are laid out again after the move.
        if (moveItem)
        {
            ((ColumnCell)this.mouseState.selectedItem).moveBy(this.selectionStart.getTimeInMillis() + clampedDelta - startX.getTimeInMillis());

            if (this.mouseState.selectedItem.getChildren().size() > 0)
            {
                Iterator children = this.mouseState.selectedItem.getChildren().iterator();

                boolean skipCheck = flags != null;

                while (skipCheck || children.hasNext())
                {
                    skipCheck = false;

                    ColumnCell child = (ColumnCell) children.next();

                    child.relayout();
                }

            }

            // Each edit marks the item modified, tells the controller that its parent node
            // changed, and repaints.
            this.mouseState.selectedItem.setModified(true);
            this.host.getController().nodeChanged((ItemView) this.mouseState.selectedItem.getParent());
            repaint();

            if (flags == null)
            {
                return;
            }
        }

        // The new start is selectionStart plus the unclamped delta, but it may not reach the end:
        // if it would, it is pinned 20 ms before the end. The end stays put and the duration is
        // recomputed from it.
        if (moveStart)
        {
            if (this.selectionStart.getTimeInMillis() + delta >= x2.getTimeInMillis())
            {
                startX.setTimeInMillis(x2.getTimeInMillis() - 20L);

                if (flags != null)
                {
                    startX
                        .setTimeInMillis(this.selectionStart.getTimeInMillis() + delta);
                }

            }
            else
            {
                startX.setTimeInMillis(this.selectionStart.getTimeInMillis() + delta);
            }

            this.mouseState.selectedItem.setDuration(x2.getTimeInMillis() - startX.getTimeInMillis());
            this.mouseState.selectedItem.setModified(true);
            this.host.getController().nodeChanged((ItemView) this.mouseState.selectedItem.getParent());
            repaint();

            if (flags == null)
            {
                return;
            }
        }

        // Mirror of the start case: the end follows selectionEnd plus the delta and is kept at
        // least 20 ms after the start, and the duration is recomputed.
        if (moveEnd)
        {
            if (this.selectionEnd.getTimeInMillis() + delta <= startX.getTimeInMillis())
            {
                x2.setTimeInMillis(startX.getTimeInMillis() + 20L);

                if (flags != null)
                {
                    x2.setTimeInMillis(this.selectionEnd.getTimeInMillis() + delta);
                }

            }
            else
            {
                x2.setTimeInMillis(this.selectionEnd.getTimeInMillis() + delta);
            }

            this.mouseState.selectedItem.setDuration(x2.getTimeInMillis() - startX.getTimeInMillis());
            this.mouseState.selectedItem.setModified(true);
            this.host.getController().nodeChanged((ItemView) this.mouseState.selectedItem.getParent());
            repaint();

            if (flags == null)
            {
                return;
            }
        }

        // A left-button drag pans: the cursor is reset to the time saved at the press and moved by
        // whole units, so panning snaps to unit steps and does not drift across drag events. With
        // units 40 pixels wide, a 95-pixel drag to the right gives 2 units, and the cursor is
        // moved by -2 units.
        if (this.dragButton == 1)
        {
            int pxPerMilli = this.layout.scale.unitWidth(this.dragAnchor, getWidth() - gutterWidth);

            int scrollUnits = deltaX / pxPerMilli;

            Scene3 scene3 = this.host != null ? this.host
                .getController() : null;

            if (scene3 == null)
            {
                repaint();

                return;
            }

            this.cursor.setTime(this.dragAnchor.getTime());

            addUnits(this.cursor, this.layout.scale, -scrollUnits);

            if (flags == null)
            {
            	repaint();

                return;	
            }
    	}

        repaint();
    }

    /**
     * Hovering over a segment, or else a track, aims the hover at that item; with neither, a
     * selection is made at the target point.
     */
    @Override
    public void updateHover(Point point, Point target)
    {
        int[] flags = Scene3.getFlags();

        ShotBase hoverItem = null;

        if (this.mouseState.selectedSegment != null)
        {
            hoverItem = this.mouseState.selectedSegment;
        }
        else
        {
            if (this.mouseState.selectedTrack != null)
            {
                hoverItem = this.mouseState.selectedTrack;
            }

        }

        if (hoverItem == null)
        {
            selectAt((float)target.x, (float)target.y);
        }
        else
        {
            setHoverTarget(point, hoverItem);

            if (flags != null)
            {
                selectAt((float) target.x,
                    (float) target.y);
            }

        }

        repaint();
    }

    /**
     * BUTTON1 fills the hit-test state, stores the hit segment's times as the baseline for later
     * drags, and handles double clicks; BUTTON3 hit-tests and passes the click to the hit item.
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
        int[] flags = Scene3.getFlags();
        Point mousePosition = getMousePosition();
        System.out.println(new StringBuilder(STRINGS[1]).append(mousePosition).toString());
        
        switch (e.getButton())   
        {
        case MouseEvent.BUTTON1:
        	this.mouseState.reset();
            this.mouseState.defaultCode = 500;
            this.mouseState.defaultLevel = e.getButton();
            this.mouseState.defaultIndex = e.getClickCount();

            // With b false, the panel's own drawing is skipped, and the scene calls still receive
            // the pointer and mouseState to fill.
            paintCursorLines(false, mousePosition, (Graphics2D)null, this.mouseState);

            // Only a selected segment copies its times into selectionStart and selectionEnd, which
            // mouseDragged uses as its baseline.
            if (this.mouseState.selectedItem != null)
            {
                if (this.mouseState.selectedItem == this.mouseState.selectedSegment)
                {
                    if (this.mouseState.selectedItem.getStartTime() != null)
                    {
                        this.selectionStart.setTime(this.mouseState.selectedItem.getStartTime().getTime());
                    }

                    if (this.mouseState.selectedItem.getEndTime() != null)
                    {
                        this.selectionEnd.setTime(this.mouseState.selectedItem.getEndTime().getTime());
                    }
                }
            }

            // A double click on an item moves the cursor to its start, then to nextBoundary of
            // minus half the visible units.
            if ((this.mouseState.selectedItem != null) && (this.mouseState.defaultIndex == 2))
            {
                this.cursor.setTime(this.mouseState.selectedItem.getStartTime().getTime());

                Calendar centered = nextBoundary(this.cursor, this.layout.scale, -this.layout.visibleUnits / 2);

                this.cursor.setTime(centered.getTime());
            }

            // A click on empty space clears the selection; a double click there also drops the
            // focus and re-centres the view on the clicked time.
            if ((this.mouseState.selectedSegment == null) && (this.mouseState.selectedTrack == null))
            {
                this.mouseState.selectedItem = null;

                if (this.mouseState.defaultIndex == 2)
                {
                    this.focusedEvent = null;

                    Calendar clickedTime = xToTime(mousePosition.x - gutterWidth, this.cursor, this.layout.scale, getWidth());

                    this.cursor.setTime(clickedTime.getTime());

                    Calendar offset = offsetDate(this.cursor, this.layout.scale, -this.layout.visibleUnits / 2);

                    this.cursor.setTime(offset.getTime());
                }
            }

            repaint();

            // Falls through into the BUTTON3 handling only when Scene3.getFlags() is non-null.
            if (flags == null)
            {
                return;
            }
            // falls through

        case MouseEvent.BUTTON3:
        	this.mouseState.reset();

            this.mouseState.defaultCode = 500;
            this.mouseState.defaultLevel = e.getButton();
            this.mouseState.defaultLevel = e.getClickCount();

            paintCursorLines(false, mousePosition, (Graphics2D) null, this.mouseState);

            ComponentItem clicked = null;

            // A null selection also equals a null segment, so the null check below keeps a miss
            // from calling handleClick.
            if ((this.mouseState.selectedItem == this.mouseState.selectedSegment)
            || (this.mouseState.selectedItem == this.mouseState.selectedTrack))
            {
                clicked = this.mouseState.selectedItem;
            }

            if (clicked != null)
            {
                clicked.handleClick(e);
            }

        	break;

        case MouseEvent.BUTTON2:
        	break;
        }
        
    }

    /**
     * For a non-null primitive, selects row 0, column 2 of the bookmarks table and switches to tab
     * index 2.
     */
    public void focusTab(Mesh primitive)
    {
        if (primitive != null)
        {
            this.host.getBookmarksTable().changeSelection(0, 2, true, true);
            this.host.getTabs().setSelectedIndex(2);
        }
    }

    /**
     * The panel stays registered with the configuration only while the pointer is over it.
     */
    @Override
    public void mouseEntered(MouseEvent e)
    {
        this.host.getConfig().register(this);
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        this.host.getConfig().unregister(this);
    }

// drag-drop
    @Override
    public void mousePressed(MouseEvent e)
    {
        // Stores where the drag starts and with which button, plus a separate calendar holding the
        // cursor time, so panning in mouseDragged can restart from it on every step.
        int x = e.getX();
        int y = e.getY();

        this.dragOrigin.x = x;
        this.dragOrigin.y = y;

        this.dragAnchor = Calendar.getInstance();
        this.dragAnchor.setTime(this.cursor.getTime());

        this.dragButton = e.getButton();
    }

    /**
     * On left-button release, refreshes the selection baseline from the item's current times when
     * both are set, and records the drop point; other buttons do nothing.
     */
    @Override
    public void mouseReleased(MouseEvent e)
    {
    	// drop
    	int[] flags = Scene3.getFlags();

        Point22 dropPnt = null;
        
        dropPnt = new Point22(e.getX(), e.getY());

        switch (e.getButton())
        {
        case MouseEvent.BUTTON2:
        	break;
        	
        case MouseEvent.BUTTON3:
        	break;
        	
        case MouseEvent.BUTTON1:

        this.mouseState.defaultLevel = e.getButton();

        if (this.mouseState.selectedItem != null)
        {
            if ((this.mouseState.selectedItem.getStartTime() != null) && (this.mouseState.selectedItem.getEndTime() != null))
            {
                this.selectionStart.setTime(this.mouseState.selectedItem.getStartTime().getTime());
                this.selectionEnd.setTime(this.mouseState.selectedItem.getEndTime().getTime());
            }
            this.dropPoint = dropPnt;
        }

        repaint();
        
        break;
        
        }
   
    }

    /**
     * Makes a button with the given label, tooltip and action listener.
     */
    private static JButton createButton2(String name, String tip, ActionListener actionListener)
    {
        JButton button = new JButton(name);
        button.setToolTipText(tip);
        button.addActionListener(actionListener);

        return button;
    }

    /**
     * Returns true unconditionally.
     */
    private static boolean isAvailable()
    {
        return true;
    }

    /**
     * This handler and several below only print a table entry to standard output.
     */
    @Override
    public void onEventV(EventContext context)
    {
        System.out.println(STRINGS[11]);
    }

    @Override
    public void onEventW(EventContext context)
    {
        System.out.println(STRINGS[7]);
    }

    @Override
    public void onEventA(EventContext context)
    {
        System.out.println(STRINGS[9]);
    }

    /**
     * These handlers only repaint.
     */
    @Override
    public void onEventC(EventContext context)
    {
        repaint();
    }

    @Override
    public void onEventF(EventContext context)
    {
        repaint();
    }

    @Override
    public void onEventG(EventContext context)
    {
        repaint();
    }

    @Override
    public void onEventH(EventContext context)
    {
        repaint();
    }

    @Override
    public void onEventD(EventContext context)
    {
        repaint();
    }

    /**
     * Remembers a Control press for the next wheel event; every key is reported as accepted.
     */
    @Override
    public boolean accepts(KeyEvent event)
    {
        switch (event.getKeyCode())
        {
        case KeyEvent.VK_CONTROL:
            this.pendingModifier = KeyEvent.VK_CONTROL;

            break;
        }

        return true;
    }

    @Override
    public void onEventB(EventContext context)
    {
        System.out.println(STRINGS[10]);
    }

    /**
     * These handlers recompute the preferred size.
     */
    @Override
    public void onEventI(EventContext context)
    {
        updatePreferredSize();
    }

    @Override
    public void onEventJ(EventContext context)
    {
        updatePreferredSize();
    }

    @Override
    public void onEventL(EventContext context)
    {
        updatePreferredSize();
    }

    /**
     * Eighteen-entry message table filled by the static initializer below; indexes into it pick
     * log and console text and the mode tags compared in mouseDragged.
     */
    private static final String[] STRINGS;

    // Decodes the obfuscated message table.
    static
    {
        // Each pass cuts a segment of segmentLength characters after position, XORs every
        // character with seed XOR a mask cycling through seven values by index, and stores the
        // interned result. The character after a segment gives the next segment's length; when the
        // first blob runs out, the loop starts over on the second with a new seed and length, and
        // it ends when that one runs out.
        String[] decoded = new String[18];
        int count = 0;

        String blob = "";
        int blobLength = blob.length();

        int segmentLength = 22;
        int position = -1;
        int seed = 114;
        boolean lastBlob = false;

        while (true)
        {
            position++;
            char[] chars = blob.substring(position, position + segmentLength).toCharArray();

            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                case 0:
                	mask = 2;
                	break;
                case 1:
                	mask = 27;
                	break;
                case 2:
                	mask = 54;
                	break;
                case 3:	
                	mask = 118;
                	break;
                case 4:
                	mask = 31;
                	break;
                case 5:
                	mask = 103;
                	break;
                default:
                    mask = 108;
                }
                chars[index] = (char)(chars[index] ^ (seed ^ mask));
                index++;
            }
            while (index < chars.length);

            decoded[count++] = new String(chars).intern();

            position += segmentLength;
            if (position < blobLength)
            {
                segmentLength = blob.charAt(position);
                continue;
            }

            if (lastBlob)
            {
                break;
            }

            blob = "";
            blobLength = blob.length();
            segmentLength = 21;
            position = -1;
            seed = 7;
            lastBlob = true;
        }

        STRINGS = decoded;
    }
}
