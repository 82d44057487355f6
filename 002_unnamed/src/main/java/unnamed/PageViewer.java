package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import geometry.Point3dExt;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PageViewer implements ItemListener2
{
	@NonNull private HyperlinkPane htmlView = null;
	@NonNull private ContentController graphView = null;
	@NonNull private AppContext2 project;
	@Nullable2 private JComponent currentView = null;
	@Nullable2 private URL pageUrl = null;
	@Nullable2 private ChangeNotice node;
	private Observer nodeListener = this::onNodeChanged;
	private boolean enabled = false;

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	@NonNull
	public AppContext2 getProject()
	{
		return project;
	}

	@Nullable2
	public ChangeNotice getNode()
	{
		return node;
	}

	private void onNodeChanged(Observable observable, Object object)
	{
		graphView.showNode(node, null, null);
	}

	@Nullable2
	public JComponent getCurrentView()
	{
		return currentView;
	}

	@NonNull
	public String getPageUrlText()
	{
		return pageUrl == null ? "" : pageUrl.toString();
	}

	protected void setPageUrl(@Nullable2 URL value)
	{
		pageUrl = value;
	}

	public boolean isShowingGraph()
	{
		return currentView instanceof ContentController;
	}

	public boolean isShowingHtml()
	{
		return currentView instanceof HyperlinkPane;
	}

	@NonNull
	public ContentController getGraphView()
	{
		return graphView;
	}

	@NonNull
	public HyperlinkPane getHtmlView()
	{
		return htmlView;
	}

	public static void setBatchMode(boolean value)
	{
		PageViewer.batchMode = value;
	}

	public static boolean isBatchMode()
	{
		return batchMode;
	}

	public static boolean isInteractive()
	{
		return !isBatchMode();
	}

	public void reload()
	{
		loadNodeFile(true);
	}

	public PageViewer(@Nullable2 URL pageUrl, @NonNull AppContext2 p)
	{
		final String[] strings = PageViewer.strings;
		project = Objects.requireNonNull(p, strings[23]);
		this.pageUrl = pageUrl;
		htmlView = new HyperlinkPane(this);
		htmlView.setDoubleBuffered(true);
		graphView = new ContentController(project, LayoutMode.AUTOMATIC, "");
		graphView.setTitle(strings[12]);
		boolean bm = isBatchMode();
		graphView.setStatus(strings[14]);
		project.addNotificationListener((NotificationListener) graphView);
		project.register(graphView);
		graphView.getCamera().refresh();
		graphView.setInteractive(true);
		graphView.setMinimumSize(new Dimension(20, 20));
		if (!bm) Counter2.setCount(Counter2.getCount() + 1);
	}

	public void showNodePage(@Nullable2 AppConfig config, @Nullable2 ChangeNotice target, @Nullable2 Point3dExt position)
	{
		boolean bm = isBatchMode();
		if (config == null) {
			LogUtil.logger.warn(strings[11]);
			return;
		}
		if (node == target) {
			if (position != null) {
				getGraphView().moveTo(position, (AppConfig) null, -1.0);
				return;
			}
			// nothing to do
			return;
		}
		if (node != null) {
			node.removeListener(NodeProperty.IMAGE_PATH, nodeListener);
		}

		if (AppContext4.isCompatible(config, target)) {
			node = target;
			if (!bm) {
				node = null;
			}
		} else {
			// use default
			node = null;
		}
		if (node == null) {
			// fall back to config root node
			node = config.getContext().getNode();
			if (node.getChildren().size() == 1) {
				node = node.getChildren().get(0);
			}
		}
		if (node == null) {
			LogUtil.logger.error(strings[16]);
			if (bm) {
				return;
			}
		}
		if (node.isReady()) {
			graphView.showNode(node, position, null);
			currentView = graphView;
			getGraphView().setSelectedIndex(-1);
			if (!bm) {
				loadNodeFile(false);
			}
		} else {
			loadNodeFile(false);
		}
		if (node != null) {
			node.addListener(NodeProperty.IMAGE_PATH, nodeListener);
		}
	}

	public void saveToXml(Document doc, Element elem)
	{
		boolean interactive = isInteractive();
		final String[] strings = PageViewer.strings;
		Element rootElem = doc.createElement(strings[10]);
		elem.appendChild(rootElem);
		{
			ChangeNotice n = node;
			AppContext4 dialog = AppContext4.getInstance();
			dialog.writeNode(rootElem, n);
		}
		String value = isEnabled() ? strings[18] : strings[13];
		{
			Element elem3 = doc.createElement(strings[28]);
			elem3.appendChild(doc.createTextNode(value));
			rootElem.appendChild(elem3);
		}
		String mode;
		if (getCurrentView() instanceof ContentController) {
			mode = strings[4];
			if (interactive) {
				mode = strings[2];
			}
		} else {
			mode = strings[2];
		}

		{
			Element elem2 = doc.createElement(strings[19]);
			elem2.appendChild(doc.createTextNode(mode));
			rootElem.appendChild(elem2);
		}

		if (getCurrentView() instanceof ContentController) {
			ContentController r = (ContentController) getCurrentView();
			double zoom = r.getZoom();
			float zoom_round = Math.round(zoom * 1000.0) / 1000.0F;

			Point3dExt position = r.getCamera().getPosition(null);

			float position_x_round = Math.round(position.x * 1000.0) / 1000.0F;
			float position_y_round = Math.round(position.y * 1000.0) / 1000.0F;
			float position_z_round = Math.round(position.z * 1000.0) / 1000.0F;

			{
				Element elem_zoom = doc.createElement(strings[22]);

				elem_zoom.appendChild(doc.createTextNode(String.valueOf(zoom_round)));
				rootElem.appendChild(elem_zoom);
			}
			{
				Element elem_position = doc.createElement(strings[17]);

				elem_position.appendChild(doc.createTextNode(String.valueOf(position_x_round) +
					' ' +
					String.valueOf(position_y_round) + ' ' +
					String.valueOf(position_z_round)));

				rootElem.appendChild(elem_position);
			}
		}
		String description = project.getDescription();
		if (description != null && !description.equals("")) {
			Element elem_description = doc.createElement(strings[9]);
			elem_description.appendChild(doc.createTextNode(String.valueOf(description)));
			rootElem.appendChild(elem_description);
		}
		if (Counter2.getPending() != 0) {
			setBatchMode(!interactive);
		}
	}

	public void loadFromXml(Element elem)
	{
		if (elem == null) {
			return;
		}
		final String[] strings = PageViewer.strings;
		String type = XmlUtils.getTagText(elem, strings[27]);
		String enabledStr = XmlUtils.getTagText(elem, strings[1]);
		PropertyMap pm = new PropertyMap();
		pm.put(strings[0], this);
		AppContext4 dialog = AppContext4.getInstance();

		ChangeNotice n = dialog.readNode(elem);
		if (n != null) {
			scheduleNodeApply(n, null, null, true);
			if (strings[24].equals(type)) {
				if (getGraphView() instanceof ContentController) {
					String position_zoom = XmlUtils.getTagText(elem, strings[25]);
					float zoom = Float.parseFloat(position_zoom);

					String position_value = XmlUtils.getTagText(elem, strings[26]);
					String [] position_array = position_value.split(" ");

					double x = Double.parseDouble(position_array[0].trim());
					double y = Double.parseDouble(position_array[1].trim());
					double z = Double.parseDouble(position_array[2].trim());

					getGraphView().moveCameraTo(new Point3dExt(x, y, z), null, zoom);
				}
			}
		}

		String uri = XmlUtils.getTagText(elem, strings[3]);
		if (uri != null) {
			project.openPath(uri, true);
		}
		setEnabled(enabledStr.equals(strings[15]));
	}

	@NonNull
	public String getNodeLabel()
	{
		ChangeNotice n = getNode();
		if (n != null) {
			String label = n.getLabel();
			if (AppContext4.isDebugMode()) {
				AppConfig config = AppContext4.getConfigFor((Object) n);
				return String.format(strings[6], config.getName(), label);
			}
			return label;
		}
		return "";
	}

	private boolean loadNodeFile(boolean reload)
	{
		if (node != null && !CollectionUtil.isNullOrEmpty(node.getRelativePath())) {
			Path path = node.getBaseDir().resolve(node.getRelativePath());
			if (loadFile(path, reload)) {
				return true;
			}
			node = null;
		}
		return false;
	}

	private boolean loadFile(Path path, boolean newDoc)
	{
		currentView = getHtmlView();
		File f = path.toFile();
		if (!f.exists() || f.isDirectory()) {
			return false;
		}
		try {
			URI uri = f.toURI();
			if (newDoc && getHtmlView().getPage() != null && uri.equals(getHtmlView().getPage().toURI())) {
				HTMLDocument doc = (HTMLDocument) getHtmlView().getDocument();
				doc.putProperty(strings[21], null);
			}

			try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(f), strings[7]))) {
				getHtmlView().read(reader, uri.toURL());
				getHtmlView().setHoverIndex(-1);
				getHtmlView().revalidate();
				return true;
			} catch (IOException e) {
				LogUtil.logger.error(LogUtil.stackTrace(e));
			}
		} catch (Exception e) {
			LogUtil.logger.error(LogUtil.stackTrace(e));
		}
		return false;
	}

	public boolean openFile(Path path)
	{
		node = null;
		return loadFile(path, true);
	}

	public boolean scheduleNodeApply(@Nullable2 ChangeNotice target, Point3dExt position, AppConfig config, boolean enabled)
	{
		ChangeNotice actualTarget = resolveNode(target);
		if (actualTarget == null) {
			LogUtil.logger.error(strings[20]);
			return false;
		}
		SceneLoadRequest request = new SceneLoadRequest(this,
		actualTarget, actualTarget.getTransform(),
		enabled, position, config);

		getProject().dispatch(
			ActionType.APPLY_NODE_IN_SITE_LEVEL_VIEW_PANEL,
			request);

		return true;
	}

	public static ChangeNotice resolveNode(@Nullable2 ChangeNotice node)
	{
		ChangeNotice target;
		if (node != null) {
			target = node;
		} else {
			AppContext4 dialog = AppContext4.getInstance();
			AppConfig config = dialog.getCurrentConfig();
			if (config == null) {
				LogUtil.logger.info(strings[8]);
				return null;
			}
			Context2 context = config.getContext();
			if (context != null && context.getNode() != null) {
				target = context.getNode();
				if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
					target = target.getTouchTarget();
				}
			} else {
				LogUtil.logger.error(strings[5]);
				return null;
			}
		}
		return target;
	}

	public void refreshView()
	{
		if (getCurrentView() == null) {
			return;
		}
		getCurrentView().revalidate();
		getCurrentView().repaint();
	}

	private void releaseNodeIfCurrent(ChangeNotice gone)
	{
		if (graphView == null) {
			return;
		}
		if (graphView.getNode() == gone) {
			graphView.clearNode();
		}
	}

	@Override public void handleEvent01(ItemHolder2 notice)
	{
	}

	@Override public void handleEvent02(ItemHolder2 notice)
	{
	}

	@Override public void handleEvent03(ItemHolder2 notice)
	{
	}

	@Override public void handleEvent04(ItemHolder2 notice)
	{
	}

	@Override public void handleEvent05(ItemHolder2 notice)
	{
	}

	@Override public void handleEvent06(ItemHolder2 notice)
	{
	}

	@Override public void handleEvent19(ItemHolder2 notice)
	{
	}

	@Override public void handleEvent08(ItemHolder2 notice)
	{
		releaseNodeIfCurrent((ChangeNotice) notice.getSource());
	}

	@Override public void handleEvent07(ItemHolder2 notice)
	{
		releaseNodeIfCurrent((ChangeNotice) notice.getSource());
	}

	@Override public void handleEvent13(ItemHolder2 notice)
	{
	}

	@Override public void handleEvent14(ItemHolder2 notice)
	{
	}

	@Override public void handleEvent20(ItemHolder2 notice)
	{
	}

	@Override public void handleEvent15(ItemHolder2 notice)
	{
	}

	@Override public void handleEvent16(ItemHolder2 notice)
	{
	}

	@Override public void handleEvent17(ItemHolder2 notice)
	{
	}

	@Override public void handleEvent18(ItemHolder2 notice)
	{
	}

	@Override public void handleEvent09(ItemHolder2 notice)
	{
	}

	@Override public void handleEvent10(ItemHolder2 notice)
	{
		releaseNodeIfCurrent((ChangeNotice) notice.getSource());
	}

	@Override public void handleEvent11(ItemHolder2 notice)
	{
		releaseNodeIfCurrent((ChangeNotice) notice.getSource());
	}

	@Override public void handleEvent12(ItemHolder2 notice)
	{
		releaseNodeIfCurrent((ChangeNotice) notice.getSource());
	}

	private static IOException passThroughIo(IOException e)
	{
		return e;
	}

	static {
		String[] decoded = new String[29];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '\u0014';
		setBatchMode(true);
		int pos = -1;
		int key = 83;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
			int k = 0;
			// each character is masked with the key and a repeating seven-step pattern
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 38;
						break;
					case 1:
						mask = 89;
						break;
					case 2:
						mask = 19;
						break;
					case 3:
						mask = 112;
						break;
					case 4:
						mask = 52;
						break;
					case 5:
						mask = 42;
						break;
					default:
						mask = 4;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < encodedLength) {
				// the next segment's length is stored in front of it
				segmentLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			segmentLength = '\u0004';
			pos = -1;
			key = 32;
			secondPart = true;
		}
		strings = decoded;
	}
	private static boolean batchMode;
	private static final String[] strings;

}
