package unnamed;

import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import javafx.util.Pair;

public class ItemActionHandler {
	AppContext3 context = null;
	private FlagHolder selection = null;

	
	public ItemActionHandler(AppContext3 context) {
		super();
		this.context = context;
		registerKeyDispatcher();
	}

	private void registerKeyDispatcher() {
		try {
			KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			keyboardFocusManager.addKeyEventDispatcher(new KeyDispatcher(this));
		} catch (Exception e) {
			LogUtil.logger.error(new StringBuilder(lookupStrings[1]).append(LogUtil.describe(e)).toString());
		}
	}

	/**
	 * 撤销操作。
	 */
	final void undoAction() {
		Listenable activeDocument = context.getSceneViewer();
		if(activeDocument==null) {
			activeDocument = PovPanel.getDefaultDocument();
		}
		if(activeDocument!=null) {
			activeDocument.undo();
		}
	}

	private static final String[] lookupStrings;
	static SceneSettings sceneSettings = null;
	public static final int ACTION_CODE_A = 87;
	public static final int ACTION_CODE_B = 81;

	final synchronized void initialize() {
		if(sceneSettings == null) {
			sceneSettings = new SceneSettings();
			setupComponent(sceneSettings, lookupStrings[10]);
		}
		
		if(histogramTool == null) {
			histogramTool = new HistogramTool();
			setupComponent(histogramTool, lookupStrings[0]);
		}
		
		sceneSettings.setActive(true);
		histogramTool.setBalance(true);
		
		TabbedWindowManager.getInstance().addWindowListener(new StaticListenersClosedListener(this));
		
	}
	
	static HistogramTool histogramTool = null;
	/**
	 * 在窗口管理器中注册组件的视图。
	 * @param activeTree
	 */
	private void setupComponent(Context3 context3, String activeTree) {
		TabbedWindowManager.addPages(activeTree, context3.getView());
	}

	/**
	 * 重做操作。
	 */
	final void redoAction() {
		Listenable activeDocument = context.getSceneViewer();
		if(activeDocument==null) {
			activeDocument = PovPanel.getDefaultDocument();
		}
		if(activeDocument!=null) {
			activeDocument.redo();
		}
	}
	/**
	 * 信息输出到日志中
	 * @param obj 如果为null，不执行任何操作。
	 */
	public void logInfo(Object obj) {
		if (obj == null) {
			return;
		}
		LogUtil.logger.info(((Listenable)obj).describe());
	}
	/**
	 * 刷新漫游视图。
	 * @param obj
	 */
	public void refreshWalkFlyView(Listenable obj) {
		if (!(obj instanceof WalkFlyView)) {
			return;
		}
		((WalkFlyView)obj).refresh();
	}
	
	/**
	 * 将操作转发给显示在该面板中的项目。
	 * @param obj
	 */
	public void forwardPrimaryAction(Object obj) {
		if (obj == null) {
			return;
		}

		if(obj instanceof PovPanel) {
			Project[] presentations = context.getRegistered(Project.class).toArray(new Project[0]);
			if(presentations == null) {
				return;
			}
			else {
				Project presentation = null;
				for(int ii=0; ii<presentations.length; ii++) {
					presentation = presentations[ii];
					if(presentation.getModel() == obj) {
						presentation.togglePrimaryChecked();
					}
				}
			}
			
		}
	}
	/**
	 * 将操作转发给显示在该面板中的项目。
	 * @param obj
	 */
	public void forwardSecondaryAction(Object obj) {
		if (obj == null) {
			return;
		}

		if(obj instanceof PovPanel) {
			Project[] presentations = context.getRegistered(Project.class).toArray(new Project[0]);
			if(presentations == null) {
				return;
			}
			else {
				Project presentation = null;
				for(int ii=0; ii<presentations.length; ii++) {
					presentation = presentations[ii];
					if(presentation.getModel() == obj) {
						presentation.toggleColorMode();
					}
				}
			}
			
		}
	}
	/**
	 * 将操作转发给显示在该面板中的项目。
	 * @param obj
	 */
	public void forwardTertiaryAction(Object obj) {
		if (obj == null) {
			return;
		}

		if(obj instanceof PovPanel) {
			Project[] presentations = context.getRegistered(Project.class).toArray(new Project[0]);
			if(presentations == null) {
				return;
			}
			else {
				Project presentation = null;
				for(int ii=0; ii<presentations.length; ii++) {
					presentation = presentations[ii];
					if(presentation.getModel() == obj) {
						presentation.toggleLocked();
					}
				}
			}
			
		}
	}
	/**
	 * 将操作转发给显示在该面板中的项目。
	 * @param obj
	 */
	public void forwardQuaternaryAction(Object obj) {
		if (obj == null) {
			return;
		}

		if(obj instanceof PovPanel) {
			Project[] presentations = context.getRegistered(Project.class).toArray(new Project[0]);
			if(presentations == null) {
				return;
			}
			else {
				Project presentation = null;
				for(int ii=0; ii<presentations.length; ii++) {
					presentation = presentations[ii];
					if(presentation.getModel() == obj) {
						presentation.toggleUnlocked();
					}
				}
			}
			
		}
	}
	

