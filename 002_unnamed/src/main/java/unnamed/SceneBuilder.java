/*
 * Keeps a spatial tree of data sources under one root node and answers queries against it. Each
 * root is made through createNode, which records it in nodeMap. The root's box comes from the
 * objects' boxes, limited through Spatial.limit with the weight. The root is replaced whole when
 * the object set is reset or an added object falls outside it. findCandidates sizes its search
 * with estimateLimit, adds the active item's visible parts, then walks the tree with a
 * BoundsPredicate. query walks the tree along a ray, and attachShapes draws the recorded node
 * boxes with Java 3D.
 */
package unnamed;

import annotations.NonNull;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

import geometry.Matrix4dExt;
import geometry.Vector3dExt;

public class SceneBuilder implements Spatial {

	/**
	 * Cost budget that findCandidates hands to estimateLimit to pick how deep the range search may
	 * go.
	 */
	public static int maxSearch = 100_000;
	/** The number of objects a node of the spatial index holds before it splits (a setting). */
	public static int maxItems = SpatialNode.CAPACITY;
	public static final double maxWeight = 2d;
	public static final int batchSize = 1000;
	public static final double unitWeight = 1d;

	/**
	 * Passed to Spatial.limit whenever a root box is derived, and reported through getWeight.
	 */
	private double weight = 1d;
	private SpatialNode root;                // Node forming the root of the tree
	private Material3 context;		// Context of the root

	@Override
	public double getWeight() {
		return this.weight;
	}

	/**
	 * Every node made by createNode is put here with the value 0; attachShapes iterates these
	 * keys, so the map is concurrent to allow adding while iterating.
	 */
	private Map<Node4, Integer> nodeMap = new ConcurrentHashMap<>();

	@NonNull private final Function<BoundingBox2, Node4> nodeFactory = SpatialNode.factory();

	/**
	 * When Spatial.limit yields null the root stays null; findCandidates then returns null, and
	 * the first addItem creates a root.
	 */
	public SceneBuilder( BoundingBox2 initialBounds, double worldWeight, Material3 modelContext ) {
		this.weight = worldWeight;
		this.context = modelContext;
		BoundingBox2 initialBox = Spatial.limit(initialBounds, weight);
		if ( initialBox != null )
			setRoot( createNode(initialBox));
	}

	public SceneBuilder( List<DataSource> inputList, double worldWeight, Material3 modelContext ) {
		this.weight = worldWeight;
		this.context = modelContext;
		setItems(inputList, true);
	}

	@Override
	public Node4 createNode( BoundingBox2 nodeBounds ) {
		Node4 node = nodeFactory.apply(nodeBounds);
		node.setBuilder(this);
		nodeMap.put(node, 0);
		return node;
	}

	/**
	 * Makes the index anew for the given objects: the root takes the box around their boxes (limited by the
	 * weight); with rebuild the objects are then placed.
	 */
	public void setItems( List<DataSource> inputList, boolean rebuild ) {
		BoundingBox2 box = new BoundingBox2();
		if ( inputList != null )
			for ( DataSource source : inputList )
				if ( BoundingBox2.isValid(source.getPrimarySource()))
					box.include(source.getPrimarySource());
		// Falls back to the unlimited box when limiting yields null. setRoot already rebuilds the
		// empty root, so the rebuild flag only concerns the tree after insertion.
		BoundingBox2 limited = Spatial.limit(box, weight);
		setRoot( createNode( limited != null ? limited : box ));
		// Sources with an invalid box still get inserted even though they did not widen the root
		// box.
		if ( inputList != null )
			for ( DataSource source : inputList )
				root.insert(source);
		if ( rebuild )
			root.rebuild();
	}

	/**
	 * Places the object in the index. An object outside the root's box makes the root grow to hold it (the
	 * objects are then placed anew); with rebuild the tree is made anew at once.
	 */
	public void addItem( Item5 item, boolean rebuild ) {
		if ( item == null ) return;
		BoundingBox2 box = item.getPrimarySource();
		synchronized( this ) {
			// The lock covers the check-and-replace of root, so two callers cannot both grow the
			// tree from the same old root.
			if ( root == null ) {
				setRoot( createNode( BoundingBox2.isValid(box) ? new BoundingBox2(box) : new BoundingBox2()));
			} else if ( BoundingBox2.isValid(box) && !holds(root.getBounds(), box) ) {
				List<Object> items = new ArrayList<>();
				root.traverse( node -> node.forEachItem( items::add ));
				BoundingBox2 grown = new BoundingBox2(root.getBounds()).include(box);
				root.reset();
				setRoot( createNode( grown ));
				for ( Object old : items )
					if ( old instanceof DataSource )
						root.insert((DataSource) old);
			}
			root.insert(item);
			if ( rebuild )
				root.rebuild();
		}
	}

