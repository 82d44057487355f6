/*
 * A titled panel that edits a 3D vector with three unbounded float spinners for x, y and z, plus
 * an optional toggle button with normal, selected and rollover icons. Each spinner gets its own
 * model from createModel, and that model's change listener calls fireChange. fireChange reads all
 * three spinners through getVector and passes a new Point3dExt to each registered Consumer.
 * setVector writes the spinners, so it triggers the same notifications.
 */
package unnamed;

import java.awt.Insets;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import geometry.Point3dExt;
import net.miginfocom.swing.MigLayout;

/**
 * This class provides a 3D vector editor that uses spinners and an optional toggle button.
 */
public class Vector3Editor extends JPanel {

	private static final long serialVersionUID = 1L;

	/** the decimal increment used by the spinners */
	private static float STEP;

	/**
	 * Called once per spinner so that each has its own model. The value starts at 0, the null
	 * minimum and maximum leave it unbounded, and the arrows step by STEP. Because the listener is
	 * added here, every value change reaches fireChange.
	 */
	private SpinnerNumberModel createModel() {
		SpinnerNumberModel result = new SpinnerNumberModel(0f, null, null, STEP);
		result.addChangeListener(this::fireChange);
		return result;
	}

	private String title = "";
	private EmptyBorder indentBorder = new EmptyBorder(0, 5, 0, 0);
	private TitledBorder border = new TitledBorder(null, strings[8], TitledBorder.LEADING, TitledBorder.TOP, null, null);

	private JSpinner xSpinner;
	private JSpinner ySpinner;
	private JSpinner zSpinner;

	private JToggleButton toggleButton;

	private JPanel spinnerPanel;

	/**
	 * A copy-on-write list lets a listener add or remove listeners while fireChange is iterating,
	 * because the iterator walks a snapshot taken when it was created.
	 */
	private final List<Consumer<Point3dExt>> listeners = new CopyOnWriteArrayList<>();

	/** create a new Vector3Editor instance */
	public Vector3Editor(String title, boolean showButton) {
		int[] flags = FlowFlags.current();
		setTitle(title);
		setLayout(new MigLayout(strings[5], strings[11], ""));

		spinnerPanel = new JPanel();
		spinnerPanel.setLayout(new MigLayout(strings[2], strings[18], strings[7]));

		add(spinnerPanel, strings[3]);

		JLabel label2 = new JLabel("");
		spinnerPanel.add(label2, strings[0]);
		label2.setBorder(new CompoundBorder(label2.getBorder(), indentBorder));

		xSpinner = new JSpinner();
		spinnerPanel.add(xSpinner, strings[17]);
		xSpinner.setModel(createModel());

		JLabel label1 = new JLabel("");
		label1.setBorder(new CompoundBorder(label1.getBorder(), indentBorder));
		spinnerPanel.add(label1, strings[6]);

		ySpinner = new JSpinner();
		spinnerPanel.add(ySpinner, strings[16]);
		ySpinner.setModel(createModel());

		JLabel label = new JLabel("");
		label.setBorder(new CompoundBorder(label.getBorder(), indentBorder));
		spinnerPanel.add(label, strings[1]);

		zSpinner = new JSpinner();
		spinnerPanel.add(zSpinner, strings[4]);
		zSpinner.setModel(createModel());

		toggleButton = new JToggleButton("");

		if (showButton) {
			toggleButton.setToolTipText(strings[10]);

			int size = 16;

			String base = strings[15];
			Icon icon = Painter.createIcon(ResourceLocator.resolveResource(base + strings[12]), size);
			toggleButton.setIcon(icon);

			Icon icon2 = Painter.createIcon(ResourceLocator.resolveResource(base + strings[14]), size);
			toggleButton.setSelectedIcon(icon2);

			Icon icon3 = Painter.createIcon(ResourceLocator.resolveResource(base + strings[9]), size);
			toggleButton.setRolloverIcon(icon3);

			// The negative top and bottom insets shrink the button so that it fits the height of
			// the spinner row.
			toggleButton.setMargin(new Insets(-2, 0, -2, 0));
			spinnerPanel.add(toggleButton, strings[13]);
		}

		if (flags == null) {
			int count = FlowCounter.getCount();
			count++;
			FlowCounter.setCount(count);
		}
	}

