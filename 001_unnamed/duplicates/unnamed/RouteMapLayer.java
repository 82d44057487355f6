package unnamed;

import app.effect.IsolationMode;
import app.effect.IsolationNode;
import geometry.Point3dExt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import javax.swing.JToolBar;

// Fits a sphere to the picked points (or to the points recorded while hovering) and
// attaches it to the active node.
// When computeAlternatives is set, the points found between a 1.1x outer sphere and a
// 0.9x inner sphere are fitted again; the refit replaces the first sphere if its
// intersection cost is lower.
public class RouteMapLayer extends Action2 {
    List<PositionedColor> recordedPoints;
    private boolean computeAlternatives;
    private GridOverlay helper;

    // recording: when true, hovering over the model samples points instead of clicking
    static boolean recording;

    public RouteMapLayer() {
        helper = new GridOverlay(this, strings[21]);
        computeAlternatives = true;
        setShowMessages(false);
    }

    public RouteMapLayer(int i, List<ButtonFactory> list) {
        super(i, list);
        helper = new GridOverlay(this, strings[0]);
        computeAlternatives = true;
        setShowMessages(false);
    }

    public RouteMapLayer(List<MenuEntry2> list, int i) {
        this(list, i, true);
    }

    public RouteMapLayer(List<MenuEntry2> list, int i, boolean computeAlternatives) {
        super(list, i);
        helper = new GridOverlay(this, strings[21]);
        this.computeAlternatives = true;
        this.computeAlternatives = computeAlternatives;
        setShowMessages(false);
    }

    public RouteMapLayer(JToolBar bar, int i) {
        super(bar, i);
        helper = new GridOverlay(this, strings[21]);
        computeAlternatives = true;
        setShowMessages(false);
    }

    @Override
    public List<ClassListConfig> loadSteps() {
        if (!recording) {
            return CollectionUtil.listOf(new ClassListConfig[]{new ClassListConfig(PickResult2.class, new LocalizedString(strings[5]), null), new ClassListConfig(PickResult2.class, new LocalizedString(strings[19]), null), new ClassListConfig(PickResult2.class, new LocalizedString(strings[11]), null), new ClassListConfig(PickResult2.class, new LocalizedString(strings[3]), null)});
        }
        return CollectionUtil.listOf(new ClassListConfig[]{new ClassListConfig(PickResult2.class, new LocalizedString(strings[6]), null), new ClassListConfig(PickResult2.class, new LocalizedString(strings[11]), null)});
    }

    @Override
    public LocalizedString getIcon() {
        return new LocalizedString(strings[27]);
    }

    @Override
    public String getLabel() {
        return strings[23];
    }

    @Override
    public boolean acceptsTarget(Object obj) {
        Diagnostics[] scope = Action2.getScope();
        if (!super.acceptsTarget(obj)) {
            return false;
        }
        Point3dExt shape = ((PickResult2) obj).getShape();
        int index = 0;
        boolean checkBound = scope == null;
        // reject a shape that was already picked
        while (true) {
            if (!checkBound) {
                if (getItem(index).getShape().equals(shape)) {
                    Log.Logs.error(strings[2]);
                    return false;
                }
                index++;
                checkBound = true;
            } else if (index >= currentIndex) {
                return true;
            } else {
                checkBound = false;
            }
        }
    }

