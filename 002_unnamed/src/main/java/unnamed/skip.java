package unnamed;

import geometry.GridIndex;
import geometry.Transform;
import geometry.Tuple3;
import geometry.Vector3fExt;
import app.buffers.ClContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.poi.util.IntList;

public class skip {
	Result3 model;
	Mesh mesh;
	float margin;
	int leafSize;
	
	int count;
	float[] origin, extent, extentMax;
	BoundingBox2 bounds;
	int[] gridDims;
	float[] cellSize;
	int cellCount, indexCount;
	private int maxCellSize;
	
	private int[][][] cellStart;
	IntList[][][] cells;
	ByteBuffer cellBuffer;
	ByteBuffer indexBuffer;
	
	private static final String[] messages;
	
	// Log messages are stored encoded
	static {
		String[] decoded = new String[12];
		int decodedCount = 0;
		decodedCount = unpack(decoded, decodedCount, "", '%', 20);
		unpack(decoded, decodedCount, "", '"', 47);
		messages = decoded;
	}
	
	/** Splits a packed string into length-prefixed chunks and decodes each into {@code target}, returning the new count */
	private static int unpack(String[] target, int decodedCount, String packed, int firstLength, int key) {
		int packedLength = packed.length();
		int chunkLength = firstLength;
		int position = -1;
		while (true) {
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			target[decodedCount++] = decode(chunk, key);
			position += chunkLength;
			if (position >= packedLength)
				return decodedCount;
			chunkLength = packed.charAt(position);
		}
	}
	
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 18;
				break;
			case 1:
				mask = 79;
				break;
			case 2:
				mask = 84;
				break;
			case 3:
				mask = 22;
				break;
			case 4:
				mask = 38;
				break;
			case 5:
				mask = 10;
				break;
			default:
				mask = 125;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	/** The coordinates of the point as floats. */
	private static float[] toArray(org.jogamp.vecmath.Tuple3d p) {
		return new float[] { (float) p.x, (float) p.y, (float) p.z };
	}

	/** Counters of the instrumented grid builders; null while no instrumentation is installed. */
	private static Counter2[] config;

	public static Counter2[] getConfig() {
		return config;
	}

	public static void setConfig(Counter2[] counters) {
		config = counters;
	}

	public ByteBuffer getCellBuffer() { return cellBuffer; }
	public ByteBuffer getIndexBuffer() { return indexBuffer; }
	
	public int getMaxCellSize() { return maxCellSize; }
	/**
	 * @param model Model whose mesh is indexed
	 * @param margin Margin to add around indexed AABBs
	 */
	public skip(Result3 model, float margin) {
		this.model = model;
		this.mesh = model.getMesh();
		
		this.margin = margin;
		
		if (this.mesh == null || this.mesh.faceGroups.isEmpty()) {
			Logging.log.error(messages[2]+ toString());
			return;
		} else if (!mesh.isValid()) {
			Logging.log.error(messages[7]);
			return;
		}
		
		this.count = mesh.getPrimitiveCount();
	}
	
	public void initGrid() {
		leafSize = 8;
		cellCount = Math.max(1, count / leafSize);
		cellSize = new float[3];
		bounds = model.getGeometry().getBounds();
		bounds.grow(margin);	// Pad bounds
		
		origin = toArray(bounds.getMin());
		extentMax = toArray(bounds.getMax());
		extent = new float[3];
		
		for (int i = 0; i < 3; i++)
			extent[i] = extentMax[i] - origin[i];
		
		gridDims = new int[3];
		gridDims[0] = (int)Math.max(1, Math.cbrt(cellCount));
		gridDims[1] = (int)Math.max(1, Math.sqrt((double)cellCount / gridDims[0]));
		gridDims[2] = (int)Math.max(1, (double)cellCount / (gridDims[0]) / (gridDims[1]));
		
		for (int i = 0; i < 3; i++) {
			cellSize[i] = extent[i] / gridDims[i];
			
			if (cellSize[i] < margin / 4 && gridDims[i] > 1) {	// If a cell is smaller than the precision of the margin, recalculate
				gridDims[i]--;
				
				i = -1;
				continue;
			}
		}
		
		cellCount = gridDims[0] * gridDims[1] * gridDims[2];	// Recalc using actual dimensions
		
		Logging.log.debug( String.format(messages[1], cellCount, gridDims[0], gridDims[1], gridDims[2], cellSize[0], cellSize[1], cellSize[2]) );
	}
	
	public Transform getTransform() {
		return createTransform(bounds);
	}
	
	public static Transform createTransform(BoundingBox2 bounds) {
		Transform transform = new Transform();
		transform.setIdentity();
		Vector3fExt o = new Vector3fExt(bounds.getMin());
		o.negate();
		transform.setTranslation(o);
		return transform;
	}
	
