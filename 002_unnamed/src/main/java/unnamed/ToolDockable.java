package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.util.Path;

import annotations.Injected;

import java.awt.BorderLayout;
import java.awt.Component;
import java.nio.file.Paths;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ToolDockable extends DockableBase {

    @Injected
    public ReportPanel getContent(){
        return getSession().getReportPanel();
    }

    @Injected
    public ReportPanel getContentView() {
        return this.getContent();
    }

    private HtmlPageView page;

    /** The page shown in the tool, or null if no page is set. */
    public HtmlPageView getPage() {
        return page;
    }

    public void setPage(HtmlPageView page) {
        this.page = page;
    }

    @Override
    protected final DefaultDockActionSource createActionSource() {
        return new DefaultDockActionSource(new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT), new DockAction[0]);
    }

    public ToolDockable(@Injected final AppContext5 session, final Path identifier)
    {
        super(session,identifier);

        this.setLayout(new BorderLayout());
        this.initialize();

        buildPanel();

        final DefaultDockActionSource actions = this.createActionSource();
        if (!FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            this.addButtonAction(actions);
        }
        this.setActionOffers(actions);
    }

    private void buildPanel()
    {
        final JPanel content = new JPanel(new BorderLayout());

        if (!FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            final OptionFilterPanel filterPanel = new OptionFilterPanel(getSession(), getSession().getTitle());
            filterPanel.addTextField(getSession().getReportPanel());
            content.add(filterPanel, strings[2]);
        }

        final JScrollPane scrollPane = new JScrollPane(this.getContentView());
        this.getContentView().setHorizontalScrollEnabled(true);
        content.add(scrollPane, strings[7]);

        this.add(content);
        this.setTitleText(SwingLocalizedMessage.getLocalString(strings[5]));
    }

    private void addButtonAction(DefaultDockActionSource target) {
        final SimpleButtonAction action = new SimpleButtonAction();

        action.setText(SwingLocalizedMessage.getLocalString(strings[3]));
        action.setIcon(ImageIcons.loadIcon(strings[6],strings[1], 14));
        action.addActionListener(E->{

            final PageViewer pageViewer=getContent().getPageViewer();
            if(pageViewer!=null)
            {
                final Context2 context=Registry2.currentContext();
                pageViewer.scheduleNodeApply(context.getNode(),null,null,true);
            }

        });
        target.add(new DockAction[]{action});
    }

    @Override
    public Component getComponent() {
        return this.getContent();
    }

    @Override
    protected java.nio.file.Path resolvePath(){
        return Paths.get(strings[4],strings[0]);
    }


    private static final String[] strings;

    static {
        final String[] decoded = new String[8];
        int cursor = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 12;
        boolean secondBlock = false;
        while (true) {
            ++position;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 10;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                ++i;
            } while (i < chars.length);
            decoded[cursor++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                // each chunk is preceded by its length
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                strings = decoded;
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0014';
            position = -1;
            key = 47;
            secondBlock = true;
        }
    }
}
