/*
 * Edits a two- or three-component tuple (position, direction, angle or pixel pair) in a Swing
 * panel, with one text editor per axis and, when the property type allows picking, a button that
 * starts a pick in the 3D scene. The point field holds the value: setPoint and setValue write it
 * axis by axis while the updating flag holds back listener callbacks, then stateChanged hands a
 * copy to every registered Consumer. Activating the button saves the current point in dragStart,
 * adds a mouse observer and starts a selection action. Clicks and hovers become points through
 * pickPoint or findHitPoint and transformPoint, and are written with setValue. Enter keeps the new
 * value, Escape restores dragStart through cancelEdit, and per-key observers hear of changes
 * through propertyBus.
 */
package unnamed;

import geometry.EqualityTarget;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.PointA;

import annotations.Nullable2;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple3d;

public class Tuple3Panel extends JPanel implements ChangeListener, Bindable, KeyFilter
{
    private static final long serialVersionUID = 1;
    /** Told with true when a pick in the scene has set the panel's point. */
    public static final PropertyKey EDIT_COMMITTED = new StringType("EDIT_COMMITTED");
    /**
     * Plain 11-point font named by strings[5], applied by addWidgets to every axis editor.
     */
    private final Font labelFont = new Font(strings[5], Font.PLAIN, 11);

    protected JPanel contentPanel = null;

    // components
    protected final byte dimensions;
    /**
     * Always sized for three axes, but addWidgets fills only the first dimensions entries, so for
     * a one- or two-component type the remaining slots stay null.
     */
    TextValueEditor[] widgets = new TextValueEditor[3];

    /**
     * The edited value, changed in place by setValue; getPoint and getValue hand out clones so
     * callers never hold this instance.
     */
    protected final Point3dExt point;
    protected AbstractButton button;
    /**
     * Snapshot taken by activate; while it is non-null an edit is in progress (see hasSavedPoint).
     * Enter clears it to keep the new value, and cancelEdit writes it back before clearing it.
     */
    protected Tuple3d dragStart;
    /**
     * Held in a field so that setActive removes the very reference activate registered; a second
     * evaluation of the method reference would produce a different object that the observer list
     * would not match.
     */
    protected final Observer mouseObserver = this::onObserved;
    /**
     * Copy-on-write so listeners may add or remove themselves while stateChanged is iterating.
     */
    protected final List<Consumer<Point3dExt>> listeners = new CopyOnWriteArrayList<>();
    public boolean writable = true;
    /**
     * Starts true so any stateChanged call made before the first setPoint finishes is ignored;
     * setPoint's finally block is what first sets it to false.
     */
    protected AtomicBoolean updating = new AtomicBoolean(true);
    /**
     * Per-key observer registry behind addObserver, removeObserver, putValue and notify.
     */
    protected final ObserverRegistry propertyBus = new ObserverRegistry();
    protected ConfigBase layout;
    protected AccessLevel state = AccessLevel.ENABLED;
    protected final PropertyType type;
    protected LocalizedString name;
    private SearchResultListener hoverTarget = null;
    /**
     * Set in activate to the selection manager's first selected item at the moment the edit
     * starts.
     */
    private Item2 mouseSubscription = null;
    /**
     * Optional callbacks: onSelect runs at the start of activate, and onDeselect runs at the start
     * of setActive.
     */
    @Nullable2
    private Runnable onSelect, onDeselect;

    /**
     * Only swaps the reference and returns this for chaining; it does not rebuild the layout.
     */
    public Tuple3Panel setContentPanel(JPanel contentPanel)
    {
        this.contentPanel = contentPanel;
        return this;
    }

    /** @return true if a point has been saved for editing */
    public boolean hasSavedPoint()
    {
        return (dragStart != null);
    }

    public PropertyType getType() { return type; }

    /**
     * The category chosen here decides the axis keys in configureAxes, the label symbol in nameFor
     * and which keys setPoint writes.
     */
    public Formatter getUnits() { return type.category(); }

    public AccessLevel getState() { return state; }

    /**
     * Because this returns false, handleClickHit ends the pick mode after the first click.
     */
    public boolean isSelectable() { return false; }

    public void setState(AccessLevel state) { this.state = state; }

    @Override
    public String getLabelText() { return strings[11]; }

    @Override
    public AccessLevel stateFor(PropertyKey key, Object option) { return state; }


    /**
     * @param name text to display
     * @param writable boolean represents a mutable value
     * @param type tuple subclass maps to property type
     * @param state current access level
     * @param contentPanel display panel
     */
    public Tuple3Panel(LocalizedString name, final boolean writable, PropertyType type, AccessLevel state, JPanel contentPanel)
    {
        // dimensions must be assigned before initialize runs, because createLayout divides by it
        // and addWidgets loops up to it.
        this.writable = writable;
        this.point = new Point3dExt();
        this.state = state;
        this.type = type;
        // Tuple2d types get two editors, Tuple3d types three, and any other type one.
        if (type.isTupleOf(Tuple2d.class))
        {
            this.dimensions = 2;
        }
        else if (type.isTupleOf(Tuple3d.class))
        {
            this.dimensions = 3;
        }
        else
        {
            this.dimensions = 1;
        }
        this.contentPanel = contentPanel;
        this.name = name;
        setTitle(this.name.toString());
        initialize();
    }

