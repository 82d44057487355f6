package unnamed;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import geometry.Point2iExt;

public class RotationAdjuster {
	
	public String name = null, label = null, tag = null;
	public String inputPath = null, stamp = null;
	public String comment = null, outputPath = null, extra = null;

	public CursorOverlay start = null, end = null;
	public Point2iExt startSize = null, endSize = null;
	public boolean enabled = false;
	public String getName() { return name; }
	
	public String getBaseName() { 
		if (this.name == null) return "";
		String result = this.name.replace("", "");
		if (!result.contains("")) return result;
		return result.substring(result.lastIndexOf("") + 1);
	}
	public String getLabel() { return this.label; }
	public String getTag() { return this.tag; }
	
	public String getInputPath() { return this.inputPath; }	
	public String getStamp() { return this.stamp; }
	
	public String getComment() { return this.comment; }	
	public String getOutputPath() { return this.outputPath; }	
	public String getExtra() { return this.extra; }	
	public boolean isEnabled() {
		return this.enabled;		
	}
	
	public String describeMode() {
		if (this.enabled) return strings[12];
		return strings[1];		
	}
	
	public void setStart(CursorOverlay value) {
		this.start = value;
	}

	public void setEnd(CursorOverlay value) {
		this.end = value;
	}

	public void writeAdjusted(boolean debug) {
		Path currentPath = Paths.get(this.inputPath);
		Entity destination = new Entity(currentPath, null, true);
		double rotation;
		{
			rotation = computeRotationScaled(this.start, this.end, new Dimension(this.startSize.x, this.startSize.y), new Dimension(this.endSize.x, this.endSize.y));
		}
		destination.setRotation(rotation, debug);
	}

	public static double computeRotation(CursorOverlay first, CursorOverlay second) {
		return computeRotationScaled(first, second, first.getImageSize(), second.getImageSize());
	}
	
	public static double computeRotationScaled(CursorOverlay first, CursorOverlay second, Dimension firstSize, Dimension secondSize) {
		Point2 firstOrigin = first.getOrigin();
		Point2 secondOrigin = second.getOrigin();
		return 2 * Math.PI * (secondOrigin.x / secondSize.width - firstOrigin.x / firstSize.width);
	}

	public void adjustFile() {
		Log.logger.info(strings[9] + this.outputPath);
		final File currentFile = new File(this.inputPath);
		if (!currentFile.exists()) {
			Log.logger.error(strings[7] + this.inputPath);
			return;
		}
		
		final Entity currentEntity = new Entity(Paths.get(this.inputPath), null, true);
		final Path path = currentEntity.getPath();
		if (!path.toFile().exists()) {
			Log.logger.error(strings[18] + this.inputPath);
			return;
		}

		File file = new File(this.outputPath);
		if (!file.exists()) {
			Log.logger.error(strings[6] + this.outputPath);
			return;
		}
		final Point2 firstOrigin = this.start.getOrigin();
		if (firstOrigin == null) {
			Log.logger.error(strings[2] + this.inputPath);
			return;
		}
		final Point2 secondOrigin = this.end.getOrigin();
		if (secondOrigin == null) {
			Log.logger.error(strings[15] + this.outputPath);
			return;
		}
			
		if (this.startSize == null) {
			Log.logger.error(strings[20] + this.inputPath);
			return;
		}
		if (this.endSize == null) {
			Log.logger.error(strings[17] + this.outputPath);
			return;
		}
		final double angle = 2 * Math.PI * (secondOrigin.x / this.endSize.x - firstOrigin.x / this.startSize.x);
		if (angle == 0) {
			Log.logger.warn(strings[0] + this.outputPath);
			return;
		}
		String[] contents;
		ArrayList<String> changedLines;		
		{		
			changedLines = new ArrayList<String>();
			try (final FileReader input = new FileReader(this.outputPath)) {
				try (final BufferedReader buffer = new BufferedReader(input)) {
					String line;
					while ((line = buffer.readLine()) != null) {
						changedLines.add(line);
					}
					int position = 0; {
						int angleIndex = -1;
						int rotationIndex = -1;
						for (String l: changedLines) {
							contents = l.split(strings[24]);
							if (contents.length > 1) {
								String key = contents[0];
								if (key.equals(strings[11])) {
									changedLines.set(position, strings[25] + (-currentEntity.getFirstPoint().x)+" "+currentEntity.getFirstPoint().z+" "+currentEntity.getFirstPoint().y);
								} else if (key.equals(strings[16])) {
									changedLines.set(position, strings[19] + (-currentEntity.getSecondPoint().x)+" "+currentEntity.getSecondPoint().z+" "+currentEntity.getSecondPoint().y);
								} else if (key.equals(strings[13])) {
									changedLines.set(position, strings[23] + (-currentEntity.getThirdPoint().x)+" "+currentEntity.getThirdPoint().z+" "+currentEntity.getThirdPoint().y);
								} else if (key.equals(strings[3])) {
									changedLines.set(position, strings[21] + (-currentEntity.getFourthPoint().x)+" "+currentEntity.getFourthPoint().z+" "+currentEntity.getFourthPoint().y);
								} else if (key.equals(strings[14])) {
									angleIndex = position;
								} else if (key.equals(strings[5])) {
									rotationIndex = position;
								}
							}
							position++;								
						}
							
						if (angleIndex != -1) {
							changedLines.set(angleIndex, strings[8] + angle);
						} else if (rotationIndex != -1) {
							// the angle line is inserted in front of the rotation line
							changedLines.add(rotationIndex, strings[8] + angle);
						} else {
							changedLines.add(strings[10] + angle);										
						}
					}
				} 
			} catch (Exception e) {
				Log.logger.error(strings[4] + Log.format(e));
			}
		}
		try (FileWriter writer = new FileWriter(this.outputPath)) {
			PrintWriter out = new PrintWriter(writer);
			if (out != null) {
				for (String line: changedLines) {
					out.println(line);
				}
				out.close();
			}							
		} catch (IOException e) {
			Log.logger.error(strings[22] + Log.format(e));								
		}
	}
	private static final String[] strings;
	// Decodes the string table: each part is XORed with a key and a mask cycling over seven values
	static {
		String[] result = new String[26];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '>';
		int index = -1;
		outer:
		while (true) {
			int key = 74;
			index++;
			String part = data.substring(index, index + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int pos = 0;
				do {
					int mask;
					switch (pos % 7) {
					case 0:
						mask = 87;
						break;
					case 1:
						mask = 14;
						break;
					case 2:
						mask = 26;
						break;
					case 3:
						mask = 8;
						break;
					case 4:
						mask = 2;
						break;
					case 5:
						mask = 103;
						break;
					default:
						mask = 78;
						break;
					}
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
					pos++;
				} while (pos < chars.length);
				String decoded = new String(chars).intern();
				switch (stage) {
				case 0:
					result[count++] = decoded;
					if ((index += partLength) < dataLength) {
						partLength = data.charAt(index);
						break;
					}
					break outer;
				default:
					result[count++] = decoded;
					if ((index += partLength) < dataLength) {
						partLength = data.charAt(index);
						continue outer;
					}
					data = "";
					dataLength = data.length();
					partLength = '\u0002';
					index = -1;
					break;
				}
				key = 94;
				index++;
				part = data.substring(index, index + partLength);
				stage = 0;
			}
		}
		strings = result;
	}
}
