/*
 * A node whose text comes from a Token and whose children are held by BaseNode with ',' as the
 * separator. toString prints the token text followed by the child strings, joined with that
 * separator. parseToken turns text into a token by trying NumericToken first and then OutType;
 * LiteralNode.asListNode relies on it to wrap literal text in a ListNode.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class ListNode extends BaseNode
{
    private static final String errorPrefix; static
    {  errorPrefix = decode(""); }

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
                case 0: mask = 72; break;
                case 1: mask = 1; break;
                case 2: mask = 62; break;
                case 3: mask = 74; break;
                case 4: mask = 12; break;
                case 5: mask = 49; break;
                default: mask = 22; break;
            }
            chars[index] = (char) (chars[index] ^ (30 ^ mask));
            index++;
        }
        while(index < chars.length);
        return new String(chars).intern();
    }


    /**
     * Construction rejects null through requireNonNull, so this field is set on every instance.
     */
    protected @NonNull Token token;

    /**
     * Starts with an empty mutable list, so children can be added to it later.
     */
    ListNode(@NonNull Token token) { this(token, new ArrayList<>()); }

    ListNode(@NonNull Token token, List<Node2> children)
    {
        super(children, ',');
        this.token = Objects.requireNonNull(token);
        // The quoted check runs after super and the token assignment, so the logged toString
        // already shows the token text and the children.
        if(isQuoted()) { Log.Logs.error(errorPrefix + toString()); }
    }


    @Override
    public boolean isEmpty()
    {
        // Both parts must hold: the token has no text and the base node is empty.
        return getText() == null && super.isEmpty();
    }

    public Token getToken()
    {
        return token;
    }

    @Nullable2
    @Override
    public String getText()
    {
        return getToken() == null ? null : getToken().getText();
    }

    @Override
    public boolean equals(Object other)
    {
        // The && short-circuits, so the cast and the token comparison are reached only after the
        // base comparison succeeds.
        return  super.equals(other) && Objects.equals(getToken(), ((ListNode) other).getToken());
    }

    @Override
    public boolean isUnset() { return false; }

    @Override
    public int hashCode()
    {
        // Combines the same two parts that equals compares, so equal nodes give equal hashes.
        return Objects.hash(super.hashCode(), token);
    }

    @Override
    public String toString()
    {
        boolean d = ConfigParser2.isDebug();
        List<String> parts = new ArrayList<>(getChildren().size());
        Iterator<Node2> iter = getChildren().iterator();
        // without the flag the first child is taken before hasNext is checked
        for(boolean check = d; ; check = true)
        {
            if (check && !iter.hasNext())
            {
               return this.getText() + NumberParser.join(parts, Character.toString(separator), "", "");
            }
            parts.add(iter.next().toString());
        }
    }

    public static @Nullable2 Token parseToken(String text)
    {
        // A non-null result from NumericToken is returned without trying OutType; if neither
        // parser accepts the text, the result may be null.
        Token tok = NumericToken.parse(text);
        if (tok != null) return tok;
        else return OutType.parse(text);
    }


    @Override
    public ListNode asListNode()
    {
        // Already a list node, so it returns itself rather than converting.
        return this;
    }

}
