package unnamed;

import geometry.ClickEvent;
import geometry.Matrix4dExt;
import geometry.Point2;
import geometry.Point3dExt;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple3d;

public class PointEditorPanel extends JPanel implements ChangeListener, Context3, KeyFilter {
	private static final long serialVersionUID = 1L;

	private final Font font = new Font(strings[17], Font.PLAIN, 11);
	protected JPanel contentPanel = null;
	protected final byte dimensions;
	TextEditor[] editors = new TextEditor[3];
	protected final Point3dExt point;
	protected AbstractButton resetButton;
	protected Tuple3d backupPoint;
	protected final Observer observer = this::onObservableChanged;
	protected final List<Consumer<Point3dExt>> listeners = new CopyOnWriteArrayList<>();
	public boolean editable = true;
	protected AtomicBoolean updating = new AtomicBoolean(true);
	protected final PropertyObservers bindings = new PropertyObservers();
	protected LayoutSpecBase layout;
	protected ComponentState2 state = ComponentState2.ENABLED;
	protected final PropertyType type;
	protected LocalizedMessage title;
	private ChangeObserver handle = null;
	private Event3 subscription = null;
	private @Nullable2 Runnable onShow;
	private @Nullable2 Runnable onHide;

	public PointEditorPanel withContentPanel(JPanel contentPanel) {
		this.contentPanel = contentPanel;
		return this;
	}

	public boolean hasValue() {
		return backupPoint != null;
	}

	public PropertyType getType() {
		return type;
	}

	public KeyGroup getUnit() {
		return type.getKeyGroup();
	}

	public ComponentState2 getState() {
		return state;
	}

	public boolean isDraggable() {
		return false;
	}

	public void setState(ComponentState2 state) {
		this.state = state;
	}

	@Override
	public String getDisplayName() {
		return strings[7];
	}

	@Override
	public ComponentState2 resolveState(PropertyKey key, Object val) {
		return state;
	}

	public PointEditorPanel(LocalizedMessage title, boolean editable, PropertyType type, ComponentState2 state, JPanel contentPanel) {
		this.editable = editable;
		this.point = new Point3dExt();
		this.state = state;
		this.type = type;
		if (type.supports(Tuple2d.class)) {
			dimensions = 2;
		} else if (type.supports(Tuple3d.class)) {
			dimensions = 3;
		} else {
			dimensions = 1;
		}
		this.contentPanel = contentPanel;
		this.title = title;
		setTitle(this.title.toString());
		init();
	}

	public void init() {
		buildLayout();
		initAxes();
		setPoint(new Point3dExt(500480.123, 600879.345, 7000.678));
	}

	protected void buildLayout() {
		var constraintsFormat = String.format(strings[30], 100 / dimensions);
		StringBuilder constraints = new StringBuilder();

		for (int i = 0; i < dimensions; i++) {
			constraints.append(constraintsFormat);
		}

		if (isResettable()) {
			constraints.append(strings[29]);
		}

		this.layout = new MigLayoutSpec(strings[25],
				constraints.toString(),
				strings[2]);
		setLayout(layout.createLayout());
	}

	protected TextEditor createEditor(PropertyType propertyType, LayoutSpecBase
			layoutSpec, DirectionType axis) {
		var spec =
				new ExtendedSpec(buildLabel(propertyType, axis), Context3.<Context3, Object>create(axis.getType(),
						axis.name(), store -> store.getValue(axis), (store, value) -> store.setValue(axis, value, true),
						store -> store.resolveState(axis, null)), this, layoutSpec);
		TextEditor editor = new TextEditor(spec);
		return editor;
	}

	protected void buildEditors(DirectionType[] axes) {
		var editorLayout = new MigLayoutSpec()
				.setLayoutConstraints(strings[23])
				.setColumnConstraints(strings[4])
				.setText(strings[10]);

		for (int i = 0; i < dimensions; ++i) {
			editors[i] = createEditor(type, editorLayout, axes[i]);
			TextEditor editor = editors[i];
			editor.getComponent().setEnabled(editable);
			editor.setFont2(font);
			add(editor.getComponent(), strings[22]
					+ i + strings[26]);
		}
	}