	/**
	 * Containment is inclusive on all six faces, so an item touching the root's boundary does not
	 * make the root grow.
	 */
	private static boolean holds( BoundingBox2 outer, BoundingBox2 inner ) {
		geometry.Point3dExt omin = outer.getMin(), omax = outer.getMax(), imin = inner.getMin(), imax = inner.getMax();
		return imin.x >= omin.x && imin.y >= omin.y && imin.z >= omin.z
				&& imax.x <= omax.x && imax.y <= omax.y && imax.z <= omax.z;
	}

	/**
	 * Needs an existing root. The nested addItem calls lock this same monitor again, which Java
	 * allows because monitors are reentrant; each call rebuilds the tree.
	 */
	public void addItems(Collection<Item5> initialItems ) {
		synchronized( this) {
			root.reset();
			for (Item5 item : initialItems)
				addItem(item, true);
		}
	}

	/**
	 * Finds the items visible to the given picker.
	 *
	 * @param picker Source of the view to search
	 * @return All candidate items
	 */
	public Pair<Set<Item5>, Set<Item5>[]> findCandidates( Listenable picker ) {
		// A null result, rather than an empty pair, means no search was possible.
		if ( root == null || picker == null || picker.getPicker() == null ) return null;
		final CameraView view = picker.getPicker().forContext(context);
		Set<Item5>[] candidates = new HashSet[1024];
		Set<Item5> visibleItems = new HashSet<>();
		int candidateSize = 0;
		// Evaluated before any collection, so the depth limit depends only on the costs of the
		// objects stored in the tree.
		int availableSlots = estimateLimit(maxSearch);
		List<Item5> activeItems = new ArrayList<>();
		Item5 active = Registry2.getActive();
		// Only an active item whose material is this builder's context contributes. With an
		// analysis, its visible sub-items are used; otherwise the item itself is used if visible.
		if ( active != null && active.getMaterial() == context ) {
			Analysis2 analysis = active.getAnalysis();
			if ( analysis instanceof Analysis2)
				analysis.visitItems(r -> {
					if ( r.isVisibleTo(picker)) activeItems.add(r);
				});
			else
				if ( active.isVisibleTo(picker))
					activeItems.add(active);
		}
		if ( !CollectionUtil.isEmpty(activeItems)) {
			for (Item5 m : activeItems) {
				candidateSize = SpatialNode.collectNode(m, true, view, candidates, visibleItems, candidateSize);
			}
		}
		// The range search then adds to the same candidates array and visible set that the active
		// items already filled.
		return collectRange(view, new BoundsPredicate(this, picker), availableSlots, candidates, visibleItems);
	}

	/**
	 * Collect visible items within the given filter and bounds, up to the given limit
	 *
	 * @param cameraView Eye view
	 * @param predicate Filtering logic
	 * @param limit Limit passed to the tree search
	 * @param itemCandidates Array collecting candidate items
	 * @param geometryCandidates Set collecting visible items
	 * @return Query results
	 */
	public Pair<Set<Item5>, Set<Item5>[]> collectRange( CameraView cameraView, Predicate<DataSource> predicate, int limit,
	                                                        @NonNull Set<Item5>[] itemCandidates, @NonNull Set<Item5> geometryCandidates) {
		// Starts at depth 0; the returned pair wraps the caller's own collections, filled in
		// place, with the visible set first.
		root.collectMatching( cameraView, predicate, itemCandidates, geometryCandidates, limit, 0 );
		return new Pair<>( geometryCandidates, itemCandidates );
	}

	/**
	 * Walks the tree level by level, summing item costs per level. It returns the weight of the
	 * deepest level whose running total stays within count. Example: count 100 with level costs
	 * 40, 50, 20 gives totals 40 and 90, then 110 fails, so level 1's weight is returned. If the
	 * root level alone exceeds count, the result stays Integer.MIN_VALUE.
	 */
	public int estimateLimit( int count ) {
		if ( root == null ) return Integer.MAX_VALUE;
		BooleanHolder complete = new BooleanHolder(false);
		List<Node4> stack = new ArrayList<>();
		stack.add(root);
		int result = Integer.MIN_VALUE;
		Counter cc = new Counter(0);
		do {
			// Running out of levels ends the walk with the last fully counted level's weight.
			if ( CollectionUtil.isEmpty(stack)) {
				complete.set(true);
				break;
			}
			int nodeWeight = stack.get(0).getWeight();
			Counter childCount = new Counter(0);
			for ( Node4 node : stack ) {
				// The shared flag also stops the per-node and per-item loops as soon as the budget
				// is passed mid-level.
				if ( complete.get())
					break;
				node.forEachItem(leaf -> {
					if ( !complete.get() ) {
						if ( leaf instanceof Item5) {
							Item5 report = (Item5) leaf;
							childCount.add(report.getCost());
							if ( cc.get() + childCount.get() > count )
								complete.set(true);
						}
					}
				});
			}
			if ( complete.get())
				break;
			cc.add(childCount.get());
			// The weight is read from the first node of the level, so all nodes on one level are
			// taken to share it.
			result = nodeWeight;
			List<Node4> children = new ArrayList<>();
			for ( Node4 tree : stack )
				tree.forEachChild( st -> {
					if ( st != null )
						children.add( st );
				});
			stack = children;
		} while ( true );
		return result;
	}

