/*
 * Holds a cubic octree over the half-open box from origin to origin+size on each axis, with a
 * fixed depth. insert turns a world point into local coordinates, walks down depth levels by
 * halving the cube and picking a child octant code, creates missing nodes, and marks the last
 * octant as a bit on the node one level above it. getPoints and countFilled hand off to the root
 * node, and mergeFrom inserts another tree's octant centres into this one. The lookupKeys table is
 * built the same way as in OctreeNode, with its own key and masks, and is used here to choose how
 * insert moves the origin.
 */
package unnamed;

import geometry.Point3fExt;
import java.util.ArrayList;

public class OctreeTree
{
    /**
     * Eight interned octant codes; insert matches them to move the running origin into the chosen
     * child.
     */
    private static final String lookupKeys[];

    /**
     * Same decoding scheme as OctreeNode's table: each char is XOR-ed with key ^ a mask cycling
     * mod 7, run lengths come from the character after each run, and a second segment is read once
     * with a second key.
     */
    static
    {
        // decode the lookup key table
        String[] keys = new String[8];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 3;
        int pos = -1;
        int key = 119;
        boolean lastPart = false;

        while(true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;

            do
            {
                int mask;

                switch (i % 7)
                {
                    case 0:
                        mask = 116;
                        break;

                    case 1:
                        mask = 60;
                        break;

                    case 2:
                        mask = 23;
                        break;

                    case 3:
                        mask = 110;
                        break;

                    case 4:
                        mask = 64;
                        break;

                    case 5:
                        mask = 123;
                        break;

                    default:
                        mask = 33;
                        break;
                }

                chars[i] = (char)(chars[i] ^ (key ^ mask));
                i++;
            }
            while(i < chars.length);

            keys[count++] = new String(chars).intern();
            pos += chunkLength;

            if(pos < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }

            if(lastPart)
            {
                break;
            }

            data = "";
            dataLength = data.length();
            chunkLength = 3;
            pos = -1;
            key = 7;
            lastPart = true;
        }

        lookupKeys = keys;
    }

    /**
     * World-space minimum corner of the cube, stored as floats, so doubles passed to insert and
     * contains are compared after float rounding.
     */
    public float[] origin = new float[3];
    /**
     * Read only by parseCode, which expects at least three characters that each parse as an
     * integer.
     */
    public String code = null;
    public OctreeNode root = null;
    public float size = 0;
    /**
     * Number of halvings insert performs; the smallest marked octant has edge size / 2^depth.
     */
    public short depth = 0;

    public Object data = null;

    /**
     * Checks the same half-open bounds as insert, so a point exactly at origin+size on any axis is
     * outside.
     */
    public boolean contains(double ox, double oy, double oz)
    {
        float realX = (float)(ox - origin[0]);
        float realY = (float)(oy - origin[1]);
        float realZ = (float)(oz - origin[2]);

        if(realX < 0 || realX >= size || realY < 0 || realY >= size || realZ < 0 || realZ >= size)
        {
            return false;
        }

        return true;
    }

    /**
     * Returns null when code is unset; otherwise parses its first three characters as x, y and z.
     */
    public int[] parseCode()
    {
        if(code == null)
        {
            return null;
        }

        // split("") breaks the string into one-character strings, so an input "123" gives 1, 2 and
        // 3.
        String x = code.split("")[0];
        String y = code.split("")[1];
        String z = code.split("")[2];

        int xP = Integer.parseInt(x);
        int yP = Integer.parseInt(y);
        int zP = Integer.parseInt(z);

        return new int[]
               {
                   xP,
                   yP,
                   zP
               };
    }

    /**
     * The root gets an empty child list, so insert can always iterate cur.children starting from
     * the root.
     */
    public OctreeTree(double[] origin, double size, short depth)
    {
        this.root = new OctreeNode();
        Frame[] frames = Counter2.getFrameBuffer();
        this.root.children = new ArrayList<OctreeNode>();

        this.origin[0] = (float)origin[0];
        this.origin[1] = (float)origin[1];
        this.origin[2] = (float)origin[2];

        this.size = (float)size;

        this.depth = depth;

        // Increments the shared Frame count only when Counter2.getFrameBuffer() returned a
        // non-null array.
        if(frames != null)
        {
            int count = Frame.getCount();
            count++;
            Frame.setCount(count);
        }
    }