	private static LocalizedMessage buildLabel(PropertyType type, PropertyKey key) {
		String kind = switch (type.getKeyGroup()) {
			case LENGTH -> {
				String length = strings[5];

				if (type == PropertyType.DISPLACEMENT3_LITERAL ||
						type == PropertyType.DISPLACEMENT2_LITERAL) {
					length += strings[28];
				}

				yield length;
			}

			case ANGLE -> strings[20];
			case NONE ->
					type == PropertyType.TUPLE2_INT ?
							strings[16] :
							strings[3];

			default -> strings[15];
		};
		var prefixed =
				(type == PropertyType.DISPLACEMENT3
						|| type == PropertyType.DISPLACEMENT3_INVARIANT
						|| type == PropertyType.DIRECTION3
						|| type == PropertyType.DIRECTION3_INVARIANT
						|| type == PropertyType.DISPLACEMENT3_LITERAL)
						? strings[0] + kind
						: kind;
		String label = String.join("", strings[6], prefixed,
				key.toString().toLowerCase());
		return new LocalizedMessage(label);
	}

	public void initAxes() {
		DirectionType[] axes;
		var unit = getUnit();

		if (unit == KeyGroup.ANGLE) {
			axes = new DirectionType[]{
					DirectionType.THETA,
					DirectionType.PHI,
					DirectionType.PSI
			};
		} else if (unit == KeyGroup.LENGTH) {
			axes = new DirectionType[]{
					DirectionType.X,
					DirectionType.Y,
					DirectionType.Z
			};
		} else if (unit == KeyGroup.NONE) {
			axes = getType() == PropertyType.TUPLE2_INT ?
					new DirectionType[]{
							DirectionType.PIXELX,
							DirectionType.PIXELY
					} :
					new DirectionType[]{
							DirectionType.DIRX,
							DirectionType.DIRY,
							DirectionType.DIRZ
					};
		} else {
			throw new IllegalArgumentException(strings[11] + unit);
		}

		buildEditors(axes);
		addResetButton();
		updateEnabledState();
	}

	public void updateEnabledState() {
		boolean enabled = state == ComponentState2.ENABLED;
		UiStyles.setEnabledRecursive(this, enabled);

		if (resetButton != null) {
			resetButton.setEnabled(enabled);
		}
	}

	public boolean addListener(Consumer<Point3dExt> l) {
		return listeners.add(l);
	}

	public boolean removeListener(Consumer<Point3dExt> l) {
		return listeners.remove(l);
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		if (!updating.get()) {
			Point3dExt updated = getPoint();

			for (var l : listeners) {
				l.accept(updated);
			}
		}
	}

	public boolean isResettable() {
		if (state == ComponentState2.READ_ONLY) {
			return false;
		} else if (!VectorPropertyEditor.isPointType(type)) {
			return false;
		}

		return true;
	}

	protected void addResetButton() {
		if (!isResettable()) {
			return;
		}

		String resetCommand = strings[27];
		List strokes =
				ButtonFactory.createShortcuts(
						strings[32],
						strings[31],
						strings[18]);
		Action action = ButtonFactory.createAction(this::onButtonPressed);
		resetButton = ButtonFactory.createButton(strokes, resetCommand,
				new LocalizedMessage(strings[13]), 16,
				action);
		add(resetButton);
	}

	protected void onButtonPressed() {
		if (onShow != null) {
			onShow.run();
		}

		backupPoint = (Tuple3d) point.clone();
		JLabel titleText = new JLabel(title.toString());
		Border ornament = BorderFactory.createLineBorder(Color.ORANGE, 1);
		setBorder(new SelectionBorder(titleText, PointEditorPanel.this, ornament));
		java.util.Optional.ofNullable(AppContext2.current()).ifPresent(a -> a.addKeyFilter(this));
		Registry2 registry = Registry2.getInstance();
		registry.addObserver(EventType3.MOUSE_ANY, observer);
		subscription = registry.getCurrentEvent();
		subscribeMouse();
	}

	public void subscribeMouse() {
		Registry2 registry = Registry2.getInstance();
		var notice = registry.getInteraction();

		if (notice == null) {
			return;
		}

		PickRequest request = new PickRequest();
		registry.requestPick(request, null, ignored -> {
			if (!hasValue()) {
				return Result.SUCCESS;
			}

			if (!CollectionUtil.isEmpty(request.getPicks())) {
				PickContext context = request.getFirstPick();

				if (context != null) {
					handleClick(context);
				}
			}

			// restore the previous interaction once the pick is done
			SwingUtilities.invokeLater(() -> {
				registry.clearInteraction();
				registry.setInteraction(notice);
			});
			return Result.SUCCESS;
		});
	}

