package unnamed;

import annotations.NonNull;

import geometry.Point3dExt;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ControlPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private AppContext docRef;
	private JPanel panel;
	protected final MapView view;
	private int iconSize = 32;

	private int maxZoomLevel = 200;
	private int minZoomLevel = 400;
	private int currentZoomLevel = 200;
	private int zoomStep = 100;
	private int zoomDirection = 100;

	private static int counter;
	private static final String[] strings;

	// Decodes the packed string table
	static {
		final String[] decoded = new String[40];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		setCounter(51);
		char partLength = '\u0006';
		int pos = -1;
		int key = 76;
		boolean lastBlock = false;
		while (true) {
			pos++;
			decoded[count++] = decodePart(packed.substring(pos, pos + partLength), key);
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) break;
			packed = "";
			packedLength = "".length();
			partLength = '\u000f';
			pos = -1;
			key = 32;
			lastBlock = true;
		}
		strings = decoded;
	}

	private static String decodePart(final String part, final int key) {
		final char[] chars = part.toCharArray();
		int index = 0;
		do {
			final int mask;
			switch (index % 7) {
			case 0: mask = 28; break;
			case 1: mask = 39; break;
			case 2: mask = 65; break;
			case 3: mask = 5; break;
			case 4: mask = 16; break;
			case 5: mask = 83; break;
			default: mask = 32; break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public ControlPanel(final AppContext3 context, final ExportSource top, AppContext docRef) {
		int state = getCounter();
		view = new MapView(context, ViewMode.AUTOMATIC, "");
		try {
			ModelListener list = new MapView(context, ViewMode.AUTOMATIC, "");
			context.addListener(list);
			view.getRenderer().reset();
			view.load(top, null, null);
			String set, ver;
			if (docRef != null) set = docRef.getTitle(); else set = strings[6];
			if (docRef != null) ver = docRef.getVersion(); else ver = strings[1];
			view.setTitle(strings[18] + set);
			view.setSubtitle(strings[30] + ver);
			view.setReady(true);
			context.register(view);
			this.docRef = docRef;
			if (docRef != null) docRef.setControlPanel(this);

			this.panel = this;
			new Font(strings[19], Font.PLAIN, 3);
			this.setLayout(new BorderLayout());

			// Tool bar with a left and a right button group
			JPanel toolBar = new JPanel();
			toolBar.setLayout(new BorderLayout(0, 0));

			JPanel dockWindows = new JPanel();
			dockWindows.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
			toolBar.add(dockWindows, strings[23]);

			JPanel transport = new JPanel();
			transport.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));
			toolBar.add(transport, strings[15]);

			List up_icons = ButtonFactory.createList(context.getResources().getIcon((Object) strings[29], strings[17]), context.getResources().getIcon((Object) strings[4], strings[32]));
			JButton up_button = ButtonFactory.createButton(LocalizedString.empty, up_icons, "", strings[24], null, new LocalizedString(strings[28]), this.iconSize);
			up_button.addMouseListener(new HoverFocusListener(this));
			up_button.addActionListener(this);
			dockWindows.add(up_button);

			List dump_icons = ButtonFactory.createList(context.getResources().getIcon((Object) strings[35], strings[37]), context.getResources().getIcon((Object) strings[36], strings[33]));
			JButton dump_button = ButtonFactory.createButton(LocalizedString.empty, dump_icons, "", strings[14], null, new LocalizedString(strings[31]), this.iconSize);
			dump_button.addMouseListener(new HoverPanelListener(this));
			dump_button.addActionListener(this);
			dockWindows.add(dump_button);

			List ok_icons = ButtonFactory.createList(context.getResources().getIcon((Object) strings[2], strings[11]), context.getResources().getIcon((Object) strings[38], strings[12]));
			JButton ok_button = ButtonFactory.createButton(LocalizedString.empty, ok_icons, "", strings[21], null, new LocalizedString(strings[3]), this.iconSize);
			ok_button.addMouseListener(new HoverRowListener(this));
			ok_button.addActionListener(this);
			transport.add(ok_button);

			List cancel_icons = ButtonFactory.createList(context.getResources().getIcon((Object) strings[7], strings[5]), context.getResources().getIcon((Object) strings[39], strings[26]));
			JButton cancel_button = ButtonFactory.createButton(LocalizedString.empty, cancel_icons, "", strings[22], null, new LocalizedString(strings[8]), this.iconSize);
			cancel_button.addMouseListener(new HoverCellListener(this));
			cancel_button.addActionListener(this);
			transport.add(cancel_button);

			// Add the tool bar and the map view
			add(toolBar, strings[10]);
			add(view, strings[0]);
		} catch (final Exception e) {
			Logs.log.error(strings[34]);
			Logs.log.debug(Logs.describe(e));
		}
		if (Diagnostics.getInstance() == null) {
			state++;
			setCounter(state);
		}
	}

	@NonNull
	public MapView getView() {
		return view;
	}

	public void setViewActive(final boolean active) {
		view.setActive(active);
	}

	/** Whether the pointer is over this panel or one of its parts. */
	private boolean hovered;

	public boolean isHovered() {
		return hovered;
	}

	/** The pointer came over the panel: it is drawn highlighted. */
	public void hoverEntered() {
		hovered = true;
		repaint();
	}

	/** The pointer left the panel. */
	public void hoverExited() {
		hovered = false;
		repaint();
	}

	public void setViewEnabled(final boolean zoomIn) {
		view.setZoomIn(zoomIn);
	}

	public void drawScaled(final Point3dExt root, final Projector3 proj, final float width, final float height) {
		if (view == null) return;

		final float scale = view.getViewScale().getScale();
		view.draw(root, proj, width * scale, height * scale);
	}

	public void setDocument(final AppContext docRef) {
		view.setDocument(docRef);
	}

	public AppContext getDocument() {
		return view.getDocument();
	}

	public ExportSource getSelectedNode() {
		return view.getSelectedNode();
	}

	public double getZoom() {
		return view.getZoomLevel();
	}

	public void showNode(final ExportSource dbg) {
		view.showNode(dbg);
	}

	public void applyNode(ExportSource top) {
		int state = getCounter();
		if (view != null) {

			Object v = docRef.getActions().evaluate(ActionTypes.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, top);
			final ConfigMap params = new ConfigMap();
			params.put(strings[20], view);
			params.put(strings[9], top);
			if (v == Boolean.valueOf(false)) {
				Executors.newSingleThreadExecutor().submit(() -> docRef.getActions().perform(ActionTypes.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, params));
				if (state != 0) return;
			}
			docRef.getActions().perform(ActionTypes.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, params);
		}
	}

	public static void setCounter(int counter) { ControlPanel.counter = counter; }
	public static int getCounter() { return counter; }
	public static int defaultCode() { if (getCounter() == 0) return 76; else return 0; }

	/**
	 * Shows the hand cursor over the buttons of the control panel
	 */
	final void showWaitCursor() {
		docRef.getWindow().setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	// Restores the default cursor
	final void resetMode() {
		docRef.setCursor(CursorRegistry.defaultCursorName);
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		AppContext l = view.getDocument();
		int state = getCounter();
		String clue = ev.getActionCommand();
		boolean checkLayer = false;
		boolean zoom = false;
		// With a zero counter a handler runs on into the following ones
		if (clue.equals(strings[25])) {
			view.clearSelection();
			if (state != 0) return;
			Diagnostics.report(new String[1]);
			checkLayer = true;
		} else if (clue.equals(strings[16])) {
			checkLayer = true;
		} else if (clue.equals(strings[13])) {
			zoom = true;
		} else if (!clue.equals(strings[27])) {
			return;
		}

		if (checkLayer) {
			if (l == null) return;
			final MapViewController controller = l.getWindow().getMapController();
			if (controller == null) return;
			final Entity puter = controller.getActiveLayer();
			if (puter == null) return;
			if (!view.isInsideView(controller.getActiveLayer().getPositionX(), controller.getActiveLayer().getPositionY(), view.getZoomLevel())) return;
			revalidate();
			view.storeAlpha();
			if (state != 0) return;
			zoom = true;
		}

		if (zoom) {
			if (l == null) return;
			// Bounce the zoom level between its two bounds
			if (this.currentZoomLevel >= this.minZoomLevel) {
				this.zoomDirection = -zoomStep;
			} else if (this.currentZoomLevel <= this.maxZoomLevel) {
				this.zoomDirection = zoomStep;
			}
			this.currentZoomLevel = this.currentZoomLevel + this.zoomDirection;
			l.zoomTo(this.currentZoomLevel, this.currentZoomLevel);
			revalidate();
			if (state != 0) return;
		}

		Logs.log.debug(clue);
		if (l != null) l.setWaiting(true);
		revalidate();
	}
}
