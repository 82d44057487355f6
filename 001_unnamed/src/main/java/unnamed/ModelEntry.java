package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.commons.io.FilenameUtils;
import org.jogamp.java3d.utils.geometry.Sphere;

import geometry.Point3dExt;
import geometry.Transform;
import geometry.Vector3Ext;

public class ModelEntry {
	public ConfigMap getProps() {
		return props;
	}

	private File file;
	private String name;
	private ConfigMap props;

	public static Transform settings;
	public static Sphere sphere;

	private Point3dExt position = null;

	private Vector3Ext rotation = null;
	private Double angle = 0d;

	public ModelEntry(File file) {
		this.file = file;
		this.setName(FilenameUtils.removeExtension(file.getName()).toUpperCase());
		props = new ConfigMap();
		setPosition(new Point3dExt(0d, 0d, 0d));
		setRotation(new Vector3Ext(0d, 0d, 0d));
		setAngle(0d);

		loadProperties();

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

	public Vector3Ext getRotation() {
		return rotation;
	}

	public void setRotation(Vector3Ext rotation) {
		this.rotation = rotation;
	}

	public void setRotationXyz(double x, double y, double z) {
		this.rotation.x = x;
		this.rotation.y = y;
		this.rotation.z = z;
	}

	public Double getAngle() {
		return angle;
	}

	public void setAngle(Double angle) {
		this.angle = angle;
	}

	public Double getAngleDegrees() {
		return (180 * (this.angle / Math.PI));
	}

	public void setAngleDegrees(Double angle) {
		this.angle = (angle * Math.PI / 180);
	}

	private void loadProperties() {

		FileReader fr = null;
		BufferedReader br = null;
		String line = "";
		String[] kv = null;

		try {
			fr = new FileReader(this.file);

			br = new BufferedReader(fr);

			while ((line = br.readLine()) != null) {
				if (line.contains(strings[1])) {
					kv = line.split(strings[0]);
					String k = "";
					String v = "";

					k = kv[0].trim();
					if (kv.length > 1)
						v = kv[1].trim();
					this.props.put(k, v);

				}
			}

			br.close();
			br = null;
			fr.close();
			fr = null;

		} catch (Exception e) {
			Logs.logger.error(strings[2] + e);
			Logs.logger.error(Logs.getStackTrace(e));
			return;
		}
	}

	private static final String[] strings;

	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0002';
		int pos = -1;

		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			int key = 39;
			// chunks of at most one character are decoded before the bounds check
			boolean checkBounds = chars.length > 1;
			while (!checkBounds || index < chars.length) {
				checkBounds = true;
				int mask;
				switch (index % 7) {
					case 0:
						mask = 29;
						break;
					case 1:
						mask = 124;
						break;
					case 2:
						mask = 60;
						break;
					case 3:
						mask = 125;
						break;
					case 4:
						mask = 19;
						break;
					case 5:
						mask = 105;
						break;
					default:
						mask = 71;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}

			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}

			strings = decoded;
			settings = new Transform();
			sphere = new Sphere();
			break;
		}
	}

}
