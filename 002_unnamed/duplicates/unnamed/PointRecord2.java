/*
 * A mutable point record that holds a position, a packed ARGB colour, a classification, a source
 * type, user data, an intensity and an optional array of long extra values, all read and written
 * through the LineState accessors. createIterator builds one record and gives it to a
 * PointIterator, and every decode step writes into that same instance. The decode step goes
 * straight from the ByteBuffer for composite codecs and through a counting stream for the others.
 * The copy constructor clones the position and the extras, so copyNormalized and copyTransformed
 * can move the copy's position without changing the original.
 */
package unnamed;

import app.core.Sampler;
import geometry.Point3fExt;

import java.nio.ByteBuffer;
import java.util.Iterator;

public class PointRecord2
		implements LineState {

	/**
	 * setPosition changes this object in place, so every constructor must give it a Point3fExt
	 * before any setter runs.
	 */
	private Point3fExt position;
	private int classification;
	private Sampler sourceType;
	private int argb;
	private int userData;
	private float intensity;
	private long[] extraValues;

	@Override
	public double getX() {
		return position.x;
	}

	@Override
	public double getY() {
		return position.y;
	}

	@Override
	public double getZ() {
		return position.z;
	}

	@Override
	public float getAlphaFraction() {
		// Alpha is divided by 255, so 255 gives 1.0 and 51 gives 0.2.
		return getAlpha() / 255.0f;
	}

	@Override
	public int getAlpha() {
		return ImageUtil.channel(argb, Channel.ALPHA);
	}

	@Override
	public int getArgb() {
		return argb;
	}

	@Override
	public int getClassification() {
		return classification;
	}

	@Override
	public Sampler getSourceType() {
		return sourceType;
	}

	@Override
	public void setUserData(int userData) {
		this.userData = userData;
	}

	@Override
	public int getUserData() {
		return userData;
	}

	@Override
	public long getExtraValue(int index) {
		// A null array or an index at or past the end reads as 0L instead of throwing, so records
		// without extras can be queried the same way.
		return extraValues != null && index < extraValues.length ? extraValues[index] : 0L;
	}

	@Override
	public long[] getExtraValues() {
		// This returns the field's own array, so a caller that writes into it changes this record.
		return extraValues;
	}

	@Override
	public float getIntensity() {
		return intensity;
	}

	@Override
	public void setPosition(float x, float y, float z) {
		position.set(x, y, z);
	}

	@Override
	public void setArgb(int value) {
		argb = value;
	}

	@Override
	public void setArgbComponents(int red, int green, int blue, int alpha) {
		argb = ImageUtil.pack(red, green, blue, alpha);
	}

	@Override
	public void setArgbBytes(byte red, byte green, byte blue, byte alpha) {
		argb = ImageUtil.packBytes(red, green, blue, alpha);
	}

	@Override
	public void setClassification(int value) {
		classification = value;
	}

	@Override
	public void setSourceType(Sampler value) {
		sourceType = value;
	}

	@Override
	public void setAlphaFraction(float value) {
		// The cast truncates toward zero, so 0.5f becomes 127.5 and then 127.
		setAlpha((int) (value * 255.0f));
	}

	@Override
	public void setAlpha(int value) {
		argb = ImageUtil.withChannel(argb, Channel.ALPHA, value);
	}

	@Override
	public void setExtraValue(long value, int index) {
		// When the index is past the end, the array grows to index + 1, the old values are copied
		// and the gap stays zero. For example, a length of 2 and an index of 4 give a length of 5,
		// with slots 0 and 1 kept, slots 2 and 3 at 0 and slot 4 set.
		String baseDir = AbstractSettingsStore.getBaseDirectory();
		long[] values;
		int i;

		// A null or zero-length array is replaced by one of length index + 1. Without a base
		// directory, the resize test that follows is false for that length, and the store happens
		// at the end.
		if (extraValues == null || extraValues.length == 0) {
			extraValues = new long[index + 1];
			if (baseDir != null) {
				extraValues[index] = value;
				return;
			}
		}
		if (index >= extraValues.length) {
			values = extraValues;
			extraValues = new long[index + 1];
			i = 0;
			// without a base directory the first element is copied before the bounds check
			if (baseDir == null) {
				extraValues[i] = values[i];
				i++;
			}
			for (; i < values.length; i++)
				extraValues[i] = values[i];
		}
		extraValues[index] = value;
	}

	@Override
	public void setExtraValues(long[] value) {
		String baseDir = AbstractSettingsStore.getBaseDirectory();
		if (value == null) {
			extraValues = null;
			return;
		}
		// When the length differs, a clone is kept so that later writes to the caller's array do
		// not reach this record. When the length matches, the values are copied into the existing
		// array in place.
		if (extraValues == null || extraValues.length != value.length) {
			this.extraValues = value.clone();
			return;
		}

		int i = 0;
		// without a base directory the first element is copied before the bounds check
		if (baseDir == null) {
			extraValues[i] = value[i];
			i++;
		}
		for (; i < value.length; i++)
			extraValues[i] = value[i];
	}

	@Override
	public void setIntensity(float value) {
		intensity = value;
	}

	public PointRecord2() {
		// Defaults for a fresh record: zero classification and colour, and Sampler.UNDEFINED as
		// the source type.
		position = new Point3fExt();
		classification = 0;
		sourceType = Sampler.UNDEFINED;
		argb = 0;
	}

	/**
	 * The position is cloned, and the cast needs that clone to be a Point3fExt. The extras are
	 * cloned too, so the new record does not share them with src.
	 */
	public PointRecord2(Item src) {
		position = (Point3fExt) src.getPosition().clone();
		classification = src.getClassification();
		sourceType = src.getSourceType();
		argb = src.getArgb();
		userData = src.getUserData();
		long[] extras = src.getExtraValues();
		extraValues = extras == null ? null : (long[]) extras.clone();
	}

	/**
	 * limit is the byte span of the batch, count * recSize. For example, 100 records of 20 bytes
	 * give 2000.
	 */
	public static Iterator<Item> createIterator(final int count, final ByteBuffer buffer,
			final SizeProvider decompressor) {
		final PointRecord2 point = new PointRecord2();
		final int recSize = decompressor.getRecordSize();
		final String baseDir = AbstractSettingsStore.getBaseDirectory();
		final int ec = decompressor.getFormat().countFlags();
		final RecordReader itr;
		// Gives the shared record ec zeroed extra slots, one per flag that the format counts,
		// before any decoding starts.
		if (ec > 0)
			point.setExtraValues(new long[ec]);
		final int limit = count * recSize;
		// composite codecs decode straight from the buffer, the others read through a stream
		if (decompressor.isComposite() && baseDir != null)
			itr = () -> decompressor.decode(buffer, point);
		else {
			final CountingDataInputStream cs = CollectionUtil.countingStream(buffer);
			itr = () -> decompressor.readPoint(cs, point);
		}
		return new PointIterator(itr, count, buffer, recSize, point, limit);
	}

	@Override
	public Item copyNormalized() {
		PointRecord2 copy = new PointRecord2(this);
		// The transform is applied to the copy's cloned position, so this record keeps its
		// original coordinates.
		TransformUtil.transformPoint3fA(copy.position);
		return copy;
	}

	@Override
	public Item copyTransformed() {
		PointRecord2 copy = new PointRecord2(this);
		TransformUtil.transformPoint3fE(copy.position);
		return copy;
	}
}
