/*
 * A dockable panel that hosts a PageViewer and places its current view either directly or inside a
 * scroll pane. The constructor registers the panel, sets a BorderLayout, builds and offers the
 * action source, and finally installs a fresh PageViewer through setContent, which adds the view
 * and refreshes the title. updateComponentLayout later reconciles which of the scroll pane and the
 * active view are children of the panel. show and onClose enable or disable the content and
 * activate the content controller. handleEvent06 and handleEvent07 react to ChangeNotice events;
 * every other handler does nothing.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.util.Path;

import annotation.NonNull;
import annotation.Nullable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.nio.file.Paths;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class DockablePanel extends DockableBase2 implements ItemListener2, Visitable
{

	public @Nullable PageViewer getContent() { return content; }
	
	public @Nullable JComponent getContentComponent() { return content == null ? null : content.getCurrentView(); }
	
	public @NonNull AppContext2 getContentHandle() { return getContext(); }

	/**
	 * Calls getContent() without a null check, so it throws NullPointerException while content is
	 * null; the constructor sets content as its last step, and getTarget, show, onClose and
	 * handleEvent07 all rely on it.
	 */
	public ContentController getContentController() { return getContent().getGraphView(); }
	
	private @Nullable PageViewer content = null;
	
	@Deprecated
	private boolean hidden = false;

	/**
	 * Replaced by setContent when the view is a HyperlinkPane; updateComponentLayout puts the
	 * active view into it while HTML is showing.
	 */
	private @NonNull JScrollPane scrollPane = new JScrollPane();

	/**
	 * Six strings filled once by the static initializer: entry 0 is a debug message, 1, 2 and 4
	 * label the button and its icon, and 5 and 3 form the path returned by resolvePath.
	 */
	private static final String[] strings;

	// decodes the obfuscated string table
	static
	{
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 18;
		int key = 127;
		boolean lastPart = false;
		int offset = -1;
		while(true)
		{
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int position = 0;
			do
			{
				int mask;
				switch(position % 7)
				{
					case 0: mask = 122; break;
					case 1: mask = 12; break;
					case 2: mask = 67; break;
					case 3: mask = 61; break;
					case 4: mask = 28; break;
					case 5: mask = 113; break;
					default: mask = 110; break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			}
			while(position < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if(offset < dataLength)
			{
				chunkLength = data.charAt(offset);
				continue;
			}
			if(lastPart) break;
			lastPart = true;
			data = "";
			dataLength = "".length();
			chunkLength = 20;
			key = 71;
			offset = -1;
		}
		strings = decoded;
	}

	@Override
	@NonNull protected final DefaultDockActionSource createActionSource(){
		return new DefaultDockActionSource(new LocationHint(LocationHint.ACTION_GUARD, LocationHint.RIGHT_OF_ALL));
	}	
	public DockablePanel(AppContext5 ctx, Path path) {
		super(ctx, path);
		// Registration happens before any content is set, so at this point content is still null.
		AppContext4.getRegistry().register(this);
		setLayout(new BorderLayout());
		initialize();
		DefaultDockActionSource actionSource = createActionSource();
		// The action source is offered even when addDefaultActions returned early and left it
		// empty.
		addDefaultActions(actionSource);
		setActionOffers(actionSource);
		// Last step of construction; getContentController and the methods that use it need content
		// to be non-null.
		setContent(new PageViewer(null, getContext()));
	}
		
	private void addDefaultActions(DefaultDockActionSource actionSource) {
		// With the touch-screen flag on, neither the button nor the extra actions are added.
		if(FeatureFlags2.TOUCH_SCREEN.isEnabled()) return;
		addButtonAction(actionSource);
        addActions(actionSource);
	}
	
	/**
	 * Stores the viewer first so getContentComponent reads the new view; a null view returns
	 * before the title is updated. A HyperlinkPane view is wrapped in a new scroll pane, and
	 * unless single-view mode is on the bare view is added too, which in Swing moves it out of the
	 * scroll pane into this panel.
	 */
	public void setContent(PageViewer content)
	{
		boolean singleView = RuntimeFlags.isSingleView();
		this.content = content;

		if(getContentComponent() == null) return;

		if(getContentComponent() instanceof HyperlinkPane)
		{
			scrollPane = new JScrollPane(getContentComponent());
			add(scrollPane);
			if(!singleView) add(getContentComponent());
		}
		else add(getContentComponent());

		updateTitle();
	}

	/**
	 * Picks one component to show and one to hide: while HTML is showing, the scroll pane is shown
	 * with the active view inside it and the graph view is hidden; otherwise the active view is
	 * shown and the scroll pane hidden. content must be non-null here.
	 */
	public void updateComponentLayout()
	{
		JComponent show;
		JComponent hide;

		boolean splitView = RuntimeFlags.isSplitView();
		JComponent active = content.getCurrentView();

		if(content.isShowingHtml())
		{
			show = scrollPane;
			hide = content.getGraphView();
			scrollPane.setViewportView(active);
		}
		else
		{
			show = active;
			hide = scrollPane;
		}
		// if they are the same, don't remove one of them
		if(show == hide) hide = null;

		Log.logger.debug(strings[0]);
		boolean showFound = false;
		boolean hideFound = false;

		// the first pass skips the index check when the flag is set
		boolean firstPass = splitView;
		// Walks the children from last to first; in split view a match on hide still falls through
		// to the show check, otherwise it moves on. Example: children [view, scrollPane] with hide
		// = scrollPane and show = view give hideFound at i = 1 and showFound at i = 0.
		for(int i = getComponentCount() - 1; firstPass || i >= 0; i--)
		{
			firstPass = false;
			Component component = getComponent(i);
			if(component == hide)
			{
				hideFound = true;
				if(!splitView) continue;
			}
			if(component == show) { showFound = true; }
		}

		// shown component was not found in the component hierarchy, so add it
		if(show != null && !showFound) add(show);

		// remove the hidden component if it is present
		if(hide != null && hideFound) remove(hide);
	}

	/**
	 * Shows the content's node label, except that in split view the label is at once replaced by
	 * an empty title; with no content the title is empty as well.
	 */
	public void updateTitle()
	{
		boolean splitView = RuntimeFlags.isSplitView();
		if(content != null)
		{
			setTitleText(content.getNodeLabel());
			if(!splitView) return;
		}
		setTitleText("");
	}

	private void addButtonAction(DefaultDockActionSource delegate)
	{
		SimpleButtonAction buttonAction = new SimpleButtonAction();
		buttonAction.setText(SwingLocalizedMessage.getLocalString(strings[1]));
		// The icon is loaded at size 18 from table entries 4 and 2.
		buttonAction.setIcon(ImageIcons.loadIcon(strings[4], strings[2], 18));
		buttonAction.addActionListener((e) -> { onButtonAction(e); });
		delegate.add(buttonAction);
	}

	/** Shows the node of the current context in the page viewer. */
	private void onButtonAction(ActionEvent e)
	{
		// Does nothing while no viewer is set; otherwise schedules the node of Registry2's current
		// context with the final argument true.
		PageViewer pageViewer = getContent();
		if (pageViewer != null)
		{
			Context2 context = Registry2.currentContext();
			pageViewer.scheduleNodeApply(context.getNode(), null, null, true);
		}
	}

	@Override
	public void onClose()
	{
		super.onClose();
		// Runs after the base class has closed; show below does the reverse in the same order.
		content.setEnabled(false);
		if(getContentController() != null) getContentController().setActive(false);
	}

	@Override
	public void show()
	{
		super.show();
		content.setEnabled(true);
		if(getContentController() != null) getContentController().setActive(true);
	}

    @Override
    public void handleEvent01(ItemHolder2 event) {

    }

    @Override
    public void handleEvent02(ItemHolder2 event) {

    }

    @Override
    public void handleEvent03(ItemHolder2 event) {

    }

    @Override
    public void handleEvent04(ItemHolder2 event) {

    }

    @Override
    public void handleEvent05(ItemHolder2 event) {

    }

    @Override
    public void handleEvent06(ItemHolder2 event) {
        boolean singleView = RuntimeFlags.isSingleView();
        // Only ChangeNotice sources are handled; a hidden panel is shown first, and in single-view
        // mode that ends the call, otherwise the dock parent brings this panel to the front.
        if (!(event.getSource() instanceof ChangeNotice)) return;

        if(!isDockableShowing())
        {
            show();
            if(singleView) return;
        }

        getDockParent().setFrontDockable(this);
    }

    @Override
    public void handleEvent07(ItemHolder2 event) {
        if (getContentController() == null) return;
        // Passes the event source to the controller as the node to select; nothing happens while
        // there is no controller.
        getContentController().selectNode((ChangeNotice)event.getSource());
    }

    @Override
    public void handleEvent08(ItemHolder2 event) {

    }

    @Override
    public void handleEvent09(ItemHolder2 event) {

    }

    @Override
    public void handleEvent10(ItemHolder2 event) {

    }

    @Override
    public void handleEvent11(ItemHolder2 event) {

    }

    @Override
    public void handleEvent12(ItemHolder2 event) {

    }

    @Override
    public void handleEvent20(ItemHolder2 event) {

    }

    @Override
    public void handleEvent19(ItemHolder2 event) {

    }

    @Override
    public void handleEvent13(ItemHolder2 event) {

    }

    @Override
    public void handleEvent14(ItemHolder2 event) {

    }

    @Override
    public void handleEvent15(ItemHolder2 event) {

    }

    @Override
    public void handleEvent16(ItemHolder2 event) {

    }

    @Override
    public void handleEvent17(ItemHolder2 event) {

    }

    @Override
    public void handleEvent18(ItemHolder2 event) {

    }

    @Override
	protected java.nio.file.Path resolvePath()
	{
		// Built from table entries 5 and 3, joined by Paths.get.
		return Paths.get(strings[5], strings[3]);
	}


	@Override
	public Listenable getTarget() { return getContentController(); }


	@Override
	public Component getViewComponent() { return getContentComponent(); }
}