	protected void deactivate() {
		setActive(false);
	}

	protected void setActive(boolean enabled) {
		if (onHide != null) {
			onHide.run();
		}

		this.setBorder(null);
		Registry2.getInstance().removeObserver(EventType3.MOUSE_ANY, observer);
		java.util.Optional.ofNullable(AppContext2.current()).ifPresent(a -> a.removeKeyFilter(this));
	}

	protected void onObservableChanged(Observable o, Object e) {
		if (e instanceof PickContext) {
			handleMouseEvent((PickContext) e);
		}
	}

	protected boolean handleMouseEvent(PickContext context) {
		if (context == null) {
			return false;
		}

		return (context.mode == EventType3.MOUSE_CLICK) ?
				handleClick(context) :
				((context.mode == EventType3.MOUSE_HOVER) ?
						handleHover(context) :
						false);
	}

	public @Nullable2 Point3dExt pickPoint(PickContext context) {
		if (!isPixelSelect(context)) {
			return null;
		}

		Object payload = context.getPayload();

		if (payload instanceof Point2) {
			Point2 pixel = (Point2) payload;
			return new Point3dExt(pixel.getX(), pixel.getY(), 0.0);
		}

		return null;
	}

	public boolean applyPick(PickContext context) {
		if (!isPixelSelect(context)) {
			return false;
		}

		Object payload = context.getPayload();

		if (payload instanceof Point2) {
			Point2 pixel = (Point2) payload;
			Point3dExt pt = new Point3dExt(pixel.getX(), pixel.getY(), 0.0);
			setValue(DirectionType.POINT3, pt, true);
		}

		return true;
	}

	protected final boolean handleHover(@Nullable2 PickContext context) {
		return handlePick(new RenderItem().setAppearance(context));
	}

	protected boolean handlePick(@Nullable2 RenderItem item) {
		if (item == null) {
			return false;
		}

		Point3dExt pt = resolvePickPoint(item);

		if (pt == null) {
			return false;
		}

		return setValue(DirectionType.POINT3, pt, true);
	}

	protected final boolean handleClick(PickContext context) {
		return handleSelect(new RenderItem().setAppearance(context));
	}

	protected boolean handleSelect(RenderItem item) {
		if (item == null) {
			return false;
		}

		handlePick(item);
		PickContext context = item.getAppearance();

		if (!isDraggable()) {
			deactivate();
		}

		putValue(Context3.PICKED, Boolean.valueOf(true));
		Registry2.getInstance().fireEvent(null, context, EventType3.MOUSE_CLICK);
		return true;
	}

	private @Nullable2 Point3dExt resolvePickPoint(RenderItem item) {
		PickContext context = item.getAppearance();
		Point3dExt pt = pickPoint(context);

		if (pt == null) {
			Shape2 geometry = item.geometry;

			if (geometry != null) {
				var centroid = geometry.getBounds().getCenter();
				pt = new Point3dExt(centroid);
				geometry.getWorldTransform().transform(pt);
			} else {
				pt = context.getPosition();
			}

			if (pt == null) {
				return null;
			}

			pt = constrainPoint(pt);
		}

		return pt;
	}

	public boolean isPixelSelect(PickContext context) {
		if (type != PropertyType.TUPLE2_INT) {
			return false;
		} else if (context.getFocusInfo() != FocusInfo.PIXEL_SELECT) {
			return false;
		} else {
			return true;
		}
	}

	protected Point3dExt constrainPoint(Point3dExt pt) {
		if (isPositional()) {
			TransformUtil.transformPoint3dE(pt);
			return pt;
		}

		return transformPoint(pt);
	}

	public boolean isPositional() {
		switch (type) {
			case POSITION3_INVARIANT:
			case DISPLACEMENT3_INVARIANT:
			case DIRECTION3_INVARIANT:
			case ANGLE3_INVARIANT:
			case TUPLE2_LITERAL:
			case TUPLE2_INT:
				return true;
			default:
				return false;
		}
	}

