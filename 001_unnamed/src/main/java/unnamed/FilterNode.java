/*
 * Holds a predicate over Bindable values and a mode flag as a node in a parent-linked tree.
 * accepts runs the predicate and treats a null predicate as accept-all, while evaluate wraps the
 * predicate's answer in a LiteralNode. collectFilters walks the parent chain up to the root, and
 * toString renders mode, depth and predicate through a format string built once at class load.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class FilterNode extends TraversableNode
{
  @Nullable
  protected Predicate<Bindable> filter;
  @NonNull
  protected NodeFlag mode;

  @Nullable
  protected Predicate<Bindable> getFilter()
  {
    return filter;
  }

  protected void setFilter(@Nullable Predicate<Bindable> filter)
  {
    this.filter = filter;
  }

  Node2 evaluate(@NonNull Bindable qb)
  {
    // Boolean.toString yields exactly "true" or "false", so the literal's text is always one of
    // those two words.
    return new LiteralNode(Boolean.toString(getFilter().test(qb)));
  }

  {
    // Runs after super(parent) and before each constructor body, so the three-argument
    // constructor's assignments replace these defaults; a null predicate therefore leaves filter
    // null, not always-true.
    filter = qb -> true;
    mode = NodeFlag.UNKNOWN;
  }

  public FilterNode()
  {
    // Passes a null predicate, which accepts treats as accepting everything.
    this(null, null, NodeFlag.IF);
  }

  public FilterNode(@Nullable TraversableNode rope, @Nullable Predicate<Bindable> predicate, @Nullable String element)
  {
    this(rope, predicate, NodeFlag.fromString(element));
  }

  public FilterNode(@Nullable TraversableNode parent, @Nullable Predicate<Bindable> predicate, @NonNull NodeFlag nodeFlag)
  {
    super(parent);
    filter = predicate;
    mode = nodeFlag;
  }

  @Override
  public boolean accepts(Bindable qb)
  {
    if (filter == null) return true;
    return filter.test(qb);
  }

  List<Predicate<Bindable>> collectFilters()
  {
    boolean debug = ConfigParser2.isDebug();
    List<Predicate<Bindable>> list = new ArrayList();
    // One entry is added per node from this one up to the root, so a node with two ancestors
    // yields a three-entry list.
    TraversableNode tr = this;
    do
    {
      list.add(filter);
      tr = tr.getParent();
    } while (tr != null);
    return list;
  }

  @Override
  public String toString()
  {
    return String.format(format, mode.name(), depth(), filter);
  }

  @Override
  public FilterNode newNode()
  {
    return create();
  }

  public static FilterNode create()
  {
    return new FilterNode();
  }

  private static final String format;
  public static final Predicate<?> ALWAYS;

  // Decodes the format string
  static
  {
    // Each character is XORed with 95 combined with a key picked by its position modulo 7, so the
    // seven keys repeat along the string; intern makes equal results share one instance.
    char[] chars = "".toCharArray();
    int pos = 0;
    do
    {
      int key;
      switch (pos % 7)
      {
        case 0:
          key = 19;
          break;
        case 1:
          key = 6;
          break;
        case 2:
          key = 106;
          break;
        case 3:
          key = 114;
          break;
        case 4:
          key = 98;
          break;
        case 5:
          key = 110;
          break;
        default:
          key = 8;
      }
      chars[pos] = (char) (chars[pos] ^ (95 ^ key));
      pos++;
    } while (pos < chars.length);
    format = new String(chars).intern();
    ALWAYS = qb -> true;
  }
}
