package unnamed;

import java.awt.Component;

/**
 * Class for translation stuff
 * 
 */
public class TranslateTool extends Tool {
	
	public TranslateTool(EventSource parent) {
		super(TransformMode.TRANSLATE, parent);
		
		// Add singular handler for marker
		addHandler(new SphereMarkerNode(this));
	}
	
	
	/**
	 * Method for creating an input component associated with this tool
	 * 
	 * @return		The input component for the tool
	 */
	@Override
	protected Component createComponent() {
		// Return null as there's no component
		return null;
	}
	

	
}
