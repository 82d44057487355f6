/*
 * Models a selector made of a root token plus child expressions, with the child list and the ','
 * separator held by SelectorList. It counts as empty only when the root has no text and the
 * inherited list is empty, and equality also compares the roots. The static parse method turns
 * text into a token by trying NumericToken first and OutType second; StringSelector.asCompound
 * uses it to wrap a literal in this class.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class CompoundSelector extends SelectorList {


  CompoundSelector(@NonNull Token root) { this(root, new ArrayList<>()); }
  CompoundSelector(@NonNull Token root, List<Expression> children) {
    super(children, ',');
    // A null root is rejected with NullPointerException before the wildcard check below can render
    // and log anything.
    selector = Objects.requireNonNull(root);
    // A wildcard found at construction is logged as an error together with the fully rendered
    // selector, but the object is still built.
    if (hasWildcard()) {
      Log.logger.error(prefix + toString());
    }
  }

  @Override public boolean isEmpty() {
    return (getText() == null && super.isEmpty());
  }

  public Token getSelector() { return selector; }
  public @Nullable2 String getText() {
    return (getSelector() == null ? null : getSelector().getText());
  }

  @Override public boolean equals(Object other) {
    // The cast runs only after super.equals has returned true, because && short-circuits.
    return (super.equals(other) &&
        Objects.equals(getSelector(), ((CompoundSelector)other).getSelector()));
  }
  @Override public int hashCode() { return Objects.hash(super.hashCode(), selector); }

  @Override public boolean isVariable() { return false; }

  @Override public CompoundSelector asCompound() { return this; }

  @Override public String toString() {
    Counter2[] guard = ConfigParser.getGuard();
    List<String> childStrings = new ArrayList<>(getChildren().size());
    // with a guard set, the first child is taken without checking for one
    boolean check = (guard == null);
    Iterator<Expression> children = getChildren().iterator();
    while (!check || children.hasNext()) {
      childStrings.add(children.next().toString());
      check = true;
    }
    // The root text is placed directly before the joined child strings, with the separator char as
    // the delimiter and empty strings as the last two join arguments.
    return getText() + ColorParser.join(childStrings,
        Character.toString(separator), "", "");
  }
  public static @Nullable2 Token parse(String text) {
    // NumericToken takes priority, and OutType is tried only when it returns null; the result is
    // null when both parsers fail.
    Token value = NumericToken.parse(text);
    if (value == null) {
      value = OutType.parse(text);
    }
    return value;
  }

  protected @NonNull Token selector;

  private static final String prefix = decode("", 56);

  /** Decodes an encoded string constant. */
  private static String decode(String chunk, int seed) {
    char[] chars = chunk.toCharArray();
    int i = 0;
    do {
      int mask;
      switch (i % 7) {
        case 0: mask = 33; break;
        case 1: mask = 46; break;
        case 2: mask = 4; break;
        case 3: mask = 68; break;
        case 4: mask = 68; break;
        case 5: mask = 54; break;
        default: mask = 5; break;
      }
      chars[i] = (char) (chars[i] ^ (seed ^ mask));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }
}
