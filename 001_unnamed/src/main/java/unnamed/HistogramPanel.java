/*
 * Serves histogram settings to a Swing UI and draws the histogram into iconLabel. The first
 * getHistogram call, or the first one after setActive(false), walks rootNode's tree. It turns
 * every node into a WeightedCandidate and sizes a CandidateHistogram by the highest level seen.
 * rootNode must be set first, through getTreeNodes or the SERIALIZER setting, or buildHistogram
 * fails on null. Settings are read and written through getSettingValue and setSettingValue, and a
 * change to a boolean setting redraws the icon at once.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class HistogramPanel implements Bindable {

	boolean logScale = true;
	boolean balanced = false;
	JLabel iconLabel = new JLabel("");

	protected Constants<Palette2> rootNode;

	protected List<Constants<Palette2>> nodes = new ArrayList<>();

	/**
	 * Filled once from nodes on first use, so later changes to nodes are not reflected here.
	 */
	protected Constants<Palette2>[] nodeArray = null;

	public String getName() {
		return strings[9];
	}

	public HistogramPanel() {
		// Replaces the empty list made at the field, so nodes is whatever the App instance
		// returns.
		this.nodes = App.getInstance().getNodes();
	}

	private void resetBalance() {
		observers.notifyObservers(HistogramSetting.HISTO_BALANCE, "");
		refreshIcon();
	}

	public long getMaxCount() {
		return 100000000000l;
	}

	private void refreshIcon() {
		// Goes through getHistogram, so a redraw can also trigger the tree walk.
		iconLabel.setIcon(
				new ImageIcon(getHistogram().render(300, null, logScale, 3, 1.0d, 0, getMaxCount(), balanced)));
	}

	protected void buildHistogram() {
		Palette2 root = rootNode.getNode();
		samples = new ArrayList<WeightedCandidate>();
		// An AtomicLong holds the maximum because a lambda can only capture effectively final
		// locals.
		AtomicLong maxLevel = new AtomicLong(0);
		root.traverse(root.getRootNode(), (n) -> {
			// Every visited node must be a DataNode2, else the cast throws ClassCastException.
			DataNode2 ln = (DataNode2) n;
			long level = ln.getLevel();
			if (level > maxLevel.get()) {
				maxLevel.set(level);
			}
			WeightedCandidate wc = new WeightedCandidate(ln, level, Double.MAX_VALUE);
			samples.add(wc);
			return true;
		}, new IntRange(0, Integer.MAX_VALUE), false);

		// A new histogram instance is made each time the samples are rebuilt.
		histogram = new CandidateHistogram(255, maxLevel.get());

	}

	private List<WeightedCandidate> samples;

	public CandidateHistogram getHistogram() {
		if (samples == null) {
			buildHistogram();
		}
		// Samples are pushed into the histogram on every call, not only after a rebuild.
		histogram.setSamples(samples);
		return histogram;
	}

	/** An inactive panel lets its samples go; they are gathered again when it is shown next. */
	public void setActive(boolean active) {
		if (!active) {
			samples = null;
		}
	}

	public void setBalanceEnabled(boolean b) {
		// Passing false does nothing; only true notifies observers and redraws.
		if (b) {
			resetBalance();
		}

	}

	private final ObserverRegistry observers = new ObserverRegistry();
	private CandidateHistogram histogram;

	@Override
	public void addObserver(PropertyKey property, Observer observer) {
		observers.addObserver3(property, observer);

	}

	@Override
	public void removeObserver(PropertyKey property, Observer observer) {
		observers.removeObserver(property, observer);

	}

	Constants<Palette2>[] getTreeNodes() {
		// rootNode is taken from the first node only when the cache is first filled, and is left
		// as it is for an empty list.
		if (nodeArray == null) {
			nodeArray = new Constants[nodes.size()];
			for (int i = 0; i < nodeArray.length; i++) {
				nodeArray[i] = nodes.get(i);
			}
			if (nodeArray.length > 0) {
				rootNode = nodeArray[0];
			}
		}
		return nodeArray;
	}

	public ToolContext2[] createSettings() {
		MigLayoutConfig hbp = new MigLayoutConfig(strings[4], strings[1], strings[0]);
		// Only the HRH setting gets the layout hbp. The node chooser is given getTreeNodes and
		// Constants::getLabel as method references, not a fixed array.
		ToolContext2[] array = { new EnumSetting<>(new LocalizedString(strings[8]), HistogramSetting.SERIALIZER, this,
				this::getTreeNodes, Constants::getLabel, null),
				new BooleanSetting(new LocalizedString(strings[3]), HistogramSetting.HRH, this, hbp),
				new BooleanSetting(new LocalizedString(strings[6]), HistogramSetting.HISTO_MODE, this),
				new BooleanSetting(new LocalizedString(strings[2]), HistogramSetting.LOG_SCALE, this),
				new BalanceSetting(this, new LocalizedString(strings[7]), HistogramSetting.HISTO_BALANCE, this) };

		return array;
	}

	private static final String[] strings;
	// decodes the string table in two parts, each with its own key
	static {
		String[] table = new String[10];
		int s = 0;
		String shortStringAfterAddingBackDecoy = "";
		int length = "".length();
		char xorMask = (char) 21;
		int i = -1;
		int modulo = 34;
		boolean secondPart = false;
		while (true) {
			i++;
			String str = shortStringAfterAddingBackDecoy.substring(i, i + xorMask);
			char[] data = str.toCharArray();
			int i2 = 0;
			do {
				data[i2] = (char) (data[i2] ^ (modulo ^ switch (i2 % 7) {
				case 0 -> 102;
				case 1 -> 102;
				case 2 -> 75;
				case 3 -> 49;
				case 4 -> 103;
				case 5 -> 110;
				default -> 32;
				}));
				i2++;
			} while (i2 < data.length);
			table[s++] = new String(data).intern();
			// The char right after each chunk sets the next chunk's length, and i++ at the loop
			// top steps past it. When the first source runs out, the loop restarts once on the
			// second with its own length and key, then stops.
			if ((i += xorMask) < length) {
				xorMask = shortStringAfterAddingBackDecoy.charAt(i);
			} else if (!secondPart) {
				shortStringAfterAddingBackDecoy = "";
				length = "".length();
				xorMask = (char) 6;
				i = -1;
				modulo = 47;
				secondPart = true;
			} else {
				break;
			}
		}
		strings = table;
	}

	public Stream<PropertyKey> getSettingKeys() {
		PropertyKey[] keys = HistogramSetting.values();
		return Stream.of(keys);
	}

	public Object getSettingValue(PropertyKey k) {
		HistogramSetting key = HistogramSetting.from(k);
		if (key != null) {
			switch (key) {
			case SERIALIZER:
				return rootNode;
			case HRH: {
				// With no root chosen, a fixed entry of the string table is returned instead of a
				// printout.
				if (rootNode == null) {
					return strings[5];
				}
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				rootNode.print(pw, 2);
				return sw.toString();
			}
			case HISTO_MODE:
				return logScale;
			case LOG_SCALE:
				return balanced;
			default:
				break;
			}
		}
		// Keys for which HistogramSetting.from returns null fall through to Bindable's default.
		return Bindable.super.getValue(k);
	}

	public AccessLevel getSettingState(PropertyKey k, Object target) {
		// Every key is reported as enabled, whatever the target.
		return AccessLevel.ENABLED;
	}

	public boolean setSettingValue(PropertyKey k, Object value, boolean fromSettingsMenu) {
		HistogramSetting key = HistogramSetting.from(k);
		if (key != null) {
			switch (key) {
			case SERIALIZER:
				// Samples already built are kept, so the histogram shows the previous root until
				// setActive(false) clears them.
				rootNode = (Constants<Palette2>) value;
				return true;
			case HRH:
				// HRH is a read-only printout, so writes to it are refused.
				return false;
			case HISTO_MODE: {
				// value must be a non-null Boolean, or the cast or the unboxing throws.
				logScale = ((Boolean) value).booleanValue();
				refreshIcon();
				return true;
			}
			case LOG_SCALE:
				balanced = ((Boolean) value).booleanValue();
				refreshIcon();
				return true;
			default:
				return false;
			}
		}

		return Bindable.super.setValue(k, value, fromSettingsMenu);
	}

}
