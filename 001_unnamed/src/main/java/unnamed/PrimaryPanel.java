package unnamed;

import java.util.DoubleSummaryStatistics;
import java.util.Iterator;
import java.util.Observer;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class PrimaryPanel implements Bindable {

	JLabel iconLabel;
	private boolean enabled, histoPoints;
	private double histoSpikes;
	private final ObserverRegistry observers;
	private static volatile int[] optionKeyOrdinals;
	private static final String[] strings;

	// Decodes the obfuscated string table.
	static {
		final String[] decoded = new String[26];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0004';
		int pos = -1;
		int key = 39;
		boolean lastPart = false;
		while (true) {
			pos++;
			final char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				final int mask;
				switch (n % 7) {
				case 0:
					mask = 17;
					break;
				case 1:
					mask = 52;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 42;
					break;
				case 5:
					mask = 48;
					break;
				default:
					mask = 10;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			} while (++n < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
			} else if (!lastPart) {
				data = "";
				dataLength = "".length();
				partLength = '\t';
				pos = -1;
				key = 43;
				lastPart = true;
			} else {
				break;
			}
		}
		strings = decoded;
	}

	public PrimaryPanel() {
		this.iconLabel = new JLabel("");
		this.enabled = false;
		this.histoSpikes = 0.0;
		this.histoPoints = false;
		this.observers = new ObserverRegistry();
	}

	private void refresh() {
		this.observers.notifyObservers(OptionKey.PERF, "");
		this.observers.notifyObservers(OptionKey.HISTO, "");
		if (this.enabled) {
			this.updateIcon();
			PickDispatcher.addRepeatingTask(this::refresh, 1000000000L, 1000000L);
		}
	}

	private void updateIcon() {
		this.findView().ifPresent(e -> iconLabel.setIcon(
				new ImageIcon(e.getImageProvider().render(150, null, histoPoints, 3, histoSpikes, 0L,
						e.getSettings().getLimit(), false))));
	}

	/** An inactive panel stops refreshing, as a disabled one does. */
	public void setActive(boolean active) {
		setEnabled(active);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (this.enabled) {
			this.refresh();
		}
	}

	@Override
	public void addObserver(PropertyKey key, Observer observer) {
		this.observers.addObserver3(key, observer);
	}

	@Override
	public void removeObserver(PropertyKey key, Observer observer) {
		this.observers.removeObserver(key, observer);
	}

	public String getTitle() {
		return PrimaryPanel.strings[14];
	}

	public ToolContext2[] getOptions() {
		final boolean disabled = Stopwatch.isProfiling();
		final PrimaryPanel dl = this;
		final String[] m = PrimaryPanel.strings;
		final MigLayoutConfig layout = new MigLayoutConfig(m[21], m[1],
				m[5]);
		final ToolContext2[] options = { new EnumSetting<>(new PlainString(m[13]),
				OptionKey.METHOD, dl, BoundingMode::values, Enum::name, null),
				new EnumSetting<>(new PlainString(m[0]), OptionKey.WALK_METHOD, dl,
						TraversalOrder::values, Enum::name, null), new BooleanSetting(new PlainString(m[11]),
						OptionKey.OLD_SORT, dl), new BooleanSetting(new PlainString(m[24]),
						OptionKey.RANGE_START, dl), new BooleanSetting(new PlainString(m[16]),
						OptionKey.RANGE_END, dl), new ToggleGroup(new PlainString(m[10]), 0, layout,
						new BooleanSetting(new PlainString(m[8]), OptionKey.OVERLAP, dl),
						new BooleanSetting(new PlainString(m[2]), OptionKey.INFLATE, dl),
						new BooleanSetting(new PlainString(m[18]), OptionKey.GO_BEHIND, dl),
						new BooleanSetting(new PlainString(m[25]), OptionKey.BY_TAN, dl)),
						new BooleanSetting(new PlainString(m[15]), OptionKey.MAX_POINTS, dl),
						new ToggleGroup(new PlainString(m[6]), 0, layout,
						new BooleanSetting(new PlainString(m[23]), OptionKey.HISTO_POINTS, dl),
						new BooleanSetting(new PlainString(m[19]), OptionKey.HISTO_SPIKES, dl)),
						new HistoSetting(this, new PlainString(m[17]), OptionKey.HISTO, dl),
						new ToggleGroup(new PlainString(m[4]), 0, layout,
						new BooleanSetting(new PlainString(m[12]), OptionKey.FREEZE_UPDATE, dl),
						new BooleanSetting(new PlainString(m[20]), OptionKey.SHOW_FRUSTUM, dl),
						new BooleanSetting(new PlainString(m[7]), OptionKey.SHOW_BB, dl),
						new BooleanSetting(new PlainString(m[22]), OptionKey.COLORIZE_NODES, dl)),
						new BooleanSetting(new PlainString(m[3]), OptionKey.PERF, dl) };
		if (disabled) {
			Diagnostics.report(new String[5]);
		}
		return options;
	}

	public Stream<PropertyKey> getKeys() {
		return Stream.of(OptionKey.values());
	}

	@Override
	public Object getValue(PropertyKey key) {
		final OptionKey option = OptionKey.fromKey(key);
		final Optional<View> view = this.findView();
		if (option != null) {
			switch (ordinalMap()[option.ordinal()]) {
			case 1: {
				return view.map(View::getBoundingMode)
						.orElse(BoundingMode.BOUNDING_BOX_INTERSECTS_FRUSTUM);
			}
			case 2: {
				return view.map(View::isOldSortEnabled).orElse(false);
			}
			case 3: {
				return View.freezeFlag.get();
			}
			case 4: {
				return view.isPresent() ? view.get().getSettings().hasExtendedFlag() : false;
			}
			case 5: {
				return View.isFrustumShown();
			}
			case 6: {
				return View.isColorizing();
			}
			case 7: {
				return view.map(View::getTraversalOrder).orElse(TraversalOrder.DEFAULT);
			}
			case 8: {
				return view.map(View::getSettings).map(StatusObservable::getLimit)
						.orElse(10000000L);
			}
			case 9: {
				return view.map(View::getRangeStart).orElse(0);
			}
			case 10: {
				return view.map(View::getRangeEnd).orElse(50);
			}
			case 12: {
				return this.histoPoints;
			}
			case 13: {
				return this.histoSpikes;
			}
			case 14: {
				final double loadAverage = view.map(View::getFrameStats)
						.map(DoubleSummaryStatistics::getAverage).orElse(Double.NaN);
				final double renderAverage = view.map(View::getRenderStats)
						.map(DoubleSummaryStatistics::getAverage).orElse(Double.NaN);
				final double average = DataNode2.getLoadStats().getAverage();
				final double fps = 1000.0 / average / 1000000.0;
				final double saveAverage = DataNode2.getSaveStats().getAverage();
				return String.format(PrimaryPanel.strings[9],
						new Object[] { loadAverage, renderAverage, average * 1000000.0, fps,
								saveAverage * 1000000.0,
								1000.0 / saveAverage / 1000000.0 });
			}
			case 16: {
				return ViewDependentSelector.getThresholdRange();
			}
			case 18: {
				return ViewDependentSelector.getRotationStep();
			}
			case 17: {
				return ViewDependentSelector.isAdaptiveEnabled();
			}
			case 15: {
				return Pickable.getAccumulated();
			}
			default: {
				break;
			}
			}
		}
		return Bindable.super.getValue(key);
	}

	@Override
	public boolean setValue(PropertyKey key, Object value, boolean flag) {
		final boolean disabled = Stopwatch.isProfiling();
		OptionKey option = OptionKey.fromKey(key);
		final Optional<View> view = this.findView();
		if (option == null) {
			return false;
		}
		// While the profiling flag is set, each case runs on into the next one.
		switch (PrimaryPanel.ordinalMap()[option.ordinal()]) {
		case 18: {
			ViewDependentSelector.setRotationStep(((Number)value).doubleValue());
			if (!disabled) {
				break;
			}
		}
		case 17: {
			ViewDependentSelector.setAdaptiveEnabled((Boolean)value);
			if (!disabled) {
				break;
			}
		}
		case 13: {
			this.histoSpikes = CollectionUtil.clamp(((Number)value).doubleValue(), 0.0, 1.0);
			this.updateIcon();
			if (!disabled) {
				break;
			}
		}
		case 12: {
			this.histoPoints = (Boolean)value;
			this.updateIcon();
			if (!disabled) {
				break;
			}
		}
		case 16: {
			ViewDependentSelector.setSoftness(((Number)value).doubleValue());
			if (!disabled) {
				break;
			}
		}
		case 15: {
			Pickable.accumulate(((Number)value).doubleValue());
			if (!disabled) {
				break;
			}
		}
		case 2: {
			view.ifPresent(e -> e.setOldSortEnabled((Boolean)value));
			if (!disabled) {
				break;
			}
		}
		case 4: {
			if (!view.isPresent()) {
				break;
			}
			view.get().getSettings().setExtendedFlag(true);
			if (!disabled) {
				break;
			}
		}
		case 3: {
			View.freezeFlag.set((Boolean)value);
			if (!disabled) {
				break;
			}
		}
		case 5: {
			View.setFrustumShown((Boolean)value);
			if (!disabled) {
				break;
			}
		}
		case 6: {
			View.setColorizing((Boolean)value);
			if (!disabled) {
				break;
			}
		}
		case 7: {
			view.ifPresent(e -> e.setTraversalOrder((TraversalOrder)value));
			if (!disabled) {
				break;
			}
		}
		case 9: {
			final int intValue = ((Number)value).intValue();
			view.ifPresent(e -> e.setRangeStart(intValue));
			if (!disabled) {
				break;
			}
		}
		case 10: {
			final int intValue2 = ((Number)value).intValue();
			view.ifPresent(e -> e.setRangeEnd(intValue2));
			if (!disabled) {
				break;
			}
		}
		case 8: {
			final double scale = ((Number)value).doubleValue() / 1000000.0;
			if (scale > 1.0) {
				AppContext3.findCurrent().ifPresent(context -> context.setZoom(scale, true));
				if (!disabled) {
					break;
				}
			}
			AppContext3.findCurrent().ifPresent(context -> context.setZoom(1.0, true));
			if (!disabled) {
				break;
			}
		}
		case 1: {
			if (value instanceof BoundingMode && view.isPresent()) {
				view.get().setBoundingMode((BoundingMode)value, true);
				if (disabled) {
					return false;
				}
			}
			break;
		}
		default: {
			return false;
		}
		}
		view.ifPresent(View::invalidate);
		view.ifPresent(View::redraw);
		return true;
	}

	public AccessLevel getAvailability(PropertyKey key, Object value) {
		return AccessLevel.ENABLED;
	}

	private Optional<View> findView() {
		return AppContext3.findCurrent().map(context -> {
			final boolean disabled = Stopwatch.isProfiling();
			final Iterator<AppContext> iterator = context.getViews(ViewType.VIEW3D).iterator();
			// the first hasNext check is skipped while the profiling flag is set
			boolean checkNext = !disabled;
			while (true) {
				if (checkNext) {
					if (!iterator.hasNext()) {
						return (View) null;
					}
				}
				final Context renderer = iterator.next().getRenderer();
				final SceneManager batches = renderer != null ? renderer.getBatches() : null;
				final View view2 = batches != null ? batches.getClipper() : null;
				if (view2 != null) {
					return view2;
				}
				checkNext = true;
			}
		});
	}

	static int[] ordinalMap() {
		try {
			final int[] cached = PrimaryPanel.optionKeyOrdinals;
			if (cached != null) {
				return cached;
			}
		}
		catch (NoSuchFieldError error) {
			throw propagate(error);
		}
		final int[] array = new int[OptionKey.values().length];
		try {
			array[OptionKey.BY_TAN.ordinal()] = 17;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.COLORIZE_NODES.ordinal()] = 6;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.FREEZE_UPDATE.ordinal()] = 3;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.GO_BEHIND.ordinal()] = 18;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.HISTO.ordinal()] = 11;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.HISTO_POINTS.ordinal()] = 12;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.HISTO_SPIKES.ordinal()] = 13;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.INFLATE.ordinal()] = 15;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.MAX_POINTS.ordinal()] = 8;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.METHOD.ordinal()] = 1;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.OLD_SORT.ordinal()] = 2;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.OVERLAP.ordinal()] = 16;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.PERF.ordinal()] = 14;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.RANGE_END.ordinal()] = 10;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.RANGE_START.ordinal()] = 9;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.SHOW_BB.ordinal()] = 4;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.SHOW_FRUSTUM.ordinal()] = 5;
		}
		catch (NoSuchFieldError error) {}
		try {
			array[OptionKey.WALK_METHOD.ordinal()] = 7;
		}
		catch (NoSuchFieldError error) {}
		PrimaryPanel.optionKeyOrdinals = array;
		return array;
	}

	private static NoSuchFieldError propagate(NoSuchFieldError error) {
		return error;
	}
}
