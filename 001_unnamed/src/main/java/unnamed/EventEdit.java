/*
 * Represents one task row of a timeline chart. It keeps a list of activity elements, each tied to
 * an entity, and paints the row's label box, icon, name, time bars and selection bars. All
 * painting methods take a strict flag: when it is true they draw onto the Graphics2D, and
 * otherwise the marker shape is only tested against the pointer. Each painting method returns true
 * when a drawing helper or that pointer test reports a hit. The SelectionState3 passed in is
 * shared across calls: paint and paintAt record this row in it, and paintBars reads it back to
 * choose widths and transparency. All status texts, image keys and key fragments come from a
 * string table that is built once when the class loads.
 */
package unnamed;

import annotations.Dynamic;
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
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Task row of a timeline chart: paints its label and bars and holds its child elements.
 */
public class EventEdit extends RootNode2 implements Comparable<EventEdit>, Identifiable, TreeItem
{
    /**
     * Chart that owns this row; the two-argument and full constructors set it, and the no-argument
     * constructor leaves it null.
     */
    private TimelineTask chart;

    public TimelineTask getChart()
    {
        return chart;
    }
    
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Chooses the text by state, in this order: without children the text is strings[16], even
     * when the row is selected; otherwise a selected row gives strings[14]; any other row gives
     * strings[0].
     */
    @Dynamic
    public String getStatusText()
    {
        if ( !hasChildren())
        {
            return strings[16];
        }

        if (selected)
        {
            return strings[14];
        }

        return strings[0];
    }

