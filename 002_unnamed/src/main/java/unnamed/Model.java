package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import geometry.Point3dExt;
import geometry.Transform;
import geometry.Vector3dExt;
import org.apache.commons.io.FilenameUtils;
import org.jogamp.java3d.utils.geometry.Sphere;

public class Model 
{
	/** The most models the views keep loaded at once (a setting). */
	public static int limit = 50;

	/** Current model file */
	private File file;

	/** Model name (without extension) */
	private String name;
	
	/** Properties inside model file */
	private PropertyMap node;
	public PropertyMap getNode() {
		return node;
	}

	private Point3dExt position = null;
	private Vector3dExt orientation = null;
	private Double angle = 0.;

	/** Separator, property marker and error message texts */
	private static final String[] TEXTS;

	static
	{
		String[] texts = new String[3];
		decode("", '\u0002', 4, texts, 0);
		TEXTS = texts;
	}

	/**
	 * Decodes packed texts into out, starting at count; each text after the first
	 * is led by its length. Returns the new count
	 */
	private static int decode(String packed, int firstLength, int key, String[] out, int count)
	{
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
			}
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
			{
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index)
	{
		switch (index % 7)
		{
			case 0: return 31;
			case 1: return 32;
			case 2: return 1;
			case 3: return 83;
			case 4: return 82;
			case 5: return 32;
			default: return 51;
		}
	}
	
	/** 
	 * Creates a model for the given file
	 * and reads its properties
	 */
	public Model(File file)
	{
		this.file = file;
		this.setName(FilenameUtils.removeExtension(file.getName()).toUpperCase());
		node = new PropertyMap();
		setPosition(new Point3dExt(0D, 0D, 0D));
		setOrientation(new Vector3dExt(0D, 0D, 0D));
		setAngle(0D);
		readFile();
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public Point3dExt getPosition() {
		return position;
	}

	public void setPosition(Point3dExt position) {
		this.position = position;
	}

	public Vector3dExt getOrientation() {
		return orientation;
	}

	public void setOrientation(Vector3dExt orientation) {
		this.orientation = orientation;
	}

	public void setCoordinates(double x, double y, double z) {
		orientation.x = x;
		orientation.y = y;
		orientation.z = z;
	}

	/** Radians */
	public Double getAngle() {
		return angle;
	}

	/** Radians */
	public void setAngle(Double angle) {
		this.angle = angle;
	}

	public Double getAngleDegrees() {
		return 180D * (angle / Math.PI);
	}

	public void setAngleDegrees(Double angleDegrees) {
		this.angle = Math.PI * angleDegrees / 180D;
	}

	/**
	 * Loads file program properties; errors are logged
	 */
	private void readFile()
	{
		FileReader fr = null;
		BufferedReader br = null;
		
		try
		{
			String record, key, value;
			String p[];
			
			fr = new FileReader(file);
			br = new BufferedReader(fr);
	
			while ((record=br.readLine()) != null)
			{
				if (record.contains(TEXTS[1]))
				{
					p = record.split(TEXTS[0]);
					

					value = "";
					key = p[0].trim();
		
					if (p.length>1) 
						value = p[1].trim();
					
					node.put(key, value);
				}
			}
			
			br.close();
			br = null;
			
			fr.close();
			fr = null;
			
		} catch(Exception e) {
			
			Log.logger.error(TEXTS[2] + e);
			Log.logger.error(Log.getStackTrace(e));
		}
	}
	
	public static Transform scene = new Transform(); 
	public static Sphere sphere = new Sphere();
}