	// Iterate and list all the indexed Ids --------------------------------------------------------------------
	public boolean fillGrid() {
		cells = new IntList[gridDims[0]][gridDims[1]][gridDims[2]];
		maxCellSize = 0;
		indexCount = 0;
		int cellUse = 0, nonterminalRefs = 0;
		int offset = 0;
		float margin = Math.max(this.margin, Float.MIN_VALUE);	// Keep the margin positive
		
		// Write each element's address into one or more lists in the grid
		for (Ids cs : mesh.faceGroups) {
			// For each face in this group, push the mesh's face address to the list at this grid location
			for (IndexLists fs : cs.faces) {
				int pElements = fs.vertexIndices.size();
				int parts = pElements - 2;	// Number of primitives this represents
				
				if (pElements > 4)	// If there are > 4 edges
					continue;
			
				// Get AABB
				BoundingBox2 box = new BoundingBox2();
				
				for (int edgeIndex = 0; edgeIndex < pElements; edgeIndex++) {
					int verticesIndex = fs.vertexIndices.get(edgeIndex);
					box.include( (Tuple3) mesh.vertices[verticesIndex] );
				}
				
				// Convert to grid space
				float[] fromPoint = toArray(box.getMin());
				float[] toPoint = toArray(box.getMax());
				
				int[] gridFrom = new int[3];
				int[] gridTo = new int[3];
				
				for (int dim = 0; dim < 3; dim++) {
					gridTo[dim] =	(int)Math.min((toPoint[dim] + margin - origin[dim]) / cellSize[dim], gridDims[dim] - 1);		// Constrain lists to grid bounds
					gridFrom[dim] =	(int)Math.max((fromPoint[dim] - margin - origin[dim]) / cellSize[dim], 0);
				}
				
				// Enter the index to all subdivisions of this primitive
				for (int x = gridFrom[0]; x <= gridTo[0]; x++)
					for (int y = gridFrom[1]; y <= gridTo[1]; y++)
						for (int z = gridFrom[2]; z <= gridTo[2]; z++) {
							if (this.cells[x][y][z] == null) {
								this.cells[x][y][z] = new IntList(leafSize * 2);
								cellUse++;
							}
							
							for (int part = 0; part < parts; part++) {
								this.cells[x][y][z].add(offset + part);
								nonterminalRefs++;
							}
							
							maxCellSize = Math.max(maxCellSize, this.cells[x][y][z].size());
						}
				
				offset += parts;
			}
		}
		
		indexCount = nonterminalRefs + cellUse * 2;		// -> cell count * 2 + nonterminal references
		
		logQuality(cellUse, nonterminalRefs);
		Logging.log.debug(String.format(messages[3], indexCount, nonterminalRefs));
		
		cellStart = computeCellStarts();

		return true;
	}

	private void logQuality(int used, int totalCount) {
		final float qualityPercent = (1.f - ((float)used / cellCount)) * 100;
		Logging.log.debug(String.format(messages[5], qualityPercent));
		
		if (maxCellSize <= 0 || used <= 0) {
			Logging.log.error(messages[10]);
			return;
		}
		
		final float averageElements = (float)totalCount / cellCount;
		float variance = 0.f;
		Logging.log.debug(String.format(messages[8], (float)maxCellSize, averageElements, (float)totalCount / used));
		
		if (maxCellSize >= averageElements * 3.f) {
			Logging.log.error(String.format(messages[11], maxCellSize, averageElements));
		} else {
			return;
		}
		
		for (int x = 0; x < gridDims[0]; x++)
			for (int y = 0; y < gridDims[1]; y++)
				for (int z = 0; z < gridDims[2]; z++) {
					if (cells[x][y][z] != null) {
						// Calculate the item-count squared, as a forumula for variance
						long count = cells[x][y][z].size();
						variance += count * count;
					}
				}
		
		variance /= cellCount;
		variance -= averageElements * averageElements;
		
		Logging.log.debug(String.format(messages[4], (float)totalCount, averageElements, variance));
	}
	
	private int[][][] computeCellStarts() {
		final int[][][] ends = new int[gridDims[0]][gridDims[1]][gridDims[2]];
		
		GridIndex neighborOffset = new GridIndex();
		GridIndex i = new GridIndex();
		// For each cell
		for (i.x = 0; i.x < gridDims[0]; i.x++) {
			for (i.y = 0; i.y < gridDims[1]; i.y++) {
				for (i.z = 0; i.z < gridDims[2]; i.z++)
					ends[i.x][i.y][i.z] = findNearestCell(i, neighborOffset);
		}}
		
		return ends;
	}
	
