package unnamed;

import geometry.Vector3Ext;

/**Pairs an element with a boolean flag*/
class ElementBinding {
	final Vector3Ext element;
	final boolean enabled;
	ElementBinding(Vector3Ext element, boolean enabled) { 
		this.element = element;
		this.enabled = enabled;
	}
	
	
}
