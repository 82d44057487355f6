package unnamed;

import annotations.NonNull;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//A circle fitted to a group of points
public class Blob {
	private static final String[] STRINGS;

	//Decodes the string constants used by toString
	static {
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0004';
		int position = -1;
		int key = 6;
		boolean lastData = false;

		while (true) {
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();

			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 68;
					break;
				case 1:
					mask = 84;
					break;
				case 2:
					mask = 95;
					break;
				case 3:
					mask = 30;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 74;
					break;
				default:
					mask = 1;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);

			decoded[count++] = new String(chars).intern();

			position += partLength;
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}

			if (lastData)
				break;

			data = "";
			dataLength = data.length();
			partLength = '\u0002';
			position = -1;
			key = 107;
			lastData = true;
		}

		STRINGS = decoded;
	}

	private Projector grid;

	public double x;
	public double y;
	public double radius;

	public Fit2 fit;
	public List<Integer> indices;
	public List<PositionedColor> points;

	public Object tag;

	public Projector getGrid() {
		return grid;
	}

	public void setGrid(Projector iw) {
		this.grid = iw;
	}

	public Blob(Projector grid, double x, double y, double radius, List<Integer> pointIndices, Fit2 fit2) {
		super();
		this.x = x;
		this.y = y;
		this.radius = radius;

		this.fit = fit2;

		this.setGrid(grid);

		this.indices = pointIndices;
	}

	public double getX() {
		return this.grid == null ? this.x :this.grid.worldX(this.x, this.y, 0);
	}

	public double getY() {
		return this.grid == null ? this.y :this.grid.worldY(this.x, this.y, 0);
	}

	public double getZ() {
		return this.grid == null ? 0 :this.grid.worldZ(this.x, this.y, 0);
	}

	public Point3dExt getPosition() {
		return new Point3dExt(this.getX(), this.getY(), this.getZ());
	}

	/** The frame the blob was found in: its grid. */
	public Projector getFrame() {
		return grid;
	}

	public Point3dExt getCenter() {
		return getPosition();
	}

	public double x() {
		return getX();
	}

	public double y() {
		return getY();
	}

	public double z() {
		return getZ();
	}

	public void selectPoints(List<PositionedColor> colorPoints) {
		this.points = new ArrayList<PositionedColor>();
		for (Integer i : this.indices) {
			this.points.add(colorPoints.get(i));
		}
	}

	@Override
	public String toString() {

		String rString = String.format(Locale.US, STRINGS[11], this.radius);
		String pxString = String.format(Locale.US, STRINGS[7], this.x);
		String pyString = String.format(Locale.US, STRINGS[7], this.y);
		String pxTransformedString = String.format(Locale.US, STRINGS[7], this.getX());
		String pyTransformedString = String.format(Locale.US, STRINGS[7], this.getY());
		String pzTransformedString = String.format(Locale.US, STRINGS[7], this.getZ());

		String gridString = STRINGS[2];

		if (this.grid != null) {
			Vector3Ext g = this.grid.getAxis();
			String gxString = String.format(Locale.US, STRINGS[7], g.x);
			String gyString = String.format(Locale.US, STRINGS[7], g.y);
			String gzString = String.format(Locale.US, STRINGS[7], g.z);

			gridString = STRINGS[0] + gxString + " " + gyString + " " + gzString;
		}

		String fitT = STRINGS[3];
		String fitE = STRINGS[10];

		if (this.fit != null) {
			fitT = STRINGS[6] + String.format(Locale.US, STRINGS[8], this.fit.getResidual());
			fitE = STRINGS[1] + this.fit.getDescription();
		}

		String str = STRINGS[4] + rString + STRINGS[13] + pxString + " " + pyString + STRINGS[9] +
						pxTransformedString + " " + pyTransformedString + " " + pzTransformedString +
						STRINGS[5] + gridString + STRINGS[12] + fitT + STRINGS[12] + fitE;

		return str;
	}

	public boolean isSimilarTo(@NonNull Blob possibleDuplicateBlob, double similarity) {

		Blob largerBlob = larger(this, possibleDuplicateBlob);
		double gRadius = largerBlob != null ? largerBlob.radius : Math.max(this.radius, possibleDuplicateBlob.radius);

		double rDiff = Math.abs(this.radius - possibleDuplicateBlob.radius);

		if (rDiff > similarity * gRadius) {
			return false;
		}

		double dInner = VectorMath.distance(
				this.getX(), this.getY(), this.getZ(),
				possibleDuplicateBlob.getX(), possibleDuplicateBlob.getY(), possibleDuplicateBlob.getZ());

		if (dInner > similarity * gRadius)
			return false;

		return true;
	}

	public static Blob larger(@NonNull Blob blob, @NonNull Blob otherBlob) {
		int n0 = CollectionUtil.isEmpty(blob.indices) ? 0 : blob.indices.size();
		int n1 = CollectionUtil.isEmpty(otherBlob.indices) ? 0 : otherBlob.indices.size();

		if (n1 == n0)
			return null;

		return n1 > n0 ? otherBlob : blob;
	}

	public static Blob mergeAll(@NonNull List<Blob> blobList) {
		if (CollectionUtil.isEmpty(blobList))
			return null;

		Blob leaderBlob = blobList.get(0);
		boolean foundMerged = false;
		for (int i = 1; i < blobList.size(); i++) {
			Blob mergedBlob = larger(leaderBlob, blobList.get(i));
			if (mergedBlob != null) {
				leaderBlob = mergedBlob;
				foundMerged = true;
			}
		}

		return foundMerged ? leaderBlob : null;
	}

}
