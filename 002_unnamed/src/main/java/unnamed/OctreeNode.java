/*
 * Stores one node of a sparse octree whose children each carry a path code naming their octant. A
 * leaf keeps its eight filled octants as bits in flags. insert in OctreeTree sets those bits
 * through markFace. collectPoints walks down from a given cube origin and size, shifting the
 * origin by half the size for each child's octant, and turns every set leaf bit into the centre
 * point of that octant. countFilled walks the same structure and counts the set bits. Both string
 * switches compare against lookupKeys, which the static initializer builds once when the class
 * loads.
 */
package unnamed;

import geometry.Point3fExt;
import java.util.ArrayList;

public class OctreeNode
{
    /**
     * Sixteen interned code strings, filled once by the static block; markFace and collectPoints
     * compare path and face codes against fixed entries of this table.
     */
    private static final String lookupKeys[];

    /**
     * Builds each entry by reading a run of chunkLength characters and XOR-ing each character with
     * key ^ mask, where mask cycles through seven constants by index mod 7. The character after
     * each run gives the length of the next run. When the first data segment runs out, the loop
     * restarts once on a second segment with a new key, then stops.
     */
    static
    {
        // decode the lookup key table
        String[] keys = new String[16];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 3;
        int pos = -1;
        int key = 16;
        boolean lastPart = false;

        while(true)
        {
            pos++;
            // pos was moved past the previous length character, so this chunk starts right after
            // it.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;

            do
            {
                int mask;

                switch (i % 7)
                {
                    case 0:
                        mask = 35;
                        break;

                    case 1:
                        mask = 88;
                        break;

                    case 2:
                        mask = 5;
                        break;

                    case 3:
                        mask = 51;
                        break;

                    case 4:
                        mask = 20;
                        break;

                    case 5:
                        mask = 122;
                        break;

                    default:
                        mask = 29;
                        break;
                }

                chars[i] = (char)(chars[i] ^ (key ^ mask));
                i++;
            }
            while(i < chars.length);

            // Interning lets the decoded codes share the canonical String instances of equal
            // literals.
            keys[count++] = new String(chars).intern();
            pos += chunkLength;

            if(pos < dataLength)
            {
                // The character after the chunk is read as its numeric value and becomes the
                // length of the next entry.
                chunkLength = data.charAt(pos);
                continue;
            }

            if(lastPart)
            {
                break;
            }

            // This branch runs at most once, because lastPart makes the next exhaustion exit the
            // loop.
            data = "";
            dataLength = data.length();
            chunkLength = 3;
            pos = -1;
            key = 97;
            lastPart = true;
        }

        lookupKeys = keys;
    }

    /**
     * Null and an empty list both mean a leaf for isLeaf; insert gives every node it creates an
     * empty list.
     */
    public ArrayList<OctreeNode> children = null;
    /**
     * Bit n set means octant n of this leaf is filled; bit 0 is the all-upper octant (+x,+y,+z)
     * and bit 7 the all-lower one, as collectPoints lays them out.
     */
    public byte flags = 0;
    /**
     * Octant code of this node within its parent; insert matches it when descending and
     * collectPoints uses it to offset the child's origin.
     */
    public String path;

    public OctreeNode()
    {
    }

    /**
     * True when children is null or empty, so a node built with an empty list still counts as a
     * leaf.
     */
    public boolean isLeaf()
    {
        if(children != null && children.size() != 0)
        {
            return false;
        }

        return true;
    }

    /**
     * Shifts the byte right by bit and tests the low bit; bit 7 of a negative byte survives the
     * sign extension, so it reads correctly.
     */
    public static boolean isBitSet(byte b, int bit)
    {
        if(((b >> bit) & 1) == 1)
        {
            return true;
        }

        return false;
    }