    /**
     * Defaults to an empty string, so getLabel never returns null unless setLabel is given null.
     */
    private String label = "";
    private ItemGroup detail;

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String value)
    {
        label = value;
    }

    public ItemGroup getDetail()
    {
        return detail;
    }
    
    /**
     * Selection flag read by getStatusText and by the icon choice in paint; it only matters when
     * the row has children.
     */
    private boolean selected = false;

    public void setSelected(boolean value)
    {
        selected = value;
    }

    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Besides answering, this refreshes the inherited childrenPresent flag, so that flag is only
     * current after a call here.
     */
    public boolean hasChildren()
    {
        childrenPresent = (children.size() > 0);
        
        return childrenPresent;
    }

    private ArrayList<ActivityElement> children = new ArrayList<ActivityElement>();

    public ArrayList<ActivityElement> getChildren()
    {
        return children;
    }

    /**
     * Children are compared with contains, that is by equals. A duplicate is rejected with false
     * and is not registered as a member again.
     */
    public boolean addChild(ActivityElement value)
    {
        if ( !children.contains(value))
        {
            children.add(value);
            value.addMember(this, false);
            return true;
        }
        return false;
    }

    /**
     * Creates an element for the given entity, unless one already exists.
     */
    public ActivityElement findOrCreateChild(Entity2 q, boolean hasMods)
    {
        // Without a project no element can be built, so null is returned and nothing changes.
        Project project = getProject();

        if (project == null)
        {
            return null;
        }

        // Entities are matched by reference. If an element for q already exists, the method
        // returns null rather than the existing element, so callers can only tell a new element
        // from a duplicate by checking for null.
        for (ActivityElement item : children)
        {
            if (item.getStore() == q)
            {
                return null;
            }
        }

        ActivityElement element = new ActivityElement(project, q);
        children.add(element);
        element.addMember(this, true);

        // Only callers that pass hasMods mark the project dirty; the element is added either way.
        if (hasMods)
        {
            project.markDirty(this);
        }

        return element;
    }

    /**
     * Removes the element that belongs to the given entity.
     */
    public ActivityElement removeChildFor(Entity2 q, boolean hasMods)
    {
        // Returns null both when there is no project and when no child holds q, so callers cannot
        // tell the two cases apart.
        Project project = getProject();

        if (project == null)
        {
            return null;
        }

        ActivityElement element = null;

        for (ActivityElement e : children)
        {
            if (e.getStore() == q)
            {
                element = e;
                break;
            }
        }

        // Only the first element whose store is q is removed, and it is also unregistered from
        // this row with removeMember.
        if (element != null)
        {
            children.remove(element);
            element.removeMember(this, true);
            
            if (hasMods && project != null)
            {
                project.markDirty(this);
            }

            return element;
        }

        return null;
    }

    /**
     * Only drops the element from the list; unlike removeChildFor it does not call removeMember on
     * the element.
     */
    public boolean removeChild(ActivityElement value)
    {
        if (children.contains(value))
        {
            children.remove(value);

            return true;
        }

        return false;
    }

    EventEdit()
    {
    }

    /**
     * Both start and end are set to the current time, so a new row begins as a zero-length bar.
     */
    EventEdit(TimelineTask task, String value)
    {
        chart = task;
        name = value;

        start = Calendar.getInstance();
        end = Calendar.getInstance();
    }

    EventEdit(TimelineTask chart2, String[] hostName, String name2, ArrayList<String> tags2,
            String description2, String proposition, String comment, 
            Calendar begSaved, Calendar endSaved, Calendar timeA, Calendar timeB,
            Calendar timeC, Calendar timeD, String fill1, String fill2)
    {
        // The string concatenation always passes a String, and a null proposition becomes the text
        // "null".
        super(hostName, name2, tags2, description2, "" + proposition, comment,
                begSaved, endSaved, timeA, timeB,
                timeC, timeD, fill1, fill2);

        chart = chart2;
    }

    @Override
    public boolean hasChildFor(Entity2 q)
    {
        // Uses reference comparison on the element's store, the same test findOrCreateChild and
        // removeChildFor use.
        for (ActivityElement item : children)
        {
            if (item.getStore() == q)
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Stores the row's vertical position, used as the y base by every painting method; it always
     * reports success.
     */
    public boolean setOffset(int value)
    {
        yOffset = value;

        return true;
    }

    public boolean paintAt(boolean strict, Point3 pointer, Graphics2D g,
            Calendar layoutDate, DrawContext dimensions, SelectionState3 state,
            int Width)
    {
        // A hidden row is still painted while it is active.
        if ( !visibility.isVisible() && !active)
        {
            return false;
        }

        boolean painted = false;

        // The bars get the chart width minus the left label margin count3, so dates map onto the
        // area right of the labels.
        if (paintBars(strict, pointer, g, state, layoutDate, dimensions,
                Width - getMetrics().count3))
        {
            painted = true;
            state.activity = this;

            // The row becomes state.business only when the state's capacity is exactly 500 and its
            // scale is exactly 1; otherwise only state.activity is updated.
            if ((state.capacity == 500) && (state.scale == 1))
            {
                state.business = this;
            }
        }

    	return painted;
    }

    public boolean paint(boolean strict, Point3 pointer, Graphics2D g, 
            Calendar layoutDate, DrawContext dimensions, SelectionState3 state, 
            int Width)
    {
        if ( !visibility.isVisible() && !active)
        {
            return false;
        }

        boolean painted = false;

        Color outline = new Color(0, 0, 200); // Blue

        Stroke regularPen = null;
        BasicStroke thickPen = new BasicStroke(2.0f);

        Composite drawStyle = null;
        Composite capstyle = null;

        AffineTransform direction = new AffineTransform();
        direction.setToIdentity();

        StatusCounts metrics = getMetrics();
        // count5 is the row height and count3 the left label margin; both come from the shared
        // metrics.
        int boxHeight = metrics.count5;
        int MarginL = metrics.count3;

        Color surface = new Color(255, 255, 255);

        Color currentInk;

        // The text colour is orange when highlighted, else red when marked, else black;
        // highlighting takes priority over marking.
        if (highlighted)
        {
            currentInk = new Color(200, 100, 0); // Orange
        }
        else
        {
            if (isMarked())
            {
                currentInk = new Color(255, 0, 0); // Red
            }
            else
            {
                currentInk = new Color(0, 0, 0);
            }
        }

        // The label box starts 30 pixels from the left edge, which leaves room for the icon drawn
        // at x = 0.
        int aboveBib = 30;

        // The row already chosen as state.business gets a grey background. This compares against
        // the state before this call updates it.
        if (state.business == this)
        {
            surface = new Color(200, 200, 200);
        }

        Point22 o = new Point22(aboveBib, yOffset);

        // Draw our bar first:
        int boxWidth = MarginL - aboveBib;

        // Example: with count3 = 200 the box spans x = 30 to 200 and is 170 wide, drawn at the
        // row's yOffset and count5 high.
        if (GeometryUtil.drawBar(strict, pointer, g, o, boxWidth, boxHeight,
                DrawStyle2.FILLED, surface, outline, regularPen, thickPen,
                drawStyle, capstyle))
        {
            painted = true;
            state.activity = this;

            if ((state.capacity == 500) && (state.scale == 1))
            {
                state.business = this;
            }
        }

        if (strict)
        {
            // 1. Draw the icon:
            int iconSize = metrics.count6;
            int iconHeight = iconSize;
            String key = null;

            // An inactive row always shows strings[4]. An active row picks strings[19] without
            // children, and otherwise strings[1] or strings[18] depending on selection.
            if (active)
            {
                if ( !hasChildren())
                {
                    key = strings[19];
                }
                else
                {
                    if (selected)
                    {
                        key = strings[1];
                    }
                    else
                    {
                        key = strings[18];
                    }
                }
            }
            else
            {
                key = strings[4];
            }

            BufferedImage image = null;

            if (key != null)
            {
                image = ConfigStore.loadImage(key);
            }

            if (image != null)
            {
                // Centres the icon vertically in the row: with yOffset 100, boxHeight 40 and
                // iconSize 16, the top is at 100 + 20 - 8 = 112.
                g.drawImage(image, 0, (int)(yOffset + 0.5 * boxHeight - 0.5 * iconSize), 
                        iconSize, iconHeight, null);
            }

            // 2. Draw our text:
            String text = name + "";

            Font font = new Font(strings[10], Font.PLAIN, 14);

            float nameWidth2 = GeometryUtil.measureText(g, text, font);

            // The y coordinate adds half of the measured text width to the row centre, and the
            // text starts at the same x of 30 as the box.
            Point22 p = new Point22(aboveBib, yOffset + 0.5 * boxHeight +
                    0.5 * nameWidth2);

            GeometryUtil.drawText(g, text, p, font, false, currentInk, currentInk,
                    2.0f, 0.5f, direction);
        }

    	return painted;
    }

    public boolean paintBars(boolean strict, Point3 pointer, Graphics2D g,
            SelectionState3 selector, Calendar layoutDate, 
            DrawContext dimensions, int Width)
    {
        // Emphasis comes from the selection state: "first" means this row is the state's activity,
        // and "last" means it is the state's business row. "first" wins when both are true.
        boolean first = selector.activity == this;

        boolean last = selector.business == this;

        StatusCounts metrics = getMetrics();
        int boxHeight = metrics.count5;

        int MarginL = metrics.count3;

        Color currentLine;

        if (highlighted)
        {
            currentLine = new Color(200, 100, 0); // Orange
        }
        else
        {
            currentLine = new Color(0, 0, 200); // Dark blue
        }

        Stroke regularPen = null;

        BasicStroke thinInk;
        BasicStroke outerInk;

        // Outline widths double at each level of emphasis: 1/2 for a plain row, 2/4 for the
        // business row, and 4/8 for the activity row.
        if (first)
        {
            thinInk = new BasicStroke(4.0f);
            outerInk = new BasicStroke(8.0f);
        }
        else if (last)
        {
            thinInk = new BasicStroke(2.0f);
            outerInk = new BasicStroke(4.0f);
        }
        else
        {
            thinInk = new BasicStroke(1.0f);
            outerInk = new BasicStroke(2.0f);
        }

        AlphaComposite aDrawStyle = null;

        // Emphasised rows are drawn at 30 % opacity and plain rows at 50 %.
        if ((first == false) && (last == false))
        {
            aDrawStyle = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    0.5f);
        }
        else
        {
            aDrawStyle = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    0.3f);
        }

        Composite aCapstyle = null;

        Color surface;
        Color outline;

        if (active)
        {
            if (first)
            {
                surface = new Color(0, 0, 255); // Blue
            }
            else
            {
                surface = new Color(0, 0, 200); // Middle Blue
            }

            outline = new Color(0, 0, 100);
        }
        else
        {
            // Paint it gray:
            if (first)
            {
                surface = new Color(120, 120, 120);
                outline = new Color(60, 60, 60);
            }
            else
            {
                surface = new Color(100, 100, 100);
                outline = new Color(50, 50, 50);
            }
        }

        // Marking overrides both the fill and the line colour with red, whatever the active state.
        if (isMarked())
        {
            surface = new Color(255, 0, 0); // Red
            currentLine = new Color(255, 0, 0);
        }

        int bottomPad = 10;

        // Example: with a row height of 40 the inner bar is 40 - 20 = 20 high, or 30 when
        // emphasised. It is then centred, so an emphasised bar starts at yOffset + 20 - 15 =
        // yOffset + 5.
        int upper = boxHeight - 2 * bottomPad;
        
        int innerBoxHeight = first || last ? (int)(1.5 * upper) : upper;

        int marginUpper = (int)(yOffset + 0.5f * boxHeight - 0.5 * innerBoxHeight);

        double lowerLimit = 0f;
        double upperLimit = lowerLimit + Width;

        // Every date is mapped to an x position within Width using the same layout date and
        // period. Here planStartX belongs to the window start and startPlanX to the window end.
        double startBegX = CalendarView.dateToPixel(start, layoutDate, dimensions.period, Width);
        double planEndX = CalendarView.dateToPixel(getNextEnd(), layoutDate, dimensions.period, Width);
        double endPlanX = CalendarView.dateToPixel(getOriginalEnd(), layoutDate, dimensions.period, Width);
        double startEndX = CalendarView.dateToPixel(end, layoutDate, dimensions.period, Width);
        double planStartX = CalendarView.dateToPixel(getWindowStart(), layoutDate, dimensions.period, Width);
        double startStartX = CalendarView.dateToPixel(getOriginalStart(), layoutDate, dimensions.period, Width);
        double startPlanX = CalendarView.dateToPixel(getWindowEnd(), layoutDate, dimensions.period, Width);
        double planBegX = CalendarView.dateToPixel(getNextStart(), layoutDate, dimensions.period, Width);

        // Visibility is judged on the window from getWindowStart to getWindowEnd, clipped to
        // 0..Width. If the clipped right edge lies left of the clipped left edge, nothing is drawn
        // and false is returned.
        double left = Math.max(planStartX, lowerLimit) - lowerLimit;
        double right = Math.min(startPlanX, upperLimit) - lowerLimit;

        boolean painted = false;

        // Nothing of the bar is visible:
        if (right - left < 0f)
        {
            return painted;
        }

        // The first hatched segment runs from the window start to the task start, shifted right by
        // the label margin; it has negative width if the start precedes the window.
        double MarginR = MarginL + planStartX - lowerLimit;
        double aBoxWidth = startBegX - planStartX;

        boolean hedged = isMarked();

        if (hedged == false)
        {
            for (Object item : successors)
            {
                if (((RootNode2) item).isMarked())
                {
                    hedged = true;
                    break;
                }
            }
        }

        if (hedged == false)
        {
            for (Object item : predecessors)
            {
                if (((RootNode2) item).isMarked())
                {
                    break;
                }
            }
        }

        // The texture anchor is one tile at the origin, so the 16-pixel pattern repeats from the
        // top-left of the canvas rather than from each bar.
        Rectangle2D txBounds = new Rectangle2D.Double(0, 0, patternTile.getWidth(),
                patternTile.getHeight());
        TexturePaint patternDash = new TexturePaint(patternTile, txBounds);

        Point22 o = new Point22(MarginR, marginUpper);

        // Each segment is drawn twice: first with the hatched texture, then by drawBar with the
        // outline colour as fill and currentLine as the line, both in the same place and size.
        if (GeometryUtil.drawTexturedBar(strict, pointer, g, o, (int)aBoxWidth,
                innerBoxHeight, DrawStyle2.FILLED_AND_HEDGE, outline,
                patternDash, regularPen, thinInk, aDrawStyle, aCapstyle))
        {
            painted = true;
        }

        if (GeometryUtil.drawBar(strict, pointer, g, o, (int)aBoxWidth,
                innerBoxHeight, DrawStyle2.FILLED_AND_HEDGE, outline,
                currentLine, regularPen, thinInk, aDrawStyle, aCapstyle))
        {
            painted = true;
        }
        
        // The second hatched segment runs from the task end to the window end.
        MarginR = MarginL + startEndX - lowerLimit;
        aBoxWidth = startPlanX - startEndX;

        o = new Point22(MarginR, marginUpper);

        if (GeometryUtil.drawTexturedBar(strict, pointer, g, o, (int)aBoxWidth,
                innerBoxHeight, DrawStyle2.FILLED_AND_HEDGE, outline,
                patternDash, regularPen, thinInk, aDrawStyle, aCapstyle))
        {
            painted = true;
        }

        if (GeometryUtil.drawBar(strict, pointer, g, o, (int)aBoxWidth,
                innerBoxHeight, DrawStyle2.FILLED_AND_HEDGE, outline,
                currentLine, regularPen, thinInk, aDrawStyle, aCapstyle))
        {
            painted = true;
        }

        // Without an id the start is drawn as a marker shape instead of the main bar:
        if (id == 0)
        {
            // The marker is a square of 1.6 times the inner bar height. Example: an inner height
            // of 20 gives 32, centred on the start x, with its top at yOffset - 16 + 15 = yOffset
            // - 1.
            float length = 1.6f * innerBoxHeight;

            MarkerShape marker = new MarkerShape(this, length, length);
            Shape path = AffineTransform.getTranslateInstance(
                    MarginL + startBegX - lowerLimit - 0.5 * length,
                    (int)((float)yOffset - 0.5 * length + 1.5 * (float)bottomPad))
                    .createTransformedShape(marker);

            if (strict)
            {
                g.setColor(surface);

                // The graphics composite and stroke are saved and restored around the fill and
                // outline, so later drawing on g is not left semi-transparent or thick.
                Composite saveMode = g.getComposite();
                Stroke savePen = g.getStroke();

                g.setComposite(aDrawStyle);
                g.fill(path);
                g.setComposite(saveMode);

                g.setStroke(thinInk);
                g.draw(path);
                g.setStroke(savePen);

                return painted;
            }

            // In hit-test mode the marker counts as hit only when the pointer lies inside the
            // transformed path; otherwise the result of the segment tests stands.
            if ( !path.contains(pointer.x, pointer.y))
            {
                return painted;
            }

            painted = true;

            return painted;
        }

        // The main bar spans from start to end and uses the wider outerInk stroke and the surface
        // colour chosen above.
        if (GeometryUtil.drawBar(strict, pointer, g,
                new Point22(MarginL + startBegX - lowerLimit, marginUpper),
                (int)(startEndX - startBegX), innerBoxHeight, DrawStyle2.FILLED_AND_HEDGE, surface,
                currentLine, regularPen, outerInk, aDrawStyle, aCapstyle))
        {
            painted = true;
        }

        return painted;
    }

    public boolean paintSelection(boolean strict, Point3 pointer, Graphics2D g,
            Segment2 aControl, SelectionState3 state, Calendar layoutDate, 
            DrawContext dimensions, int Width, Calendar start, Calendar end)
    {
        // The start and end parameters hide the row's own fields, so the bar shows the given
        // range, not the task's dates.
        if ( !visibility.isVisible() && !active)
        {
            return false;
        }

        boolean isHighlighted = false;

        // The segment is highlighted only when the state's item collection contains it; a null
        // collection means no highlight.
        if (state.items != null)
        {
            isHighlighted = state.items.contains(aControl);
        }

        Color solidOutline = new Color(0, 0, 0);
        Stroke pen = null;
        BasicStroke strongPen = isHighlighted ? new BasicStroke(3.0f) : new BasicStroke(1.0f);

        Composite drawStyle = null;
        Composite capstyle = null;

        Color surface = new Color(200, 100, 0); // Orange

        if (isHighlighted)
        {
            surface = new Color(250, 150, 0);
        }

        int margin = 10;
        int boxHeight = getMetrics().count5;
        // The height is computed as in paintBars: with a row height of 40 and a 10-pixel margin,
        // the bar is 20 high, or 30 when highlighted.
        int boxHeight2 = (isHighlighted) ? (int)(1.5 * (boxHeight - 2 * margin)) : (boxHeight - 2 * margin);

        int MarginU = (int)(yOffset + 0.5f * boxHeight - 0.5 * boxHeight2);

        double lowerLimit = 0f;
        // Unlike paintBars, both the clip limit and the date mapping use Width minus count3, and
        // count3 is added back when positioning.
        double upperLimit = Width - getMetrics().count3;

        double startX = CalendarView.dateToPixel(start, layoutDate, dimensions.period, Width - getMetrics().count3);
        double endX = CalendarView.dateToPixel(end, layoutDate, dimensions.period, Width - getMetrics().count3);

        double left = Math.max(startX, lowerLimit) - lowerLimit;
        double right = Math.min(endX, upperLimit) - lowerLimit;

        boolean result = false;

        // Nothing of the selection is visible:
        if (right - left < 0f)
        {
            return result;
        }

        double MarginR = getMetrics().count3 + startX - lowerLimit;
        double aBoxWidth = endX - startX;

        Point22 I = new Point22(MarginR, MarginU);

        if (GeometryUtil.drawBar(strict, pointer, g, I, (int)aBoxWidth,
                boxHeight2, DrawStyle2.FILLED_AND_HEDGE,
                surface, solidOutline, pen, strongPen, drawStyle, capstyle))
        {
            result = true;
        }

        return result;
    }

    @Override
    public int compareTo(EventEdit item)
    {
        // Orders rows by start time alone, so two rows with the same start compare as equal.
        // Long.compare avoids the overflow that subtracting the millisecond values could cause.
        return Long.compare(
                start.getTimeInMillis(), 
                item.start.getTimeInMillis());
    }

    @Override
    public boolean writeTo(DataOutputStream writer)
    {
        // Only highlighted rows are written; any other row returns false without touching the
        // stream.
        if ( !highlighted)
        {
            return false;
        }

        try
        {
            // writeBytes keeps only the low eight bits of each character of the key. A write
            // failure is logged at debug level, and the method still returns true.
            writer.writeBytes(getKey());
        }
        catch (Exception e)
        {
            Logs.log.debug(Logs.formatException(e));
        }

        return true;
    }
    
    @Override
    public String getKey()
    {
        // Joins table fragments with the name, the start and end dates (each formatted with its
        // own table pattern) and the id.
        String out = strings[25] + name + strings[3] + strings[20];
        
        out += strings[7] + DateUtils.formatDateWith(start.getTime(),
                strings[22])
             + strings[9] + DateUtils.formatDateWith(end.getTime(),
                strings[8]) + strings[15] + strings[21] + id + strings[5];

        // The predecessor and successor blocks are added only for non-empty lists, with one entry
        // per linked node's name; null lists are skipped.
        if (predecessors != null && predecessors.size() > 0)
        {
            out += strings[23];
            
            for (Object edge : getPredecessors())
            {
                RootNode2 item = (RootNode2) edge;
                
                out += strings[13] + item.name + strings[5];
            }
        }
        
        if (successors != null && successors.size() > 0)
        {
            out += strings[24];
            
            for (Object edge : getSuccessors())
            {
                RootNode2 item = (RootNode2) edge;
                
                out += strings[17] + item.name + strings[5];
            }
        }

        // A marked row ends with one more fragment and a localized text built from strings[2].
        if (isMarked())
        {
            out += strings[11];
            out += new LocalizedString(strings[2]).toString();
        }

        return out;
    }
    
    public String getTypeName()
    {
        return strings[12]; 
    }

    /**
     * Builds the tree node of this task with the nodes of its segments as children.
     */
    @Override
    public TreeNode2 createMenu(boolean left)
    {
        TreeNode2 tree = new TreeNode2();
        TransferableNode articulated = new TransferableNode(this);
        
        tree.setNode(articulated);

        // Without a project or segment list the node is returned with no children.
        SegmentList list = getProject() != null ? 
            getProject().getSegmentList() : null;
        
        List<Segment2> children;
        
        if (list != null)
        {
            children = list.findSegmentsByTask(this);
            
            if (children != null && children.size() > 0)
            {
                for (Segment2 item : children)
                {
                    // A segment whose node cannot be built is logged and skipped, so the remaining
                    // segments are still added.
                    try
                    {
                        TreeNode2 next = item.createMenu(false);
                        
                        tree.addChild(next);
                    }
                    catch (Exception e)
                    {
                        Logs.log.error(strings[6]);
                        Logs.log.error(Logs.formatException(e));
                    }
                }
            }
        }
        
        // Sizes are computed only when left is true; child nodes are always built with false.
        if (left == true)
        {
            tree.computeSize();
        }

        return tree;
    }
    
    /**
     * Pattern tile for the textured bars
     */
    private final static BufferedImage patternTile;
    
    /**
     * Decoded strings
     */
    final private static String[] strings;

    static
    {
        // The table holds 26 entries, filled across both blocks; the two blocks together must
        // yield exactly that many parts.
        String[] strings2 = new String[26];
        
        int strings2Index = 0;

        // Two encoded blocks; each entry is preceded by its length, except the first one of a block
        for (int block = 0; block < 2; block++)
        {
            // Within a block, the first part's length is fixed per block, and every later part is
            // preceded by one character that gives its length.
            String code = "";
            int codeLength = code.length();
            int partLength = block == 0 ? '\u0016' : '\u001a';
            int key = block == 0 ? 31 : 18;
            int pos = 0;

            while (true)
            {
                char[] chars = code.substring(pos, pos + partLength).toCharArray();

                for (int i = 0; i < chars.length; i++)
                {
                    int mask;

                    // The mask cycles through seven values by position within the part and is
                    // combined with the block key. Because XOR is its own inverse, applying it
                    // restores each character.
                    switch (i % 7)
                    {
                        case 0:
                            mask = 120;
                            break;
                        case 1:
                            mask = 81;
                            break;
                        case 2:
                            mask = 66;
                            break;
                        case 3:
                            mask = 108;
                            break;
                        case 4:
                            mask = 28;
                            break;
                        case 5:
                            mask = 15;
                            break;
                        default:
                            mask = 68;
                            break;
                    }

                    chars[i] = (char)(chars[i] ^ (key ^ mask));
                }

                // Parts are interned, so equal entries share one String instance.
                strings2[strings2Index++] = new String(chars).intern();

                pos += partLength;

                // Decoding a block stops once the read position reaches the end of its text, so no
                // length character is read past the last part.
                if (pos >= codeLength)
                {
                    break;
                }

                partLength = code.charAt(pos);
                pos++;
            }
        }
            
        strings = strings2;
                
        // The hatch tile is a 16 by 16 blue square with one black diagonal from the top-left to
        // the bottom-right corner; paintBars repeats it as a texture.
        patternTile = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2 = patternTile.createGraphics();

        g2.setColor(Color.BLUE);
        
        g2.fillRect(0, 0, patternTile.getWidth(), patternTile.getHeight());

        g2.setColor(Color.BLACK);
        
        g2.drawLine(0, 0, patternTile.getWidth(), patternTile.getHeight());
    }
}
