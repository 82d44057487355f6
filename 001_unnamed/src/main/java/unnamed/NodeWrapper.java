/*
 * Adapts a ListNode into the TraversableNode tree under a given parent, exposing the list's token
 * as an OutType and its children. It never accepts a Bindable, and resolve always throws
 * UnsupportedOperationException. create returns null unless both the parent and the list are
 * given, while empty builds a wrapper with neither, which newNode uses for blank copies.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.util.List;

public class NodeWrapper extends TraversableNode
{
  @Nullable
  private ListNode node;

  public TraversableNode resolve(@NonNull TraversableNode lpRef, int tpp)
  {
    throw new UnsupportedOperationException(messages12[0]);
  }

  @NonNull
  public OutType getPrimary()
  {
    // The cast assumes the wrapped list's token is an OutType; any other token type throws
    // ClassCastException here.
    return (OutType) node.getToken();
  }

  @Nullable
  public ListNode getNode()
  {
    return node;
  }

  @Nullable
  public List<Node2> getChildren()
  {
    // Null when no list is wrapped, as in a wrapper made by empty().
    return node == null ? null : node.getChildren();
  }

  protected NodeWrapper(TraversableNode type, @Nullable ListNode listNode)
  {
    super(type);
    node = listNode;
  }

  @Override
  protected boolean accepts(Bindable qb)
  {
    return false;
  }

  public static TraversableNode create(@NonNull TraversableNode type, @Nullable ListNode listNode)
  {
    if (type == null) return null;
    if (listNode == null) return null;
    return new NodeWrapper(type, listNode);
  }

  @Override
  public String toString()
  {
    return String.format(messages12[1], node, getPrimary().getValue());
  }

  @Override
  public NodeWrapper newNode()
  {
    return empty();
  }

  public static NodeWrapper empty()
  {
    return new NodeWrapper(null, null);
  }

  private static final String[] messages12;

  // Decodes the packed message table: each chunk is prefixed by its length
  static
  {
    // The first chunk's length is the initial c, 34; after each chunk, the char at the next index
    // gives the following chunk's length, and the loop's i1++ steps past it. Each char is XORed
    // with 59 combined with a position-keyed value cycling every seven characters.
    String[] results = new String[2];
    int index = 0;
    String piece = "";
    int length = piece.length();
    char c = '"';
    int i1 = -1;
    while (true)
    {
      i1++;
      char[] chars = piece.substring(i1, i1 + c).toCharArray();
      int pos = 0;
      do
      {
        int key;
        switch (pos % 7)
        {
          case 0:
            key = 77;
            break;
          case 1:
            key = 37;
            break;
          case 2:
            key = 110;
            break;
          case 3:
            key = 23;
            break;
          case 4:
            key = 83;
            break;
          case 5:
            key = 87;
            break;
          default:
            key = 90;
        }
        chars[pos] = (char) (chars[pos] ^ (59 ^ key));
        pos++;
      } while (pos < chars.length);
      results[index++] = new String(chars).intern();
      i1 += c;
      if (i1 < length)
      {
        c = piece.charAt(i1);
      } else
      {
        messages12 = results;
        break;
      }
    }
  }
}
