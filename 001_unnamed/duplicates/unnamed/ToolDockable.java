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

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Dockable that shows the component of the current html page view.
 */
public class ToolDockable extends BaseDockable implements ProcessingStateListener, Visitable {

    @Nullable2
    private HtmlPageView content = null; // by default empty

    @Deprecated
    private boolean isScrolling = false;

    @NonNull
    private JScrollPane scrollPane = new JScrollPane();

    /**
     * Get the current page view.
     *
     * @return the HtmlPageView (View) or null if no page is set.
     */
    @Nullable2
    public HtmlPageView getContent() {
        return this.content;
    }

    /**
     * Get the current component of the page view.
     *
     * @return component of the page view, or null if no page is set.
     */
    @Nullable2
    public JComponent getContentComponent() {
        return (this.content == null) ? null : this.content.getCurrentComponent();
    }

    /**
     * Get the context of this dockable.
     *
     * @return the context (not null)
     */
    @NonNull
    public AppContext3 getDockable() {
        return getContext();
    }

    /**
     * Get the view panel of the current page view.
     *
     * @return PageController
     */
    public PageController getController() {
        return (this.content == null) ? null : this.content.getViewPanel();
    }

    public ToolDockable(AppContext5 appContext5_, final Path path_)
    {
        super(appContext5_, path_);

        //register as processing state listener
        App.getInstance().addListener(this);

        this.setLayout(new BorderLayout());

        initComponents();

        DefaultDockActionSource actionSource = this.createActionSource();
        addDefaultActions(actionSource);
        setActionOffers(actionSource);

        setContext(getContext());
    }

    @NonNull
    @Override
    final protected DefaultDockActionSource createActionSource() {
        DefaultDockActionSource defaultDockActionSource = new DefaultDockActionSource(new LocationHint(LocationHint.ACTION_GUARD, LocationHint.RIGHT_OF_ALL));
        return defaultDockActionSource;
    }