	/**
	 * Needs a non-null root. The sub-view is cut around the x, y position for this builder's
	 * context before the tree collects within it.
	 */
	public List<PickContext> queryWindow(int x, int y, Listenable picker, CameraView window, Predicate<DataSource> filter, double mouseScale, int windowSize, Matrix4dExt distanceScaler, boolean sortGuides) {
		final CameraView pickView = window.createSubView( x, y, context, mouseScale );
		return root.collectWindow(pickView, null, filter, windowSize, distanceScaler, sortGuides);
	}

	public void attachShapes( Group group ) {
		Iterator<Map.Entry<Node4, Integer>> nodes = nodeMap.entrySet().iterator();
		while (nodes.hasNext()) {
			Map.Entry<Node4, Integer> entry = nodes.next();
			Node4 node = entry.getKey();
			BoundingBox2 box = node.getBoundary();
			// Each visible node with a valid box gets a unit red shape, moved to the box centre
			// and scaled by its three sizes so it covers the box.
			if ( BoundingBox2.isValid( box) && node.isVisible()) {
				Appearance appearance = new org.jogamp.java3d.Appearance();
				Shape3D shape = new Shape3D();
				Nodes.attachGeometries( shape, redGeometry );
				shape.setAppearance( appearance );
				Transform3D transform3D = new Transform3D();
				transform3D.setTranslation(new Vector3dExt(box.getCenter()));
				transform3D.setScale(new Vector3dExt(box.getSizeX(), box.getSizeY(), box.getSizeZ()));
				TransformGroup transformGroup = new TransformGroup();
				transformGroup.setTransform(transform3D);
				transformGroup.addChild(shape);
				BranchGroup branchGroup = new BranchGroup();
				// ALLOW_DETACH lets each box's branch be removed from the scene graph again on its
				// own.
				branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
				branchGroup.addChild( transformGroup);
				group.addChild(branchGroup);
			}
		}
	}

	private static final List<org.jogamp.java3d.Geometry> whiteGeometry, redGeometry;
	static {
		whiteGeometry = Nodes.createGeometry(1.0, Color.WHITE);
		redGeometry = Nodes.createGeometry(1.0, Color.RED);
	}

	@Override
	public Node4 getRoot() {
		return root;
	}

	@Override
	public Node4 setRoot( Node4 newRoot) {
		// A node of another type is refused with null and leaves the current root in place.
		if ( !(newRoot instanceof SpatialNode))
			return null;
		root = (SpatialNode)newRoot;
		// Clearing the parent and setting depth 0 make the new node a tree top before it is
		// rebuilt.
		root.setParent( (Node4)null );
		root.setDepth( (byte) 0);
		root.rebuild();
		return root;
	}

	@Override
	public Material3 getContext() {
		return context;
	}

	@Override
	public void setContext(Material3 context) {
		this.context = context;
	}

	/**
	 * The objects whose boxes the ray from origin along direction meets, each once, that pass the filter when one
	 * is given. Objects of nodes whose box the ray misses are left out.
	 */
	public List<DataSource> query( geometry.Point3dExt origin, Vector3dExt direction, Predicate<DataSource> filter ) {
		List<DataSource> found = new ArrayList<>();
		if ( root == null || origin == null || direction == null ) return found;
		// The reciprocal direction feeds the ray-box tests; a zero component gives infinity in
		// Java double division instead of throwing.
		Vector3dExt inverse = new Vector3dExt(1.0 / direction.x, 1.0 / direction.y, 1.0 / direction.z);
		Set<Object> seen = new HashSet<>();
		root.traverse( (Node4 node) -> {
			// Nodes without bounds are not pruned; their items are still tested one by one.
			if ( node.getBounds() != null && !node.getBounds().intersectsRay(origin, direction, inverse) ) return;
			node.forEachItem( item -> {
				// Marking the object seen before the box and filter checks means an object stored
				// in several nodes is tested and added at most once.
				if ( item instanceof DataSource source && seen.add(source)
						&& BoundingBox2.isValid(source.getPrimarySource())
						&& source.getPrimarySource().intersectsRay(origin, direction, inverse)
						&& ( filter == null || filter.test(source) ))
					found.add(source);
			});
		});
		return found;
	}
}
