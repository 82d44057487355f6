/*
 * Draws and edits a Swing timeline of a project's bonds, either the one Bond passed in or every
 * bond of the session when that is null. paintOverlay serves two kinds of caller: update calls it
 * to draw, and the click handlers call it with render false and no Graphics2D as a hit test that
 * fills the shared TrackState. The mouse handlers then read that state. Press records the drag
 * origin and start date, drag moves or resizes the hit clip or pans the view, and release copies
 * the clip's times into the selection. The wheel scrolls, or zooms while Control is held. Model
 * events arriving while the pointer is over the panel trigger a repaint or a relayout.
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
import unnamed.Point2;

public class TimelinePanel extends CalendarView {

    /**
     * The one TrackState shared by painting and the mouse handlers. A hit-test pass of
     * paintOverlay fills its clip, track and sequence fields, and the handlers read them
     * afterwards.
     */
    private TrackState state = new TrackState();

    /**
     * Hands out the shared TrackState, so callers see what the last hit-test pass found.
     */
    @Override
    public Resettable getSelection() {
        return state;
    }

    /**
     * Item the wheel zoom centres on. It is taken from state.clip when a zoom starts and cleared
     * by a double click on empty space.
     */
    BaseItem selectedEvent = null;
    /**
     * When non-null, height and painting are limited to this bond's entries; when null, every bond
     * of the session is laid out.
     */
    Bond track = null;
    /** Where the mouse was last released over a clip. */
    private Point22 releasedAt = null;

    /** Lays the view out again for the changed content and draws it anew. */
    private void refreshView() {
        // Size comes first so the enclosing scroll pane knows the new extent before the panel
        // redraws.
        updatePreferredSize();
        repaint();
    }
    /**
     * Fixed text table filled once by the static block and read by index in log lines, printouts
     * and drag behaviour names.
     */
    private static final String[] labels;

    // Decodes the label table: two encoded blocks, each made of length-prefixed chunks.
    static {
        String[] strings = new String[18];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first chunk's length is held as a char value; every later length is read from the
        // encoded text just before its chunk.
        char shift = '5';
        int position = -1;
        int seed = 13;
        boolean secondPart = false;
        while (true) {
            position++;
            String chunk = encoded.substring(position, position + shift);
            char[] chars = chunk.toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                case 0:
                    mask = 69;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 35;
                    break;
                case 3:
                    mask = 93;
                    break;
                case 4:
                    mask = 74;
                    break;
                case 5:
                    mask = 83;
                    break;
                default:
                    mask = 104;
                    break;
                }
                // Each character is XORed with seed ^ mask, where mask cycles through seven values
                // by k % 7, so the same text decodes differently under the two seeds.
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
                k++;
            } while (k < chars.length);
            strings[index++] = new String(chars).intern();
            // position now points at the length character of the next chunk, or past the end of
            // the block.
            position += shift;
            if (position < encodedLength) {
                shift = encoded.charAt(position);
                continue;
            }
            // The first time the block runs out the loop switches to the second block with its own
            // seed and first length. The second time it ends.
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            shift = '\u0017';
            position = -1;
            seed = 123;
            secondPart = true;
        }
        labels = strings;
    }

    /**
     * track may be null to show all bonds of the host's session.
     */
    public TimelinePanel(MainFrame host, Bond track) {
        super(host);
        this.track = track;
    }

    /**
     * Paints only the clip area. The background is filled at the clip size, and the origin is then
     * shifted by the clip offset so content coordinates line up before paintOverlay draws.
     */
    @Override
    public void update(Graphics graphics) {
        Image image = null;
        Rectangle clipBounds = graphics.getClipBounds();
        graphics.setColor(getBackground());
        graphics.fillRect(0, 0, clipBounds.width, clipBounds.height);
        graphics.setColor(getForeground());
        graphics.translate(-clipBounds.x,
                -clipBounds.y);
        Graphics2D g2d = (Graphics2D) graphics;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        // These two fields are cleared for the drawing pass; mouseClicked sets them (capacity 500,
        // scale to the button or click count) before its hit-test passes.
        state.capacity = 0;
        state.scale = 0;
        paintOverlay(true, getMousePosition(), g2d, state);

        // An identity transform undoes the translation and hints context before the final
        // drawImage at the clip's position.
        g2d.setTransform(new AffineTransform());
        graphics.drawImage(image, clipBounds.x,
                clipBounds.y, this);
    }

    /**
     * Returns true when any of the four project paint calls reports a change. With render false,
     * nothing is drawn directly here and the calls only update options.
     */
    @Override
    protected boolean paintOverlay(boolean render, Point mousePosition, Graphics2D g2d,
            Resettable overlay) {
        Diagnostics[] diagnostics = Project.getDiagnostics();
        TrackState options = null;
        // Work goes on only for a TrackState overlay while Project.getDiagnostics() returns null.
        // Otherwise labels[9] is logged and false returned with nothing drawn.
        if (overlay instanceof TrackState && diagnostics == null) {
            options = (TrackState) overlay;
        } else {
            Log.Logs.error(labels[9]);
            return false;
        }
        boolean dirty = false;
        updateLabels();
        // Without a host or session the method returns false after only updateLabels.
        Project project = host != null ? host.getSession() : null;
        int left = 0, top = 0;
        if (project != null) {
            // Adds the scrolled viewport offset so the mouse is in content coordinates, e.g.
            // clipRect at (0,200) with the pointer at (50,30) gives (50,230).
            if (clipRect != null) {
                left = clipRect.x;
                top = clipRect.y;
            }
            Point2 mouse = null;
            if (mousePosition != null) {
                mouse = new Point2(mousePosition);
            } else
                mouse = new Point2();
            mouse.add(new Point2(left, top));
            Color color = new Color(100, 150, 0);
            BasicStroke basic = new BasicStroke(1.0f);
            Composite alpha = null;
            float[] p1 = { 5f };
            BasicStroke dashed = new BasicStroke(1.0f,
                    BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER,
                    10.f, p1, 0.0f);

            // With no dedicated track the active bond is cleared, and the highlight follows track,
            // which may be null.
            if (track == null)
                project.setActiveBond(null);
            project.setHighlightedBond(track);
            if (render) {
                // Shading is drawn before the layers so ranges, markers, ticks and bonds appear
                // over it.
                paintShading(g2d, currentDate);
            }

            // Separate if statements make all four layers run and paint even after an earlier one
            // returned true; dirty collects their results.
            if (project.paintRanges(render, mouse, g2d, currentDate, viewModel, options,
                    getWidth(), track)) {
                dirty = true;
            }
            if (project.paintMarkers(render, mouse, g2d, currentDate, viewModel, options,
                    getWidth(), track)) {
                dirty = true;
            }
            if (project.paintTicks(render, mouse, g2d, currentDate, viewModel, options, getWidth(), track)) {
                dirty = true;
            }
            if (project.paintBonds(render, mouse, g2d, currentDate, viewModel, options, getWidth(), track)) {
                dirty = true;
            }
            if (render) {
                // The crosshair appears only when the pointer is at or past the header. One dashed
                // line runs down from the grid top to the pointer, and the other runs across from
                // the left edge to it.
                if ((int) mouse.x >= headerWidth) {
                    GeometryUtil.drawLine(g2d, new Point22(left + (int) mouse.x, top + gridTop), new Point22(left
                            + (int) mouse.x, (int) mouse.y), color, dashed, alpha);

                    Point22 min2 = new Point22(left, (int) mouse.y);
                    Point22 max2 = new Point22(left + (int) mouse.x, (int) mouse.y);
                    GeometryUtil.drawLine(g2d, min2, max2, color, dashed, alpha);
                }
                basic = new BasicStroke(2.0f);
                // The end line sits at the header width plus rangeEnd's pixel offset from
                // currentDate within the date area. It is drawn in blue only when it does not fall
                // left of the header.
                int endPos = headerWidth + this.dateToPixel(this.rangeEnd, currentDate, viewModel.scale,
                        this.getWidth() - headerWidth);
                if (endPos >= headerWidth) {
                    Point22 min5 = new Point22(left + endPos, top + gridTop);
                    Point22 max5 = new Point22(left + endPos, getHeight());
                    color = new Color(0, 0, 255);
                    GeometryUtil.drawLine(g2d, min5, max5, color, basic, alpha);
                }
                // The start line uses the same mapping for rangeStart and is drawn in red.
                int startPos = headerWidth + this.dateToPixel(this.rangeStart, currentDate, viewModel.scale,
                        this.getWidth() - headerWidth);
                if (startPos >= headerWidth) {
                    Point22 min4 = new Point22(left + startPos, top + gridTop);
                    Point22 max4 = new Point22(left + startPos, getHeight());

                    color = new Color(200, 100, 100);
                    GeometryUtil.drawLine(g2d, min4, max4, color, basic, alpha);
                }
            }
            if (render) {
                // The grid is drawn last, so it lies on top of shading, items and lines.
                paintCalendarGrid(g2d, currentDate);
            }
        }
        return dirty;
    }

    /**
     * Adds the two header bands, then for each shown bond one eventSpacing plus eventHeight per
     * entry. For example, one track with 3 entries gives topBandHeight + subHeaderHeight +
     * eventSpacing + 3 × eventHeight.
     */
    @Override
    public int getContentHeight() {
        Diagnostics[] diagnostics = Project.getDiagnostics();
        int height = 0;
        height += topBandHeight;
        height += subHeaderHeight;
        Project project = host.getSession();
        if (project == null)
            return height;
        if (track != null) {
            height += eventSpacing;
            List<?> entries = track.getEntries();
            if (entries != null)
                height += eventHeight * entries.size();
        } else {
            Iterator<?> bonds = project.getBonds().iterator();
            // While diagnostics is null the loop alternates between a hasNext check and adding one
            // bond, and it returns once the iterator is exhausted.
            boolean checkNext = diagnostics == null;
            while (true) {
                if (checkNext) {
                    if (!bonds.hasNext())
                        return height;
                    checkNext = false;
                    continue;
                }
                Bond bond = (Bond) bonds.next();
                height += eventSpacing;
                List<?> entries = bond.getEntries();
                if (entries != null)
                    height += eventHeight * entries.size();
                checkNext = true;
            }
        }
        return height;
    }

    /**
     * Component lifecycle events are not acted on; relayout comes from the model events that call
     * refreshView.
     */
    @Override
    public void componentHidden(ComponentEvent arg0) {
    }

    @Override
    public void componentMoved(ComponentEvent arg0) {
    }

    @Override
    public void componentResized(ComponentEvent arg0) {
    }

    @Override
    public void componentShown(ComponentEvent arg0) {
    }

    /**
     * Key Press
     * 
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    @Override
    public void keyPressed(KeyEvent event) {
        // The key code is read and discarded; the only effect is a repaint.
        event.getKeyCode();
        this.repaint();
    }

    /**
     * Key Released
     * 
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public void keyReleased(KeyEvent event) {
        event.getKeyCode();
        this.repaint();
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Without Control, the wheel event is re-targeted to the scroll pane. clipRect is then
     * refreshed from the viewport so later painting and hit tests use the scrolled offset.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent event) {
        Diagnostics[] diagnostics = Project.getDiagnostics();
        if (pressedKeyCode != KeyEvent.VK_CONTROL) {
            event.setSource(scrollPane);
            scrollPane.dispatchEvent(event);
            clipRect = scrollPane.getViewport().getViewRect();
            if (diagnostics == null)
                return;
        }
        // Scale
        DateUtil prevScale = viewModel.scale;
        int wheelRotation = event.getWheelRotation();
        zoom: {
            // A negative rotation zooms out, and a YEAR result is replaced by MONTHLY. The
            // labelled block is left when diagnostics is null; otherwise control continues into
            // the zoom-in step.
            if (wheelRotation < 0) {
                // message is built but not printed
                new StringBuilder(labels[10]).append(-wheelRotation).append(labels[5]).toString();
                DateUtil zoomed = zoomOut(viewModel.scale);
                if (DateUtil.YEAR == zoomed) {
                    zoomed = DateUtil.MONTHLY;
                }
                viewModel.scale = zoomed;
                if (diagnostics == null)
                    break zoom;
            }
            new StringBuilder(labels[16]).append(wheelRotation).append(labels[1]).toString();
            // A non-negative rotation steps the scale in through zoomIn.
            viewModel.scale = zoomIn(viewModel.scale);
        }
        updateLabels();
        // A clip found by the last hit test becomes the zoom anchor and stays so for later wheel
        // moves.
        if (state.clip != null) {
            selectedEvent = state.clip;
        }
        if (selectedEvent != null) {
            // With an anchor, the view starts at the item's start moved back by half the span in
            // periods of the new scale, and the handler ends there when diagnostics is null.
            currentDate.setTime(selectedEvent.getStart().getTime());
            Calendar c3 = addPeriod2(currentDate, viewModel.scale, -viewModel.span / 2);
            currentDate.setTime(c3.getTime());
            if (diagnostics == null) {
                repaint();
                pressedKeyCode = -1;
                return;
            }
        }
        // The date at the right edge is found under both scales, and half the growth in visible
        // time is taken off currentDate to keep the middle in place. For example, 10 days visible
        // becoming 20 moves currentDate 5 days earlier.
        Calendar c1 = pixelToDate((getWidth() - headerWidth), currentDate, prevScale, getWidth());
        Calendar c2 = pixelToDate((getWidth() - headerWidth), currentDate, viewModel.scale, getWidth());
        long oldSpan = c1.getTimeInMillis() - currentDate.getTimeInMillis();
        long newSpan = c2.getTimeInMillis() - currentDate.getTimeInMillis();
        long shift = (newSpan - oldSpan) / 2;
        currentDate.setTimeInMillis(currentDate.getTimeInMillis() - shift);
        repaint();
        // Clearing the remembered key means the next wheel event scrolls unless matchesKey sees
        // Control again.
        pressedKeyCode = -1;
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        // Offsets are measured from the press point, not the previous drag event, so each event
        // recomputes from the same origin.
        int deltaX = (int) (event.getX() - dragOrigin.x);
        int deltaY = (int) (event.getY() - dragOrigin.y);
        TimelinePanel self = this;
        Diagnostics[] diagnostics = Project.getDiagnostics();

        String behavior = "";
        BaseItem clip = state.clip;
        long length = 0;
        long s = 0;
        Scheduled sched = null;
        int scheduleKind = 0;
        // The defaults hold the current time. With a hit clip, start and end become the Calendars
        // the clip returns, and the edge branches below set them.
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        if (state.clip != null) {
            start = state.clip.getStart();
            end = state.clip.getEnd();
        }
        adjust: {
            // Only a clip that is also the hit track can be resized. The press is compared, with a
            // 2-pixel tolerance, to the pixel positions of the selection's start and end. For
            // example, begin 100 with header 50 accepts presses at x 148 to 152 as the start edge.
            if (clip != null && (state.clip == state.track)) {
                int begin = dateToPixel(selectionStart, currentDate,
                        viewModel.scale, getWidth() - headerWidth);
                int finish = dateToPixel(selectionEnd, currentDate,
                        viewModel.scale, getWidth() - headerWidth);
                if ((int) dragOrigin.x - headerWidth >= begin - 2 && (int) dragOrigin.x - headerWidth <= begin + 2) {
                    System.out.println(labels[12]);
                    behavior = labels[7];
                    if (diagnostics == null)
                        break adjust;
                }
                if ((int) dragOrigin.x - headerWidth >= finish - 2
                        && (int) dragOrigin.x - headerWidth <= finish + 2) {
                    System.out.println(labels[14]);
                    behavior = labels[8];
                    if (diagnostics == null)
                        break adjust;
                }
                if ((int) dragOrigin.x - headerWidth > (begin + 2)
                        && (int) dragOrigin.x - headerWidth < (finish - 2)) {
                    System.out.println(labels[6]);
                    behavior = labels[8];
                    if (diagnostics != null)
                        behavior = labels[3];
                }
            } else {
                // With no hit clip, or one that is not the track, the behaviour is labels[3].
                behavior = labels[3];
            }
        }
        if (state.clip != null) {
            // s is the time between the press pixel and the current pixel at the current scale; a
            // drag to the right gives a positive offset.
            Calendar cal1 = pixelToDate(dragOrigin.x, currentDate, viewModel.scale, getWidth());
            s = pixelToDate(event.getX(), currentDate, viewModel.scale, getWidth()).getTimeInMillis() - cal1.getTimeInMillis();
            length = state.clip.getDuration();
            if (state.clip.getBond() instanceof Bond bond) {
                sched = bond.getScheduled();
                scheduleKind = bond.getKind();
            }
        }

        long minOffset = 0;
        long maxOffset = 0;
        long end2 = 0;
        if (scheduleKind == 0) {
            // keep the shifted item inside its schedule window
            if (sched != null) {
                minOffset = sched.getStartTime().getTimeInMillis() -
                        selectionStart.getTimeInMillis();
                maxOffset = sched.getEndTime().getTimeInMillis() -
                        (selectionStart.getTimeInMillis() + length);
                // Example: a schedule 10:00–12:00 with selectionStart 10:30 and a 1 h length
                // allows offsets from -30 min to +30 min, so a +45 min drag clamps to +30 min.
                end2 = Math.min(Math.max(s, minOffset), maxOffset);
                if (diagnostics != null)
                    end2 = s;
            }
        } else {
            // Bonds of any other kind take the raw offset with no window.
            end2 = s;
        }

        int let = 0;
        if (state.clip != null && state.clip.getSubItems() != null)
            let = state.clip.getSubItems().size();

        boolean moveStart = false;
        boolean moveEnd = false;
        // Moving the whole clip passes selectionStart plus the clamped offset minus the clip's
        // current start to setStartMillis. It then commits each sub-item and pushes the bond to
        // the session so other views see the change.
        if (behavior.equals(labels[8])) {
            ((Item) state.clip).setStartMillis(selectionStart.getTimeInMillis() + end2
                    - start.getTimeInMillis());
            if (state.clip.getItems().size() > 0) {
                for (Object item : state.clip.getItems()) {
                    ((Item) item).commit();
                }
            }
            state.clip.setVisible(true);
            self.host.getSession().updateBond(
                    (Bond) state.clip.getBond());
            self.repaint();
            if (diagnostics == null)
                return;
            moveStart = true;
        } else if (behavior.equals(labels[13])) {
            moveStart = true;
        } else if (behavior.equals(labels[11])) {
            moveEnd = true;
        }
        if (moveStart) {
            // The start edge follows the drag but is pinned 20 ms before the end when it would
            // reach it. For example, with the end at 12:00:00.000 the start stops at 11:59:59.980,
            // so the recomputed duration stays positive.
            if (selectionStart.getTimeInMillis() + s >= end
                    .getTimeInMillis()) {
                start.setTimeInMillis(end
                        .getTimeInMillis() - 20);
                if (diagnostics != null)
                    start.setTimeInMillis(selectionStart
                            .getTimeInMillis() + s);
            } else
                start.setTimeInMillis(selectionStart.getTimeInMillis() + s);
            state.clip
                    .setDuration(end.getTimeInMillis() - start.getTimeInMillis());
            state.clip.setVisible(true);
            self.host.getSession().updateBond(
                    (Bond) state.clip.getBond());
            self.repaint();
            if (diagnostics == null)
                return;
            moveEnd = true;
        }
        if (moveEnd) {
            // The end edge mirrors this and is pinned 20 ms after the start if dragged onto or
            // before it.
            if (selectionEnd.getTimeInMillis() + s <= start
                    .getTimeInMillis()) {
                end.setTimeInMillis(start
                        .getTimeInMillis() + 20);
                if (diagnostics != null)
                    end.setTimeInMillis(selectionEnd
                            .getTimeInMillis() + s);
            } else
                end.setTimeInMillis(selectionEnd.getTimeInMillis() + s);
            state.clip
                    .setDuration(end.getTimeInMillis() - start.getTimeInMillis());
            state.clip.setVisible(true);
            self.host.getSession().updateBond(
                    (Bond) state.clip.getBond());
            self.repaint();
            if (diagnostics == null)
                return;
        }
        // A left-button drag that did not end in an item edit pans the view. Because pixels per
        // period is the date-area width over span, width 850, header 50 and span 20 give 40 px, so
        // a 100 px drag is 2 periods.
        if (pressButton == MouseEvent.BUTTON1) {
            Project project;
            // the timeline shows span periods across its width
            int unitCount = deltaX / Math.max(1, (getWidth() - headerWidth) / Math.max(1, viewModel.span));
            if (host != null)
                project = host.getSession();
            else
                project = null;
            if (project == null) {
                self.repaint();
                return;
            }
            // Starting again from pressDate on each event stops pan steps from adding up across
            // drag events; the view moves back by unitCount periods.
            currentDate.setTime(pressDate.getTime());

            moveDate(currentDate, viewModel.scale, -unitCount);
            if (diagnostics == null) {
                self.repaint();
                return;
            }
        }
        self.repaint();
    }

    @Override
    public void updateSelection(Point dragOrigin, Point mousePosition) {
        Diagnostics[] diagnostics = Project.getDiagnostics();
        BaseItem overObject = null;
        if (state.track != null)
            overObject = state.track;
        else if (state.sequence != null) {
            overObject = state.sequence;
        }
        if (overObject != null) {
            showTooltipFor(dragOrigin, overObject);
            if (diagnostics != null)
                dispatchPointer((float) mousePosition.x,
                        (float) mousePosition.y);
        } else {
            dispatchPointer((float) mousePosition.x,
                    (float) mousePosition.y);
        }

        repaint();
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        Point mousePosition = getMousePosition();
        Diagnostics[] diagnostics = Project.getDiagnostics();
        // The printout includes the position, which is null when the pointer is outside the
        // component.
        System.out.println(labels[4]
                + mousePosition);
        switch (event.getButton()) {
        case MouseEvent.BUTTON1:
            // The state is reset before the hit test so results from an earlier click cannot
            // linger; offset carries the click count into the checks below.
            state.reset();
            state.capacity = 500;
            state.scale = event.getButton();
            state.offset = event.getClickCount();
            paintOverlay(false, mousePosition, null, state);
            // Clicking a track clip copies its start and end into the selection the next drag
            // measures from.
            if (state.clip != null && (state.clip == state.track)) {
                if (state.clip.getStart() != null)
                    selectionStart.setTime(state.clip.getStart()
                            .getTime());
                if (state.clip.getEnd() != null)
                    selectionEnd.setTime(state.clip.getEnd().getTime());
            }
            // A double click on an item centres it, putting currentDate half a span of periods
            // before the item's start.
            if (state.clip != null && state.offset == 2) {
                currentDate.setTime(state.clip
                        .getStart().getTime());
                Calendar c3 = nextPeriodStart(currentDate, viewModel.scale,
                        -viewModel.span / 2);
                currentDate.setTime(c3.getTime());
            }
            // A click on empty space drops the clip. A double click there recentres the view on
            // the clicked date, moved back by half a span.
            if (state.track == null && state.sequence == null) {
                state.clip = null;
                if (state.offset == 2) {
                    selectedEvent = null;
                    Calendar c1 = pixelToDate(mousePosition.x - headerWidth, currentDate,
                            viewModel.scale, getWidth());
                    currentDate.setTime(c1.getTime());
                    Calendar c3 = addPeriod2(currentDate, viewModel.scale, -viewModel.span / 2);
                    currentDate.setTime(c3.getTime());
                }
            }
            repaint();
            // Returns here when diagnostics is null; otherwise execution continues into the
            // BUTTON3 case.
            if (diagnostics == null)
                return;
        case MouseEvent.BUTTON3:
            state.reset();
            state.capacity = 500;
            state.scale = event.getButton();
            state.scale = event.getClickCount();
            paintOverlay(false, mousePosition, null, state);
            // The context action runs only for a clip that is also the hit track or sequence and
            // provides actions.
            BaseItem clip = (state.clip == state.track
                    || state.clip == state.sequence ? state.clip : null);
            if (clip instanceof ActionProvider provider)
                new MouseTarget(provider, event, this).dispatch();
            break;
        default:
            break;
        }
    }

    /**
     * A non-null selection selects row 0, column 2 of the first table with toggle and extend set,
     * and then shows tab 2.
     */
    public void showTab(Entity2 sel) {
        if (sel != null) {
            host.getFirstTable().changeSelection(0, 2, true,
                    true);
            host.getTabs().setSelectedIndex(2);
        }
    }

    @Override
    public void mouseEntered(MouseEvent arg0) {
        // The panel is a model listener only between enter and exit, so the onEvent callbacks
        // below reach it only while the pointer is over it.
        host.getModel().addListener(this);
    }

    @Override
    public void mouseExited(MouseEvent arg0) {
        host.getModel().removeListener(this);
    }

    @Override
    public void mousePressed(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        dragOrigin.x = x;
        dragOrigin.y = y;
        // A separate Calendar is needed because currentDate is changed in place while panning, and
        // mouseDragged restarts from this copy.
        pressDate = Calendar.getInstance();
        pressDate.setTime(currentDate.getTime());
        // mouseDragged reads this stored button to decide whether to pan.
        pressButton = event.getButton();
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        Diagnostics[] diagnostics = Project.getDiagnostics();
        Point22 releasePoint = new Point22(event.getX(), event.getY());
        switch (event.getButton()) {
        case MouseEvent.BUTTON1:
            // On a left release over a clip, the clip's times become the new selection base for
            // the next drag, and the release point is kept.
            state.scale = event.getButton();
            if (state.clip != null) {
                if (state.clip.getStart() != null
                        && state.clip.getEnd() != null) {
                    selectionStart.setTime(state.clip.getStart()
                            .getTime());
                    selectionEnd.setTime(state.clip.getEnd().getTime());
                }
                releasedAt = releasePoint;
            }
            repaint();
            break;
        default:
            break;
        }
    }

    /**
     * The icon string is used as the button text; desc becomes its tooltip.
     */
    private static JButton createToolButton(final String icon, final String desc, ActionListener listener) {
        JButton button = new JButton(icon);
        button.setToolTipText(desc);
        button.addActionListener(listener);
        return button;
    }

    private static boolean isAllowed() {
        return true;
    }

    @Override
    public void onEvent22(TreeEvent event) {
        // These notifications only print a fixed entry from the label table and change nothing.
        System.out.println(labels[17]);
    }

    @Override
    public void onEvent23(TreeEvent event) {
        System.out.println(labels[2]);
    }

    @Override
    public void onEvent1(TreeEvent event) {
        System.out.println(labels[15]);
    }

    @Override
    public void onEvent3(TreeEvent event) {
        // These notifications need only a redraw, with no change in content size.
        repaint();
    }

    @Override
    public void onEvent6(TreeEvent event) {
        repaint();
    }

    @Override
    public void onEvent7(TreeEvent event) {
        repaint();
    }

    @Override
    public void onEvent8(TreeEvent event) {
        repaint();
    }

    @Override
    public void onEvent4(TreeEvent event) {
        repaint();
    }

    /**
     * Control is remembered in pressedKeyCode so the next wheel event zooms instead of scrolling.
     * Every key, Control or not, returns true.
     */
    @Override
    public boolean matchesKey(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_CONTROL:
            // Modifiers
            pressedKeyCode = KeyEvent.VK_CONTROL;
            return true;
        }
        return true;
    }

    @Override
    public void onEvent2(TreeEvent event) {
        System.out.println(labels[0]);
    }

    @Override
    public void onEvent9(TreeEvent event) {
        // These notifications go through refreshView, so the preferred size is recomputed before
        // the redraw.
        refreshView();
    }

    @Override
    public void onEvent10(TreeEvent event) {
        refreshView();
    }

    @Override
    public void onEvent12(TreeEvent arg0) {
        refreshView();
    }

}
