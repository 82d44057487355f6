/*
 * A leaf node that carries a text string and a quoted flag. Each successful setText recomputes the
 * flag with checkWildcard. Equality and hashing look only at the text, and asListNode converts the
 * text to a ListNode through ListNode.parseToken.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.List;
import java.util.Objects;

class LiteralNode implements Node2
{
    protected @Nullable2 String text;
    protected boolean quoted;

    @Override
    public boolean isLiteral()
    {
        return true;
    }

    @Override
    public boolean isUnset()
    {
        return false;
    }

    @Override
    public String getText()
    {
        return text;
    }

    @Override
    public @Nullable2 List<Node2> getChildren()
    {
        return null;
    }
    @Override
    public List<String> getTextParts() { return null; }

    @Override
    public boolean setText(@NonNull String s)
    {
        // A null argument leaves the current text in place and returns false.
        if(s == null) { return false; }
        text = s;
        // This overwrites quoted, so a value set earlier with setQuoted is lost when the text
        // changes.
        checkWildcard();
        return true;
    }

    @Override
    public boolean setChildren(@NonNull List<Node2> children)
    {
        return false;
    }

    @Override
    public boolean isEmpty()
    {
        // The constructor rejects null text, and setText never stores null.
        return text.isEmpty();
    }

    @Override
    public boolean isQuoted()
    {
        return quoted;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof LiteralNode)) return false;
        LiteralNode that = (LiteralNode) other;
        // The quoted flag is not compared, so "a" quoted and "a" unquoted are equal.
        return Objects.equals(text, that.text);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(text);
    }

    public LiteralNode(@NonNull String text)
    {
        setText(Objects.requireNonNull(text));
    }

    @Override
    public String toString()
    {
        // The text is wrapped in double quotes as it stands; any quotes inside it are not escaped.
        return "\"" + text + "\"";
    }

    @Override
    public @Nullable2 ListNode asListNode()
    {
        Token tok = ListNode.parseToken(text);
        if (tok == null) {return null;}
        // The new list node starts with no children.
        return new ListNode(tok);
    }

    @Override
    public void setQuoted(boolean yes)
    {
        this.quoted = yes;
    }

    @Override
    public boolean checkWildcard()
    {
        boolean d = ConfigParser2.isDebug();
        // When the text is plain and debug is on, quoted becomes false; otherwise it becomes true
        // only if the text contains "*" or "?". For example, "a*b" with debug off gives true. The
        // new value is also returned.
        return (quoted = (CollectionUtil.isPlainText(text) && d) ? false : text.contains("*") || text.contains("?"));
    }

    @Override
    public boolean isInvalid() { return false; }
}
