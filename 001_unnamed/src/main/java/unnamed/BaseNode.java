package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A node of a parsed configuration value made of parts: an ordered list of child nodes written
 * with a separator between them (a path with '/', a list with ',', words with ' '). It has no
 * text of its own; {@link ListNode} adds a leading token.
 */
public class BaseNode implements Node2
{
    /** Set while the flow of the activity views takes its alternative path; 0 by default. */
    private static int flowFlag;

    /** Read by flowSwitch(): non-zero by default, so the activity table checks its bounds and applies a change. */
    private static int flowSwitch = 1;

    protected final List<Node2> children;
    protected char separator;
    protected boolean quoted;

    public BaseNode()
    {
        // The default node has no parts and ',' as its separator.
        this(new ArrayList<>(), ',');
    }

    public BaseNode(List<Node2> children, char separator)
    {
        // The caller's list is copied, so later changes to it don't reach the node. A null list
        // gives no parts.
        this.children = children == null ? new ArrayList<>() : new ArrayList<>(children);
        this.separator = separator;
    }

    /** A node of literal parts, for example the names of a path. */
    public BaseNode(char separator, String[] parts)
    {
        // A null array stands for no parts. List.of throws NullPointerException if an entry of the
        // array is null.
        this(separator, parts == null ? null : List.of(parts));
    }

    /** A node of literal parts; null stands for no parts. */
    public BaseNode(char separator, List<?> parts)
    {
        this(new ArrayList<>(), separator);
        if (parts != null)
        {
            for (Object part : parts)
            {
                // Each part becomes a literal of its text; a null part in a list becomes the text
                // "null".
                children.add(new LiteralNode(String.valueOf(part)));
            }
        }
    }

    /** The node itself if it is a list node, else a list node holding it as its only part. */
    public static BaseNode wrap(Node2 node)
    {
        // Any BaseNode, including a subclass, is returned as it is, not wrapped again.
        if (node instanceof BaseNode list) { return list; }
        BaseNode list = new BaseNode();
        // A null node gives an empty list node.
        if (node != null) { list.add(node); }
        return list;
    }

    public static int flowFlag()
    {
        return flowFlag;
    }

    public static int flowSwitch()
    {
        return flowSwitch;
    }

    public static void setFlowSwitch(int value)
    {
        flowSwitch = value;
    }

    public static void setFlowFlag(int value)
    {
        flowFlag = value;
    }

    public void add(Node2 node)
    {
        children.add(node);
    }

    public Node2 get(int index)
    {
        return children.get(index);
    }

    public void set(int index, Node2 node)
    {
        children.set(index, node);
    }

    public Node2 removeAt(int index)
    {
        return children.remove(index);
    }

    public int size()
    {
        return children.size();
    }

    /** The parts, in order; the list is the node's own. */
    public List<Node2> getItems()
    {
        return children;
    }

    /** The last part, or null if there is none. */
    public @Nullable2 Node2 last()
    {
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    public char separator()
    {
        return separator;
    }

    public void setSeparator(char separator)
    {
        this.separator = separator;
    }

    @Override
    public boolean isLiteral()
    {
        return false;
    }

    @Override
    public boolean isUnset()
    {
        return children.isEmpty();
    }

    @Override
    public @Nullable2 String getText()
    {
        return null;
    }

    @Override
    public @Nullable2 List<Node2> getChildren()
    {
        return children;
    }

    /** The text of every part. */
    @Override
    public List<String> getTextParts()
    {
        List<String> parts = new ArrayList<>(children.size());
        for (Node2 child : children)
        {
            // A null part gives empty text, so the result keeps one entry per part and in the same
            // order.
            parts.add(child == null ? "" : child.asText());
        }
        return parts;
    }

    /** A list node has no text of its own. */
    @Override
    public boolean setText(@NonNull String text)
    {
        return false;
    }

    @Override
    public boolean setChildren(@NonNull List<Node2> children)
    {
        // A null list leaves the parts unchanged and reports false. Otherwise the old parts are
        // replaced in place, keeping the same list object.
        if (children == null) { return false; }
        this.children.clear();
        this.children.addAll(children);
        return true;
    }

    @Override
    public boolean isEmpty()
    {
        return children.isEmpty();
    }

    @Override
    public boolean isQuoted()
    {
        return quoted;
    }

    @Override
    public void setQuoted(boolean yes)
    {
        this.quoted = yes;
    }

    /** Whether a part holds a wildcard. */
    @Override
    public boolean checkWildcard()
    {
        boolean wildcard = false;
        for (Node2 child : children)
        {
            // True when any part holds a wildcard; null parts are skipped.
            if (child != null && child.checkWildcard()) { wildcard = true; }
        }
        return wildcard;
    }

    @Override
    public @Nullable2 ListNode asListNode()
    {
        return null;
    }

    /** Whether a part is invalid. */
    @Override
    public boolean isInvalid()
    {
        for (Node2 child : children)
        {
            if (child != null && child.isInvalid()) { return true; }
        }
        return false;
    }

    @Override
    public boolean equals(Object other)
    {
        // Classes must match exactly, so a ListNode never equals a plain BaseNode with the same
        // parts. The quoted flag doesn't count.
        if (other == null || other.getClass() != getClass()) return false;
        BaseNode that = (BaseNode) other;
        return separator == that.separator && children.equals(that.children);
    }

    @Override
    public int hashCode()
    {
        // The hash uses the same fields as equals (parts and separator), so equal nodes hash
        // alike.
        return Objects.hash(children, separator);
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < children.size(); i++)
        {
            // The separator goes only between parts: "a", "b", "c" with '/' give "a/b/c", and no
            // parts give "". A null part appends "null".
            if (i > 0) { text.append(separator); }
            text.append(children.get(i));
        }
        return text.toString();
    }
}