    /**
     * Maps one of eight octant codes to a single bit of flags and ORs it in, so repeated marks are
     * idempotent and an unknown code adds nothing (c stays 0).
     */
    public void markFace(String faceCode)
    {
        if(Counter2.getFrameBuffer() == null)
        {
            ;
        }

        int c = 0;

        // Each case first matches the precomputed hashCode and then confirms with equals, so
        // another string with the same hash cannot set a bit.
        switch (faceCode.hashCode())
        {
            case 47664:
                if(faceCode.equals(lookupKeys[13]))
                {
                    c = 0b10000000;
                }
                break;

            case 47665:
                if(faceCode.equals(lookupKeys[15]))
                {
                    c = 0b00001000;
                }
                break;

            case 47695:
                if(faceCode.equals(lookupKeys[2]))
                {
                    c = 0b01000000;
                }
                break;

            case 47696:
                if(faceCode.equals(lookupKeys[4]))
                {
                    c = 0b00000100;
                }
                break;

            case 48625:
                if(faceCode.equals(lookupKeys[10]))
                {
                    c = 0b00100000;
                }
                break;

            case 48626:
                if(faceCode.equals(lookupKeys[9]))
                {
                    c = 0b00000010;
                }
                break;

            case 48656:
                if(faceCode.equals(lookupKeys[5]))
                {
                    c = 0b00010000;
                }
                break;

            case 48657:
                if(faceCode.equals(lookupKeys[7]))
                {
                    c = 0b00000001;
                }
                break;

            default:
                break;
        }

        // Marks add up and are never cleared here; a leaf can collect all eight bits.
        this.flags |= c;
    }

