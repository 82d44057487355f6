package unnamed;

import java.awt.Insets;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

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

public class Vector3Editor extends JPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a spinner model that steps by {@link #stepSize} and notifies the listeners on change.
	 */
	private SpinnerNumberModel createSpinnerModel() {
		SpinnerNumberModel model = new SpinnerNumberModel(0f, null, null, stepSize);
		model.addChangeListener(this::onSpinnerChanged);
		return model;
	}
	
	/** Increment/Decremental step size for vector coordinates. **/
	private static float stepSize;

	/** The visible title. */
	private String title = "";

	/**
	 * The padding around the edit fields.
	 */
	private EmptyBorder padding = new EmptyBorder(0, 5, 0, 0);

	/**
	 * The titled border.
	 */
	private TitledBorder titledBorder = new TitledBorder(null, strings[8], TitledBorder.LEADING, TitledBorder.TOP, null, null);

	/**
	 * The X value.
	 */
	private JSpinner xSpinner;

	/**
	 * The Y value.
	 */
	private JSpinner ySpinner;

	/**
	 * The Z value.
	 */
	private JSpinner zSpinner;

	/**
	 * The optional toggle button.
	 */
	private JToggleButton toggleButton;

	/**
	 * The panel holding the spinners.
	 */
	private JPanel spinnerPanel;

	/**
	 * The set of registered listeners for this change.
	 */
	private final List<Consumer<Point3dExt>> listeners = new CopyOnWriteArrayList<>();
	
	/**
	 * Create the panel.
	 */
	public Vector3Editor(String title, boolean showToggleButton) {
		// Build the ui
		setTitle(title);
		setLayout(new MigLayout(strings[7], strings[13], ""));

		spinnerPanel = new JPanel();
		spinnerPanel.setLayout(new MigLayout(strings[1], strings[16], strings[15]));
		add(spinnerPanel, strings[17]);

		// X
		JLabel lblNewLabel = new JLabel("");
		spinnerPanel.add(lblNewLabel, strings[14]);
		lblNewLabel.setBorder(new CompoundBorder(lblNewLabel.getBorder(), padding));

		xSpinner = new JSpinner();
		spinnerPanel.add(xSpinner, strings[2]);
		xSpinner.setModel(createSpinnerModel());

		// Y
		JLabel lblNewLabel2 = new JLabel("");
		lblNewLabel2.setBorder(new CompoundBorder(lblNewLabel2.getBorder(), padding));
		spinnerPanel.add(lblNewLabel2, strings[10]);

		ySpinner = new JSpinner();
		spinnerPanel.add(ySpinner, strings[9]);
		ySpinner.setModel(createSpinnerModel());

		// Z
		JLabel lblNewLabel3 = new JLabel("");
		lblNewLabel3.setBorder(new CompoundBorder(lblNewLabel3.getBorder(), padding));
		spinnerPanel.add(lblNewLabel3, strings[5]);

		zSpinner = new JSpinner();
		spinnerPanel.add(zSpinner, strings[11]);
		zSpinner.setModel(createSpinnerModel());

		toggleButton = new JToggleButton("");
		if (showToggleButton) {
			toggleButton.setToolTipText(strings[6]);
			int size = 16;
			String basePath = strings[4];
			
			URL pointUrl = ResourceLocator2.getBasedResourceUrl(new StringBuilder(basePath).append(strings[0]).toString());
			toggleButton.setIcon(GeometryUtil.loadIcon(pointUrl, size));
			
			URL planeUrl = ResourceLocator2.getBasedResourceUrl(new StringBuilder(basePath).append(strings[3]).toString());
			toggleButton.setSelectedIcon(GeometryUtil.loadIcon(planeUrl, size));
			
			URL rollUrl = ResourceLocator2.getBasedResourceUrl(new StringBuilder(basePath).append(strings[18]).toString());
			toggleButton.setRolloverIcon(GeometryUtil.loadIcon(rollUrl, size));
			toggleButton.setMargin(new Insets(-2, 0, -2, 0));
			spinnerPanel.add(toggleButton, strings[12]);
		}
	}
	
	/**
	 * Adds the specified callback listener.
	 *
	 * @param listener the listener to add.
	 * @return <code>true</code> as the listener is always added.
	 */
	public boolean addListener(final Consumer<Point3dExt> listener) {
		return listeners.add(listener);
	}

	/**
	 * Removes the specified callback listener.
	 *
	 * @param listener the listener to remove.
	 * @return <code>true</code> if the listener was registered.
	 */
	public boolean removeListener(final Consumer<Point3dExt> listener) {
		return listeners.remove(listener);
	}

	/** Spinner model change handler. Notifies the listeners with the current value. 
	 * @param e Change event
	 */
	private void onSpinnerChanged(ChangeEvent e) {
		for (final Consumer<Point3dExt> listener : listeners) {
			listener.accept(getValue());
		}
	}

	/**
	 * Create the panel.
	 * @param title Title 
	 */
	public Vector3Editor(String title) {
		this(title, true);
	}
	
	/**
	 * Set the titled border
	 *
	 * @param value the title.
	 */
	private void setTitle(String value) {
		title = value != null ? value : "";
		if (title.equals("")) {
			title = "";
			setBorder(null);
		} else {
			titledBorder.setTitle(title);
			setBorder(titledBorder);
		}
		revalidate();
	}
	
	/**
	 * Get spinner value in a safe way
	 *
	 * @param spinner the spinner.
	 */
	private float spinnerValue(JSpinner spinner) {
		if (spinner == null)
			return 0;
		return ((Number)spinner.getValue()).floatValue();
	}
	
    /**
	 * @return the current value
	 */
	public Point3dExt getValue() {
		return new Point3dExt(spinnerValue(xSpinner), spinnerValue(ySpinner), spinnerValue(zSpinner));
	}

	/**
	 * Update the spinner values
	 * @param point The new value; <code>null</code> sets all coordinates to zero
	 */
	public void setValue(Point3dExt point) {
		if (point == null)
			point = new Point3dExt(0.0, 0.0, 0.0);
		xSpinner.setValue(point.getX());
		ySpinner.setValue(point.getY());
		zSpinner.setValue(point.getZ());
	}
	
	/**
	 * Shows the same value on each axis.
	 * @param value The value of all three coordinates
	 */
	public void setVector(double value) {
		setValue(new Point3dExt(value, value, value));
	}

	private static final String[] strings;

	static {
		// Decodes the packed string table: each part is a run of length-prefixed chunks
		final String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		int key = 61;
		boolean secondPart = false;
		while (true) {
			position++;
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 126;
					break;
				case 2:
					mask = 11;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 1;
					break;
				case 5:
					mask = 102;
					break;
				default:
					mask = 70;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\r';
			position = -1;
			key = 100;
			secondPart = true;
		}
		strings = decoded;
		stepSize = 0.5f;
	}
}
