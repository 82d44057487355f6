/*
 * Wraps one Java 3D light chosen by a type code and built in configure, which then applies
 * position, direction, colour and influence bounds through the setters. Each setter returns
 * without effect until configure has created a light. The setters that cast the light branch on
 * the same type code, and on whether Painter.getCounters() returns null.
 */
package unnamed;

import geometry.Color3f2;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3fExt;

import org.jogamp.java3d.AmbientLight;
import org.jogamp.java3d.BoundingSphere;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.java3d.Light;
import org.jogamp.java3d.PointLight;

public class LightSource {
	/**
	 * Type codes accepted by configure; any other value, including the initial 0, leaves the light
	 * null.
	 */
	public static final int TYPE_AMBIENT = 1;
	public static final int TYPE_DIRECTIONAL = 2;
	public static final int TYPE_POINT = 3;
	private String name = "";
	private Light light = null;
	private int type = 0;
	private boolean active = false;	
	/**
	 * Stays -1 until setSlot assigns an index.
	 */
	private int slot = -1;
	private Point3fExt position = null;
	
	public int getSlot(){
		return this.slot;
	}
	public void setSlot(int index){
		this.slot = index;
	}
	public String getName(){
		return this.name;
	}
	public Light getLight(){
		return this.light;
	}	
	public LightSource(){
		this.light = null;
	}
	/**
	 * With non-null counters each case builds its own light and breaks. With null counters,
	 * ambient and directional fall through, so the light ends up as a PointLight, and the point
	 * case returns before position, direction, colour and radius are applied.
	 */
	public void configure(String name,int type,Color3f2 color, Point3fExt position,Vector3fExt direction,double radius){
		PaletteCounter[] paletteCounters =Painter.getCounters();
		this.name = name;
		// Cleared first so that an unknown type code keeps no light from an earlier call.
		this.light = null;
		this.type = type;
		switch(this.type){
		case TYPE_AMBIENT:
			this.light = new AmbientLight();
			// Capability bits let the light be read or changed once it is live; the directional
			// and point cases add two more bits to these four.
			this.light.setCapability(14);
			this.light.setCapability(15);
			this.light.setCapability(16);
			this.light.setCapability(17);
			if ( paletteCounters != null ) break;
		case TYPE_DIRECTIONAL:
			this.light = new DirectionalLight();
			this.light.setCapability(18);
			this.light.setCapability(19);
			this.light.setCapability(14);
			this.light.setCapability(15);
			this.light.setCapability(16);
			this.light.setCapability(17);
			if ( paletteCounters != null ) break;
		case TYPE_POINT:
			this.light = new PointLight();
			this.light.setCapability(18);
			this.light.setCapability(19);
			this.light.setCapability(14);
			this.light.setCapability(15);
			this.light.setCapability(16);
			this.light.setCapability(17);
			if ( paletteCounters == null ) return;
			break;		
		default:
			return;
		}
		// Reached only after a case breaks; the setters skip a null position, direction or colour.
		this.setPosition2(position);
		this.setDirection2(direction);
		this.setColor(color);
		this.setInfluenceRadius(radius);
	}
	/**
	 * Only a directional light gets a direction and point lights ignore it; an ambient type
	 * reaches the cast only when the counters are null.
	 */
	public void setDirection2(Vector3fExt direction){
		PaletteCounter[] paletteCounters =Painter.getCounters();
		if ( this.light == null) return;
		if ( direction == null) return;
		switch(this.type){
		case TYPE_AMBIENT:
			if ( paletteCounters != null ) return;
		case TYPE_DIRECTIONAL:
			((DirectionalLight) this.light).setDirection(direction);
			break;
		case TYPE_POINT:break;
		default:
			return;
		}
	}
	/**
	 * Only the point case sets a position; ambient and directional types fall through to it only
	 * when the counters are null, which is when configure built a PointLight.
	 */
	public void setPosition2(Point3fExt position){
		PaletteCounter[] paletteCounters =Painter.getCounters();
		if ( this.light == null) return;
		if ( position == null) return;
		switch(this.type){
		case TYPE_AMBIENT:
			if ( paletteCounters != null ) return;
		case TYPE_DIRECTIONAL:
			if ( paletteCounters != null ) return;
		case TYPE_POINT:
			((PointLight) this.light).setPosition(position);
			break;
		default:
			return;
		}
	}		
	public void setColor(Color3f2 color){
		if ( this.light == null) return;
		if ( color != null )this.light.setColor(color);
	}
	/**
	 * The sphere is centred at the origin, not at the light's position: with radius 5, only
	 * objects within 5 units of the origin are lit.
	 */
	public void setInfluenceRadius(double radius){
		if ( this.light == null) return;
		this.light.setInfluencingBounds(new BoundingSphere(new Point3dExt(0.0, 0.0, 0.0), radius));		
	}
	public void setLit(boolean lit){
		if ( this.light == null) return;
		this.light.setEnable(lit);
	}
	public boolean isLit(){
		if ( this.light == null) return false;
		return this.light.getEnable();
	}
	/**
	 * Kept apart from the light's own enable state, which setLit and isLit handle.
	 */
	public void setActive(boolean active){
		this.active = active;
	}
	public boolean isActive(){
		return this.active;
	}
}