    /**
     * Arrange the components
     */
    public void initialize()
    {
        // The layout is created before the axes so the column constraints exist when the editors
        // are added. setPoint runs last, once every editor exists, and its finally block clears
        // the updating flag and fires stateChanged while the listener list is still empty.
        createLayout();
        configureAxes();
        setPoint(new Point3dExt(500480.123, 600879.345, 7000.678)); // default
    }

    /** set up the cell sizes and components
     */
    protected void createLayout()
    {
        // Integer percentage per column: three axes give 33, two give 50, one gives 100. It is
        // formatted into strings[2] once for each axis.
        int col = 100 / dimensions;
        String pat = String.format(strings[2], col);
        StringBuilder cols = new StringBuilder();
        for (int i = 0; i < dimensions;)
        {
            cols.append(pat);
            ++i;
        }
        // An extra column is appended only when createButton will also add the pick button, so the
        // button gets its own cell.
        if (isEditableState())
        {
            cols.append(strings[24]);
        }
        String constraints = strings[32];
        // Rows come from strings[29] and general constraints from strings[32]; setLayout installs
        // the layout that this config produces.
        this.layout = new MigLayoutConfig(strings[29], cols.toString(), constraints);
        setLayout(layout.createLayout());
    }

    /**  Text box factory
     * @param symbol type alias
     * @param rootPanel container
     * @param key  point axis
     *
     * @return widget
     */
    protected TextValueEditor createWidget(PropertyType symbol, ConfigBase rootPanel, AxisKey key)
    {
        // The label comes from nameFor, and the model is given this panel as its owner together
        // with the axis key the editor stands for.
        LocalizedString label = nameFor(symbol, key);
        BaseEditor.Model textModel = new BaseEditor.Model(label, key, this, rootPanel);
        TextValueEditor textBox = new TextValueEditor(textModel);
        return textBox;
    }

    protected void addWidgets(AxisKey[] coords)
    {
        // One layout config, built fresh on each call, is shared by every axis editor created in
        // the loop.
        ConfigBase tempLayout = new MigLayoutConfig().setLayoutSpec(strings[18]).setColumnSpec(strings[9]).setPrefix(strings[21]);
        for (int i = 0; i < dimensions; ++i)
        {
            // coords must hold at least dimensions entries, since it is indexed from 0 to
            // dimensions - 1.
            widgets[i] = createWidget(type, tempLayout, coords[i]);
            TextValueEditor textSpin = widgets[i];
            textSpin.setWritable(writable);
            textSpin.setFont2(labelFont);
            JComponent box = textSpin.getComponent();
            // The constraint is strings[0] + i + strings[25], so editor i lands in column i of the
            // layout built by createLayout.
            add(box, strings[0] + i + strings[25]);
        }
    }

    /**
     * Builds a label by joining strings[8], an optional strings[10] prefix for the 3D displacement
     * and direction types, a unit symbol picked by category, and the lowercase axis name. For
     * example, DISPLACEMENT3_LITERAL with key X gives strings[8] + strings[10] + strings[14] +
     * strings[7] + "x".
     */
    private static LocalizedString nameFor(PropertyType type, PropertyKey key)
    {
        String symbol;
        switch (type.category())
        {
            case LENGTH:
                symbol = strings[14];
                // Only the two literal displacement types get the strings[7] suffix after the
                // length symbol.
                if (type == PropertyType.DISPLACEMENT3_LITERAL || type == PropertyType.DISPLACEMENT2_LITERAL)
                {
                    symbol += strings[7];
                }
                break;
            case ANGLE:
                symbol = strings[23];
                break;
            case NONE:
                // Among dimensionless types, only TUPLE2_INT uses strings[1]; all others use
                // strings[17].
                if (type == PropertyType.TUPLE2_INT)
                {
                    symbol = strings[1];
                }
                else
                {
                    symbol = strings[17];
                }
                break;
            default:
                symbol = strings[26];
                break;
        }
        String prefix = (type == PropertyType.DISPLACEMENT3 || type == PropertyType.DISPLACEMENT3_INVARIANT
                            || type == PropertyType.DIRECTION3 || type == PropertyType.DIRECTION3_INVARIANT
                            || type == PropertyType.DISPLACEMENT3_LITERAL) ?
                            strings[10] + symbol : symbol;
        // toLowerCase() with no argument follows the default locale.
        String[] nameParts = { strings[8], prefix, key.toString().toLowerCase() };
        return new LocalizedString(String.join("", nameParts));
    }

    public void configureAxes()
    {
        AxisKey[] coords;
        Formatter units = getUnits();
        // The category picks the axis keys: angles use THETA/PHI/PSI, lengths use X/Y/Z,
        // TUPLE2_INT uses the two pixel keys, and other dimensionless types use the DIR keys.
        switch (units)
        {
            case ANGLE:
                coords = new AxisKey[] { AxisKey.THETA, AxisKey.PHI, AxisKey.PSI };
                break;
            case LENGTH:
                coords = new AxisKey[] { AxisKey.X, AxisKey.Y, AxisKey.Z };
                break;
            case NONE: // dimensionless
                if (getType() == PropertyType.TUPLE2_INT)
                {
                    coords = new AxisKey[] { AxisKey.PIXELX, AxisKey.PIXELY };
                }
                else
                {
                    coords = new AxisKey[] { AxisKey.DIRX, AxisKey.DIRY, AxisKey.DIRZ };
                }
                break;
            case MASS:
            case VOLUME:
            case TIME:
            default:
                // MASS, VOLUME, TIME and any other category are rejected, so a panel can only be
                // built for the three categories above.
                throw new IllegalArgumentException(strings[15] + units);
        }
        // The button is created before updateEnabled so that its enabled state is set together
        // with the editors'.
        addWidgets(coords);
        createButton();
        updateEnabled();
    }

