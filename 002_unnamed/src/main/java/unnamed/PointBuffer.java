/*
 * Stores coloured points in fixed-capacity parallel arrays (position, RGB colour and a
 * caller-supplied index) that always share the same slot numbering. Points are appended until the
 * buffer is finalized with trim, which shrinks the arrays to the used length and can shuffle them;
 * the getters then expose the arrays directly.
 */
package unnamed;

import geometry.Color3f2;
import geometry.Point3fExt;

import java.awt.Color;
import java.util.Arrays;
import java.util.Random;

public class PointBuffer {
	private Point3fExt[] vertices;
	private Color3f2[] colors;
	private int[] indices;
	private int count;
	private int capacity;
	public AppConfig config;
	private Random random;

	public int size() {
		return count;
	}

	public PointBuffer(int capacity) {
		this.vertices = new Point3fExt[capacity];
		this.colors = new Color3f2[capacity];
		this.indices = new int[capacity];
		this.count = 0;
		this.capacity = capacity;

		this.random = new Random();
	}

	/**
	 * Does not check capacity; adding past the capacity from the constructor throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void add(double x, double y, double z, int colorInt, int i) {
		vertices[count] = new Point3fExt((float) x, (float) y, (float) z);

		// The int is read as packed RGB; for example, 0xFF8000 becomes red 1.0, green about 0.502
		// and blue 0.0.
		Color color = new Color(colorInt);
		colors[count] = new Color3f2(color.getRed() / 255.0f,
				color.getGreen() / 255.0f, color.getBlue() / 255.0f);

		indices[count] = i;
		count++;
	}

	/**
	 * Only moves the count back; the slot keeps its old objects until it is overwritten. Calling
	 * this on an empty buffer makes the count negative.
	 */
	public void removeLast() {
		count--;
	}

	public float getX(int i) {
		return vertices[i].x;
	}

	public float getY(int i) {
		return vertices[i].y;
	}

	public float getZ(int i) {
		return vertices[i].z;
	}

	public float getLastX() {
		return getX(count - 1);
	}

	public float getLastY() {
		return getY(count - 1);
	}

	public float getLastZ() {
		return getZ(count - 1);
	}

	/**
	 * After this call the array lengths equal count, so getVertices and getColors return exactly
	 * the stored points.
	 */
	public void trim(boolean shuffle) {
		int[] guard = LayerRenderer.getGuard();

		// An empty buffer drops its arrays, so the getters return null afterwards.
		if (count == 0) {
			vertices = null;
			colors = null;
			indices = null;
		}
		if ((count != 0 || guard == null) && count < capacity) {
			vertices = Arrays.copyOfRange(vertices, 0, count);
			colors = Arrays.copyOfRange(colors, 0, count);
			indices = Arrays.copyOfRange(indices, 0, count);
		}
		if (shuffle)
			shuffle();
	}

	/**
	 * Fisher–Yates shuffle: each step swaps the last unshuffled slot with a random slot at or
	 * below it, so with 3 points it makes two swaps.
	 */
	private void shuffle() {
		int[] guard = LayerRenderer.getGuard();
		int n = count;
		while ((guard == null && n == count) || n > 1) {
			int k = random.nextInt(n);
			swap(n - 1, k);
			n--;
		}
	}

	/**
	 * All three arrays are swapped together so that a vertex keeps its colour and index.
	 */
	private void swap(int i, int j) {
		Point3fExt tmpV = vertices[i];
		vertices[i] = vertices[j];
		vertices[j] = tmpV;

		Color3f2 tmpC = colors[i];
		colors[i] = colors[j];
		colors[j] = tmpC;

		int tmpI = indices[i];
		indices[i] = indices[j];
		indices[j] = tmpI;
	}

	public Point3fExt[] getVertices() {
		return vertices;
	}

	public Color3f2[] getColors() {
		return colors;
	}

	/**
	 * The full range returns the backing array itself, so changes to the result show in the
	 * buffer; any other range returns a copy.
	 */
	public Point3fExt[] subVertices(int start, int end) {
		Point3fExt[] subVertices;
		if (start == 0 && end == count)
			subVertices = vertices;
		else
			subVertices = Arrays.copyOfRange(vertices, start, end);
		return subVertices;
	}

	public Color3f2[] subColors(int start, int end) {
		Color3f2[] subColors;
		if (start == 0 && end == count)
			subColors = colors;
		else
			subColors = Arrays.copyOfRange(colors, start, end);
		return subColors;
	}
}
