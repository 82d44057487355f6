package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class SpatialCell {
	public TreeNode6 root = null;
	public short depth = 0;
	public float[] center = null;
	public float halfSize = 0;
	public String path = null;
	public Object userData = null;

	public SpatialCell(double[] center, double halfSize, short depth) {
		boolean isPaused = AsyncRenderTask.isPaused();
		this.root = new TreeNode6();
		this.root.children = new ArrayList<TreeNode6>();
		this.center = new float[3];
		this.center[0] = (float) center[0];
		this.center[1] = (float) center[1];
		this.center[2] = (float) center[2];
		this.halfSize = (float) halfSize;
		this.depth = depth;
		if (isPaused) {
			Diagnostics.report(new String[4]);
		}
	}

	public int[] parseCoordinates() {
		if (this.path == null) {
			return null;
		}
		String[] parts = this.path.split("");
		int x = Integer.parseInt(parts[0]);
		int y = Integer.parseInt(parts[1]);
		int z = Integer.parseInt(parts[2]);
		return new int[]{x, y, z};
	}

	public boolean contains(double x, double y, double z) {
		float relX = (float) (x - (double) this.center[0]);
		float relY = (float) (y - (double) this.center[1]);
		float relZ = (float) (z - (double) this.center[2]);
		return !(relX < 0.0f) && !(relX >= this.halfSize) && !(relY < 0.0f) && !(relY >= this.halfSize) && !(relZ < 0.0f) && !(relZ >= this.halfSize);
	}

	public boolean subdivideAt(double x, double y, double z) {
		boolean isRunning = AsyncRenderTask.isRunning();
		float relX = (float) (x - (double) this.center[0]);
		float relY = (float) (y - (double) this.center[1]);
		float relZ = (float) (z - (double) this.center[2]);
		if (relX < 0.0f || relX >= this.halfSize) {
			return false;
		}
		if (relY < 0.0f || relY >= this.halfSize) {
			return false;
		}
		if (relZ < 0.0f || relZ >= this.halfSize) {
			return false;
		}
		TreeNode6 currentNode = this.root;
		float curX = this.center[0];
		float curY = this.center[1];
		float curZ = this.center[2];
		float size = this.halfSize;
		String lastKey = null;
		for (int level = 0; level < this.depth; ++level) {
			float step = 0.5f * size;
			float offsetXThreshold = (float) (x - (double) curX);
			String xCode = offsetXThreshold < step ? "" : "";
			float offsetYThreshold = (float) (y - (double) curY);
			String yCode = offsetYThreshold < step ? "" : "";
			float offsetZThreshold = (float) (z - (double) curZ);
			String zCode = offsetZThreshold < step ? "" : "";
			lastKey = xCode + yCode + zCode;
			if (level < this.depth - 1) {
				TreeNode6 found = null;
				Iterator iterator = currentNode.children.iterator();
				boolean checkNext = isRunning;
				while (true) {
					if (checkNext && !iterator.hasNext()) {
						break;
					}
					TreeNode6 child = (TreeNode6) iterator.next();
					if (child.name.equals(lastKey)) {
						found = child;
						break;
					}
					checkNext = true;
				}
				if (found == null) {
					found = new TreeNode6();
					found.children = new ArrayList();
					found.name = lastKey;
					currentNode.children.add(found);
				}
				currentNode = found;
				float curXCopy = curX;
				float curYCopy = curY;
				float curZCopy = curZ;
				String xyzName = lastKey;
				// Resolve the key to a branch; each branch moves the corner of the next cell by one step.
				int branch = -1;
				switch (xyzName.hashCode()) {
					case 47664:
						if (xyzName.equals(switchKeys[2])) branch = 0;
						break;
					case 47665:
						if (xyzName.equals(switchKeys[4])) branch = 4;
						break;
					case 47695:
						if (xyzName.equals(switchKeys[6])) branch = 1;
						break;
					case 47696:
						if (xyzName.equals(switchKeys[5])) branch = 5;
						break;
					case 48625:
						if (xyzName.equals(switchKeys[0])) branch = 2;
						break;
					case 48626:
						if (xyzName.equals(switchKeys[1])) branch = 6;
						break;
					case 48656:
						if (xyzName.equals(switchKeys[3])) branch = 3;
						break;
					case 48657:
						if (xyzName.equals(switchKeys[7])) branch = 7;
						break;
				}
				switch (branch) {
					case 1: {
						curYCopy += step;
						if (isRunning) break;
					}
					case 2: {
						curXCopy += step;
						if (isRunning) break;
					}
					case 3: {
						curXCopy += step;
						curYCopy += step;
						if (isRunning) break;
					}
					case 4: {
						curZCopy += step;
						if (isRunning) break;
					}
					case 5: {
						curYCopy += step;
						curZCopy += step;
						if (isRunning) break;
					}
					case 6: {
						curXCopy += step;
						curZCopy += step;
						if (isRunning) break;
					}
					case 7: {
						curXCopy += step;
						curYCopy += step;
						curZCopy += step;
					}
				}
				curX = curXCopy;
				curY = curYCopy;
				curZ = curZCopy;
			}
			size = step;
		}
		if (lastKey != null && currentNode != null) {
			currentNode.addFlagFor(lastKey);
		}
		return true;
	}

	public int getItemCount() {
		if (this.root == null) {
			return 0;
		}
		return this.root.countFlags();
	}

	public ArrayList<geometry.Point3fExt> collectItems() {
		if (this.root == null) {
			return null;
		}
		return this.root.toPoints(this.center[0], this.center[1], this.center[2], this.halfSize);
	}

	public void absorb(SpatialCell other) {
		boolean isPaused = AsyncRenderTask.isPaused();
		ArrayList<geometry.Point3fExt> items = other.collectItems();
		if (items == null) {
			return;
		}
		Iterator<geometry.Point3fExt> iterator = items.iterator();
		boolean checkNext = !isPaused;
		while (true) {
			if (checkNext && !iterator.hasNext()) {
				return;
			}
			geometry.Point3fExt p = iterator.next();
			this.subdivideAt(p.x, p.y, p.z);
			checkNext = true;
		}
	}

	private static final String[] switchKeys;

	// Decodes the packed string table.
	static {
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0003';
		int pos = -1;
		nextChunk:
		while (true) {
			int key = 28;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int salt;
					switch (index % 7) {
						case 0: {
							salt = 112;
							break;
						}
						case 1: {
							salt = 21;
							break;
						}
						case 2: {
							salt = 1;
							break;
						}
						case 3: {
							salt = 34;
							break;
						}
						case 4: {
							salt = 50;
							break;
						}
						case 5: {
							salt = 11;
							break;
						}
						default: {
							salt = 44;
						}
					}
					chars[index] = (char) (chars[index] ^ (key ^ salt));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				decoded[count++] = value;
				if ((pos += chunkLength) < packedLength) {
					chunkLength = packed.charAt(pos);
					if (stage != 0) {
						continue nextChunk;
					}
				} else if (stage == 0) {
					switchKeys = decoded;
					break nextChunk;
				} else {
					packed = "";
					packedLength = packed.length();
					chunkLength = '\u0003';
					pos = -1;
				}
				key = 85;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
	}
}