    public void updateEnabled()
    {
        // Only ENABLED turns the children on; every other AccessLevel disables the whole panel,
        // the button included.
        boolean enabled = state == AccessLevel.ENABLED;
        SwingStyles.setEnabledRecursive(this, enabled);
        if (button != null) { button.setEnabled(enabled); }
    }

    public boolean addListener(Consumer<Point3dExt> listener)
    {
        return listeners.add(listener);
    }

    public boolean removeListener(Consumer<Point3dExt> listener)
    {
        return listeners.remove(listener);
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        // Calls made during setPoint or a composite setValue are skipped, because those paths fire
        // once when they finish. One copy of the point is made and passed to every listener in the
        // loop.
        if (!updating.get())
        {
            Point3dExt innerPoint = getPoint();
            for (Consumer<Point3dExt> listener : listeners)
            {
                listener.accept(innerPoint);
            }
        }
    }

    public boolean isEditableState()
    {
        // A state other than READ_ONLY, including a disabled one, still counts as editable here;
        // the point-type test on the property type is also required.
        if (this.state == AccessLevel.READ_ONLY) return false;
        if (!ClipboardPropertyEditor.isPointType(type)) return false;
        return true;
    }

    protected void createButton()
    {
        // Non-editable panels get no button, and button stays null; updateEnabled checks for that
        // case.
        if (isEditableState())
        {
            String iconPath = strings[3];
            List buttonIcons = ButtonFactory.createOptions(strings[4], strings[13], strings[20]);
            // The button's action calls activate, which starts a pick.
            Action action = ButtonFactory.createAction(this::activate);
            button = ButtonFactory.createButton(buttonIcons, iconPath, new LocalizedString(strings[27]), 16, action);
            add(button);
        }
    }

    /** enable drag mode to update the text values */
    protected void activate()
    {
        // Order matters: the callback runs first, then the current point is saved before any pick
        // can change it. After that the orange border marks the active panel and the panel is
        // registered with the current AppContext3, if one exists, which setActive later undoes.
        if (onSelect != null) onSelect.run();
        dragStart = (Tuple3d) point.clone();
        JLabel label = new JLabel(name.toString());
        Border lineBorder = BorderFactory.createLineBorder(Color.ORANGE, 1);
        setBorder(new LabelledBorder(label, this, lineBorder));
        AppContext3.findCurrent().ifPresent(context -> context.register(this));
        SelectionManager sMan = SelectionManager.getInstance();
        // MOUSE_ANY lets both hovers and clicks reach onObserved, so the value follows the mouse
        // while the edit is active.
        sMan.addMouseObserver(MouseMode.MOUSE_ANY, mouseObserver);
        this.mouseSubscription = sMan.getFirstSelectedItem();
        registerHandler();
    }

    /** turn on the mouse drag select mode to get the drag/ move data */
    public void registerHandler()
    {
        // Returns without starting an action when there is no active structure. Otherwise it
        // starts a Feature action whose callback handles a pending pick only while an edit is
        // saved, and always returns SUCCESS.
        SelectionManager selectMan = SelectionManager.getInstance();
        ExportSource replacedRoot = selectMan.getActiveStructure();
        if (replacedRoot == null) return;
        Feature action = new Feature();
        selectMan.startAction(action, null, context ->
        {
            if (!hasSavedPoint()) return ActionResult.SUCCESS;
            if (!CollectionUtil.isEmpty(action.getItems()))
            {
                PickResult2 data = action.getPendingPick();
                if (data != null) { handleClick(data); }
            }
            // The cleanup runs later on the event thread: it clears active items and restores the
            // structure that was active when the action started.
            SwingUtilities.invokeLater(() -> {
                selectMan.clearActiveItems();
                selectMan.setActiveStructure(replacedRoot);
            });
            return ActionResult.SUCCESS;
        });
    }

    /**
     * Ends pick mode but leaves dragStart and the current point as they are.
     */
    protected void deactivate() { setActive(false); }

    /**
     * Whatever the argument, this tears down everything activate set up except the selection
     * action: it runs onDeselect, removes the border, removes the mouse observer and unregisters
     * the panel from the context.
     */
    protected void setActive(boolean active)
    {
        if (onDeselect != null) { onDeselect.run(); }
        setBorder(null);
        SelectionManager.getInstance().removeMouseObserver(MouseMode.MOUSE_ANY, mouseObserver);
        AppContext3.findCurrent().ifPresent(context -> context.unregister(this));
    }

    protected void onObserved(Observable o, Object arg)
    {
        // Notifications carrying anything other than a PickResult2 are ignored, and the result of
        // handleMouseEvent is discarded.
        if (arg instanceof PickResult2)
        {
            PickResult2 data = (PickResult2) arg;
            handleMouseEvent(data);
        }
    }

    protected boolean handleMouseEvent(PickResult2 data)
    {
        if (data == null) return false;
        // Only clicks and hovers are handled; other modes return false.
        if (data.mode == PickMode.MOUSE_CLICK) return handleClick(data);
        if (data.mode == PickMode.MOUSE_HOVER) return handleHover(data);
        return false;
    }

    @Nullable2
    public Point3dExt pickPoint(PickResult2 data)
    {
        // Applies only to TUPLE2_INT panels hit by a pixel selection on a PointA target; z is
        // forced to 0. For example, a PointA at (12, 34) yields (12, 34, 0), which is used without
        // any transform.
        if (!isPixelSelect(data)) { return null; }
        if (data.getTarget() instanceof PointA item)
        {
            return new Point3dExt(item.getX(), item.getY(), 0);
        }
        return null;
    }

