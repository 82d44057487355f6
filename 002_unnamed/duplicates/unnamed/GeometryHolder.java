/*
 * Pairs a Java 3D Geometry with an ObjMaterial so both can be passed around together; each stays
 * null until its setter is called.
 */
package unnamed;

import org.jogamp.java3d.Geometry;

public class GeometryHolder {
	private Geometry geometry = null;
	private ObjMaterial appearance = null;
	public void setGeometry(Geometry geometry){
		this.geometry = geometry;
	}
	public Geometry getGeometry(){
		return this.geometry;
	}
	public void setAppearance(ObjMaterial appearance){
		this.appearance = appearance;
	}
	public ObjMaterial getAppearance(){
		return this.appearance;
	}
	private boolean selected = false;
}
