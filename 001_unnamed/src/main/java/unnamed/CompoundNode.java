/*
 * A binary expression node that holds a left and a right operand, an operator kind and a negation
 * flag. apply replaces both operands with ConfigParser2.evaluate results for a Bindable, and
 * withApplied does the same on a copy so the source node keeps its operands. getChildren and
 * getTextParts both expose the node as three entries: the left operand, the operator symbol and
 * the right operand. setText can change only the operator, and setChildren refuses every change.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class CompoundNode implements Node2
{
    /**
     * Either operand may be null; isComplete is true only when both are set and the kind is not
     * UNDEFINED.
     */
    protected @Nullable2 Node2 left;
    protected @Nullable2 Node2 right;
    /**
     * Every constructor sets this, and a null kind becomes UNDEFINED, so later getSymbol calls
     * never run on null.
     */
    protected @NonNull Kind kind;
    protected boolean negated = false;

    public String leftText()
    {
        // Objects.toString gives "null" for a missing operand, whereas getTextParts uses "" in
        // that case.
        return Objects.toString(left);
    }

    public static @Nullable2 CompoundNode withApplied(CompoundNode node, Bindable bindable)
    {
        // A null bindable returns null at once and makes no copy.
        if(bindable == null) { return null; }
        // The copy shares the operand references, but apply then reassigns the copy's own fields,
        // so the source node's left and right stay as they were.
        CompoundNode copy = new CompoundNode(node);
        copy.apply(bindable);
        return copy;
    }

    public Status apply(Bindable my)
    {
        // This overwrites both operands in place and returns SUCCESS whatever evaluate produced.
        left = ConfigParser2.evaluate(left, my);
        right = ConfigParser2.evaluate(right, my);
        return Status.SUCCESS;
    }


    public String rightText()
    {
        return Objects.toString(right);
    }

    public boolean isComplete()
    {
        return (kind != Kind.UNDEFINED)
            && (left != null)
            && (right != null);
    }

    private static final String[] messages;

    // Unpacks the masked message table; after the first entry each chunk is preceded by its length.
    static
    {
        String packed = "";
        String[] decoded = new String[3];
        int count = 0;
        int chunkLength = '\u0016';
        int offset = -1;
        while(true)
        {
            offset++;
            decoded[count++] = decode(packed.substring(offset, offset + chunkLength));
            offset += chunkLength;
            if(offset >= packed.length()) { break; }
            chunkLength = packed.charAt(offset);
        }
        messages = decoded;
    }

    // Removes the XOR mask from a stored string.
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        int index = 0;
        do
        {
            int mask;
            switch(index % 7)
            {
                case 0: mask = 119; break;
                case 1: mask = 127; break;
                case 2: mask = 72; break;
                case 3: mask = 5; break;
                case 4: mask = 76; break;
                case 5: mask = 121; break;
                default: mask = 74; break;
            }
            chars[index] = (char) (chars[index] ^ (86 ^ mask));
            index++;
        }
        while(index < chars.length);
        return new String(chars).intern();
    }

    public void logDebug(Boolean ex, int id)
    {
        // ex must be non-null, because calling ex.toString() on null throws NullPointerException.
        Log.Logs.debug(String.format(messages[0], id, toString(), ex.toString()));
    }

    @Override
    public String toString()
    {
        // The negation marker from messages[1] is inserted only when negated is set; otherwise an
        // empty string takes its place.
        return String.format(messages[2], leftText(), negated ? messages[1] : "", kind.getSymbol(), rightText());
    }

    public CompoundNode(Kind k, boolean not)
    {
        kind = k == null ? Kind.UNDEFINED : k;
        negated = not;
    }

    public CompoundNode(Kind kind)
    {
        this(kind, false);
    }

    public CompoundNode(CompoundNode node)
    {
        // A shallow copy: the operand nodes are shared with the source node, not duplicated.
        kind = node.kind;
        negated = node.negated;
        left = node.left;
        right = node.right;
    }

    public void swap()
    {
        // Exchanges the operands only; kind and negated keep their values.
        Node2 temp = left;
        left  =  right;
        right = temp;
    }

    @Override
    public String getText()
    {
        return kind.getSymbol();
    }

    @Override
    public List<Node2> getChildren()
    {
        List<Node2> s = new ArrayList<>(3);
        s.add(left);
        // The operator is wrapped in a new LiteralNode on each call, and the left and right
        // entries may be null.
        s.add(new LiteralNode(kind.getSymbol()));
        s.add(right);
        return s;
    }

    @Override
    public List<String> getTextParts()
    {
        List<String> out = new ArrayList<>(3);
        out.add(Objects.toString(left, ""));
        out.add(kind.getSymbol());
        out.add(Objects.toString(right, ""));
        return out;
    }

    @Override
    public boolean setText(String str)
    {
        Kind k = Kind.fromSymbol(str);
        // An unknown symbol maps to UNDEFINED, which is rejected here, so setText can never reset
        // kind to UNDEFINED.
        if(k != Kind.UNDEFINED)
        {
            kind = k;
            return true;
        }
        return false;
    }

    @Override
    public boolean isLiteral()
    {
        return false;
    }

    @Override public boolean isUnset()
    {
        return false;
    }

    @Override
    public boolean setChildren(List<Node2> s)
    {
        // Children can't be replaced through this interface; the caller gets false and nothing
        // changes.
        return false;
    }

    @Override
    public boolean isEmpty()
    {
        // A node with only one operand is neither empty nor complete.
        return left == null && right == null && kind == Kind.UNDEFINED;
    }

    @Override
    public boolean isQuoted()
    {
        return false;
    }

    @Override
    public void setQuoted(boolean yes)
    {

    }

    @Override
    public boolean checkWildcard()
    {
        return false;
    }

    @Override
    public @Nullable2 ListNode asListNode()
    {
        return null;
    }

    @Override
    public boolean isInvalid() { return false; }
}