    public boolean applyPick(PickResult2 data)
    {
        // Returns true for any pixel selection, even when the target is not a PointA and nothing
        // is written.
        if (!isPixelSelect(data)) return false;
        if (data.getTarget() instanceof PointA item)
        {
            Point3dExt point3 = new Point3dExt(item.getX(), item.getY(), 0);
            setValue(AxisKey.POINT3, point3, true);
        }
        return true;
    }

    protected final boolean handleHover(@Nullable2 PickResult2 data)
    {
        // A hover writes the hovered point immediately with fire set, so the value tracks the
        // mouse during an edit.
        RenderState key = new RenderState().setBinding(data);
        return handleHit(key);
    }

    protected boolean handleHit(@Nullable2 RenderState hit)
    {
        if (hit == null) { return false; }
        // findHitPoint returns null when neither the pick nor its source group gives a position;
        // the value is then left unchanged.
        Point3dExt hitPoint = findHitPoint(hit);
        if (hitPoint == null) { return false; }
        return setValue(AxisKey.POINT3, hitPoint, true);
    }

    protected final boolean handleClick(PickResult2 data)
    {
        RenderState key = new RenderState().setBinding(data);
        return handleClickHit(key);
    }

    /**
     * Writes the hit, ends pick mode, publishes EDIT_COMMITTED and clears the manager's mouse
     * target. dragStart stays set, so a later Escape can still restore the saved point.
     */
    protected boolean handleClickHit(RenderState hit)
    {
        if (hit == null) return false;
        handleHit(hit);
        PickResult2 glPick = hit.getBinding();
        if (!isSelectable())
        {
            deactivate();
        }
        putValue(EDIT_COMMITTED, true);
        SelectionManager.getInstance().setMouseTarget(null, glPick, MouseMode.MOUSE_CLICK);
        return true;
    }

    @Nullable2
    private Point3dExt findHitPoint(RenderState hit)
    {
        // Lookup order: a pixel pick on a PointA wins and is returned untransformed; otherwise the
        // source group's origin is used, and without a group the pick's shape is used. Either of
        // the last two goes through transformPoint.
        PickResult2 data = hit.getBinding();
        Point3dExt hitPoint = pickPoint(data);
        if (hitPoint != null) return hitPoint;
        PickGroup node = hit.source;
        Point3dExt rawHit;
        if (node != null)
        {
            Point3dExt origin = node.getGeometry().getOrigin();
            rawHit = origin; // a frame's origin is kept in world coordinates
        }
        else
        {
            rawHit = data.getShape();
        }
        if (rawHit == null) return null;
        hitPoint = transformPoint(rawHit);
        return hitPoint;
    }

    /**
     * @param item mouse hit
     *
     * @return true if this is a TUPLE2_INT property and the hit comes from a pixel selection
     */
    public boolean isPixelSelect(PickResult2 item)
    {
        if (type != PropertyType.TUPLE2_INT) { return false; }
        if (item.getSource() != PickSource.PIXEL_SELECT) { return false; }
        return true;
    }

    /**
     * Converts the raw mouse hit position for this panel's property type.
     *
     * @param rawHit hit position
     *
     * @return outerPoint converted point
     */
    protected Point3dExt transformPoint(Point3dExt rawHit)
    {
        Point3dExt outerPoint;
        // Invariant, literal and int types only get their X flipped; all other types get the root
        // transform and then the flip.
        if (isDisplacementType())
        {
            outerPoint = rawHit;
            TransformUtils.applyFlipX(outerPoint);
        }
        else
        {
            outerPoint = applyTransform(rawHit);
        }
        return outerPoint;
    }

    /** @return true if hit points are used without the root transform */
    public boolean isDisplacementType()
    {
        switch (type)
        {
            case POSITION3_INVARIANT:
                // fall
            case DISPLACEMENT3_INVARIANT:
                // fall
            case DIRECTION3_INVARIANT:
                // fall
            case ANGLE3_INVARIANT:
                // fall
            case TUPLE2_LITERAL:
                // fall
            case TUPLE2_INT:
                // Six types share this branch. All others, including plain DISPLACEMENT3 and
                // POSITION3, return false and so pass through the root matrix.
                return true;
        }
        return false;
    }

    private Point3dExt applyTransform(Point3dExt rawHit)
    {
        // The root matrix is applied when there is one; without it, only the X flip is done.
        Matrix4dExt transformation = SelectionManager.getInstance().getRootObservable().getMatrix();
        if (transformation != null)
        {
            transformation.transform(rawHit);
        }
        return TransformUtils.applyFlipX(rawHit);
    }

    @Override
    public boolean matchesKey(KeyEvent input)
    {
        // Enter commits: dragStart is cleared before deactivate, so a later cancel has nothing to
        // restore. Escape restores the saved point. Both return true to claim the key, and any
        // other key returns false.
        switch (input.getKeyCode())
        {
            case KeyEvent.VK_ENTER:
                // success
                dragStart = null;
                deactivate();
                return true;
            case KeyEvent.VK_ESCAPE:
                // cancel
                cancelEdit(true);
                return true;
        }
        return false;
    }

