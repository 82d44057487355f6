/*
 * A Canvas3D whose constructors pass straight through, plus a static string array with a getter
 * and setter.
 */
package unnamed;

import java.awt.GraphicsConfiguration;

import org.jogamp.java3d.Canvas3D;

public class ShaderCanvas extends Canvas3D {

	private static String[] sharedNames;

	static {
		// Starts with a one-element array unless a value is already set.
		if (getSharedNames() == null) {
			setSharedNames(new String[1]);
		}
	}

	public ShaderCanvas(GraphicsConfiguration configuration) {
		super(configuration);
	}

	public ShaderCanvas(
		GraphicsConfiguration configuration,
		boolean               offScreen)
	{
		super(configuration, offScreen);
	}

	public static void setSharedNames(String[] sharedNames) {
		ShaderCanvas.sharedNames = sharedNames;
	}

	public static String[] getSharedNames() {
		return sharedNames;
	}



}
