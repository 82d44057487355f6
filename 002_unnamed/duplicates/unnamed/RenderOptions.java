/*
 * Carries per-render settings: a mode, a context cell, an optional plane matrix and a deprecated
 * property map. The mode, context and feature setters return this so calls can be chained, while
 * setPlane returns nothing.
 */
package unnamed;

import geometry.Matrix4dExt;

public class RenderOptions {

	@Deprecated
	protected PropertyMap feature;
	protected Element2 mode;
	protected Cell context;

	public RenderOptions() {
		super();
	}

	/**
	 * Starts as null. Selection.start clears it again for each new measurement, and Selection.draw
	 * draws nothing while it is null.
	 */
	private Matrix4dExt plane = null;

	public Matrix4dExt getPlane() {
		return plane;
	}

	public void setPlane(Matrix4dExt plane) {
		this.plane = plane;
	}

	public Element2 getMode() {
		return mode;
	}

	public RenderOptions setMode(Element2 mode) {
		this.mode = mode;
		return this;
	}

	public Cell getContext() {
		return context;
	}

	public RenderOptions setContext(Cell context) {
		this.context = context;
		return this;
	}

	@Deprecated
	public PropertyMap getFeature() {
		return feature;
	}

	@Deprecated
	public RenderOptions setFeature(PropertyMap feature) {
		this.feature = feature;
		return this;
	}

	/**
	 * Returns null instead of failing when no feature map is set. getIntProperty falls back to
	 * defValue in the same case.
	 */
	@Deprecated
	public Object getProperty(String keyName) {
		return feature != null ? feature.get(keyName) : null;
	}

	@Deprecated
	public int getIntProperty(String keyName, int defValue) {
		return feature != null ? feature.getInt(keyName, defValue) : defValue;
	}

}
