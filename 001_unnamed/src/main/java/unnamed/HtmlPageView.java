package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.text.html.HTMLDocument;

import geometry.Point3dExt;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HtmlPageView implements ProcessingStateListener {
    private boolean modified;
    @NonNull
    private AppContext3 project;
    @Nullable2
    private ExportSource node;
    @NonNull
    private LinkEditorPane pagePanel;
    @NonNull
    private SceneViewPanel viewPanel;
    @Nullable2
    private JComponent currentComponent;
    @Nullable2
    private URL url;
    private Observer observer;
    private static String workDir;
    private static final String[] strings;

    @Override
    public void onEventA(ProcessingState state) {
        clearIfCurrent((ExportSource) state.getOwner());
    }

    @Override
    public void onEventB(ProcessingState state) {
    }

    @Override
    public void onEventC(ProcessingState state) {
    }

    @Override
    public void onEventD(ProcessingState state) {
    }

    @Override
    public void onEventE(ProcessingState state) {
    }

    @Override
    public void onEventF(ProcessingState state) {
    }

    @Override
    public void onEventG(ProcessingState state) {
    }

    @Override
    public void onEventH(ProcessingState state) {
    }

    @Override
    public void onEventI(ProcessingState state) {
        clearIfCurrent((ExportSource) state.getOwner());
    }

    @Override
    public void onEventJ(ProcessingState state) {
    }

    @Override
    public void onEventK(ProcessingState state) {
    }

    @Override
    public void onEventL(ProcessingState state) {
    }

    @Override
    public void onEventM(ProcessingState state) {
        clearIfCurrent((ExportSource) state.getOwner());
    }

    @Override
    public void onEventN(ProcessingState state) {
    }

    @Override
    public void onEventO(ProcessingState state) {
        clearIfCurrent((ExportSource) state.getOwner());
    }

    @Override
    public void onEventP(ProcessingState state) {
    }

    @Override
    public void onEventQ(ProcessingState state) {
        clearIfCurrent((ExportSource) state.getOwner());
    }

    @Override
    public void onEventR(ProcessingState state) {
    }

    @Override
    public void onEventS(ProcessingState state) {
    }

    @Override
    public void onEventT(ProcessingState state) {
    }

    static {
        String[] decoded = new String[29];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        setWorkDir((String) null);
        char partLength = '\f';
        int offset = -1;
        outer:
        while (true) {
            int key = 34;
            offset++;
            String part = packed.substring(offset, offset + partLength);
            int section = -1;
            while (true) {
                int currentSection = section;
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int currentKey = key;
                boolean checkDone = charCount > 1;
                while (true) {
                    if (checkDone) {
                        if (charCount <= position) {
                            String value = new String(chars).intern();
                            switch (currentSection) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += partLength) < packedLength) {
                                        partLength = packed.charAt(offset);
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += partLength) < packedLength) {
                                        partLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    partLength = '\u0006';
                                    offset = -1;
                                    break;
                            }
                            key = 20;
                            offset++;
                            part = packed.substring(offset, offset + partLength);
                            section = 0;
                            break;
                        }
                        checkDone = false;
                        continue;
                    }
                    int index = position;
                    while (true) {
                        int mask;
                        switch (position % 7) {
                            case 0:
                                mask = 125;
                                break;
                            case 1:
                                mask = 7;
                                break;
                            case 2:
                                mask = 5;
                                break;
                            case 3:
                                mask = 25;
                                break;
                            case 4:
                                mask = 5;
                                break;
                            case 5:
                                mask = 110;
                                break;
                            default:
                                mask = 39;
                                break;
                        }
                        chars[index] = (char) (chars[index] ^ (currentKey ^ mask));
                        position++;
                        if (currentKey != 0) {
                            checkDone = true;
                            break;
                        }
                        index = currentKey;
                    }
                }
            }
        }
    }

    public void setModified(boolean value) {
        this.modified = value;
    }

    public boolean isModified() {
        return this.modified;
    }

    @NonNull
    public AppContext3 getProject() {
        return this.project;
    }

    @Nullable2
    public ExportSource getNode() {
        return this.node;
    }

    private void onChanged(Observable obs, Object args) {
        this.viewPanel.showNode(this.node, null, null);
    }

    @Nullable2
    public JComponent getCurrentComponent() {
        return this.currentComponent;
    }

    @NonNull
    public String getUrlString() {
        return this.url == null ? "" : this.url.toString();
    }

    protected void setUrl(@Nullable2 URL value) {
        this.url = value;
    }

    public boolean isShowingViewPanel() {
        return this.currentComponent instanceof SceneViewPanel;
    }

    public boolean isShowingPagePanel() {
        return this.currentComponent instanceof LinkEditorPane;
    }

    @NonNull
    public SceneViewPanel getViewPanel() {
        return this.viewPanel;
    }

    @NonNull
    public LinkEditorPane getPagePanel() {
        return this.pagePanel;
    }

    public void reload() {
        this.loadFile(true);
    }

    public HtmlPageView(@Nullable2 URL url, @NonNull AppContext3 appState) {
        String workDir = getWorkDir();
        this.modified = false;
        this.observer = this::onChanged;
        String[] strings = HtmlPageView.strings;
        Objects.requireNonNull(appState, strings[28]);
        this.project = appState;
        this.url = url;
        this.pagePanel = new LinkEditorPane(this);
        this.pagePanel.setDoubleBuffered(true);
        this.viewPanel = new SceneViewPanel(this.project, RefreshMode.AUTOMATIC, "");
        this.viewPanel.setPanelName(strings[6]);
        this.viewPanel.setPanelId(strings[18]);
        this.project.addModelListener((ModelListener) this.viewPanel);
        this.project.register(this.viewPanel);
        this.viewPanel.getCamera().reset();
        String savedWorkDir = workDir;
        this.viewPanel.setAutoFit(true);
        Dimension minimumSize = new Dimension(20, 20);
        this.viewPanel.setMinimumSize(minimumSize);
        if (savedWorkDir != null) {
            Diagnostics.submit(new String[1]);
        }

    }

    public void showNode(@Nullable2 Projector3 projector, @Nullable2 ExportSource source, @Nullable2 Point3dExt point) {
        String workDir = getWorkDir();
        if (projector == null) {
            Logs.log.warn(HtmlPageView.strings[19]);
        } else if (this.node == source) {
            if (point != null) {
                this.getViewPanel().lookAt(point, (Projector3) null, -1.0);
            }
        } else {
            if (this.node != null) {
                this.node.removeObserver(NodeProperty.IMAGE_PATH, this.observer);
            }

            boolean cond = App.containsNode(projector, source);
            if (cond) {
                this.node = source;
                if (workDir != null) {
                    this.node = null;
                }
            } else {
                this.node = null;
            }

            if (this.node == null) {
                ExportSource root = projector.getLocator().getRoot();
                if (root.getChildren().size() == 1) {
                   root = root.getChildren().get(0);
                }

                this.node = root;
            }

            if (this.node == null) {
                Logs.log.error(HtmlPageView.strings[13]);
                if (workDir == null) {
                    return;
                }
            }

            if (this.node.hasModel()) {
                this.viewPanel.showNode(this.node, point, null);
                this.currentComponent = this.viewPanel;
                this.getViewPanel().setSelectedIndex(-1);
                if (workDir != null) {
                    this.loadFile(false);
                }
            } else {
                this.loadFile(false);
            }

            if (this.node != null) {
                this.node.addObserver(NodeProperty.IMAGE_PATH, this.observer);
            }

        }
    }

    private boolean loadFile(boolean fromLocal) {
        if (this.node == null || CollectionUtil.isEmpty(this.node.getFileName())) {
            return false;
        }
        boolean loaded = this.readFile(this.node.getDirectory().resolve(this.node.getFileName()), fromLocal);
        if (!loaded) {
            this.node = null;
        }
        return loaded;
    }

    private boolean readFile(Path path, boolean reload) {
        this.currentComponent = this.getPagePanel();
        File file = path.toFile();

        if (!file.exists() || file.isDirectory()) {
            return false;
        }

        try {
            URI uri = file.toURI();
            // clears a document property before the page that is already shown is read again
            if (reload && this.getPagePanel().getPage() != null && uri.equals(this.getPagePanel().getPage().toURI())) {
                ((HTMLDocument) this.getPagePanel().getDocument()).putProperty(strings[17], null);
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), strings[10]))) {
                this.getPagePanel().read(reader, uri.toURL());
                this.getPagePanel().setHoveredIndex(-1);
                this.getPagePanel().revalidate();
                return true;
            } catch (IOException e) {
                Logs.log.error(Logs.stackTrace(e));
                return false;
            }
        } catch (Exception e) {
            Logs.log.error(Logs.stackTrace(e));
            return false;
        }
    }

    public boolean openPath(Path path) {
        this.node = null;
        return this.readFile(path, true);
    }

    public boolean applyNodeInSiteView(@Nullable2 ExportSource node, Point3dExt point, Projector3 projector, boolean refresh) {
        ExportSource resolved = resolveNode(node);
        if (resolved == null) {
            Logs.log.error(strings[22]);
            return false;
        }
        LoadRequest request = new LoadRequest(this, resolved, resolved.getViewState(), refresh, point, projector);
        this.getProject().dispatch(ActionType.APPLY_NODE_IN_SITE_LEVEL_VIEW_PANEL, request);
        return true;
    }

    public static ExportSource resolveNode(@Nullable2 ExportSource node) {
        if (node != null) {
            return node;
        }
        Projector3 projector = App.getController().getCurrentProjector();
        if (projector == null) {
            Logs.log.info(strings[20]);
            return null;
        }
        Locator2 tree = projector.getLocator();
        if (tree != null && tree.getRoot() != null) {
            ExportSource root = tree.getRoot();
            if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
                return root.getTouchVariant();
            }
            return root;
        }
        Logs.log.error(strings[15]);
        return null;
    }

    public void refresh() {
        if (this.getCurrentComponent() == null) {
            return;
        }
        this.getCurrentComponent().revalidate();
        this.getCurrentComponent().repaint();
    }

    private void clearIfCurrent(ExportSource source) {
        if (this.viewPanel == null) {
            return;
        }
        if (this.viewPanel.getShownNode() == source) {
            this.viewPanel.clear();
        }

    }

    public void restoreState(Element element) {
        if (element == null) {
            return;
        }
        String[] strings = HtmlPageView.strings;
        String viewMode = XmlUtil.getChildText(element, strings[23]);
        String modifiedState = XmlUtil.getChildText(element, strings[1]);
        new ConfigMap().register(strings[14], this);
        ExportSource node = App.getController().readNode(element);
        if (node != null) {
            this.applyNodeInSiteView(node, null, null, true);
            if (strings[0].equals(viewMode) && this.getViewPanel() instanceof SceneViewPanel) {
                float zoom = Float.parseFloat(XmlUtil.getChildText(element, strings[25]));
                String[] position = XmlUtil.getChildText(element, strings[7]).split(" ");
                double x = Double.parseDouble(position[0].trim());
                double y = Double.parseDouble(position[1].trim());
                double z = Double.parseDouble(position[2].trim());
                this.getViewPanel().setView(new Point3dExt(x, y, z), null, zoom);
            }
        }
        String contentSource = XmlUtil.getChildText(element, HtmlPageView.strings[8]);
        if (contentSource != null) {
            this.project.openPath(contentSource, true);
        }
        this.setModified(modifiedState.equals(HtmlPageView.strings[26]));
    }

    public void saveState(Document doc, Element element) {
        String[] strings = HtmlPageView.strings;
        Element viewNode = doc.createElement(strings[16]);
        String workDir = getWorkDir();
        element.appendChild(viewNode);
        String savedWorkDir = workDir;
        ExportSource node = this.node;
        App.getController().writeNode(viewNode, node);
        String modifiedText = this.isModified() ? strings[12] : HtmlPageView.strings[2];
        Element modifiedNode = doc.createElement(strings[27]);
        modifiedNode.appendChild(doc.createTextNode(modifiedText));
        viewNode.appendChild(modifiedNode);
        String viewMode;
        if (this.getCurrentComponent() instanceof SceneViewPanel) {
            viewMode = strings[5];
            if (savedWorkDir != null) {
                viewMode = HtmlPageView.strings[24];
            }
        } else {
            viewMode = HtmlPageView.strings[24];
        }
        Element modeNode = doc.createElement(strings[4]);
        modeNode.appendChild(doc.createTextNode(viewMode));
        viewNode.appendChild(modeNode);
        if (this.getCurrentComponent() instanceof SceneViewPanel) {
            SceneViewPanel panel = (SceneViewPanel) this.getCurrentComponent();
            float zoom = Math.round(panel.getZoom() * 1000.0) / 1000.0F;
            Point3dExt position = panel.getCamera().getPosition(null);
            float x = Math.round(position.x * 1000.0) / 1000.0F;
            float y = Math.round(position.y * 1000.0) / 1000.0F;
            float z = Math.round(position.z * 1000.0) / 1000.0F;
            Element zoomNode = doc.createElement(strings[11]);
            zoomNode.appendChild(doc.createTextNode(String.valueOf(zoom)));
            viewNode.appendChild(zoomNode);
            Element posNode = doc.createElement(strings[21]);
            posNode.appendChild(doc.createTextNode(new StringBuilder(String.valueOf(String.valueOf(x)))
                    .append(" ").append(String.valueOf(y)).append(" ").append(String.valueOf(z)).toString()));
            viewNode.appendChild(posNode);
        }
        String activeContent = this.project.getActiveContent();
        if (activeContent != null && !activeContent.equals("")) {
            Element contentNode = doc.createElement(HtmlPageView.strings[3]);
            contentNode.appendChild(doc.createTextNode(String.valueOf(activeContent)));
            viewNode.appendChild(contentNode);
        }
        if (Diagnostics.getSession() == null) {
            setWorkDir("");
        }
    }

    @NonNull
    public String getTitle() {
        ExportSource node = this.getNode();
        if (node != null) {
            String title = node.getTitle();
            if (App.isMultiProject()) {
                Projector3 projector = App.findProjector((Object) node);
                return String.format(strings[9], projector.getName(), title);
            }
            return title;
        }
        return "";
    }

    public static String getWorkDir() {
        return workDir;
    }

    public static void setWorkDir(String value) {
        workDir = value;
    }
}