	private int findNearestCell(GridIndex i, GridIndex neighborOffset) {
		// Pick the first direction with no items along it, else the one with the fewest items
		int nearestCellRefCount = Integer.MAX_VALUE;
		int nearestCellIndex = 0;
		int neighborIndex = 0;

		// Iterate through the six directions
		for (int axis = 0; axis < 3; axis++) {
			for (int direction = 0; direction < 2; direction++) {
				int cellRefCount = 0;
				GridIndex j = (GridIndex)i.clone();
				
				setNeighborOffset(axis, direction, neighborOffset);
				
				// Get the total item count & stop when out of bounds
				for (
					j.add(neighborOffset);
					
					j.x >= 0 && j.x < gridDims[0] &&
					j.y >= 0 && j.y < gridDims[1] &&
					j.z >= 0 && j.z < gridDims[2];

					j.add(neighborOffset))
				{
					final IntList cell = cells[j.x][j.y][j.z];
					
					if (cell != null)
						cellRefCount += cell.size();
				}
				
				if (cellRefCount == 0)
					return neighborIndex;
				
				if (cellRefCount < nearestCellRefCount) {
					// Update min if count of this cell is lower
					nearestCellRefCount = cellRefCount;
					nearestCellIndex = neighborIndex;
				}
					
				neighborIndex++;
			}
		}
		
		return nearestCellIndex;
	}
	
	private void setNeighborOffset(final int axis, final int direction, GridIndex neighborOffset) {
		final int dir = (direction == 0 ? -1 : 1);
		switch (axis) {
		case 0:
			neighborOffset.x = dir;
			break;
		case 1:
			neighborOffset.y = dir;
			break;
		case 2:
			neighborOffset.z = dir;
			break;
		default:
			Logging.log.error(String.format(messages[0], axis, direction));
		}
	}

	// Conversion to buffers --------------------------------------------------------------
	public boolean writeBuffers() {
		if (indexCount < 1) {
			cellBuffer = indexBuffer = ByteBuffer.allocate(0);
			return true;
		}
		
		// Cell buffer: grid dimensions, cell sizes, then one index buffer offset per cell (-1 if empty)
		// Index buffer: per used cell, its reference count, nearest neighbour direction and element offsets
		int cellVectorFormatLevelExtra = 3;	// Multiply the count to calculate multiples of <xyz>
		final int maxCellBufferSize = (cellCount + 6) * Float.BYTES;	// One int per cell, plus the grid dimensions and the cell size
		final int maxIndexBufferSize = Integer.BYTES * indexCount;	// (1 int per index going from a cell to the corresponding element indices)
		cellBuffer = ByteBuffer.allocate(maxCellBufferSize);
		indexBuffer = ByteBuffer.allocate(maxIndexBufferSize);
		
		// Setup endianness
		if (ClContext.getInstance().getDevice().isLittleEndian()) {
			cellBuffer.order(ByteOrder.LITTLE_ENDIAN);
			indexBuffer.order(ByteOrder.LITTLE_ENDIAN);
		}
		
		// Write grid sizes to the cellbuffer
		for (int i = 0; i < 3; i++)
			cellBuffer.putInt(gridDims[i]);
		
		// Write the size of the cells
		for (int i = 0; i < 3; i++)
			cellBuffer.putFloat(cellSize[i]);
		
		for (int x = 0; x < gridDims[0]; x++)
			for (int y = 0; y < gridDims[1]; y++)
				for (int z = 0; z < gridDims[2]; z++) {
					// Empty cell
					if (cells[x][y][z] == null) {
						cellBuffer.putInt(-1);
						continue;
					}
					
					int referenceCount = cells[x][y][z].size();
					int worldReferenceIndex = indexBuffer.position() / Integer.BYTES;
					
					cellBuffer.putInt(worldReferenceIndex);					// a1 = offset of this cell's entry in the index buffer
					indexBuffer.putInt(referenceCount);			// a2 = ref. count
					indexBuffer.putInt(cellStart[x][y][z]);	// a3 = nearest neighbour direction
					
					// Store the indices for the cell
					if (cellVectorFormatLevelExtra != 0) {
						for (int index = 0; index < referenceCount; index++) {
							// Index to buffer line
							final int fullIndex = cells[x][y][z].get(index);
							indexBuffer.putInt(fullIndex * cellVectorFormatLevelExtra * 3);
						}
					} else {
						Logging.log.error(messages[6]);
						return false;
					}
				}
		
		// Test to see if the index buffer is complete
		if (cellBuffer.position() != cellBuffer.capacity() || cellBuffer.position() != maxCellBufferSize ||
			indexBuffer.position() != indexBuffer.capacity() || indexBuffer.position() != Integer.BYTES * indexCount) {
			Logging.log.error(String.format(messages[9], cellBuffer.position(), cellBuffer.capacity(), maxCellBufferSize, indexBuffer.position(), indexBuffer.capacity(), indexCount));
			return false;
		}
		
		cellBuffer.rewind();
		indexBuffer.rewind();
		
		return true;
	}

}