    @Override
    public boolean matchesEvent(KeyAction info)
    {
        // Consumed events are skipped. Releases during an edit only report the handled flag, while
        // clicks during an edit are first written and committed through handleClickHit.
        if (info.isConsumed()) return false;
        if (info.type == MouseEventType.MOUSE_RELEASED && hasSavedPoint())
        {
            return info.isHandled();
        }
        else if (info.type == MouseEventType.MOUSE_CLICKED && hasSavedPoint())
        {
            handleClickHit(info.hit);
            return info.isHandled();
        }
        else
        {
            return false;
        }
    }

    /** restore the saved value and end the edit */
    protected void cancelEdit(boolean active)
    {
        // Restores first, then tears down the pick mode, then cancels the selection manager's
        // running action.
        clearDrag();
        setActive(active);
        SelectionManager.getInstance().cancelAction(true);
    }

    protected void clearDrag()
    {
        // If nothing was saved, setValue receives null, logs a warning and leaves the point as it
        // is.
        setValue(AxisKey.POINT3, dragStart, true);
        dragStart = null;
    }

    /** put text above component
     * @param title display string
     */
    public void setTitle(String title)
    {
        // A blank title removes the border; revalidate lets the layout pick up the new border
        // insets.
        if (CollectionUtil.isBlank(title))
        {
            this.setBorder(null);
        }
        else
        {
            this.setBorder(BorderFactory.createTitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
        }
        revalidate();
    }

    @Override
    public Object getValue(PropertyKey key)
    {
        double val;
        AxisKey coord = key.as(AxisKey.class);
        switch (coord)
        {
            case POINT3:
            case ANGLE3:
            case DIR3:
                return point.clone();
            case X:
            case DIRX:
            case THETA:
            case PIXELX:
                val = point.x;
                return UnitRegistry.createAtDefault(coord, val);
            case Y:
            case DIRY:
            case PHI:
            case PIXELY:
                val = point.y;
                return UnitRegistry.createAtDefault(coord, val);
            case Z:
            case DIRZ:
            case PSI:
                val = point.z;
                return UnitRegistry.createAtDefault(coord, val);
            default:
                Log.Logs.warn(strings[30] + key);
                return new Debug<>(ValueKind.SCALAR, 0);
        }
    }

    @Override
    public boolean setValue(PropertyKey key, Object value, boolean fire)
    {
        double val;
        AxisKey axis = key.as(AxisKey.class);
        if (axis == null)
        {
            Log.Logs.error(strings[12] + getClass().getSimpleName() + strings[28] + key + "");
            return false;
        }
        switch (axis)
        {
            case POINT3:
            case ANGLE3:
            case DIR3:
                // A composite key with a non-EqualityTarget value is logged but still reports
                // true, and the point is left untouched.
                if (!(value instanceof EqualityTarget))
                {
                    Log.Logs.warn(MessageFormat.format(strings[22], key.getClass().getSimpleName()));
                    return true;
                }
                // The old value is read before the write, and it is what observers of the
                // composite key receive afterwards.
                EqualityTarget temp = (EqualityTarget) getValue(key);
                EqualityTarget input = (EqualityTarget) value;
                // setPoint's finally block already clears updating and fires stateChanged once;
                // this line then clears the flag again, so listeners are told only once for the
                // whole tuple.
                updating.set(true);
                setPoint(input);
                updating.set(false);
                putValue(key, temp);
                return true;
            case X:
            case Y:
            case Z:
            case DIRX:
            case DIRY:
            case DIRZ:
            case THETA:
            case PHI:
            case PSI:
                // A value that cannot be converted yields NaN and returns false with the point
                // unchanged. As in the composite branch, observers receive the wrapped value from
                // before the write.
                val = toScalar(value, key);
                if (Double.isNaN(val)) return false;
                Debug out = (Debug) getValue(key);
                // The branches compare key itself, not axis, by identity; anything that matches
                // neither of the first two groups writes z.
                if (key == AxisKey.X || key == AxisKey.DIRX || key == AxisKey.THETA || key == AxisKey.PIXELX)
                {
                    point.setX(val);
                }
                else if (key == AxisKey.Y || key == AxisKey.DIRY || key == AxisKey.PHI || key == AxisKey.PIXELY)
                {
                    point.setY(val);
                }
                else
                {
                    point.setZ(val);
                }
                putValue(key, out);
                // Inside setPoint, each axis write stays silent and setPoint fires once at the
                // end. For example, a LENGTH setPoint writes X, Y and Z and then calls
                // stateChanged a single time.
                if (updating.get())
                {
                    return true;
                }
                stateChanged(null);
                return true;
            case PIXELX:
            case PIXELY:
                // Pixel keys follow the same steps as the other single-axis keys, except that
                // PIXELX writes x and PIXELY writes y.
                val = toScalar(value, key);
                if (Double.isNaN(val)) return false;
                Debug datum = (Debug) getValue(key);
                if (key == AxisKey.PIXELX)
                {
                    point.setX(val);
                }
                else if (key == AxisKey.PIXELY)
                {
                    point.setY(val);
                }
                else
                {
                    point.setZ(val);
                }
                putValue(key, datum);
                if (updating.get())
                {
                    return true;
                }
                stateChanged(null);
                return true;
            default:
                Log.Logs.warn(MessageFormat.format(strings[19], key));
                return false;
        }
    }

    /** Convert a value to a double in this panel's units
     * @param obj value to convert
     * @param key property being set
     * @return flat value, possibly NaN
     */
    private double toScalar(Object obj, PropertyKey key)
    {
        // Debug values are converted only when they carry this panel's unit category, and a
        // mismatch is logged. Numbers are taken as already being in the panel's units, so Integer
        // 3 becomes 3.0. Every other case logs an error and ends in NaN.
        final Formatter units = getUnits();
        if (obj == null)
        {
            Log.Logs.error(MessageFormat.format(strings[31], key, units));
        }
        if (obj instanceof Debug)
        {
            Debug vector = (Debug) obj;
            if (vector.hasUnit(units))
            {
                return vector.getValue(units.toUnit()).doubleValue();
            }
            else
            {
                Log.Logs.error(MessageFormat.format(strings[6], key, vector.getLabel(), units));
            }
        }
        else if (obj instanceof Number)
        {
            return ((Number) obj).doubleValue();
        }
        Log.Logs.error(MessageFormat.format(strings[16], key, obj.getClass().getSimpleName(), units));
        return Double.NaN;
    }

    /**
     * Synchronized with setPoint so a reader never sees a point that is only partly written.
     */
    public synchronized Point3dExt getPoint()
    {
        return (Point3dExt) point.clone();
    }

    @Override
    public void addObserver(PropertyKey key, Observer observer)
    {
        propertyBus.addObserver3(key, observer);
    }

    @Override
    public void removeObserver(PropertyKey key, Observer observer)
    {
        propertyBus.removeObserver(key, observer);
    }

    public void putValue(PropertyKey key, Object value)
    {
        // Sends the value to the observers registered for this key on propertyBus; notify routes
        // through here too.
        propertyBus.notifyObservers(key, value);
    }

    @Override
    public void notify(PropertyKey key, Object value)
    {
        putValue(key, value);
    }

    public synchronized void setPoint(EqualityTarget value)
    {
        try
        {
            updating.set(true);

            if (value == null)
            {
                value = new Point3dExt(0, 0, 0);
            }
            Formatter units = getUnits();
            if (units == Formatter.LENGTH)
            {
                setValue(AxisKey.X, value.getX(), false);
                setValue(AxisKey.Y, value.getY(), false);
                setValue(AxisKey.Z, value.getZ(), false);
            }
            else if (units == Formatter.NONE)
            {
                setValue(AxisKey.DIRX, value.getX(), false);
                setValue(AxisKey.DIRY, value.getY(), false);
                setValue(AxisKey.DIRZ, value.getZ(), false);

                setValue(AxisKey.PIXELX, value.getX(), false);
                setValue(AxisKey.PIXELY, value.getY(), false);
            }
            else
            {
                setValue(AxisKey.THETA, value.getX(), false);
                setValue(AxisKey.PHI, value.getY(), false);
                setValue(AxisKey.PSI, value.getZ(), false);
            }
        }
        finally
        {
            // Runs even if a write throws, so the flag is never left set and listeners get exactly
            // one notification per call.
            updating.set(false);
            stateChanged(null);
        }
    }

    @Override
    public Stream<PropertyKey> keys()
    {
        // Every AxisKey constant is listed, whatever this panel's dimensions or category.
        return Stream.of(AxisKey.values());
    }

    public void setOnSelect(Runnable onSelect)
    {
        this.onSelect = onSelect;
    }

    public void setOnDeselect(Runnable onDeselect)
    {
        this.onDeselect = onDeselect;
    }

    /**
     * Lazily built lookup arrays from enum ordinal to a small case number; volatile so a finished
     * array is published whole to other threads.
     */
    private static volatile int[] angleOrdinals;
    private static volatile int[] typeOrdinals;
    private static volatile int[] axisOrdinals;
    /**
     * Filled once by the static block below; labels, layout constraints and log messages all read
     * from it by index.
     */
    private static final String[] strings;

    // decodes the string table in two parts, each with its own key
    static
    {
        // Room for 33 entries. The table is processed in two parts, each with its own key and
        // starting part length.
        String[] decoded = new String[33];
        int count = 0;

        String data = "";
        int length = data.length();
        char partLength = 5;
        int index = -1;
        int key = 7;
        boolean secondPart = false;
        while (true)
        {
            // ++index runs before the end bound is computed, so the first part starts at 0. Each
            // later part starts one character past the length character that precedes it.
            String part = data.substring(++index, index + partLength);
            char[] chars = part.toCharArray();
            int pos = 0;
            do
            {
                int mask;
                // The mask cycles through seven constants by position within the part, and the
                // position restarts at 0 for every part.
                switch (pos % 7)
                {
                    case 0:
                        mask = 30;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                // Each character is XORed with the part's key combined with the position's mask.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            }
            while (pos < chars.length);
            // Entries are interned, so equal strings share one instance.
            decoded[count++] = new String(chars).intern();
            if ((index += partLength) < length)
            {
                // The character right after a part gives the length of the next part.
                partLength = data.charAt(index);
                continue;
            }
            // When the first part's data runs out, the loop switches to the second part with a new
            // key and starting length; when the second runs out, it stops.
            if (secondPart)
            {
                break;
            }
            data = "";
            length = data.length();
            partLength = '[';
            index = -1;
            key = 74;
            secondPart = true;
        }
        strings = decoded;
    }

    static int[] getAngleOrdinals()
    {
        int[] ordinals = angleOrdinals;
        // A cached array is reused. Racing threads may each build one, but all build the same
        // contents.
        if (ordinals != null) return ordinals;

        // Slots for constants not set below stay 0. Each NoSuchFieldError is caught, so a constant
        // missing at run time only leaves its slot at 0 instead of failing the whole table.
        int[] result = new int[Formatter.values().length];
        try
        {
            result[Formatter.ANGLE.ordinal()] = 4;
        }
        catch (NoSuchFieldError _e1)
        {
        }
        try
        {
            result[Formatter.LENGTH.ordinal()] = 1;
        }
        catch (NoSuchFieldError _e2)
        {
        }
        try
        {
            result[Formatter.MASS.ordinal()] = 6;
        }
        catch (NoSuchFieldError _e3)
        {
        }
        try
        {
            result[Formatter.NONE.ordinal()] = 7;
        }
        catch (NoSuchFieldError _e4)
        {
        }
        try
        {
            result[Formatter.SURFACE.ordinal()] = 2;
        }
        catch (NoSuchFieldError _e5)
        {
        }
        try
        {
            result[Formatter.TIME.ordinal()] = 5;
        }
        catch (NoSuchFieldError _e6)
        {
        }
        try
        {
            result[Formatter.VOLUME.ordinal()] = 3;
        }
        catch (NoSuchFieldError _e7)
        {
        }
        // Published only after every slot is filled, so readers never see a partly built array.
        angleOrdinals = result;
        return result;
    }

    static int[] getTypeOrdinals()
    {
        int[] ordinals = typeOrdinals;
        // Same lazy scheme as getAngleOrdinals, applied to PropertyType.
        if (ordinals != null) return ordinals;

        // One slot per PropertyType constant; each listed constant gets a fixed case number, and
        // any constant missing at run time keeps 0.
        int[] result = new int[PropertyType.values().length];
        try
        {
            result[PropertyType.ANGLE.ordinal()] = 4;
        }
        catch (NoSuchFieldError _e1)
        {
        }
        try
        {
            result[PropertyType.ANGLE3.ordinal()] = 15;
        }
        catch (NoSuchFieldError _e2)
        {
        }
        try
        {
            result[PropertyType.ANGLE3_INVARIANT.ordinal()] = 19;
        }
        catch (NoSuchFieldError _e3)
        {
        }
        try
        {
            result[PropertyType.BOOLEAN.ordinal()] = 40;
        }
        catch (NoSuchFieldError _e4)
        {
        }
        try
        {
            result[PropertyType.BUTTON.ordinal()] = 41;
        }
        catch (NoSuchFieldError _e5)
        {
        }
        try
        {
            result[PropertyType.CAMPAIGN_LIST.ordinal()] = 28;
        }
        catch (NoSuchFieldError _e6)
        {
        }
        try
        {
            result[PropertyType.COLOR.ordinal()] = 33;
        }
        catch (NoSuchFieldError _e7)
        {
        }
        try
        {
            result[PropertyType.DIRECTION3.ordinal()] = 14;
        }
        catch (NoSuchFieldError _e8)
        {
        }
        try
        {
            result[PropertyType.DIRECTION3_INVARIANT.ordinal()] = 18;
        }
        catch (NoSuchFieldError _e9)
        {
        }
        try
        {
            result[PropertyType.DISPLACEMENT2_LITERAL.ordinal()] = 22;
        }
        catch (NoSuchFieldError _e10)
        {
        }
        try
        {
            result[PropertyType.DISPLACEMENT3.ordinal()] = 13;
        }
        catch (NoSuchFieldError _e11)
        {
        }
        try
        {
            result[PropertyType.DISPLACEMENT3_INVARIANT.ordinal()] = 17;
        }
        catch (NoSuchFieldError _e12)
        {
        }
        try
        {
            result[PropertyType.DISPLACEMENT3_LITERAL.ordinal()] = 20;
        }
        catch (NoSuchFieldError _e13)
        {
        }
        try
        {
            result[PropertyType.EMPTY.ordinal()] = 42;
        }
        catch (NoSuchFieldError _e14)
        {
        }
        try
        {
            result[PropertyType.ENUMERATION.ordinal()] = 11;
        }
        catch (NoSuchFieldError _e15)
        {
        }
        try
        {
            result[PropertyType.FOLDER_PATH.ordinal()] = 39;
        }
        catch (NoSuchFieldError _e16)
        {
        }
        try
        {
            result[PropertyType.GENERIC_LIST.ordinal()] = 29;
        }
        catch (NoSuchFieldError _e17)
        {
        }
        try
        {
            result[PropertyType.HYPERPATH.ordinal()] = 37;
        }
        catch (NoSuchFieldError _e18)
        {
        }
        try
        {
            result[PropertyType.INTEGER.ordinal()] = 6;
        }
        catch (NoSuchFieldError _e19)
        {
        }
        try
        {
            result[PropertyType.LENGTH.ordinal()] = 1;
        }
        catch (NoSuchFieldError _e20)
        {
        }
        try
        {
            result[PropertyType.LENGTH_SMALL.ordinal()] = 10;
        }
        catch (NoSuchFieldError _e21)
        {
        }
        try
        {
            result[PropertyType.MATRIX3.ordinal()] = 31;
        }
        catch (NoSuchFieldError _e22)
        {
        }
        try
        {
            result[PropertyType.MATRIX4.ordinal()] = 32;
        }
        catch (NoSuchFieldError _e23)
        {
        }
        try
        {
            result[PropertyType.NONE.ordinal()] = 43;
        }
        catch (NoSuchFieldError _e24)
        {
        }
        try
        {
            result[PropertyType.PATH.ordinal()] = 38;
        }
        catch (NoSuchFieldError _e25)
        {
        }
        try
        {
            result[PropertyType.PERCENTAGE.ordinal()] = 8;
        }
        catch (NoSuchFieldError _e26)
        {
        }
        try
        {
            result[PropertyType.PIPE_DIAM.ordinal()] = 9;
        }
        catch (NoSuchFieldError _e27)
        {
        }
        try
        {
            result[PropertyType.POSITION3.ordinal()] = 12;
        }
        catch (NoSuchFieldError _e28)
        {
        }
        try
        {
            result[PropertyType.POSITION3_INVARIANT.ordinal()] = 16;
        }
        catch (NoSuchFieldError _e29)
        {
        }
        try
        {
            result[PropertyType.PROVIDER_LIST.ordinal()] = 27;
        }
        catch (NoSuchFieldError _e30)
        {
        }
        try
        {
            result[PropertyType.QUATERNION.ordinal()] = 25;
        }
        catch (NoSuchFieldError _e31)
        {
        }
        try
        {
            result[PropertyType.SCALAR_LIST.ordinal()] = 30;
        }
        catch (NoSuchFieldError _e32)
        {
        }
        try
        {
            result[PropertyType.SCALE.ordinal()] = 7;
        }
        catch (NoSuchFieldError _e33)
        {
        }
        try
        {
            result[PropertyType.STRING.ordinal()] = 34;
        }
        catch (NoSuchFieldError _e34)
        {
        }
        try
        {
            result[PropertyType.STRING_LOG.ordinal()] = 36;
        }
        catch (NoSuchFieldError _e35)
        {
        }
        try
        {
            result[PropertyType.STRING_MULTILINE.ordinal()] = 35;
        }
        catch (NoSuchFieldError _e36)
        {
        }
        try
        {
            result[PropertyType.SURFACE.ordinal()] = 2;
        }
        catch (NoSuchFieldError _e37)
        {
        }
        try
        {
            result[PropertyType.TIME.ordinal()] = 5;
        }
        catch (NoSuchFieldError _e38)
        {
        }
        try
        {
            result[PropertyType.TUPLE2_INT.ordinal()] = 24;
        }
        catch (NoSuchFieldError _e39)
        {
        }
        try
        {
            result[PropertyType.TUPLE2_LITERAL.ordinal()] = 23;
        }
        catch (NoSuchFieldError _e40)
        {
        }
        try
        {
            result[PropertyType.TUPLE3_LITERAL.ordinal()] = 21;
        }
        catch (NoSuchFieldError _e41)
        {
        }
        try
        {
            result[PropertyType.UNKNOWN.ordinal()] = 44;
        }
        catch (NoSuchFieldError _e42)
        {
        }
        try
        {
            result[PropertyType.VERTEX_LIST.ordinal()] = 26;
        }
        catch (NoSuchFieldError _e43)
        {
        }
        try
        {
            result[PropertyType.VOLUME.ordinal()] = 3;
        }
        catch (NoSuchFieldError _e44)
        {
        }
        // The volatile write publishes the completed array for later calls.
        typeOrdinals = result;
        return result;
    }

    static int[] getAxisOrdinals()
    {
        int[] ordinals = axisOrdinals;
        // Same lazy scheme, applied to AxisKey.
        if (ordinals != null) return ordinals;

        // One slot per AxisKey constant; POINT3 through PIXELY get fixed numbers, and missing
        // constants stay 0.
        int[] result = new int[AxisKey.values().length];
        try
        {
            result[AxisKey.ANGLE3.ordinal()] = 2;
        }
        catch (NoSuchFieldError _e1)
        {
        }
        try
        {
            result[AxisKey.DIR3.ordinal()] = 3;
        }
        catch (NoSuchFieldError _e2)
        {
        }
        try
        {
            result[AxisKey.DIRX.ordinal()] = 8;
        }
        catch (NoSuchFieldError _e3)
        {
        }
        try
        {
            result[AxisKey.DIRY.ordinal()] = 9;
        }
        catch (NoSuchFieldError _e4)
        {
        }
        try
        {
            result[AxisKey.DIRZ.ordinal()] = 10;
        }
        catch (NoSuchFieldError _e5)
        {
        }
        try
        {
            result[AxisKey.LITERAL3.ordinal()] = 4;
        }
        catch (NoSuchFieldError _e6)
        {
        }
        try
        {
            result[AxisKey.PHI.ordinal()] = 12;
        }
        catch (NoSuchFieldError _e7)
        {
        }
        try
        {
            result[AxisKey.PIXELX.ordinal()] = 14;
        }
        catch (NoSuchFieldError _e8)
        {
        }
        try
        {
            result[AxisKey.PIXELY.ordinal()] = 15;
        }
        catch (NoSuchFieldError _e9)
        {
        }
        try
        {
            result[AxisKey.POINT3.ordinal()] = 1;
        }
        catch (NoSuchFieldError _e10)
        {
        }
        try
        {
            result[AxisKey.PSI.ordinal()] = 13;
        }
        catch (NoSuchFieldError _e11)
        {
        }
        try
        {
            result[AxisKey.THETA.ordinal()] = 11;
        }
        catch (NoSuchFieldError _e12)
        {
        }
        try
        {
            result[AxisKey.X.ordinal()] = 5;
        }
        catch (NoSuchFieldError _e13)
        {
        }
        try
        {
            result[AxisKey.Y.ordinal()] = 6;
        }
        catch (NoSuchFieldError _e14)
        {
        }
        try
        {
            result[AxisKey.Z.ordinal()] = 7;
        }
        catch (NoSuchFieldError _e15)
        {
        }
        // The volatile write publishes the completed array for later calls.
        axisOrdinals = result;
        return result;
    }
}