	private Point3dExt transformPoint(Point3dExt pt) {
		Material3 view = Registry2.getCurrent();
		Matrix4dExt transform = view != null ? view.getTransform(true) : null;

		if (transform != null) {
			transform.transform(pt);
		}

		return TransformUtil.transformPoint3dE(pt);
	}

	@Override
	public boolean accepts(KeyEvent event) {
		switch (event.getKeyCode()) {
			case KeyEvent.VK_ESCAPE:
				cancel(true);
				return true;
			case KeyEvent.VK_ENTER:
				backupPoint = null;
				deactivate();
				return true;
		}

		return false;
	}

	@Override
	public boolean handles(HitInfo hit) {
		if (hit.isConsumed()) {
			return false;
		} else if (hit.action == MouseAction.MOUSE_RELEASED && hasValue()) {
			return hit.consume();
		} else if (hit.action != MouseAction.MOUSE_CLICKED || !hasValue()) {
			return false;
		}

		handleSelect(hit.item);
		return hit.consume();
	}

	protected void cancel(boolean explicit) {
		clearBackup();
		setActive(explicit);
		Registry2.getInstance().refresh(true);
	}

	protected void clearBackup() {
		setValue(DirectionType.POINT3, backupPoint, true);
		backupPoint = null;
	}

	public void setTitle(String title) {
		if (CollectionUtil.isBlank(title)) {
			setBorder(null);
		} else {
			setBorder(BorderFactory.createTitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		}

		revalidate();
	}

	@Override
	public Object getValue(PropertyKey key) {
		DirectionType axis = key.unwrap(DirectionType.class);
		double value = 0;

		switch (axis) {
			case X:
			case DIRX:
			case THETA:
			case PIXELX:
				value = point.x;
				return MeasureFactory.createBinding(axis, value);
			case Y:
			case DIRY:
			case PHI:
			case PIXELY:
				value = point.y;
				return MeasureFactory.createBinding(axis, value);
			case Z:
			case DIRZ:
			case PSI:
				value = point.z;
				return MeasureFactory.createBinding(axis, value);
			case POINT3:
			case ANGLE3:
			case DIR3:
				return point.clone();

			default:
				Log.LOGGER.warn(strings[8] + key);
				return new Measure<>(ListChange.SCALAR, 0);
		}
	}

	@Override
	public boolean setValue(PropertyKey key, Object o, boolean b) {
		DirectionType axis = key.unwrap(DirectionType.class);

		if (axis == null) {
			Log.LOGGER.error(strings[9] + this.getClass().getSimpleName() + strings[1] + key + "");
			return false;
		}

		switch (axis) {
			case X:
			case Y:
			case Z:
			case DIRX:
			case DIRY:
			case DIRZ:
			case THETA:
			case PHI:
			case PSI: {
				double scalar = toScalar(o, key);
				if (!Double.isNaN(scalar)) {
					Measure previous = (Measure) getValue(key);

					if (key == DirectionType.X || key == DirectionType.DIRX || key == DirectionType.THETA || key == DirectionType.PIXELX) {
						point.setX(scalar);
					} else if (key == DirectionType.Y || key == DirectionType.DIRY || key == DirectionType.PHI || key == DirectionType.PIXELY) {
						point.setY(scalar);
					} else {
						point.setZ(scalar);
					}

					putValue(key, previous);

					if (!updating.get()) {
						stateChanged(null);
					}
					return true;
				}
				return false;
			}
			case PIXELX:
			case PIXELY: {
				double scalar = toScalar(o, key);
				if (!Double.isNaN(scalar)) {
					Measure previous = (Measure) getValue(key);

					if (key == DirectionType.PIXELX) {
						point.setX(scalar);
					} else if (key == DirectionType.PIXELY) {
						point.setY(scalar);
					} else {
						point.setZ(scalar);
					}

					putValue(key, previous);

					if (!updating.get()) {
						stateChanged(null);
					}
					return true;
				}
				return false;
			}
			case POINT3:
			case ANGLE3:
			case DIR3: {
				if (!(o instanceof ClickEvent)) {
					Log.LOGGER.warn(MessageFormat.format(strings[19], key.getClass().getSimpleName()));
					return true;
				}
				ClickEvent value = (ClickEvent) getValue(key);
				ClickEvent xyz = (ClickEvent) o;

				try {
					updating.set(true);
					setPoint(xyz);
				} finally {
					updating.set(false);
				}
				putValue(key, value);

				return true;
			}
			default:
				Log.LOGGER.warn(MessageFormat.format(strings[14], key));
				return false;
		}
	}

	private double toScalar(Object o, PropertyKey key) {
		var unit = getUnit();

		if (o == null) {
			Log.LOGGER.error(MessageFormat.format(strings[12],
					key, unit));
		}

		if (o instanceof Measure) {
			Measure measure = (Measure) o;

			if (measure.isCompatible(unit)) {
				return measure.valueIn(unit.getBaseUnit()).doubleValue();
			}

			Log.LOGGER.error(MessageFormat.format(strings[24], key,
					measure.getUnitGroup(),
					unit));
		} else if (o instanceof Number) {
			Number v = (Number) o;
			return v.doubleValue();
		}

		Log.LOGGER.error(MessageFormat.format(strings[21], key, o.getClass().getSimpleName(),
				unit));
		return Double.NaN;
	}

	public synchronized Point3dExt getPoint() {
		return (Point3dExt) point.clone();
	}

	@Override
	public void addObserver(PropertyKey key, Observer o) {
		bindings.register(key, o);
	}

	@Override
	public void removeObserver(PropertyKey key, Observer o) {
		bindings.unregister(key, o);
	}

	@Override
	public void putValue(PropertyKey k, Object v) {
		bindings.publish(k, v);
	}

	public synchronized void setPoint(ClickEvent p) {
		try {
			updating.set(true);

			if (p == null) {
				p = new Point3dExt(0, 0, 0);
			}

			var unit = getUnit();

			if (unit == KeyGroup.LENGTH) {
				setValue(DirectionType.X, p.getFirst(), false);
				setValue(DirectionType.Y, p.getSecond(), false);
				setValue(DirectionType.Z, p.getThird(), false);
			} else if (unit == KeyGroup.NONE) {
				setValue(DirectionType.DIRX, p.getFirst(), false);
				setValue(DirectionType.DIRY, p.getSecond(), false);
				setValue(DirectionType.DIRZ, p.getThird(), false);
				setValue(DirectionType.PIXELX, p.getFirst(), false);
				setValue(DirectionType.PIXELY, p.getSecond(), false);
			} else {
				setValue(DirectionType.THETA, p.getFirst(), false);
				setValue(DirectionType.PHI, p.getSecond(), false);
				setValue(DirectionType.PSI, p.getThird(), false);
			}
		} finally {
			updating.set(false);
			stateChanged(null);
		}
	}

	@Override
	public Stream<PropertyKey> streamAxes() {
		return Stream.of(DirectionType.values());
	}

	public void setOnShow(Runnable onShow) {
		this.onShow = onShow;
	}

	public void setOnHide(Runnable onHide) {
		this.onHide = onHide;
	}

	private static final String[] strings;

	static {
		String[] data = new String[33];
		int index = 0;
		String payload = "";
		int payloadLength = "".length();
		char chunkLength = '\u0005';
		int salt = 32;
		boolean lastPayload = false;
		int position = -1;

		// each chunk is prefixed by its length and XOR-encoded with a rotating key
		while (true) {
			position++;
			char[] chars = payload.substring(position, position + chunkLength).toCharArray();
			int pos = 0;

			do {
				int key;

				switch (pos % 7) {
					case 0:
						key = 93;
						break;
					case 1:
						key = 25;
						break;
					case 2:
						key = 103;
						break;
					case 3:
						key = 13;
						break;
					case 4:
						key = 44;
						break;
					case 5:
						key = 18;
						break;
					default:
						key = 125;
						break;
				}

				chars[pos] = (char) (chars[pos] ^ (salt ^ key));
				pos++;
			} while (pos < chars.length);

			data[index++] = new String(chars).intern();

			if ((position += chunkLength) < payloadLength) {
				chunkLength = payload.charAt(position);
				continue;
			}

			if (lastPayload) {
				break;
			}

			// the second payload uses its own salt
			payload = "";
			payloadLength = "".length();
			chunkLength = '\n';
			position = -1;
			salt = 38;
			lastPayload = true;
		}

		strings = data;
	}
}