	/**
	 * 构件识别任务驱动。
	 */
	public void clusterItems() {
		try {
			int[] selectedBeamIds = SelectionState.selectedIds();
			
			Material3 b = Registry2.getMaterial();
			ActionRunner group = b.getActionRunner();
			Attachment items = b.getAttachment();
			
			Analysis2 root = items.getNode().getAnalysis();
			
			List<Beam> items1 = new ArrayList<>();
			root.forEachItem(actor -> {
				if(actor instanceof Beam) {
					items1.add((Beam)actor);
				}
			});
			
			if(CollectionUtil.isEmpty(items1)) {
				return;
			}
			
			double parallelTolerance = 0.5;
			double angleTolerance = 0.05;
			double tol = Settings4.nodeTolerance;
			double angularWeight = 0.1;
			List coincidentNodes = Beam.findCoincidentNodes(items1, 0.8);
			this.context.perform(ActionType.DELETE_ITEMS, coincidentNodes);
			
			items1.clear();
			root.forEachItem(actor -> {
				if(actor instanceof Beam) {
					items1.add((Beam)actor);
				}
			});
			
			List<ArcSegment> link3DsParallel = ArcSegment.connectNodes(items1, tol, (Settings4.linkDistance),
					(Settings4.linkWeight), parallelTolerance, true, 1.0);
			
			if(CollectionUtil.isEmpty(link3DsParallel)) {
				return;
			}
			
			Layer2 newMf = Registry2.getInstance().getActiveGroup();
			
			newMf.getAnalysis().clearItems();
			
			Date date = new Date();
			Analysis2 newAnalysis = new Analysis2();
			newAnalysis.setName(lookupStrings[2], false);
			newAnalysis.setCreated(date);
			newAnalysis.setModified(date, false);
			
			Layer2 theWorkingCs = Layer2.create(newAnalysis, new PropertyMap(), context, newAnalysis.getName(), null, null, newMf, true, true);
			group.register(newAnalysis);
			
			boolean changeHappened = false;
			for(ArcSegment link : link3DsParallel) {
				Item5 newNode = null;
				try {
					newNode = link.createItem(true, context, b, false, false);
				} catch (Exception e) {
					LogUtil.logger.error(new StringBuilder(lookupStrings[4]).append(link.getName()).append(lookupStrings[12]).append(link.getId()).append("").toString());
				}
				if (newNode == null) {
					continue;
				}
				
				newNode.initialize();
				
				newNode.setName(link.getName(), false);
				newNode.setCreated(date);
				newNode.setModified(date);
				ActionRunner.moveToGroup(newNode, theWorkingCs);
				newAnalysis.addItem(newNode);
				
				changeHappened = true;
			}
			
			try {
				if(changeHappened) {
					items.notifyChange(ChangeType.GROUP_ADDED, theWorkingCs, false);
				}
			} catch (Exception ex) {
				throw passThrough(ex);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	/**
	 * 按方向将构件分组，并与基准构件逐一比对，结果输出到调试日志。
	 */
	public void assignItemsToClusters(Layer2 root, Map<Integer, List<Beam>> masterAnalysises, String[] longAxesDescriptions, Vector3dExt[] uniHOrientations, double toleranceAngle) {
		int[] selectedBeamIds = SelectionState.selectedIds();

			Analysis2 theWorkingCs = root.getAnalysis();
			List<Beam> items = new ArrayList<>();
			theWorkingCs.forEachItem((leaf) -> {
				if(leaf instanceof Beam) {
					items.add((Beam)leaf);
				}
			});
			
			// 20度的方向余弦
			double parallelTol = Math.cos(0.3490658503988659);
			
			
			Map<Integer, List<Beam>> intermediateIdentification = new HashMap<>();

			for (Item5 theItem : items) {
				boolean identified = false;
				Beam organ = (Beam)theItem;
				for (int i = 0; i < uniHOrientations.length; i++) {
					if(i == uniHOrientations.length - 1) {
						identified = true;
					}
					else if(Geometry2.isParallel(organ.getDirection(false), uniHOrientations[i], parallelTol, true)) {
						identified = true;
					}
					if(identified) {
						List<Beam> aCluster = intermediateIdentification.get(i);
						if(aCluster == null) {
							aCluster = new ArrayList<Beam>();
							intermediateIdentification.put(i, aCluster);
						}
						aCluster.add(organ);
						break;//避免重复添加
					}
				}
			}

			for(int i=0; i<3; i++) {
				
				List<Beam> calculationLeaves = intermediateIdentification.get(i);
				
				List<Beam> baseLeaves = masterAnalysises.get(i);
				
				boolean[] keySelection = new boolean[baseLeaves.size()];
				
				Map<Beam, List<Beam>> squad = new HashMap<>();
				
				List<Beam> unclassified = new ArrayList<>();
				for(Beam organ : calculationLeaves) {
					List<Beam> group = new ArrayList<>();
					squad.put(organ, group);
					for(int j = 0; j < baseLeaves.size(); j++) {
						Beam keyElement = baseLeaves.get(j);
						if(keySelection[j] == true) {
							continue;
						}
						if(organ.getBounds().expand(toleranceAngle).contains(keyElement)) {
							group.add(keyElement);
							keySelection[j] = true;
						}
					}
				}
				
				for(int j = 0; j < baseLeaves.size(); j++) {
					if(!keySelection[j]) {
						unclassified.add(baseLeaves.get(j));
					}
				}
				
				LogUtil.logger.debug(String.valueOf(longAxesDescriptions[i]) + lookupStrings[7]);
				
				for(Map.Entry<Beam, List<Beam>> value : squad.entrySet()) {
					LogUtil.logger.debug(lookupStrings[5] + value.getKey().getLabel() + lookupStrings[8] + (value.getValue() == null ? 0 : value.getValue().size()) + lookupStrings[9]);
				}

				LogUtil.logger.debug(lookupStrings[11]+(unclassified == null ? 0 : unclassified.size()));
			}

	}
	/**
	 * 收集待搜索的位置并启动搜索任务。
	 */
	public void launchSearchTask(boolean appendMode) {
		Material3 b = Registry2.getMaterial();
		ActionRunner group = b.getActionRunner();
		int[] selectedBeamIds = SelectionState.selectedIds();
		Attachment items = b.getAttachment();
		Context2 ctx4RefProjects = b.getContext();
		
		boolean isImportLocatedList = true;
		boolean includeChildren = false;
		boolean useBasicAlgorithm = true;
		boolean useAutoOrientation = true;
		boolean distributeTasksAcrossCores = false;
		float precision = 0.03f;
		boolean includeItemDimensions = true;
		boolean enableExclusiveMode = false;
		boolean workerThread1 = true;
		

		List<Triple<Point3dExt, Vector3dExt, Material3>> recognitionObjects = new ArrayList<>();
		
		do {
			if(!isImportLocatedList) {
				break;
			}
			
			
			AbstractSettingsStore os=b.getSettingsStore("");
			boolean err = false;
			if(!err&&!(os instanceof JobDocument))err = true;
			
			JobDocument cabinetObj = (JobDocument)os;
			BaseTask cabinet=cabinetObj.getTask();
			if(!err&&cabinet==null)err = true;
			
			TileNode newExisted = cabinet.getRootNode();
			
			List<Item> existedItems = newExisted.streamItems(1, true).map(LineSnapshot::new).collect(Collectors.toList());
			
			if(!err&&existedItems==null)err = true;
			
			if(appendMode) {
				List<Item> sElements = new ArrayList<>();
				for(Item element: existedItems) {
					if(element.matches(SearchMode.MODE_A)) {
						sElements.add(element);
					}
				}
				existedItems = sElements;
			}
			
			if(err) {
				LogUtil.logger.error(lookupStrings[3]);
				return;
			}
			
			// 改用各子节点下的条目
			if(includeChildren) {
				List<Item> childItems = new ArrayList<>();
				newExisted.forEachChild((node)->{
					if(node instanceof TileNode) {
						TileNode child = (TileNode) node;
						List<Item> childLeaves = child.streamItems(1, true).map(LineSnapshot::new).collect(Collectors.toList());
						if(!CollectionUtil.isEmpty(childLeaves)) {
							childItems.addAll(childLeaves);
						}
					}
				});
				existedItems = childItems;
			}
			
				for(Item itemLeaf : existedItems) {
					Item leaf = itemLeaf;
					Element2 jrItem;
					Point3dExt theLocation;
					jrItem=ctx4RefProjects.findElement(leaf.getName());
					theLocation=AppContext4.transformPoint(leaf.getPosition(),b,b);
					
					Vector3dExt vDir;
					{
						if(jrItem==null) {
							vDir=null;
						}else {
							vDir=Geometry2.directionBetween(theLocation, AppContext4.transformPoint(jrItem.getOrigin(), jrItem.getLayer(), b));
						}
					}
					recognitionObjects.add(new Triple<>(theLocation, vDir,b));
				}
		}while(false);
		
		// 未从文件索引读取时，改用编号 3201 的条目
		do {
			if(isImportLocatedList) {
				break;
			}
			List spec1 = b.getActionRunner().getItems(3201);
			if(spec1==null)break;
			for(Iterator itrS1=spec1.iterator();itrS1.hasNext();){
				Item5 quadrilateralItem=(Item5)itrS1.next();
				
				Element2 ref=quadrilateralItem.resolveElement(false);
				{
					Point3dExt location=new Point3dExt(((PositionedItem)quadrilateralItem).getCoordinates());
					Vector3dExt vDir=null;
					if(ref!=null){
						vDir=Geometry2.directionBetween(location, AppContext4.transformPoint(ref.getOrigin(), ref.getLayer(), quadrilateralItem.getMaterial()));	
					}
					Triple<Point3dExt, Vector3dExt, Material3> gmRecord = new Triple<>(location, vDir,b);
					recognitionObjects.add(gmRecord);
				}
			}
		} while(false);
		List<Binding2>recognitionR=new ArrayList<Binding2>();
		if(CollectionUtil.isEmpty(recognitionObjects)) {
			LogUtil.logger.error(lookupStrings[3]);
			return;
		}
		
		GroupUpdateTask engine = new GroupUpdateTask(b, recognitionObjects, recognitionR, appendMode, SearchMode.MODE_A.ordinal(), useBasicAlgorithm, useAutoOrientation, distributeTasksAcrossCores, enableExclusiveMode, includeItemDimensions, workerThread1, this.context.getProgressPanel());
		engine.execute();
	}
	/**
	 * 进行图元坐标对配对运算。
	 */
	public void launchPairTask(boolean appendMode) {
		Material3 b = Registry2.getMaterial();
		int[] selectedBeamIds = SelectionState.selectedIds();
		ActionRunner group = b.getActionRunner();
		Attachment items = b.getAttachment();

		boolean isImportLocatedList = true;
		boolean includeChildren = true;
		boolean useBasicAlgorithm = true;
		boolean useAutoOrientation = true;
		boolean includeItemDimensions = true;
		boolean workerThread1 = true;

		List<Pair<Point3dExt, Material3>> pairCalculationList = new ArrayList<>();

		do {
			if(!isImportLocatedList) {
				break;
			}
			
			AbstractSettingsStore os=b.getSettingsStore("");
			boolean err = false;
			if(!err&&!(os instanceof JobDocument))err = true;
			
			JobDocument cabinetObj = (JobDocument)os;
			BaseTask cabinet=cabinetObj.getTask();
			if(!err&&cabinet==null)err = true;
			
			TileNode newExisted = cabinet.getRootNode();
			
			List<Item> existedItems = newExisted.streamItems(1, true).map(LineSnapshot::new).collect(Collectors.toList());

			if(!err&&existedItems==null)err = true;
			
			if(err) {
				LogUtil.logger.error(lookupStrings[6]);
				return;
			}
			
			// 追加各子节点下的条目
			if(includeChildren) {
				newExisted.forEachChild((node)->{
					if(node instanceof TileNode) {
						TileNode child = (TileNode) node;
						List<Item> childLeaves = child.streamItems(1, true).map(LineSnapshot::new).collect(Collectors.toList());
						if(!CollectionUtil.isEmpty(childLeaves)) {
							existedItems.addAll(childLeaves);
						}
					}
				});
			}
			
			for(Item itemLeaf : existedItems) {
				Item leaf = itemLeaf;
				pairCalculationList.add(new Pair<Point3dExt, Material3>(leaf.getPosition(), b));
			}
		}while(false);
		
		// 未从文件索引读取时，改用编号 3201 的条目
		do {
			if(isImportLocatedList) {
				break;
			}
			List spec1 = b.getActionRunner().getItems(3201);
			if(spec1 == null) {
				break;
			}
			for(Iterator itrS1 = spec1.iterator(); itrS1.hasNext();) {
				Item5 pairItem = (Item5)itrS1.next();

				pairCalculationList.add(new Pair<Point3dExt, Material3>(new Point3dExt(((PositionedItem)pairItem).getCoordinates()), b));
			}
		} while (false);
		
		if(CollectionUtil.isEmpty(pairCalculationList)) {
			LogUtil.logger.error(lookupStrings[3]);
			return;
		}
		List<Binding2>recognitionR=new ArrayList<Binding2>();

		BatchSolveTask engine = new BatchSolveTask(b, pairCalculationList, recognitionR, appendMode, SearchMode.MODE_B, useBasicAlgorithm, useAutoOrientation, includeItemDimensions, workerThread1, this.context.getProgressPanel());
		engine.execute();
		
	}
	// 解码常量字符串表
	static {
		String[] stringLookup0 = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\u000f';
		int offset = -1;
		int key = 97;
		boolean secondPass = false;
		while (true) {
			offset++;
			char[] domain = packed.substring(offset, offset + segmentLength).toCharArray();
			int position = 0;
			do {
				int mask;
				switch (position % 7) {
				case 0:
					mask = 104;
					break;
				case 1:
					mask = 34;
					break;
				case 2:
					mask = 52;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 37;
					break;
				case 5:
					mask = 73;
					break;
				default:
					mask = 29;
					break;
				}
				domain[position] = (char) (domain[position] ^ (key ^ mask));
				position++;
			} while (position < domain.length);
			stringLookup0[count++] = new String(domain).intern();
			if ((offset += segmentLength) < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			if (secondPass) {
				break;
			}
			packed = "";
			packedLength = "".length();
			segmentLength = ',';
			offset = -1;
			key = 29;
			secondPass = true;
		}
		lookupStrings = stringLookup0;
	}
	private static Exception passThrough(Exception ex) {
		return ex;
	}
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		@SuppressWarnings("unchecked") T thrown = (T) t;
		throw thrown;
	}
}