    /**
     * Returns null rather than an empty list when nothing below this node is filled; callers must
     * check for null.
     */
    public ArrayList<Point3fExt> collectPoints(float ox, float oy, float oz, float size)
    {
        if(Counter2.getFrameBuffer() == null)
        {
            ;
        }

        ArrayList<Point3fExt> points = null;

        // halfSize is the edge of each child cube and of each octant of a leaf, e.g. size 8 gives
        // children of edge 4.
        float halfSize = size * 0.5f;

        // Interior nodes recurse; only nodes with no children turn flag bits into points.
        if(!CollectionUtil.isNullOrEmpty(children))
        {
            for(OctreeNode child : children)
            {
                float cx = ox;
                float cy = oy;
                float cz = oz;

                // Adds halfSize on each axis where the child's code names the upper half; the
                // first case and any unmatched code leave the child at the parent origin.
                switch (child.path.hashCode())
                {
                    case 47664:
                        break;

                    case 47665:
                        if(child.path.equals(lookupKeys[12]))
                        {
                            cz += halfSize;
                        }
                        break;

                    case 47695:
                        if(child.path.equals(lookupKeys[6]))
                        {
                            cy += halfSize;
                        }
                        break;

                    case 47696:
                        if(child.path.equals(lookupKeys[8]))
                        {
                            cy += halfSize;
                            cz += halfSize;
                        }
                        break;

                    case 48625:
                        if(child.path.equals(lookupKeys[14]))
                        {
                            cx += halfSize;
                        }
                        break;

                    case 48626:
                        if(child.path.equals(lookupKeys[11]))
                        {
                            cx += halfSize;
                            cz += halfSize;
                        }
                        break;

                    case 48656:
                        if(child.path.equals(lookupKeys[3]))
                        {
                            cx += halfSize;
                            cy += halfSize;
                        }
                        break;

                    case 48657:
                        if(child.path.equals(lookupKeys[1]))
                        {
                            cx += halfSize;
                            cy += halfSize;
                            cz += halfSize;
                        }
                        break;

                    default:
                        break;
                }

                // The child is handled as a cube of half the edge at the shifted origin, so
                // offsets stay correct at every depth.
                ArrayList<Point3fExt> pts = child.collectPoints(cx, cy, cz, halfSize);

                // Lists are created only once some point exists, keeping the null-means-empty rule
                // all the way up.
                if(pts != null)
                {
                    if(points == null)
                    {
                        points = new ArrayList<Point3fExt>();
                    }

                    points.addAll(pts);
                }
            }
        }
        else
        {
            // rad is a quarter of the node's edge, so origin + octant offset + rad is the octant
            // centre. For ox=0 and size=4: halfSize=2, rad=1, bit 0 gives (3,3,3) and bit 7 gives
            // (1,1,1).
            float rad = halfSize * 0.5f;

            float ofx = 0;
            float ofy = 0;
            float ofz = 0;

            // Each of the eight bit tests sets the full (ofx,ofy,ofz) offset itself, so values
            // left over from an earlier bit never leak into the next point.
            if(isBitSet(flags, 0))
            {
                ofx = halfSize;
                ofy = halfSize;
                ofz = halfSize;

                if(points == null)
                {
                    points = new ArrayList<Point3fExt>();
                }

                points.add(new Point3fExt(ox + ofx + rad, oy + ofy + rad, oz + ofz + rad));
            }

            if(isBitSet(flags, 1))
            {
                ofx = halfSize;
                ofy = 0;
                ofz = halfSize;

                if(points == null)
                {
                    points = new ArrayList<Point3fExt>();
                }

                points.add(new Point3fExt(ox + ofx + rad, oy + ofy + rad, oz + ofz + rad));
            }

            if(isBitSet(flags, 2))
            {
                ofx = 0;
                ofy = halfSize;
                ofz = halfSize;

                if(points == null)
                {
                    points = new ArrayList<Point3fExt>();
                }

                points.add(new Point3fExt(ox + ofx + rad, oy + ofy + rad, oz + ofz + rad));
            }

            if(isBitSet(flags, 3))
            {
                ofx = 0;
                ofy = 0;
                ofz = halfSize;

                if(points == null)
                {
                    points = new ArrayList<Point3fExt>();
                }

                points.add(new Point3fExt(ox + ofx + rad, oy + ofy + rad, oz + ofz + rad));
            }

            if(isBitSet(flags, 4))
            {
                ofx = halfSize;
                ofy = halfSize;
                ofz = 0;

                if(points == null)
                {
                    points = new ArrayList<Point3fExt>();
                }

                points.add(new Point3fExt(ox + ofx + rad, oy + ofy + rad, oz + ofz + rad));
            }

            if(isBitSet(flags, 5))
            {
                ofx = halfSize;
                ofy = 0;
                ofz = 0;

                if(points == null)
                {
                    points = new ArrayList<Point3fExt>();
                }

                points.add(new Point3fExt(ox + ofx + rad, oy + ofy + rad, oz + ofz + rad));
            }

            if(isBitSet(flags, 6))
            {
                ofx = 0;
                ofy = halfSize;
                ofz = 0;

                if(points == null)
                {
                    points = new ArrayList<Point3fExt>();
                }

                points.add(new Point3fExt(ox + ofx + rad, oy + ofy + rad, oz + ofz + rad));
            }

            // Bit 7 is the lower-corner octant, so its point is just origin + rad on each axis.
            if(isBitSet(flags, 7))
            {
                ofx = 0;
                ofy = 0;
                ofz = 0;

                if(points == null)
                {
                    points = new ArrayList<Point3fExt>();
                }

                points.add(new Point3fExt(ox + ofx + rad, oy + ofy + rad, oz + ofz + rad));
            }
        }

        return points;
    }

    /**
     * Sums the set flag bits over all leaves; an interior node's own flags are ignored, since the
     * loop returns before they are read.
     */
    public int countFilled()
    {
        if(Counter2.getFrameBuffer() == null)
        {
            ;
        }

        int count = 0;

        if(!CollectionUtil.isNullOrEmpty(children))
        {
            for(OctreeNode child : children)
            {
                count += child.countFilled();
            }

            return count;
        }

        // Counts each of the eight bits, so a leaf contributes 0 to 8.
        for(int i = 0; i < 8; ++i)
        {
            count += isBitSet(flags, i) ? 1 : 0;
        }

        return count;
    }
}