    @Override
    protected boolean addToHistory(Item2 mo1) {
        if (!super.addToHistory(mo1)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean listensForMouse() {
        return true;
    }

    @Override
    public void begin(Object obj, Function<Object, ActionStatus> function) {
        super.begin(obj, function);
        helper.show();
        recordedPoints = new ArrayList<>();
    }

    @Override
    protected void cleanup() {
        super.cleanup();
        helper.hide();
        recordedPoints = null;
    }

    @Override
    protected boolean onClick(PickResult2 pick) {
        try {
            select((Item2) pick);
            return true;
        } catch (Exception e) {
            Log.Logs.error(Log.formatException(e));
            return true;
        }
    }

    @Override
    protected boolean onHover(PickResult2 pick) {
        if (!recording) {
            return false;
        }
        if (size3() > 0) {
            recordedPoints.add(pick.getNode());
            if (pick.sceneRef != null) {
                pick.sceneRef.refresh();
            }
        }
        return true;
    }

    @Override
    public Object fetchInput() {
        Diagnostics[] scope = Action2.getScope();
        List points = new ArrayList<>();
        boolean checkBound = scope == null;
        if (!recording) {
            Log.Logs.debug(strings[26]);
            int index = 0;
            while (true) {
                if (checkBound) {
                    if (index >= size3()) {
                        break;
                    } else {
                        checkBound = false;
                    }
                } else {
                    Point3dExt shape = getItem(index).getShape();
                    points.add(new BasePoint3D(shape));
                    index++;
                    checkBound = true;
                }
            }
        } else {
            points = recordedPoints;
        }
        return computeRoute(points);
    }

    private SphereSolid computeRoute(List<PositionedColor> list) {
        Diagnostics[] scope = Action2.getScope();
        ProgressPanel panel = AppContext3.getInstance() != null ? AppContext3.getInstance().getProgressPanel() : null;
        ProgressPanel.startTask(panel, LocalizedString.format(strings[17], new Object[0]), 0.0);
        if (panel != null) {
            panel.setIndeterminate(true);
        }
        Log.Logs.debug(strings[1]);
        RouteSolver routeSolver = new RouteSolver();
        boolean solved = routeSolver.solve(list);
        Log.Logs.debug(strings[15]);
        if (!solved) {
            Log.Logs.debug(strings[13]);
            PowerDescriptor.startFail(null);
            ProgressPanel.hidePanel(panel);
            return null;
        } else if (ProgressPanel.isPanelDone(panel)) {
            PowerDescriptor.startFail(null);
            ProgressPanel.hidePanel(panel);
            return null;
        } else {
            double[] result = routeSolver.getResult();
            Point3dExt center = new Point3dExt(result[0], result[1], result[2]);
            double radius = result[3];
            if (radius > Tolerances.maxRadius) {
                Log.Logs.debug(strings[22]);
                PowerDescriptor.startFail(null);
                ProgressPanel.hidePanel(panel);
                return null;
            }
            FileNode activeNode = SelectionManager.getActiveNode();
            if (activeNode == null) {
                PowerDescriptor.startFail(null);
                ProgressPanel.hidePanel(panel);
                return null;
            }
            Geometry2 geometry = activeNode.getDocument();
            Point3dExt projected = Projector3.project(center, activeNode.getProjection());
            Log.Logs.debug(strings[25]);
            List items = App.getAllContexts();
            SphereSolid sphere = new SphereSolid(null, geometry);
            sphere.setCenter(projected, geometry, false);
            sphere.setRadius(radius, false);
            sphere.setName(strings[18], false);
            sphere.setVisible(true, false);
            sphere.reset();
            Intersection intersection = sphere.intersect(items, null, false, 0);
            if (intersection != null) {
                sphere.setAttribute(strings[24], (Object) intersection.toString(), false);
            }
            Log.Logs.debug(strings[16]);
            if (computeAlternatives) {
                Log.Logs.debug(strings[8]);
                SphereSolid outer = new SphereSolid(null, geometry);
                outer.setCenter(projected, geometry, false);
                outer.setRadius(1.1d * radius, false);
                outer.reset();
                SphereSolid inner = new SphereSolid(null, geometry);
                inner.setCenter(projected, geometry, false);
                inner.setRadius(0.9d * radius, false);
                inner.reset();
                List included = new ArrayList();
                included.add(new IsolationNode(outer));
                List excluded = new ArrayList();
                excluded.add(new IsolationNode(inner, IsolationMode.EXCLUDE));
                List traced = SegmentTracer.collectResults(included, items, excluded, geometry, 2, false, 0, null, 0, AttributedVertex::new, null);
                List outside = new ArrayList();
                Iterator it = traced.iterator();
                boolean checkNext = scope == null;
                while (true) {
                    if (checkNext) {
                        if (!it.hasNext()) {
                            break;
                        }
                        checkNext = false;
                    } else {
                        PositionedColor point = (PositionedColor) it.next();
                        if (!inner.contains(point.getPosition())) {
                            outside.add(point);
                        }
                        checkNext = true;
                    }
                }
                if (ProgressPanel.isPanelDone(panel)) {
                    PowerDescriptor.startFail(null);
                    ProgressPanel.hidePanel(panel);
                    return null;
                }
                Log.Logs.debug(strings[10]);
                Fit2 refit = RouteSolver.fit(center, radius, outside, null);
                if (refit != null) {
                    Log.Logs.debug(strings[14]);
                    double[] refitResult = refit.getResult();
                    Point3dExt refitCenter = new Point3dExt(refitResult[0], refitResult[1], refitResult[2]);
                    double refitRadius = refitResult[3];
                    SphereSolid alternative = new SphereSolid(null, geometry);
                    alternative.setCenter(refitCenter, geometry, false);
                    alternative.setRadius(refitRadius, false);
                    alternative.setName(sphere.getName(), false);
                    alternative.setVisible(true, false);
                    alternative.reset();
                    Log.Logs.debug(strings[20]);
                    Intersection alternativeIntersection = alternative.intersect(items, null, false, 0);
                    if (alternativeIntersection != null) {
                        alternative.setAttribute(strings[4], (Object) alternativeIntersection.toString(), false);
                    }
                    if (intersection == null || (alternativeIntersection != null && alternativeIntersection.getCost() < intersection.getCost())) {
                        Log.Logs.debug(strings[9]);
                        sphere = alternative;
                        if (scope != null) {
                            Log.Logs.debug(strings[7]);
                        }
                    } else {
                        Log.Logs.debug(strings[7]);
                    }
                }
            }
            Log.Logs.debug(strings[12]);
            sphere.attachTo(activeNode, null, true, false, false, true);
            PowerDescriptor.startSuccess(null, 2.0F * sphere.measure(false));
            ProgressPanel.hidePanel(panel);
            return sphere;
        }
    }

    public PickResult2 getItem(int index) {
        Item2 item = history.get(index);
        if (item instanceof PickResult2) {
            return (PickResult2) item;
        }
        return null;
    }

    public int size3() {
        return history.size();
    }

    private static final String[] strings;

    // Decodes the string table at class load
    static {
        String[] decoded = new String[28];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char segmentLength = '\u0004';
        int position = -1;
        int key = 98;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 9;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            segmentLength = '&';
            position = -1;
            key = 106;
            lastPart = true;
        }
        strings = decoded;
        recording = false;
    }
}
