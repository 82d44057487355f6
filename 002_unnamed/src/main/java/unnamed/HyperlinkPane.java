/*
 * An HTML pane whose links drive a PageViewer. Hovering over a marked link highlights, by index,
 * the matching item of the viewer's current node. Activating a link either opens a POV window for
 * the hovered item, or looks up a node in Registry2 and schedules it to be applied. hoverIndex is
 * the state shared by the ENTERED, ACTIVATED and EXITED branches, so a POV link acts only after a
 * hover has set an index. A static sharedItems array, checked only for null, switches the search
 * and key-building loops between two modes.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class HyperlinkPane extends JEditorPane implements HyperlinkListener,
		MouseListener, MouseMotionListener {

	/**
	 * -1 means no item is hovered. Any other value is an index into the current node's item list,
	 * and ACTIVATED uses it to pick the item.
	 */
	private int hoverIndex = -1;

	public int getHoverIndex() {
		return hoverIndex;
	}

	public void setHoverIndex(int hoverIndex) {
		this.hoverIndex = hoverIndex;
	}

	public HTMLEditorKit getHtmlEditorKit() {
		return editorKit;
	}

	private HTMLEditorKit editorKit = new HTMLEditorKit();

	private PageViewer controller = null;

	public HyperlinkPane(PageViewer controller) {
		super();
		// Read before setup; if the shared array is null, Counter2's count goes up by one for each
		// pane built.
		Counter2[] items = getSharedItems();

		setEditorKit(editorKit);
		this.controller = controller;

		hoverIndex = -1;

		addHyperlinkListener(this);
		addMouseMotionListener(this);
		addMouseListener(this);

		setEditable(false);
		setOpaque(true);

		if (items == null) {
			int count = Counter2.getCount();
			count++;
			Counter2.setCount(count);
		}
	}

	// always repaints the whole pane
	@Override
	public void repaint(int x, int y, int w, int h) {
		super.repaint(0, 0, getWidth(), getHeight());
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		handleHyperlink(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	public void reset() {
		// do nothing
	}

	public void handleHyperlink(HyperlinkEvent e) {
		Counter2[] items = getSharedItems();
		HyperlinkEvent.EventType eventType = e.getEventType();
		URL url = e.getURL();
		JEditorPane editorPane = (JEditorPane) e.getSource();

		String urlString = url.toString();
		// Each SPACE_PLACEHOLDER becomes a space. The result is the name compared in the hover
		// search and the base of the registry key.
		String targetFileName = url.getFile().replace(SPACE_PLACEHOLDER, " ");
		if (targetFileName.startsWith(""))
			targetFileName = targetFileName.substring(1);

		ChangeNotice node = controller.getNode();
		if (eventType == HyperlinkEvent.EventType.ENTERED) {
			if (urlString.contains(HOVER_LINK_MARKER) && node != null) {
				// itemIndex advances in step with the iterator, so it equals the list index of the
				// match. For example, a match on the third item sets hoverIndex to 2.
				int itemIndex = 0;
				// Cleared first, so hovering over a name with no match leaves no old highlight.
				this.setHoverIndex(-1);
				Iterator<Element2> iter = node.getItems().iterator();
				// without shared items the first item is read unchecked and the search does not stop at a match
				for (boolean unchecked = items == null; unchecked
						|| iter.hasNext(); unchecked = false, itemIndex++) {
					Element2 item = iter.next();

					String key = item.getName().toString();
					if (key.equals(targetFileName)) {
						this.setHoverIndex(itemIndex);
						repaint();
						if (items != null)
							break;
					}
				}
				reset();
			}
		} else if (eventType == HyperlinkEvent.EventType.ACTIVATED) {
			// Links without POV_LINK_MARKER always open a node. POV links open one only in the
			// null-shared-array mode.
			boolean openNode = !urlString.contains(POV_LINK_MARKER);
			if (!openNode && node != null && getHoverIndex() != -1) {
				// Uses the index set by the last ENTERED event, so that index must still be in
				// range for the node's current item list.
				controller.getProject().dispatch(
						ActionType.CREATE_POV_WINDOW, node.getItems()
								.get(getHoverIndex()));

				repaint();
				// without shared items the link is opened as well
				openNode = items == null;
			}
			if (openNode) {
				String key = "";
				String[] toks = targetFileName.replace("", "")
						.split("");
				for (int i = 0; i < toks.length - 1 || (i == 0 && items == null); i++) {
					if (i == 0) {
						key = toks[i];
						if (items != null)
							continue;
					}
					key += "" + toks[i];
				}

				// The node found for the key replaces the local node and is handed to the viewer
				// to apply.
				node = Registry2.getRegistry()
						.find(key);

				controller.scheduleNodeApply(node, null, null, true);
			}
		} else if (eventType == HyperlinkEvent.EventType.EXITED) {
			editorPane.setToolTipText(null);
			// clear the hover highlight
			if (getHoverIndex() != -1) {
				setHoverIndex(-1);
				repaint();
			}
		}

		// A nonzero Counter2 flag installs a new non-null array with 4 slots, which puts later
		// events back into the mode used when the array is not null.
		if (Counter2.getFlag() != 0) {
			setSharedItems(new Counter2[4]);
		}
	}

	/**
	 * Shared by all panes. It starts non-null with 5 slots, and only whether it is null is ever
	 * read here.
	 */
	private static Counter2[] sharedItems = new Counter2[5];

	public static void setSharedItems(Counter2[] sharedItems) {
		HyperlinkPane.sharedItems = sharedItems;
	}

	public static Counter2[] getSharedItems() {
		return sharedItems;
	}

	private static final String[] strings;

	static {
		String[] decoded = new String[3];
		int count = 0;
		String source = "";
		int segmentLength = 3;
		int pos = 0;

		// the source holds length-prefixed segments, the first length is given
		while (true) {
			// Segments are cut in order, and the char after each one gives the next length. The
			// loop stops once pos reaches the end of the source.
			char[] charArray = source.substring(pos, pos + segmentLength).toCharArray();

			for (int i = 0, size = charArray.length; i < size; i++)
				charArray[i] = (char) ((48 ^ ((i % 7 == 0) ? 55 : (i % 7 == 1) ? 14
						: (i % 7 == 2) ? 5 : (i % 7 == 3) ? 34 : (i % 7 == 4) ? 96
								: (i % 7 == 5) ? 96 : 56)) ^ charArray[i]);

			decoded[count++] = new String(charArray).intern();

			pos += segmentLength;
			if (pos >= source.length())
				break;
			segmentLength = source.charAt(pos++);
		}

		strings = decoded;
	}

	/**
	 * These constants read the array, so they must come after the static block that fills it.
	 */
	private static final String	POV_LINK_MARKER	= strings[1];

	private static final String	HOVER_LINK_MARKER	= strings[2];

	private static final String	SPACE_PLACEHOLDER	= strings[0];
}
