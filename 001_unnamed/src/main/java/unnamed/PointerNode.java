/*
 * Refers to another node by an int position and records the NodeType2 of the node it points at,
 * while its own getType always reports POINTER. The position can be set directly or taken from
 * another node's adjusted start, given either an AbstractNode or a ContainerNode whose payload is
 * used. writeData adds the position and then the pointed-to type after the superclass data.
 * writeBody reads those two fields in the same order, so both methods must stay in step with each
 * other and with the superclass format.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PointerNode
        extends AbstractNode {
    /**
     * The type of the node pointed at, kept separate from getType, which is always POINTER.
     */
    protected NodeType2 type;
    /**
     * Set to -1 when the node is built from a type alone; otherwise it holds whatever a caller or
     * a read supplies.
     */
    protected int position;

    public PointerNode(NodeType2 nodeType,
            int position) {
        this(nodeType, position, 0, 0);
    }

    public PointerNode() {
        // Chains to the type-only constructor, which gives position -1 and the range 0 to 0.
        this(NodeType2.UNDEFINED);
    }

    public PointerNode(NodeType2 t) {
        this(t, -1);
    }

    public PointerNode(
            NodeType2 nodeType,
            int position,
            long startIndex,
            long endIndex) {
        super(
                startIndex,
                endIndex
        );
        this.type = nodeType;
        this.position = position;
    }

    public PointerNode(@NonNull PointerNode n) {
        super(n);
        this.type = n.type;
        this.position = n.position;
    }

    @Override
    public PointerNode copy() {
        return new PointerNode(this);
    }

    @Override
    @NonNull
    public NodeType2 getType() {
        return NodeType2.POINTER;
    }

    public NodeType2 getNodeType() {
        return this.type;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean setPositionFrom(@Nullable2 AbstractNode n) {
        if (n == null) {
            return false;
        }
        // The long adjusted start is narrowed to int, which keeps only its low 32 bits.
        this.position = (int)n.getAdjustedStart();
        return true;
    }

    public boolean setPositionFrom(@Nullable2 ContainerNode n) {
        if (n == null) {
            return false;
        }
        // Passes the container's payload to the AbstractNode overload, so a null payload also
        // returns false and leaves the position unchanged.
        return this.setPositionFrom(n.getPayload());
    }

    @Override
    public boolean writeBody(CountingDataInput s)
            throws IOException {
        // The pointer's own fields are read only after the superclass part succeeds; on false,
        // neither field is touched.
        if (super.writeBody(s)) {
            // The position is read before the type, matching the order in which writeData writes
            // them.
            this.position = s.readInt();
            // The stream is cast to DataInputStream for BlockFile, so at run time it must be one,
            // or a ClassCastException is thrown.
            this.type = BlockFile.readNodeType((DataInputStream)s);
            return true;
        }
        return false;
    }

    @Override
    public boolean writeData(DataOutputStream s)
            throws IOException {
        if (super.writeData(s)) {
            // Written as a four-byte int, followed by the type through BlockFile, the order
            // writeBody reads back.
            s.writeInt(this.position);
            BlockFile.writeNodeType(s, this.type);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // The two labels are used in reverse order: the one at index 1 comes before the type and
        // the one at index 0 before the position.
        return super.toString() + labels[1] + this.type + labels[0] + this.position + "";
    }

    private static final String[] labels;

    // decodes the packed label table once at class load
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 2;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 26;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (117 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        labels = decoded;
    }
}