    /**
     * Returns false only for points outside the box; any point inside returns true, including when
     * depth is 0, in which case nothing is marked.
     */
    public boolean insert(double ox, double oy, double oz)
    {
        if(Counter2.getFrameBuffer() == null)
        {
            ;
        }

        float x = (float)(ox - origin[0]);
        float y = (float)(oy - origin[1]);
        float z = (float)(oz - origin[2]);

        // Rejects points outside the half-open box before any node is created, so misses leave the
        // tree unchanged.
        if(x < 0 || x >= size || y < 0 || y >= size || z < 0 || z >= size)
        {
            return false;
        }

        OctreeNode cur = root;

        float originX = origin[0];
        float originY = origin[1];
        float originZ = origin[2];

        String nextLocCode = null;

        float prevSize = size;

        // Example with size 8 and depth 2: level 0 uses half-edge 4 and descends into a child;
        // level 1 uses half-edge 2, and its code becomes a flag bit on that child instead of a new
        // node.
        for(int i = 0; i < depth; ++i)
        {
            // prevSize is the half-edge of the current cube, i.e. the edge of its children.
            prevSize *= .5f;

            // Each axis adds one of two fragments, chosen by whether the point lies below prevSize
            // from the running origin on that axis; together they make the child code.
            nextLocCode = "" + ((float)(ox - originX) < prevSize ? "" : "") +
                                ((float)(oy - originY) < prevSize ? "" : "") +
                                ((float)(oz - originZ) < prevSize ? "" : "");

            //want to stop one step ahead, where the leaf is supposed to go
            if(i < depth - 1)
            {
                // Only the levels before the last create or follow nodes; on the last level the
                // code is kept for markFace.
                OctreeNode next = null;

                for(OctreeNode oct : cur.children)
                {
                    if(oct.path.equals(nextLocCode))
                    {
                        next = oct;
                        break;
                    }
                }

                // A missing child is created with an empty list so later inserts can descend
                // through it and collectPoints will recurse into it.
                if(next == null)
                {
                    next = new OctreeNode();
                    next.children = new ArrayList<OctreeNode>();
                    next.path = nextLocCode;
                    cur.children.add(next);
                }

                cur = next;

                //adjust origin
                switch (nextLocCode.hashCode())
                {
                    // Moves the running origin to the chosen child's corner, matching the offsets
                    // collectPoints applies, so the next level's below-half tests are measured
                    // from that child.
                    case 47664:
                        break;

                    case 47665:
                        if(nextLocCode.equals(lookupKeys[7]))
                        {
                            originZ += prevSize;
                        }
                        break;

                    case 47695:
                        if(nextLocCode.equals(lookupKeys[0]))
                        {
                            originY += prevSize;
                        }
                        break;

                    case 47696:
                        if(nextLocCode.equals(lookupKeys[6]))
                        {
                            originY += prevSize;
                            originZ += prevSize;
                        }
                        break;

                    case 48625:
                        if(nextLocCode.equals(lookupKeys[1]))
                        {
                            originX += prevSize;
                        }
                        break;

                    case 48626:
                        if(nextLocCode.equals(lookupKeys[5]))
                        {
                            originX += prevSize;
                            originZ += prevSize;
                        }
                        break;

                    case 48656:
                        if(nextLocCode.equals(lookupKeys[3]))
                        {
                            originX += prevSize;
                            originY += prevSize;
                        }
                        break;

                    case 48657:
                        if(nextLocCode.equals(lookupKeys[4]))
                        {
                            originX += prevSize;
                            originY += prevSize;
                            originZ += prevSize;
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        // nextLocCode is null only when depth is 0 and the loop never ran.
        if(nextLocCode != null)
        {
            if(cur != null)
            {
                cur.markFace(nextLocCode);
            }
        }

        return true;
    }

    /**
     * A null root yields 0 instead of failing.
     */
    public int countFilled()
    {
        if(root == null)
        {
            return 0;
        }

        return root.countFilled();
    }

    /**
     * Starts the walk with the tree's own origin and size, so the returned points are in world
     * coordinates; null means nothing is filled.
     */
    public ArrayList<Point3fExt> getPoints()
    {
        if(root == null)
        {
            return null;
        }

        return root.collectPoints(origin[0], origin[1], origin[2], size);
    }

    /**
     * Merging goes through octant centres, so the other tree's detail is resampled at this tree's
     * depth and centres outside this box are dropped by insert.
     */
    public void mergeFrom(OctreeTree other)
    {
        if(Counter2.getFrameBuffer() == null)
        {
            ;
        }

        // A null list means the other tree has no filled octants, so nothing is merged.
        ArrayList<Point3fExt> points = other.getPoints();

        if(points == null)
        {
            return;
        }

        for(Point3fExt p : points)
        {
            this.insert(p.x, p.y, p.z);
        }
    }
}
