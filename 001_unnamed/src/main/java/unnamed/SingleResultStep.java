/*
 * CellHost that accepts one KeyedNode as its result and keeps a caller-set Geometry2 context.
 * createNode only builds a node and links its host. The node becomes the result only when passed
 * to addNode, which rejects a second node or a node of another type. getMetric measures the
 * current result through CellHost.measure.
 */
package unnamed;

import annotations.NonNull;

import java.util.function.Function;

import org.apache.poi.openxml4j.exceptions.InvalidOperationException;

public class SingleResultStep implements CellHost
{
    private KeyedNode result;

    @Override
    public KeyedNode getResult() {
        return result;
    }

    public SingleResultStep() {
        this(KeyedNode.factory());
    }

    /**
     * Subclasses may supply another factory; the default constructor uses KeyedNode.factory().
     */
    protected SingleResultStep(Function<BoundingBox2, KeyedNode> nodeFactory) {
        factory = nodeFactory;
    }

    @NonNull
    private final Function<BoundingBox2, KeyedNode> factory;

    /**
     * Linking the host here does not register the node; addNode must be called to make it the
     * result.
     */
    @Override
    public KeyedNode createNode(BoundingBox2 id) {
        KeyedNode ent = factory.apply(id);
        ent.setHost(this);
        return ent;
    }

    protected Geometry2 context;

    @Override
    public void setContext(Geometry2 callerId) {
        context = callerId;
    }

    @Override
    public Geometry2 getContext() {
        return context;
    }

    /**
     * An accepted node is made a root: its parent is cleared, its level set to 0, and it is then
     * refreshed. A null argument fails the instanceof test and throws.
     */
    @Override
    public BaseNode2 addNode(BaseNode2 n) {
        if (result != null || !(n instanceof KeyedNode)) {
            throw new InvalidOperationException(errorMessage);
        }
        result = (KeyedNode) n;
        result.setParent((BaseNode2) null);
        result.setLevel((byte) 0);
        result.refresh();
        return result;
    }

    private static final String errorMessage = decode("");

    /**
     * Before addNode succeeds, result is null and is passed to CellHost.measure as such.
     */
    @Override
    public double getMetric() {
        return toMetric(CellHost.measure(result));
    }

    // Decodes the obfuscated message text with a position-dependent XOR mask.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 100;
                    break;
                case 2:
                    mask = 75;
                    break;
                case 3:
                    mask = 99;
                    break;
                case 4:
                    mask = 115;
                    break;
                case 5:
                    mask = 83;
                    break;
                default:
                    mask = 63;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (16 ^ mask));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }
}
