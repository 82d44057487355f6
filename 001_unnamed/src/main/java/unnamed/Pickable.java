package unnamed;

import geometry.Matrix4dExt;

import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

public interface Pickable extends ToDoubleFunction<BaseNode2>, Predicate<BaseNode2> {
	static BoundingMode defaultMode() {
		return BoundingMode.HYBRID;
	}

	BoundingMode getMode();

	DoubleHolder accumulator = new DoubleHolder(0.0);
	final double tolerance = 1/10d;
	final double minStep = 5/100d;
	final double maxStep = 5/100d;
	final double threshold = 0.7999999999999999;
	final boolean debugEnabled = false;
	final boolean dirty = false;
	final double maxScale = 11/10d;

	static double getAccumulated() {
		return accumulator.getValue();
	}

	static void accumulate(double value) {
		accumulator.setValue(value);
	}

	WeightedCandidate evaluate(BaseNode2 in);

	/**
	* True if evaluate returns a result for the node.
	*/
	@Override
	default boolean test(BaseNode2 node) {
		return evaluate(node)!=null;
	}

	/**
	* Creates a SilhouetteCuller for an orthographic context, otherwise a ViewDependentSelector whose base is scaled
	* by the frustum's pixel size; returns null if the context has no frustum for the surface.
	*/
	static Pickable create(Projector3 surface, Context context,
												 IntRange detail, double base, BoundingMode defaultMode) {
		if(context.getProjection()== Projection4.ORTHOGRAPHIC)
			return new SilhouetteCuller(surface,context, defaultMode);

		PerspectiveFrustum frustum = context.createFrustum(surface);
		if(frustum==null) {
			return null;
		}
		double pixelSize = frustum.getPixelSize(context.getWidth());
		base *= pixelSize;
		return new ViewDependentSelector(frustum, surface,
			base, detail, defaultMode, m -> m.containsPart(context));
	}

	void setEnabled(boolean enabled);

	boolean isEnabled();

	Pickable withTransform(Projector3 view, Matrix4dExt model);

	Projector3 getSurface();

	Pickable withCamera(IntRange height, BoundingMode mode);
}
