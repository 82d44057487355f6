package unnamed;

import annotations.Nullable2;
import app.effect.SelectionFilter;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The store of a point-cloud data set kept on disk as a folder of chunk files. The folder is opened as a
 * {@link Palette2} held in a {@link Constants}; the points are read from the data set's root cell.
 */
public class PathRegistry extends AbstractStore {

    private final Geometry2 host;
    private final Constants<Palette2> palettes;
    private final String typeName;
    private final boolean editable;
    private volatile boolean opened;

    /** The dialog of this store that is shown at the moment, if any. */
    TreeTableDialog visibleDialog;

    public PathRegistry(Geometry2 host, Path file, String name, String typeName, boolean editable) {
        this.host = host;
        this.typeName = typeName;
        this.editable = editable;
        this.palettes = new Constants<>(Palette2.class, file);
        if (name != null && !name.isEmpty()) {
            this.label = name;
            palettes.setLabel(name);
        }
        Palette2 palette = new Palette2(DataNode2::new);
        palette.setLayer(host);
        palettes.setNode(palette);
    }

    /** @return the data set of this store */
    public Constants<Palette2> getPalettes() {
        return palettes;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public Geometry2 createModel() {
        return host;
    }

    @Override
    public void reset() {
        Palette2 palette = palettes.getNode();
        if (palette != null) {
            palette.setRoot(null);
        }
        opened = false;
    }

    @Override
    public String describe() {
        return palettes.getLabel() + " (" + palettes.getPath() + ")";
    }

    @Override
    public boolean isReady() {
        Palette2 palette = palettes.getNode();
        return opened && palette != null && palette.isReady();
    }

    @Override
    public Palette2 createCursor() {
        return palettes.getNode();
    }

    /**
     * Opens the data set's folder and reports the progress to the listener: 0 when started, 1 when done.
     *
     * @return whether the folder could be opened
     */
    @Override
    public boolean listenOpacity(@Nullable2 Consumer<Float> listener) {
        if (listener != null) {
            listener.accept(0f);
        }
        Path path = palettes.getPath();
        opened = path != null && Files.isDirectory(path);
        if (listener != null) {
            listener.accept(1f);
        }
        return opened;
    }

    @Nullable2
    private DataNode2 root() {
        Palette2 palette = palettes.getNode();
        return palette == null ? null : palette.getRootNode();
    }

    @Override
    public void refine(List<SceneElement> output, List<SceneElement> input, List<PositionedColor> fullRendering,
            boolean alreadyRendered, int pyramidLevel, Function<? super PositionedColor, PositionedColor> alterer,
            int renderingInstructions) {
        DataNode2 root = root();
        if (root == null) {
            return;
        }
        Queryable source = root;
        Predicate<PositionedColor> filter = SelectionFilter.combinePredicates(output, input, Filter.UNION, null, null);
        if (filter == SelectionFilter.MATCH_NONE) {
            return;
        }
        if (filter != null) {
            source = source.filter(filter);
        }
        List<PositionedColor> points = source.sample(renderingInstructions, true).map(alterer).collect(Collectors.toList());
        if (!CollectionUtil.isEmpty(points)) {
            fullRendering.addAll(points);
        }
    }

    /**
     * The point of the data set nearest to the line from {@code firstvertex} along {@code axis}, between
     * {@code minx} and {@code maxx} along the line and no farther than {@code f} from it.
     */
    @Override
    public PositionedColor createFeature(Point3dExt firstvertex, Vector3Ext axis, double minx, double maxx, float f,
            boolean flip2, int minlevel, int maxlevel, Entity feature, boolean hideBoundary, List<SceneElement> target,
            Filter filter, List<SceneElement> lc, Predicate<PositionedColor> outputPredicate) {
        DataNode2 root = root();
        if (root == null || firstvertex == null || axis == null || axis.length() == 0) {
            return null;
        }
        Predicate<PositionedColor> accepted = SelectionFilter.combinePredicates(target, lc, filter, outputPredicate, null);
        if (accepted == SelectionFilter.MATCH_NONE) {
            return null;
        }
        Vector3Ext direction = new Vector3Ext(axis);
        direction.normalize();
        if (flip2) {
            direction.negate();
        }
        PositionedColor best = null;
        double bestDistance = f;
        for (PositionedColor point : (Iterable<PositionedColor>) () -> root.iterator()) {
            if (accepted != null && !accepted.test(point)) {
                continue;
            }
            double dx = point.getX() - firstvertex.x;
            double dy = point.getY() - firstvertex.y;
            double dz = point.getZ() - firstvertex.z;
            double along = dx * direction.x + dy * direction.y + dz * direction.z;
            if (along < minx || along > maxx) {
                continue;
            }
            double ox = dx - along * direction.x;
            double oy = dy - along * direction.y;
            double oz = dz - along * direction.z;
            double distance = Math.sqrt(ox * ox + oy * oy + oz * oz);
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = point;
            }
        }
        return best;
    }
}
