package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import geometry.Point3fExt;

/**
 * 用于生成八叉树的树节点。<br/>
 * 此对象有一个字节标志，其中每个位对应于代表该对象的点的对象局部子空间，每个子空间的边长都是该节点的一半
 * 
 */
public class TreeNode6 {

  /** Child nodes of this node. */
  /**
   * 这个节点的子节点。		
   */
  public ArrayList<TreeNode6> children = null;
  /**
   * Name ID of this node.
   * 名称ID查找节点
   */
  public String name;

  /**
   * Single byte containing status bits relevant to this node.
   * 包含与此节点相关的状态位的单个字节。 
   */
  public byte flags = 0;

  private static final String[] table;
	
  /**
   * 这部分点针对子空间提供代表这个节点空间的单个单位。		
	*/		
	public ArrayList<Point3fExt> toPoints(float x, float y, float z, float size) {

		float offset = size * 0.5f;
		float origin = offset / 2;
		ArrayList<Point3fExt> points = null;
		ArrayList<Point3fExt> temp = null;
		TreeNode6 leaf = null;

		if (!CollectionUtil.isEmpty(children)) {

			// 分支节点：递归其子项。
			Iterator<TreeNode6> iter = children.iterator();

			while (iter.hasNext()) {

				leaf = iter.next();

				float childX = x;
				float childY = y;
				float childZ = z;

				switch (leaf.name.hashCode()) {
					case 47664:
						if (leaf.name.equals(table[11])) {
							// 无偏移
						}
						break;
					case 48626:
						if (leaf.name.equals(table[2])) {
							childX = childX + offset;
							childZ = childZ + offset;
						}
						break;
					case 47695:
						if (leaf.name.equals(table[3]))
							childY = childY + offset;
						break;
					case 47696:
						if (leaf.name.equals(table[12])) {
							childY = childY + offset;
							childZ = childZ + offset;
						}
						break;
					case 48657:
						if (leaf.name.equals(table[13])) {
							childX = childX + offset;
							childY = childY + offset;
							childZ = childZ + offset;
						}
						break;
					case 48625:
						if (leaf.name.equals(table[0]))
							childX = childX + offset;
						break;
					case 48656:
						if (leaf.name.equals(table[4])) {
							childX = childX + offset;
							childY = childY + offset;
						}
						break;
					case 47665:
						if (leaf.name.equals(table[8]))
							childZ = childZ + offset;
						break;
				}

				temp = leaf.toPoints(childX, childY, childZ, offset);

				if (temp != null) {
					if (points == null) {
						points = new ArrayList<Point3fExt>();
					}
					points.addAll(temp);
				}
			}

			return points;

		}

		// 叶子节点

		origin = offset / 2;

		if (isBitSet(flags, 0)) { // x+,y+,z+

      if (points == null)

        points = new ArrayList<Point3fExt>();

      points.add(new Point3fExt(x + offset + origin, y + offset + origin, z
          + offset + origin));

    }

    if (isBitSet(flags, 1)) { // x+,y-,z+

      if (points == null)

        points = new ArrayList<Point3fExt>();

      points.add(new Point3fExt(x + offset + origin, y + 0.0f + origin, z
          + offset + origin));

    }

    if (isBitSet(flags, 2)) { // x-,y+,z+

      if (points == null)

        points = new ArrayList<Point3fExt>();

      points.add(new Point3fExt(x + 0.0f + origin, y + offset + origin, z
          + offset + origin));

    }

    if (isBitSet(flags, 3)) { // x-,y-,z+

      if (points == null)

        points = new ArrayList<Point3fExt>();

      points.add(new Point3fExt(x + 0.0f + origin, y + 0.0f + origin, z
          + offset + origin));

    }

    if (isBitSet(flags, 4)) { // x+,y+,z-

      if (points == null)

        points = new ArrayList<Point3fExt>();

      points.add(new Point3fExt(x + offset + origin, y + offset + origin, z
          + 0.0f + origin));

    }

    if (isBitSet(flags, 5)) { // x+,y-,z-

      if (points == null)

        points = new ArrayList<Point3fExt>();

      points.add(new Point3fExt(x + offset + origin, y + 0.0f + origin, z
          + 0.0f + origin));

    }

    if (isBitSet(flags, 6)) { // x-,y+,z-

      if (points == null)

        points = new ArrayList<Point3fExt>();

      points.add(new Point3fExt(x + 0.0f + origin, y + offset + origin, z
          + 0.0f + origin));

    }

    if (isBitSet(flags, 7)) { // x-,y-,z-

      if (points == null)

        points = new ArrayList<Point3fExt>();

      points.add(new Point3fExt(x + 0.0f + origin, y + 0.0f + origin, z
          + 0.0f + origin));

    }

    return points;

  }

  /**
   * Returns boolean value of the state of the specified bit in the byte
   * provided.
   * 返回字节中指定位的状态的布尔值。			
	*/	

  public static boolean isBitSet(byte b, int pos) {

    if ((byte) ((b >> pos) & 1) == 1) {
    	
      return true;
    
    }

    return false;

  }

  /**
   * Returns true if this node has no children.
   * 如果此节点没有子节点，则返回true。		
	*/	

  public boolean isLeaf() {

    if (children == null || children.size() == 0) {
    
      return true;
    
    }

    return false;

  }

  /**
   * Counts the number of filled flags for this node and its children.
   * 计算此节点及其子节点的已填充标志数。		
	*/	
		
  public int countFlags() {

    int sum = 0;

    if (!CollectionUtil.isEmpty(children)) {

      Iterator<TreeNode6> iter = children.iterator();

      while (iter.hasNext()) {

        sum += iter.next().countFlags();

      }

    } else {

      for (int i = 0; i < 8; i++) {

        if (isBitSet(flags, i)) {
        
          ++sum;
        
        }

      }

    }

    return sum;

  }

  /**
   * Sets the status bit that belongs to the given child key.
   * 根据子节点键设置对应的状态位。
	*/	

  public void addFlagFor(String dir) {

    int bit = 0;

    switch (dir.hashCode()) {

    case 47664:

      if (dir.equals(table[14]))

        bit = 128;
      break;
    case 48625:

      if (dir.equals(table[15]))

        bit = 32;
      break;
    case 48626:

      if (dir.equals(table[10]))

        bit = 2;
      break;
    case 48657:

      if (dir.equals(table[1]))

        bit = 1;
      break;
    case 48656:

      if (dir.equals(table[9]))

        bit = 16;
      break;
    case 47665:

      if (dir.equals(table[7]))

        bit = 8;
      break;
    case 47696:

      if (dir.equals(table[5]))

        bit = 4;
      break;
    case 47695:

      if (dir.equals(table[6]))

        bit = 64;
      break;

    }

    flags |= bit;

  }

	//解码字符串表（分两段数据）
	static {
		String[] strings = new String[16];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0003';
		int offset = -1;
		int seed = 69;
		boolean lastBlock = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 21;
					break;
				case 1:
					mask = 116;
					break;
				case 2:
					mask = 2;
					break;
				case 3:
					mask = 93;
					break;
				case 4:
					mask = 94;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 66;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((offset += partLength) < dataLength) {
				partLength = data.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u0003';
			offset = -1;
			seed = 116;
			lastBlock = true;
		}
		table = strings;
	}
}
