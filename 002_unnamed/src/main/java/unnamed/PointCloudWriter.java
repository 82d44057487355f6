package unnamed;

import annotations.NonNull;

import geometry.Point3dExt;
import geometry.Tuple;
import geometry.Vector3fExt;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import javafx.util.Pair;

public class PointCloudWriter
{
	private List<Item> points;
	
	private Path outputPath, tempPath;
	private BufferedWriter writer;
	private FileFormat2 format;
	private long count;
	private double scale, jitter;
	private Random random;
	private Predicate<Item> filter;
	
	private boolean flipColor = false;
	private List<Pair<Tuple, Double>> lights;
	
	private static final String[] STRINGS;
	
	static
	{
		// decode the class's string table
		String[] decoded = new String[7];
		int index = 0;
		String blob = "";
		int key = 36;
		for (int pass = 0; pass < 2; pass++)
		{
			int length = '\u0004';
			int pos = 0;
			while (true)
			{
				char[] chars = blob.substring(pos, pos + length).toCharArray();
				for (int j = 0; j < chars.length; j++)
				{
					int mask;
					switch (j % 7)
					{
						case 0:
							mask = 60;
							break;
						case 1:
							mask = 31;
							break;
						case 2:
							mask = 50;
							break;
						case 3:
							mask = 63;
							break;
						case 4:
							mask = 103;
							break;
						case 5:
							mask = 10;
							break;
						default:
							mask = 116;
							break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
				}
				decoded[index++] = new String(chars).intern();
				pos += length;
				if (pos >= blob.length())
					break;
				length = blob.charAt(pos);
				pos++;
			}
			blob = "";
			key = 1;
		}
		STRINGS = decoded;
	}
	
	/**
	 * The points kept in memory when no file writer is available.
	 */
	public List<Item> getPoints()
	{
		return points;
	}
	public Path getOutputPath()
	{
		return outputPath;
	}
	public double getScale()
	{
		return scale;
	}
	public double getJitter()
	{
		return jitter;
	}
	public Random getRandom()
	{
		return random;
	}
	
	public void setFilter(Predicate<Item> filter)
	{
		this.filter = filter;
	}
	
	public boolean isFlipColor()
	{
		return flipColor;
	}

	/**
	 * Writer without an output file; points are kept in memory
	 * @param scale			Scale factor
	 * @param jitter		How much noise to add to positions
	 * @param flipColor		Return inverted-colour points
	 * @param random		Random instance with which to generate noise
	 */
	public PointCloudWriter(double scale, double jitter, boolean flipColor, Random random)
	{
		this.scale = scale;
		this.jitter = Math.abs(jitter);
		this.random = random;
		this.flipColor = flipColor;
		this.lights = new ArrayList<>();
		final Vector3fExt lightDir = new Vector3fExt(-.707f, -.707f, -.707f);
		lightDir.normalize();
		this.lights.add(new Pair<>(lightDir, 1.));
	}
	
	/**
	 * Writer instance
	 * @param filePath		Full path with file name to write
	 * @param scale			Scale factor
	 * @param jitter		How much noise to add to positions
	 * @param flipColor		Return inverted-colour points
	 * @param random		Random instance with which to generate noise
	 */
	public PointCloudWriter(Path filePath, FileFormat2 format, double scale, double jitter, boolean flipColor, Random random)
	{
		this(scale, jitter, flipColor, random);

		this.outputPath = filePath;
		try
		{
			this.format = format;

			switch (format)
			{
				case XYZ:
					break;
				case PTS:
					tempPath = outputPath.getParent().resolve(outputPath.getFileName().toString() + STRINGS[5]);
					break;
				default:
					// other formats are reported, then written to the output path
					Log.LOGGER.error(STRINGS[3] + (format == null ? STRINGS[0] : format.toString()));
					break;
			}

			Path path = (tempPath != null) ? tempPath : outputPath;
			FileWriter fileWriter = new FileWriter(path.toFile());
			this.writer = new BufferedWriter(fileWriter);
		}
		catch (IOException ex)
		{
			Log.LOGGER.error(STRINGS[6]);
			Log.LOGGER.error(Log.stackTrace(ex));
		}
	}

	public void finish()
	{
		if (writer == null)
			return;
		try
		{
			this.writer.flush();
			this.writer.close();
		}
		catch (IOException ex)
		{
			Log.LOGGER.error(STRINGS[2]);
			Log.LOGGER.error(Log.stackTrace(ex));
		}

		if (format == FileFormat2.PTS)
		{
			try
			{
				// read temp file, read/generate point count, write output
				File temp = tempPath.toFile();
				FileInputStream tempInput = new FileInputStream(temp);
				BufferedReader tempInputBuffer = new BufferedReader(new InputStreamReader(tempInput));

				FileOutputStream outputOutput = new FileOutputStream(outputPath.toFile());
				PrintWriter outputWriter = new PrintWriter(outputOutput);

				// first line: number of points
				outputWriter.println(this.count);
				// copy temp to output
				String line = "";
				while ((line = tempInputBuffer.readLine()) != null)
				{
					outputWriter.println(line);
				}

				outputWriter.flush();
				outputWriter.close();
				tempInputBuffer.close();

				// remove temp
				temp.delete();
			}
			catch (Exception ex)
			{
				Log.LOGGER.error(STRINGS[4]);
				Log.LOGGER.error(Log.stackTrace(ex));
			}
		}
	}
	
	/**
	 * Return the value unchanged if there is no random source or jitter is below the threshold
	 * Otherwise return noised value
	 * @param pos Position value
	 */
	public double jitter(double pos)
	{
		return (random == null || jitter < Constants2.EPSILON) ? pos : random.nextDouble(pos - 0.5 * jitter, pos + 0.5 * jitter);
	}
	
	/**
	 * Return the vector unchanged if there is no random source
	 * Otherwise return noised vectors
	 * @param vec Vector
	 */
	public Point3dExt jitterVector(Point3dExt vec)
	{
		return (random == null) ? vec : new Point3dExt(jitter(vec.x), jitter(vec.y), jitter(vec.z));
	}
	
	public void addPoint(@NonNull Item item)
	{
		if (filter != null && !filter.test(item))
			return;

		Color c = ColorUtil.shade(item.getColor(), new geometry.Normal(item.getNormal()), this.lights);
		ColoredVertex p = new ColoredVertex(item.getPosition(), item.getColor());
		int cInt = c.getRGB();
		if (flipColor) {
			cInt = ImageUtil.invertColor(cInt);
		}
		p.setColor(cInt);
		
		if (writer != null) {
			try {
				PointSerializer.write(writer, p, this.isFlipColor());
				++count;
				return;
			}
			catch (IOException ex) {
				// a point that cannot be written is logged and dropped
				Log.LOGGER.error(STRINGS[1]);
				Log.LOGGER.error(Log.stackTrace(ex));
				return;
			}
		}

		// create the point memory
		if (this.points == null)
			this.points = new ArrayList<Item>();

		points.add(Item.fromState(p));

		++count;
	}
}