	/**
	 * Duplicates are allowed, so a listener added twice is called twice per change. removeListener
	 * removes only one occurrence.
	 */
	public boolean addListener(Consumer<Point3dExt> listener) { return listeners.add(listener); }

	public boolean removeListener(Consumer<Point3dExt> listener) { return listeners.remove(listener); }

	/**
	 * getVector is called once per listener, so each listener receives its own freshly built
	 * Point3dExt instead of a shared instance.
	 */
	private void fireChange(ChangeEvent event) {
		int[] flags = FlowFlags.current();
		Iterator<Consumer<Point3dExt>> iterator = listeners.iterator();
		if (flags == null) {
			iterator.next().accept(getVector());
		}
		while (iterator.hasNext()) {
			iterator.next().accept(getVector());
		}
	}

	/**
	 * create a new Vector3Editor instance
	 * 
	 * @param title the title to give the component
	 */
	public Vector3Editor(String title) {
		this(title, true);
	}

	/**
	 * set the title of this component
	 * 
	 * @param title the new title
	 */
	private void setTitle(String title) {
		int[] flags = FlowFlags.current();
		// A null title is treated as empty. Non-empty text is written into the shared
		// TitledBorder, which is then installed. revalidate then lets the layout account for the
		// border's insets.
		this.title = title != null ? title : "";
		if (this.title.equals("")) {
			this.title = "";
			setBorder(null);
			if (flags == null) {
				border.setTitle(this.title);
				setBorder(border);
			}
		} else {
			border.setTitle(this.title);
			setBorder(border);
		}
		revalidate();
	}

	/**
	 * get a spinner value
	 * 
	 * @param spinner the input spinner
	 */
	private float getSpinnerValue(JSpinner spinner) {
		// A missing spinner reads as 0 instead of failing.
		if (spinner == null) return 0.0f;

		// The value is read as a Number because setVector can store non-Float values in a model
		// that started with a Float. floatValue narrows the value either way.
		Number value = (Number) spinner.getValue();
		return value.floatValue();
	}

	/**
	 * read the vector from the spinners
	 * 
	 * @return the new vector
	 */
	public Point3dExt getVector() {
		Point3dExt result = new Point3dExt(getSpinnerValue(xSpinner), getSpinnerValue(ySpinner), getSpinnerValue(zSpinner));
		return result;
	}

	/**
	 * write the vector values to the spinners
	 * 
	 * @param vector the new vector
	 */
	public void setVector(Point3dExt vector) {
		// A null vector resets all three spinners to the origin.
		if (vector == null) {
			vector = new Point3dExt(0.0, 0.0, 0.0);
		}

		// Each setValue that changes a value fires its own change event, so listeners see
		// intermediate vectors. For example, setting (1,2,3) from the origin notifies them with
		// (1,0,0), then (1,2,0), then (1,2,3).
		xSpinner.setValue(vector.getX());
		ySpinner.setValue(vector.getY());
		zSpinner.setValue(vector.getZ());
	}

	private static final String[] strings;

	static {
		String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '(';
		int position = -1;
		int key = 98;
		boolean lastPool = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			// each character is masked with the pool key and a 7-step pattern
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 62;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 68;
					break;
				case 3:
					mask = 85;
					break;
				case 4:
					mask = 4;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 94;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPool) {
				break;
			}
			// continue with the second packed pool
			packed = "";
			packedLength = packed.length();
			chunkLength = '\r';
			position = -1;
			key = 94;
			lastPool = true;
		}

		strings = decoded;

		// Assigned in the static initializer, so it is in place before any constructor runs
		// createModel. With 0.5, a spinner at 1.0 steps to 1.5 or 0.5.
		STEP = 0.5f;
	}
}
