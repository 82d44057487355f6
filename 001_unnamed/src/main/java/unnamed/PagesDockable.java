/*
 * Shows a document's StructureTreePanel in a scroll pane beneath a search filter panel, with two
 * toolbar buttons on the left: one adds a page and one reloads the tree. The constructor takes the
 * tree panel from the current document, registers the action source and initializes, then lays out
 * the content and adds the buttons. Without a document or tree panel, the content and title are
 * skipped. Showing and hiding the dockable toggles the tree panel's visibility.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.util.Path;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.nio.file.Paths;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PagesDockable extends ClBuffer
{
	@Nullable2
	private final StructureTreePanel mainView;
	/**
	 * Places the actions at the left of the dockable.
	 */
	@Override protected final DefaultDockActionSource createActionSource() {
		return new DefaultDockActionSource(new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT));
	}
	@Nullable2
	public StructureTreePanel getMainView() { return mainView; }
	/**
	 * The action source is passed to setActionOffers before initialize. The layout is set before
	 * buildContent adds the center panel.
	 */
	public PagesDockable(@NonNull final AppContext5 context, @NonNull final Path id) {
		super(context,id);
		mainView = getDocument() != null ? getDocument().structureTreePanel() : null;
		final DefaultDockActionSource actions = createActionSource();
		setActionOffers(actions);
		initialize();
		this.setLayout(new BorderLayout());
		buildContent();
		addNewPageAction(actions);
		addRefreshAction(actions);
	}
	private void buildContent() {
		// Both must exist, because the filter panel is built from the document and wired to the
		// tree panel.
		if (getDocument() != null && mainView != null) {
			// add filter panel
			final SearchFilterPanel filterPanel = new SearchFilterPanel(getDocument(), getDocument().getModel(), StructureTreePanel.vertexActions);
			// Wires the panels both ways: filter changes reach the tree, and the tree reports back
			// to the filter panel.
			filterPanel.addFilterListener(mainView);
			mainView.setTreeListener(filterPanel);
			final JPanel centerPanel = new JPanel(new BorderLayout());
			centerPanel.add(filterPanel, labels[1]);
			// create the scroll pane
			final JScrollPane scrollPane = new JScrollPane(mainView);
			mainView.setHorizontalScrollEnabled(true);
			centerPanel.add(scrollPane, labels[2]);
			add(centerPanel);
			setTitleText(SwingLocalizedString.getMessage(labels[9]));
		}
	}
	/**
	 * The caption is a localized prefix plus the active cell reference's id plus one, so id 0
	 * gives a suffix of 1. The page is added with 0 as the second argument and, as the third, the
	 * active point's id or 0 when there is none.
	 */
	public void addNewPageAction(final DefaultDockActionSource actions) {
		final SimpleButtonAction button = new SimpleButtonAction();
		button.setText(SwingLocalizedString.getMessage(labels[8]));
		button.setIcon(IconLoader.loadIcon(labels[3], labels[10],18));
		button.addActionListener(__ -> {
			final CellRef ref = SelectionManager.getActiveDocument().getCellRef();
			final String caption = SwingLocalizedString.getMessage(labels[6])+(ref.getId()+1);
			final FileNode page = SelectionManager.findActivePoint(true);
			page.getPageList().addPage(caption, 0, page != null ? page.getId() : 0L, null);
		});
		
		actions.add(button);
	}
	
	/**
	 * Clicking reloads the tree panel's data.
	 */
	public void addRefreshAction(final DefaultDockActionSource actions) {
		final SimpleButtonAction button = new SimpleButtonAction();
		button.setText(SwingLocalizedString.getMessage(labels[0]));
		button.setIcon(IconLoader.loadIcon(labels[7], labels[5],18));
		button.addActionListener(__ -> getMainView().reloadData());
		actions.add(button);
	}
	
	@Override
	public void onShow() {
		// The parent's handling runs first, then the tree panel is shown.
		super.onShow();
		mainView.setVisible(true);
	}
	@Override
	public void onHide() {
		// The parent's handling runs first, then the tree panel is hidden.
		super.onHide();
		mainView.setVisible(false);
	}
	@Override
	protected java.nio.file.Path getDefaultPath() {
		return Paths.get(labels[3],labels[4]);
	}
	/**
	 * Returns null when the constructor found no tree panel.
	 */
	@Override public Component getComponent() { return getMainView(); }
	/**
	 * Filled once by the static block below. Its eleven entries serve as layout constraints,
	 * localization keys, icon arguments and path parts.
	 */
	private final static String[] labels;
	static {
		// decodes the obfuscated string table, stored in two length-prefixed parts
		final String[] values = new String[11];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 22;
		int position = -1;
		// The first part is read with key 103. The state then resets and a second part is read
		// with key 36, with its entries appended after the first part's.
		int key = 103;
		boolean secondPart = false;
		while (true) {
			position++;
			final char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 121;
						break;
					case 1:
						mask = 29;
						break;
					case 2:
						mask = 16;
						break;
					case 3:
						mask = 97;
						break;
					case 4:
						mask = 108;
						break;
					case 5:
						mask = 17;
						break;
					default:
						mask = 19;
						break;
				}
				// XORs each character with the current key XOR a mask that cycles through seven
				// values by index.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			values[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
			} else if (secondPart) {
				break;
			} else {
				data = "";
				dataLength = "".length();
				chunkLength = 22;
				position = -1;
				key = 36;
				secondPart = true;
			}
		}
		labels = values;
	}
	
}