    /**
     * Add the default buttons, unless running on a touch screen.
     *
     * @param defaultDockActionSource_ source to add the actions to
     */
    private void addDefaultActions(final DefaultDockActionSource defaultDockActionSource_) {
        if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            return; // do not add buttons for touch screen devices
        }
        addSimpleAction(defaultDockActionSource_);
        addBaseActions(defaultDockActionSource_);
    }

    /**
     * Set the page view and add its component.
     *
     * @param content_ HtmlPageView can be null.
     */
    public void setContent(final HtmlPageView content_) {
        boolean fallbackFlow = ControlFlags.isFallbackFlow();
        this.content = content_;

        if (getContentComponent() == null) return;

        if (getContentComponent() instanceof LinkEditorPane) {
            scrollPane = new JScrollPane(getContentComponent());
            add(scrollPane);
            if (fallbackFlow) {
                add(getContentComponent());
            }
        } else {
            add(getContentComponent());
        }

        //update title
        updateTitle();
    }

    /**
     * Show either the scroll pane or the view panel, depending on the page view.
     */
    public void updateScrollPane() {
        boolean alternateFlow = ControlFlags.isAlternateFlow();
        JComponent newComponent = content.getCurrentComponent();

        //Make sure, the new component is added
        JComponent toShow = null, toRemove = null;
        if (content.isShowingPagePanel()) {
            //remove view and show scroller
            toShow = scrollPane;
            toRemove = content.getViewPanel();
            scrollPane.setViewportView(newComponent);
        } else {
            //remove scroller and show view
            toShow = newComponent;
            toRemove = scrollPane;
        }
        if (toShow == toRemove)
            toRemove = null;

        Log.Logs.debug(ToolDockable.labels[4]);

        boolean containsToShow = false;
        boolean containsToRemove = false;

        int i = getComponentCount() - 1;
        // without the alternate flow the first component is read before the bounds check
        boolean checkBounds = alternateFlow;
        while (true) {
            if (checkBounds) {
                if (i < 0) {
                    break;
                }
                checkBounds = false;
                continue;
            }
            Component component = getComponent(i);
            if (component == toRemove) {
                containsToRemove = true;
            }
            if (component == toShow) {
                containsToShow = true;
            }
            i--;
            checkBounds = true;
        }

        if (toShow != null && !containsToShow) {
            add(toShow);
        }

        if (toRemove != null && containsToRemove) {
            remove(toRemove);
        }
    }


    /**
     * Update the title from the page view.
     */
    public void updateTitle() {
        boolean fallbackFlow = ControlFlags.isFallbackFlow();
        if (content != null) {
            setTitleText(content.getTitle());
            if (!fallbackFlow) {
                return;
            }
        }
        setTitleText("");
    }

    private static final String[] labels;

    // decode the labels from two packed strings
    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0014';
        int position = -1;
        int key = 25;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                labels = decoded;
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u0012';
            position = -1;
            key = 14;
            secondPart = true;
        }
    }

    /**
     * Add a button action to the given source.
     *
     */
    private void addSimpleAction(final DefaultDockActionSource defaultDockActionSource_) {
        SimpleButtonAction simpleButtonAction = new SimpleButtonAction();
        simpleButtonAction.setText(SwingLocalizedString.getMessage(labels[5]));
        simpleButtonAction.setIcon(IconLoader.loadIcon(labels[0], labels[2], 18));
        simpleButtonAction.addActionListener(this::onAction);

        defaultDockActionSource_.add(simpleButtonAction);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        if (content == null)
            return;
        content.setModified(false);

        if (getController() != null)
            getController().setActive(false);
    }

    @Override
    public void activate() {
        super.activate();
        if (content == null)
            return;
        content.setModified(true);

        if (getController() != null)
            getController().setActive(true);
    }

    @Override
    public void onEventA(final ProcessingState processingState_) {
    }

    @Override
    public void onEventB(final ProcessingState processingState_) {
        //nothing to do
    }

    @Override
    public void onEventC(final ProcessingState processingState_) {

    }

    @Override
    public void onEventD(final ProcessingState processingState_) {

    }

    @Override
    public void onEventE(final ProcessingState processingState_) {

    }

    @Override
    public void onEventF(final ProcessingState processingState_) {
        boolean alternateFlow = ControlFlags.isAlternateFlow();
        if (!(processingState_.getOwner() instanceof ExportSource)) {
            return;
        }

        if (!isDockableShowing()) {
            activate();
            if (alternateFlow) {
                return;
            }
        }

        getDockParent().setFrontDockable(this);
    }

    @Override
    public void onEventG(final ProcessingState processingState_) {
        if (getController() == null) {
            return;
        }
        getController().display((ExportSource) processingState_.getOwner());
    }

    @Override
    public void onEventH(final ProcessingState processingState_) {
        //nothing for now
    }

    @Override
    public void onEventI(final ProcessingState processingState_) {
        //nothing for now
    }

    @Override
    public void onEventJ(final ProcessingState processingState_) {
        //nothing for now
    }

    @Override
    public void onEventK(final ProcessingState processingState_) {
        //nothing for now
    }

    @Override
    public void onEventL(final ProcessingState processingState_) {
        //nothing for now
    }

    @Override
    public void onEventT(final ProcessingState processingState_) {
    }

    @Override
    public void onEventS(final ProcessingState processingState_) {
    }

    @Override
    public void onEventM(final ProcessingState processingState_) {
        //nothing for now
    }

    @Override
    public void onEventN(final ProcessingState processingState_) {
        //nothing for now
    }

    @Override
    public void onEventO(final ProcessingState processingState_) {
        //nothing for now
    }

    @Override
    public void onEventP(final ProcessingState processingState_) {
        //nothing for now
    }

    @Override
    public void onEventQ(final ProcessingState processingState_) {
        //nothing for now
    }

    @Override
    public void onEventR(final ProcessingState processingState_) {
        //nothing for now
    }

    @Override
    protected java.nio.file.Path getDataPath() {
        return Paths.get(labels[1], labels[3]);
    }

    @Override
    public AppContext getAppContext() {
        return getController();
    }

    @Override
    public Component getViewComponent() {
        return getContentComponent();
    }
}
