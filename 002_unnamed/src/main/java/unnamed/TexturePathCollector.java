/*
 * Texture visitor that records, for one fixed appearance, the file path of a file texture into a
 * caller-supplied map. Each Apply overload handles one texture kind: pixmap textures are only
 * logged as errors and add nothing, while file textures are logged at debug level and stored.
 * Because the map key is always the same appearance, a later file texture overwrites the path of
 * an earlier one.
 */
package unnamed;

import cadex.ModelData_Appearance;
import cadex.ModelData_FileTexture;
import cadex.ModelData_PixMapTexture;
import cadex.ModelData_TextureVisitor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

class TexturePathCollector extends ModelData_TextureVisitor {
	private ModelData_Appearance appearance;
	private Map<ModelData_Appearance, Path> pathsByAppearance;
	private static final String[] messages;

	static {
		// decode the packed, length-prefixed message literal
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = '8';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 6;
					break;
				case 1:
					mask = 114;
					break;
				case 2:
					mask = 21;
					break;
				case 3:
					mask = 115;
					break;
				case 4:
					mask = 75;
					break;
				case 5:
					mask = 50;
					break;
				default:
					mask = 31;
				}
				chars[i] = (char) (chars[i] ^ (87 ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		messages = decoded;
	}

	/**
	 * Both references are kept as given, so entries added here appear in the caller's map.
	 */
	public TexturePathCollector(ModelData_Appearance appearance, Map<ModelData_Appearance, Path> pathsByAppearance) {
		this.appearance = appearance;
		this.pathsByAppearance = pathsByAppearance;
	}

	@Override
	public void Apply(ModelData_PixMapTexture tex) {
		Log.logger.error(messages[0]);
	}

	@Override
	public void Apply(ModelData_FileTexture tex) {
		String source = tex.FilePath().toString();
		Log.logger.debug(messages[1] + source);
		Path path = Paths.get(source);
		// put replaces any path already stored for this appearance in the shared map.
		pathsByAppearance.put(appearance, path);
	}
}
