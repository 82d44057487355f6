package unnamed;

import annotations.Nullable2;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/// Nalezene shluky
/// Souradnice ve vyrovnavacim gridu
public class Cluster
{
	public List<Integer> memberIndices;

	/// Prevod z lokalnich souradnic shluku do globalnich (muze byt null)
	private Material2 field;

	public Material2 getField() { return field; }
	public void setField(Material2 field) { this.field = field; }

	/// Pozice clusteru ve vyrovnavacim gridu
	public double x;
	public double y;
	public double radius;

	public double getX() { return field == null ? x : field.worldX(x, y, 0); }
	public double getY() { return field == null ? y : field.worldY(x, y, 0); }
	public double getZ() { return field == null ? 0 : field.worldZ(x, y, 0); }
	public Point3dExt toPoint() { return new Point3dExt(getX(), getY(), getZ()); }


	public SolverResult fit;

	public Object tag;

	public Cluster(Material2 materialComponent, double x, double y, double radius, List<Integer> memberIndices, SolverResult fit)
	{
		this.x = x;
		this.y = y;
		this.radius = radius;
		this.fit = fit;
		this.setField(materialComponent);
		this.memberIndices = memberIndices;
	}

	public List<Item> members;



	public void resolveMembers(List<Item> allSamples)
	{
		members = new ArrayList<>();

		for (Integer idx : memberIndices)
			members.add(allSamples.get(idx));
	}


	@Override
	public String toString()
	{
		var m = String.format(Locale.US, labels[0], radius);
		var posOut = String.format(Locale.US, labels[9], x);
		var posIn = String.format(Locale.US, labels[9], y);
		var posOut2 = String.format(Locale.US, labels[9], getX());
		var posIn2 = String.format(Locale.US, labels[9], getY());
		var posOut3 = String.format(Locale.US, labels[9], getZ());
		var material = labels[6];
		if (this.field != null)
		{
			Vector3dExt k = this.field.getNormalVector();
			var kX = String.format(Locale.US, labels[9], k.x);
			var kY = String.format(Locale.US, labels[9], k.y);
			var kZ = String.format(Locale.US, labels[9], k.z);

			material = labels[7] + kX + " " + kY + " " + kZ;
		}
		var membersCount = labels[3];
		var additionalInfo = labels[8];
		if (fit != null)
		{
			membersCount = labels[12] + String.format(Locale.US, labels[5], fit.getResidual());
			additionalInfo = labels[11] + fit.getIterations();
		}
		return new StringBuilder(labels[2]).append(m).append(labels[1]).append(posOut).append(" ").append(posIn).append(labels[10])
		  .append(posOut2).append(" ").append(posIn2).append(" ").append(posOut3).append(labels[4]).append(material)
		  .append(labels[13]).append(membersCount).append(labels[13]).append(additionalInfo).toString();
	}

	public boolean isSimilarTo(@Nullable2 Cluster other, double toleranceTimesRadius)
	{
		var mayor = pickMoreSupported(this, other);

		// Moc se lisi velikost
		final double maxRadius = Math.max(radius, other.radius);
		final double radiusToUse = mayor != null ? mayor.radius : maxRadius;
		if (Math.abs(this.radius - other.radius) > (toleranceTimesRadius * radiusToUse))
			return false;

		// Moc daleko
		if (Geometry2.coordinateDistance(this.getX(), this.getY(), this.getZ(), other.getX(), other.getY(), other.getZ()) >
			(toleranceTimesRadius * radiusToUse))
			return false;

		return true;
	}

	/// Preferuje cluster, proti kteremu bylo nalezeno vice vzorku (podpory)
	public static Cluster pickMoreSupported(@Nullable2 Cluster a, @Nullable2 Cluster b)
	{
		var aCount = !CollectionUtil.isEmptyValue(a.memberIndices) ? a.memberIndices.size() : 0;
		var bCount = !CollectionUtil.isEmptyValue(b.memberIndices) ? b.memberIndices.size() : 0;

		if (bCount == aCount)
			return null;

		return bCount > aCount
			? b // Ten s vice podporou vyhral
			: a;
	}

	/// Kdyz mame hodne (duplicitnich) clusteru, chceme vybrat jeden z nich, za reprezentanta
	/// Vybere takovy s nejvice podporami (nebo null, kdyz se zadny nevybral)
	public static Cluster pickRepresentative(@Nullable2 List<Cluster> clusters)
	{
		if (CollectionUtil.isEmptyValue(clusters))
			return null;

		var repr = clusters.get(0);
		boolean changed = false;
		for (int ixCluster = 1; ixCluster < clusters.size(); ixCluster++)
		{
			var c = clusters.get(ixCluster);

			var chosen = pickMoreSupported(repr, c);

			if (chosen != null)
			{
				repr = chosen;
				changed = true;
			}
		}

		return changed
			? repr
			: null;
	}


	private static final String[] labels;

	static
	{
		// Dekodovani textu pouzitych v toString()
		String[] decoded = new String[14];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0004';
		int pos = -1;
		boolean lastPart = false;
		while (true)
		{
			pos++;
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			int ixChar = 0;
			do
			{
				int key;
				switch (ixChar % 7)
				{
					case 0:
						key = 124;
						break;
					case 1:
						key = 54;
						break;
					case 2:
						key = 53;
						break;
					case 3:
						key = 12;
						break;
					case 4:
						key = 89;
						break;
					case 5:
						key = 79;
						break;
					default:
						key = 116;
						break;
				}
				chars[ixChar] = (char) (chars[ixChar] ^ (31 ^ key));
				ixChar++;
			}
			while (ixChar < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < encodedLength)
			{
				partLength = encoded.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			lastPart = true;
			encoded = "";
			encodedLength = "".length();
			partLength = '\b';
			pos = -1;
		}
		labels = decoded;
	}
}
