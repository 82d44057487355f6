/*
 * Abstract base for drawable nodes that are built from a file path. The constructor stores the
 * given path and takes the node name from it. Only when that file exists does it record the
 * parent's absolute path, with backslashes turned into forward slashes. Subclasses supply draw,
 * and a static String array is kept behind setDefaults and getDefaults.
 */
package unnamed;

import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Rotation2f;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.File;

public abstract class FileNode2
{
	private String path;
	private String parentPath;
	private String name;
	
	private static String[] defaults;

	static
	{
		if (getDefaults() != null)
			setDefaults(new String[2]);
	}

	public String getPath()
	{
		return path;
	}

	public String getParentPath()
	{
		return parentPath;
	}

	public String getName()
	{
		return name;
	}
	
	public FileNode2(String filePath)
	{
		String[] current = getDefaults();
		this.path = filePath;
		File f = new File(this.path);
		this.name = f.getName(); 
		
		// For a path that does not exist, parentPath stays null and getParentPath returns null.
		if (f != null && f.exists())
		{
			this.parentPath = f.getParentFile().getAbsolutePath();
			this.parentPath = this.parentPath.replace("\\", "/");
		}
		
		if (current != null)
			Diagnostics.setDefaults(new String[2]);
	}
	
	public abstract void draw(Graphics2D g, Point3fExt scaleFactor, Point3 position, Rotation2f rotation, float imageRatio, float offsetY, AffineTransform coordinateMapping, Point3dExt origin);

	public static void setDefaults(String[] defaults)
	{
		FileNode2.defaults = defaults;
	}

	public static String[] getDefaults()
	{
		return defaults;
	}

}
